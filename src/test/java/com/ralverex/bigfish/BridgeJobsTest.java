/*
 * Drives each engine-facing job through BigFishNativeBridge's static methods inside a Robolectric
 * activity. NativeEngineShadow records every call the Java side makes back into the engine as a
 * "name[args]" string. Tests call idle() before checking effects, so that work posted to the main
 * thread has run. Expected strings such as URLs, ids and versions come from the test build's
 * resources.
 */
package com.ralverex.bigfish;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.ralverex.bigfish.BigFishNativeBridge.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import device.DeviceInfo;
import example.NativeEngineShadow;
import standin.AppStore;
import standin.CrashServer;
import standin.FirebaseServer;

/** Each job called as the native engine calls it; the stand-ins start empty. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeEngineShadow.class)
public class BridgeJobsTest
{
    private Cocos2dxActivity activity;
    private AppStore store;
    private FirebaseServer server;

    @Before
    public void startGame()
    {
        // The recorded calls are static, so they are cleared before each test; otherwise calls
        // from earlier tests would show up.
        NativeEngineShadow.calls.clear();
        AppStore.reset();
        FirebaseServer.reset();
        store = AppStore.getInstance();
        server = FirebaseServer.getInstance();
        // A new activity per test: the started-intent, permission and dialog helpers below all
        // read from it.
        activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
    }

    /** Runs the work posted to the main thread; gives the calls the engine received. */
    private static List<String> idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
        return NativeEngineShadow.calls;
    }

    private Intent started()
    {
        // Each call removes and returns the latest intent not yet taken, and gives null once none
        // is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private String requestedPermission()
    {
        // The first permission of the latest request made on the activity.
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions[0];
    }

    private static String shownDialog()
    {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        return dialog.getTitle() + " " + dialog.getMessage();
    }

    private static void write(Path file, String text) throws Exception
    {
        // Parent folders are created first, so nested paths such as sub/more work.
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    @Test
    public void appSettings()
    {
        // The audio engine name, the packing mode and the boolean flags all come from the test
        // build's resources.
        assertEquals("OpenSLES 0", AudioStreamFactory_GetAudioEngineName() + " " + GetScriptPackingMode());
        assertTrue(IsEnabledCryptedSavefiles() && !IsVersionAmazon() && !IsVersionF2P() && !IsDebugDefined());
        // Setting the debuggable bit on the shared application info flips IsDebugDefined without a
        // rebuild.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(IsDebugDefined());
    }

    @Test
    public void deviceAndVersion()
    {
        assertEquals("1.0 (1)", GetGameVersion());
        assertTrue(GetDeviceInfo().endsWith("Android 15 (API 35)"));
        // A UUID string has 36 characters, and the second call reads back the stored one.
        assertEquals(36, GetDeviceUDID().length());
        assertEquals(GetDeviceUDID(), GetDeviceUDID());
    }

    @Test
    public void crashReportSentThenDeletedAndMissingFileNotSent() throws Exception
    {
        Path crash = activity.getFilesDir().toPath().resolve("crash");
        write(crash, "stack");
        // The second send finds the file already deleted, so only one report is expected.
        AppCenter_SendReport("phone", crash.toString());
        AppCenter_SendReport("phone", crash.toString());
        SaveJavaDummyException();
        idle();
        assertEquals(List.of("phone\nstack"), CrashServer.getInstance().getReports());
        assertFalse(Files.exists(crash));
        assertEquals("LUA CRASH", CrashServer.getInstance().getErrors().get(0).getMessage());
    }

    @Test
    public void wallpaperSavedOrFailureShown() throws Exception
    {
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        SaveWallpaperJpg(new byte[]{ 7 });
        idle();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File saved = pictures.listFiles()[0];
        // One byte is written, and the media scanner receives the saved file's path.
        assertTrue(saved.length() == 1 && ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        assertEquals("b0_2.c b0_2.e", shownDialog());
        saved.delete();
        pictures.delete();
        // Replacing the pictures folder with a link into /proc/self makes creating the file fail,
        // so the second dialog is the failure one; dialog strings are compared exactly as they
        // stand.
        Files.createSymbolicLink(pictures.toPath(), Paths.get("/proc/self"));
        SaveWallpaperJpg(new byte[]{ 7 });
        idle();
        assertEquals("b0_2.a b0_2.f", shownDialog());
    }

    @Test
    public void keyboardLimitsLengthAndRefusesPasteUnlessAllowed()
    {
        EditText text = activity.getCocos2dxEditText();
        // With a limit of 2 and no paste: "a" is kept, "bc" is refused as a two-character
        // insertion, "d" fills the limit and "e" is cut, leaving "ad".
        SetKeyboardProperties(2, false);
        SetIsUseFriendsKeyboard(true);
        idle();
        text.append("a");
        text.append("bc");
        text.append("d");
        text.append("e");
        assertEquals("ad", text.getText().toString());
        // With the custom keyboard on, focusing the field must not bring up the system soft
        // keyboard.
        assertFalse(text.getShowSoftInputOnFocus());
        SetKeyboardProperties(3, true);
        idle();
        // Paste is now allowed with a limit of 3, so the four-character text is cut to "bcd"
        // instead of being refused.
        text.setText("bcde");
        assertEquals("bcd", text.getText().toString());
    }

    @Test
    public void longOperationUiAndScreenOn()
    {
        ShowLongOperationUI();
        PreventDeviceFromSleeping(true);
        idle();
        View progress = activity.W().getChildAt(1);
        assertTrue(progress.isShown() && shadowOf(activity.getWindow()).getFlag(LayoutParams.FLAG_KEEP_SCREEN_ON));
        HideLongOperationUI();
        PreventDeviceFromSleeping(false);
        idle();
        // Hiding the UI and passing false must undo both the shown progress view and
        // FLAG_KEEP_SCREEN_ON.
        assertFalse(progress.isShown() || shadowOf(activity.getWindow()).getFlag(LayoutParams.FLAG_KEEP_SCREEN_ON));
    }

    @Test
    public void javaSideCallsReachTheEngineAndEarlyLogsWait()
    {
        // A created-then-destroyed activity leaves none alive, so the early log waits and flushing
        // now sends nothing.
        Robolectric.buildActivity(Cocos2dxActivity.class).setup().destroy();
        logToConsole("early", true);
        flushPendingLogs();
        assertEquals(List.of(), idle());
        Robolectric.buildActivity(Cocos2dxActivity.class).setup();
        // Once a new activity exists, flushing sends the held log, and "late" goes out at once.
        // The expected list shows the true flag producing the console-only call.
        flushPendingLogs();
        logToConsole("late", false);
        callGameFunctionAsync("Start");
        callGameFunctionWithStringAsync("Go", "x");
        // Neither ignore call may add an engine call.
        ignoreNativeEvent();
        ignoreMenuEvent(true);
        assertEquals(List.of("nativeLogToConsoleOnly[early]", "nativeLogToConsole[late]", "nativeGameAppCallFunction[Start]",
                "nativeGameAppCallFunctionWithString[Go, x]"), idle());
    }

    @Test
    public void notificationsAskArePostedAndTurnOff()
    {
        LocalNotifications_RequestAccess();
        // Triggered before any behavior is stored, so the unset mode counts as on and one
        // notification is posted.
        LocalNotifications_DebugTriggerNotification(2);
        idle();
        assertEquals(POST_NOTIFICATIONS, requestedPermission());
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).size());
        // Mode 0 cancels the shown notification and blocks the next trigger, leaving none.
        LocalNotifications_SetBehavior(0);
        LocalNotifications_DebugTriggerNotification(2);
        idle();
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void userFilesNeedThePermissionAndAreCopiedAsTheFlagsSay() throws Exception
    {
        Path external = Paths.get(GetExternalFolderPath());
        // Without the permission the job returns "" and records a WRITE_EXTERNAL_STORAGE request;
        // once granted, it returns the external path.
        assertEquals("", RequestExternalWritePermission());
        assertEquals(WRITE_EXTERNAL_STORAGE, requestedPermission());
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        assertEquals(external.toString(), RequestExternalWritePermission());
        Path internal = activity.getFilesDir().toPath();
        write(external.resolve("save"), "new");
        write(external.resolve("sub/more"), "more");
        write(internal.resolve("save"), "old");
        // No overwrite and no full scan: the internal save keeps "old" and the subfolder is not
        // copied. The "" returned adds nothing to the compared text.
        assertEquals("old", CopyUserFilesInternal(false, false, false) + Files.readString(internal.resolve("save")));
        assertFalse(Files.exists(internal.resolve("sub")));
        // Overwrite, full scan and purge: the save becomes "new", sub/more is copied, and the
        // copied external save is deleted.
        assertEquals("new", CopyUserFilesInternal(true, true, true) + Files.readString(internal.resolve("save")));
        assertTrue(Files.exists(internal.resolve("sub/more")) && !Files.exists(external.resolve("save")));
        write(external.resolve("busy"), "file");
        write(internal.resolve("busy/inside"), "folder");
        // An external file named busy cannot replace the non-empty internal busy folder, so the
        // returned error text names that path.
        assertTrue(CopyUserFilesInternal(true, false, false).contains("busy"));
    }

    @Test
    public void emailFollowsTheFlagAndFeedbackGoesToSupport()
    {
        // Robolectric resolves no mail app by default, so sending is impossible until a handler is
        // registered for mailto.
        assertFalse(IsCanSendEmail());
        PackageManager packages = activity.getPackageManager();
        shadowOf(packages).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), packages.resolveActivity(activity.getIntent(), 0));
        assertTrue(IsCanSendEmail());
        // With the flag off: a direct SENDTO, with the address in the mailto data and the subject
        // as an extra.
        EmailSetProps(false);
        OpenEmail("a@b.c", "Hi", "Text");
        idle();
        Intent mail = started();
        assertEquals("mailto:a@b.c Hi", mail.getDataString() + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT));
        EmailSetProps(true);
        OnMainMenuGiveFeedback();
        idle();
        // With the flag on, the started intent is a chooser, and the mail intent sits inside it as
        // EXTRA_INTENT.
        mail = started().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("message/rfc822 support@example.com", mail.getType() + " " + mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(DeviceInfo.describe(), mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void linksOpenTheirUrls()
    {
        OnMoreGamesPressed();
        OnNewsletterPressed();
        OnPrivacyPolicyPressed();
        OnSupportPressed();
        OnTermsOfUsePressed();
        OpenGameStoreURL("https://example.com/store");
        idle();
        // The latest started comes first
        for (String page : List.of("store", "terms", "support", "privacy", "newsletter", "games"))
        {
            assertEquals("https://example.com/" + page, started().getDataString());
        }
    }

    @Test
    public void ratingOpensTheStorePageOnceUnlessPressed()
    {
        assertTrue(IsCanShowMainMenuRateButton());
        // The second trigger finds the rated flag already set, so only one store page opens.
        OnRateTriggered();
        OnRateTriggered();
        idle();
        assertEquals("market://details?id=com.ralverex.bigfish", started().getDataString());
        // Null shows that the second trigger started nothing.
        assertNull(started());
        assertFalse(IsCanShowMainMenuRateButton());
        // Pressing rate now ignores the flag and opens the page again.
        OnRateNowPressed();
        idle();
        assertNotNull(started());
    }

    @Test
    public void menuFlagsAndConnection()
    {
        // The newsletter flag is true in the test resources, and Robolectric starts with a
        // connected network.
        assertTrue(IsCanShowNewsletterButton() && IsInternetConnectionPresent());
        assertTrue(GetExternalFolderPath().endsWith("/" + GetCurrentGameAlias()));
        // Clearing the active network makes the check false.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(IsInternetConnectionPresent());
    }

    @Test
    public void eventsCarrySceneAndLocaleAndUnknownOrHintEventsAreDropped()
    {
        PlayField_SetCurrentSceneName("Menu");
        SetNativeLocale(3);
        // Only GAME_START, the hint with id "p" and the custom event are expected; ReportEvent(1)
        // without an id and the unknown id 9 leave no event.
        ReportEvent(0);
        ReportEvent(1);
        ReportEvent(9);
        ReportEventWithID(1, "p");
        ReportEventWithID(9, "p");
        ReportCustomEvent("Custom", "q");
        idle();
        assertEquals(List.of("GAME_START {locale=3, params=, platformEvent=true, scene=Menu}",
                "GAME_HINT_REQUEST {locale=3, params=p, platformEvent=true, scene=Menu}",
                "Custom {locale=3, params=q, platformEvent=false, scene=Menu}"), server.getEvents());
    }

    @Test
    public void platformMapAndUserDefaults()
    {
        RuntimePlatformMap_Put("key", "map");
        UserDefaults_Save("key", "saved");
        idle();
        // Missing keys give "" from both stores, so the compared text ends in a single space.
        assertEquals("map saved ", RuntimePlatformMap_Get("key") + " " + UserDefaults_Get("key") + " " + RuntimePlatformMap_Get("x") + UserDefaults_Get("x"));
    }

    private static String signedIn(Runnable signIn)
    {
        // Runs one sign-in job, lets posted work finish, then reads the uid, which is "" when
        // nobody is signed in.
        signIn.run();
        idle();
        return Firebase_GetUsersUID();
    }

    @Test
    public void signInKeepsEachUserUntilSignOutAndRefusesAWrongPassword()
    {
        String anonymous = signedIn(BigFishNativeBridge::Firebase_AuthenticateUser);
        // A second anonymous sign-in keeps the current user, so the uid repeats.
        assertEquals(anonymous, signedIn(BigFishNativeBridge::Firebase_AuthenticateUser));
        String ann = signedIn(() -> Firebase_AuthenticateViaMail("ann@example.com", "secret"));
        // Five distinct uids: each provider sign-in makes a new user in place of the current one.
        assertEquals(5, Set.of(anonymous, ann, signedIn(BigFishNativeBridge::Firebase_AuthenticateViaApple),
                signedIn(BigFishNativeBridge::Firebase_AuthenticateViaFacebook), signedIn(BigFishNativeBridge::Firebase_AuthenticateViaGoogle)).size());
        assertEquals("", signedIn(BigFishNativeBridge::Firebase_SignOutCurrentUser));
        // After sign-out, a wrong password is refused and leaves nobody signed in; the right
        // password brings back ann's uid.
        assertEquals("", signedIn(() -> Firebase_AuthenticateViaMail("ann@example.com", "wrong")));
        assertEquals(ann, signedIn(() -> Firebase_AuthenticateViaMail("ann@example.com", "secret")));
    }

    @Test
    public void walletWrittenAndSentOrLoginAlertShown()
    {
        // With no user, the call without the flag sends nothing and the call with it shows the
        // login alert. After an anonymous sign-in the empty wallet reads 0,0,0, and after the
        // update it reads 5,6,7.
        Firestore_GetDBWalletValue(false);
        Firestore_GetDBWalletValue(true);
        Firebase_AuthenticateUser();
        Firestore_GetDBWalletValue(true);
        Firestore_UpdateDBWalletValue(5, 6, 7);
        Firestore_GetDBWalletValue(false);
        assertEquals(List.of("nativeGameAppCallFunction[ShowLoginAlert]", "nativeGameAppCallFunctionWithString[OnDBWalletValue, 0,0,0]",
                "nativeGameAppCallFunctionWithString[OnDBWalletValue, 5,6,7]"), idle());
    }

    @Test
    public void databaseGivesTheMessageUrlPricesAndOptions()
    {
        server.setValue("messageInfo/url", "https://example.com/messages");
        // Stored as a long, the price still reads as 30, because the helper converts any Number;
        // unknown ids give -1 and unknown options give "".
        server.setValue("f2pPrices/gem", 30L);
        server.setConfigValue("difficulty", "hard");
        Firebase_RequestDatabaseMessageInfoConnection();
        Firebase_LoadF2PDatabasePrices();
        idle();
        assertEquals("https://example.com/messages", Firebase_GetDatabaseMessageURL());
        assertEquals(30, Firebase_GetF2PPrice("gem"));
        assertEquals(-1, Firebase_GetF2PPrice("x"));
        assertEquals("hard", Firebase_GetOptions("difficulty") + Firebase_GetOptions("x"));
    }

    @Test
    public void firestoreListsFollowIdAndNameOrder()
    {
        // Games are inserted b before a, yet the test expects a first, and user fields with coins
        // before level, following the order the server returns.
        server.setDocument("games", "b", Map.of("name", "Two"));
        server.setDocument("games", "a", Map.of("name", "One", "year", 2020));
        server.setDocument("users", "ann", Map.of("level", 4, "coins", 9));
        Firestore_LoadGamesCatalog();
        Firestore_SetUserData("ann");
        idle();
        assertEquals(2, Firestore_GetGamesDataCount());
        assertEquals("{\"name\":\"One\",\"year\":2020}", Firestore_GetGamesDataElement(0));
        assertEquals(2, Firestore_GetUserDataCount());
        assertEquals("coins=9", Firestore_GetUserDataElement(0));
    }

    private void openStore(boolean paying)
    {
        System.setProperty("iap.ids", "coins,level");
        System.setProperty("iap.consumable", "coins");
        // The store offers coins, level and full_game; the paying flag decides whether purchases
        // succeed or are declined.
        store.addProduct("coins", "$1", "Coins");
        store.addProduct("level", "$2", "Level");
        store.addProduct("full_game", "$5", "Full game");
        store.setPaymentAccepted(paying);
    }

    @Test
    public void pricesLoadAndPurchasesAreReportedConsumedOrAcknowledged()
    {
        openStore(false);
        InAppPurchaseManager_InitPricesCompleted();
        InAppPurchaseManager_PurchaseConsumableIAP("coins");
        idle();
        // Property 0 is the price and property 1 the title; the unknown product gives "".
        assertEquals("$1 Level ", IAPHandler_GetIAPProperty("coins", 0) + " " + IAPHandler_GetIAPProperty("level", 1) + " " + IAPHandler_GetIAPProperty("x", 0));
        store.setPaymentAccepted(true);
        InAppPurchaseManager_PurchaseNonConsumableIAP("level");
        // The second non-consumable purchase finds level owned and reports the same transaction
        // id, so the same callback is expected twice.
        InAppPurchaseManager_PurchaseNonConsumableIAP("level");
        // Bought directly from the store, outside the handler, so it adds no engine call.
        AppStore.Purchase coins = store.purchase("coins");
        idle();
        // The owned purchases are in buying order, coins then level.
        AppStore.Purchase level = store.getOwned().get(1);
        String bought = "nativeIAPHandlerOnPurchaseCallback[level, true, " + level.transactionId + ", ]";
        assertEquals(List.of("nativeIAPHandlerGetAllIds[]", "nativeIAPHandlerOnInAppPurchaseManagerInited[]",
                "nativeIAPHandlerOnPurchaseCallback[coins, false, Payment declined, ]", bought, bought), idle());
        Purchase_HandledInAppFromLuaSide("coins", coins.transactionId);
        Purchase_HandledInAppFromLuaSide("level", level.transactionId);
        // Consuming removed coins and acknowledging kept level, so only level stays owned.
        assertEquals(List.of(level), store.getOwned());
        assertTrue(level.isAcknowledged() && idle().contains("nativeIAPHandlerConfirmId[level]"));
    }

    @Test
    public void unlockAndRestoreAnswerFromTheStoreAndFullGameOnlyWhenOwned()
    {
        openStore(false);
        Purchase_SetTestMode(1);
        // Payment is declined at first, so the unlock reports failure and the full game is not
        // owned.
        OnUnlockNowPressed();
        idle();
        assertFalse(IsFullGame());
        store.setPaymentAccepted(true);
        OnUnlockNowPressed();
        idle();
        assertTrue(IsFullGame());
        String coins = store.purchase("coins").transactionId;
        // Level is acknowledged at once and coins is not, so the interrupted restore reports the
        // full game and coins but skips level.
        store.acknowledge(store.purchase("level").transactionId);
        Purchase_RestoreInterruptedPurchases();
        RestorePurchases(true);
        OnAlreadyPurchasedPressed();
        List<String> calls = idle();
        // The first four calls are the failed and completed unlocks, then the interrupted
        // restore's full game and coins; the remaining calls come from the two later jobs.
        assertEquals(List.of("nativeOnPurchaseFailed[full_game]", "nativeOnPurchaseCompleted[full_game]", "nativeOnPurchaseCompleted[full_game]",
                "nativeIAPHandlerOnPurchaseCallback[coins, true, " + coins + ", ]"), calls.subList(0, 4));
        assertEquals(10, calls.size());
    }
}
