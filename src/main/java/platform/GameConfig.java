/*
 * Answers the engine's platform requests: copying user files from an external folder into app
 * storage, write permission, email and web intents, the rate-once flag, analytics events and two
 * string maps. A few fields carry state between calls. The email flag decides how openEmail builds
 * its intent, and the scene name and locale are attached to every reported event, so their setters
 * must run before the calls that read them. Platform values live only in this instance's memory,
 * while user defaults and the rated flag persist in private preferences.
 */
package platform;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.R;
import com.ralverex.permission.PermissionChecker;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

import device.DeviceInfo;
import standin.FirebaseServer;

public class GameConfig
{
    private static final String TAG = "GameConfig";
    private static final String RATING_PREFS = "rating";
    private static final String RATED = "rated";
    private static final String USER_DEFAULTS_PREFS = "user_defaults";

    /**
     * ConcurrentHashMap rejects null keys and values, so putValue needs both to be non-null.
     */
    private final Map<String, String> platformValues = new ConcurrentHashMap<>();
    private volatile boolean overrideEmailOpenMethod;
    private volatile String sceneName = "";
    private volatile int nativeLocale;

    public void postToGameThread(Runnable runnable)
    {
        // The runnable runs later on the main thread's looper, never inside this call.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public String getGameAlias()
    {
        return context().getString(R.string.game_alias);
    }

    public String getExternalFolderPath()
    {
        return new File(Environment.getExternalStorageDirectory(), getGameAlias()).getPath();
    }

    /**
     * Returns "" on success or the exception's message on failure; files copied before the failure
     * stay copied.
     */
    public String copyUserFiles(boolean shouldOverwrite, boolean fullScan, boolean purge)
    {
        try
        {
            copyFolder(new File(getExternalFolderPath()), context().getFilesDir(), shouldOverwrite, fullScan, purge);
            return "";
        }
        catch (IOException e)
        {
            Log.e(TAG, "User files not copied: " + e);
            return e.getMessage();
        }
    }

    private static void copyFolder(File from, File to, boolean shouldOverwrite, boolean fullScan, boolean purge) throws IOException
    {
        // listFiles gives null when the source folder is missing or is not a directory, which
        // copies nothing and still reports success.
        File[] files = from.listFiles();
        if (files == null)
        {
            return;
        }
        for (File file : files)
        {
            File target = new File(to, file.getName());
            if (file.isDirectory())
            {
                // Subfolders are entered only with fullScan, which then holds for every level
                // below.
                if (fullScan)
                {
                    Files.createDirectories(target.toPath());
                    copyFolder(file, target, shouldOverwrite, true, purge);
                }
            }
            else if (shouldOverwrite || !target.exists())
            {
                // A file is copied when overwriting is allowed or no target exists, and with purge
                // only the copied sources are deleted while skipped ones stay. Copying onto a
                // non-empty directory of the same name throws, and that exception's message names
                // the path.
                Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                if (purge)
                {
                    Files.delete(file.toPath());
                }
            }
        }
    }

    public String requestExternalWritePermission()
    {
        Cocos2dxActivity activity = Cocos2dxActivity.R();
        if (PermissionChecker.hasWritePermission(activity))
        {
            return getExternalFolderPath();
        }
        // Without the permission the caller gets "" at once and must ask again later for the path;
        // the lambda passed here only logs the answer.
        activity.V().j(granted -> Log.i(TAG, "Write permission granted: " + granted));
        return "";
    }

    public boolean canSendEmail()
    {
        // True when some installed app handles a mailto SENDTO intent.
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).resolveActivity(context().getPackageManager()) != null;
    }

    public void setEmailProps(boolean overrideEmailOpenMethod)
    {
        this.overrideEmailOpenMethod = overrideEmailOpenMethod;
    }

