/*
 * Signs the player in and out through FirebaseServer and moves a three-number wallet between the
 * signed-in user's document and the game engine. Every wallet method reads the current uid first,
 * so sign-in must come before it. Without a user, a wallet read sends nothing or a login alert,
 * and a wallet write is skipped. All sign-in paths share one helper that logs either the new uid
 * or the refusal. The device id is kept apart from sign-in, in the private "auth" preferences.
 */
package auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;

import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import standin.FirebaseServer;

public class FirebaseAuthManager
{
    private static final String TAG = "FirebaseAuthManager";
    private static final String PREFS = "auth";
    private static final String DEVICE_UDID = "device_udid";
    private static final FirebaseAuthManager instance = new FirebaseAuthManager();

    public static FirebaseAuthManager getInstance()
    {
        return instance;
    }

    /**
     * Signs in anonymously only when nobody is signed in, so calling it twice keeps the same uid;
     * the provider and mail methods below always sign in anew and replace the current user.
     */
    public void authenticateUser()
    {
        if (server().getCurrentUid() == null)
        {
            signIn(() -> server().signInAnonymously());
        }
    }

    public void authenticateViaApple()
    {
        signIn(() -> server().signInWithProvider("apple.com"));
    }

    public void authenticateViaFacebook()
    {
        signIn(() -> server().signInWithProvider("facebook.com"));
    }

    public void authenticateViaGoogle()
    {
        signIn(() -> server().signInWithProvider("google.com"));
    }

    public void authenticateViaMail(String mail, String password)
    {
        signIn(() -> server().signInWithEmail(mail, password));
    }

    /**
     * A refusal arrives as IllegalArgumentException and is only logged, so callers learn the
     * outcome by reading the uid afterwards; any other exception reaches the caller.
     */
    private static void signIn(Supplier<String> signIn)
    {
        try
        {
            Log.i(TAG, "Signed in: " + signIn.get());
        }
        catch (IllegalArgumentException e)
        {
            Log.e(TAG, "Sign-in refused: " + e.getMessage());
        }
    }

    public String getUsersUid()
    {
        String uid = server().getCurrentUid();
        return uid == null ? "" : uid;
    }

    public void signOut()
    {
        server().signOut();
    }

    /**
     * The first call stores a random UUID, 36 characters long, and later calls read that value
     * back, so the id stays the same across calls and restarts.
     */
    public String getDeviceUdid()
    {
        SharedPreferences prefs = FriendsApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String udid = prefs.getString(DEVICE_UDID, null);
        if (udid == null)
        {
            udid = UUID.randomUUID().toString();
            prefs.edit().putString(DEVICE_UDID, udid).apply();
        }
        return udid;
    }

    public void requestDbWalletValue(boolean triggersLoginAlert)
    {
        String uid = server().getCurrentUid();
        if (uid != null)
        {
            Map<String, Object> wallet = server().getDocument("users", uid);
            // Missing fields count as 0, so a user with no wallet yet sends "0,0,0", and after
            // updateDbWalletValue(5, 6, 7) it sends "5,6,7".
            String values = wallet.getOrDefault("value", 0) + "," + wallet.getOrDefault("valueF2P", 0) + "," + wallet.getOrDefault("valueF2P2", 0);
            BigFishNativeBridge.callGameFunctionWithStringAsync("OnDBWalletValue", values);
        }
        else if (triggersLoginAlert)
        {
            BigFishNativeBridge.callGameFunctionAsync("ShowLoginAlert");
        }
    }

    public void updateDbWalletValue(int value, int valueF2P, int valueF2P2)
    {
        String uid = server().getCurrentUid();
        if (uid != null)
        {
            server().setDocument("users", uid, Map.of("value", value, "valueF2P", valueF2P, "valueF2P2", valueF2P2));
        }
    }

    private static FirebaseServer server()
    {
        return FirebaseServer.getInstance();
    }
}