    public void openEmail(String to, String subject, String text)
    {
        Intent intent;
        // With the flag, an ACTION_SEND of type message/rfc822 carries the address in EXTRA_EMAIL
        // and is offered through a chooser; without it, the address goes into the mailto URI and
        // the intent starts directly. Both forms get the subject and text.
        if (overrideEmailOpenMethod)
        {
            intent = new Intent(Intent.ACTION_SEND).setType("message/rfc822").putExtra(Intent.EXTRA_EMAIL, new String[]{ to });
        }
        else
        {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text);
        start(overrideEmailOpenMethod ? Intent.createChooser(intent, null) : intent);
    }

    public void giveFeedback()
    {
        // The subject is "<app name> feedback" and the body is the device description, sent to the
        // support address resource.
        openEmail(context().getString(R.string.support_email), context().getString(R.string.app_name) + " feedback", DeviceInfo.describe());
    }

    public void openMoreGames()
    {
        openUrlSetting(R.string.more_games_url);
    }

    public void openNewsletter()
    {
        openUrlSetting(R.string.newsletter_url);
    }

    public void openPrivacyPolicy()
    {
        openUrlSetting(R.string.privacy_policy_url);
    }

    public void openTermsOfUse()
    {
        openUrlSetting(R.string.terms_of_use_url);
    }

    public void openSupport()
    {
        openUrlSetting(R.string.support_url);
    }

    /**
     * Reads a URL from a string resource and opens it as a view intent, the same way as any store
     * link.
     */
    private void openUrlSetting(int id)
    {
        openStoreUrl(context().getString(id));
    }

    public void openStoreUrl(String url)
    {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void rateNow()
    {
        // The flag is saved after the store opens, so rateTriggered opens the page at most once
        // while rateNow always opens it.
        openStoreUrl("market://details?id=" + context().getPackageName());
        prefs(RATING_PREFS).edit().putBoolean(RATED, true).apply();
    }

    public void rateTriggered()
    {
        if (canShowMainMenuRateButton())
        {
            rateNow();
        }
    }

    public boolean canShowMainMenuRateButton()
    {
        return !prefs(RATING_PREFS).getBoolean(RATED, false);
    }

    public boolean canShowNewsletterButton()
    {
        return context().getResources().getBoolean(R.bool.show_newsletter_button);
    }

    public boolean isInternetConnectionPresent()
    {
        NetworkInfo network = context().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // No active network gives false rather than an exception.
        return network != null && network.isConnected();
    }

    public void setSceneName(String name)
    {
        sceneName = name;
    }

    public void setNativeLocale(int locale)
    {
        nativeLocale = locale;
    }

    public void reportCustomEvent(String name, String params, boolean platformEvent)
    {
        // TreeMap sorts the keys, so an event carries locale, params, platformEvent and scene in
        // that order. Map.of rejects null values, so params must not be null. The scene starts as
        // "" and the locale as 0 until they are set.
        FirebaseServer.getInstance().logEvent(name, new TreeMap<>(Map.of("params", params, "platformEvent", String.valueOf(platformEvent),
                "scene", sceneName, "locale", String.valueOf(nativeLocale))));
    }

    public void reportEvent(PlatformEvent event)
    {
        reportEventWithId(event, "");
    }

    public void reportEventWithId(PlatformEvent event, String params)
    {
        reportCustomEvent(event.name(), params, true);
    }

    public void putValue(String key, String value)
    {
        platformValues.put(key, value);
    }

    public String getPlatformValue(String key)
    {
        // Missing keys give "", and the values are not persisted, unlike user defaults.
        return platformValues.getOrDefault(key, "");
    }

    public void saveUserDefault(String key, String value)
    {
        prefs(USER_DEFAULTS_PREFS).edit().putString(key, value).apply();
    }

    public String getUserDefault(String key)
    {
        // Stored in the private "user_defaults" preferences, so the values persist; a missing key
        // gives "".
        return prefs(USER_DEFAULTS_PREFS).getString(key, "");
    }

    private static Context context()
    {
        return FriendsApplication.getInstance();
    }

    private static SharedPreferences prefs(String name)
    {
        return context().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void start(Intent intent)
    {
        Cocos2dxActivity.R().startActivity(intent);
    }
}
