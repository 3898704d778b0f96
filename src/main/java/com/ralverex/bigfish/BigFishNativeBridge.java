/*
 * Connects the game's native code with Android services through static methods. The entry points
 * marked @CalledFromNative either answer at once from a singleton or from the shared gameConfig,
 * or wrap a call to a private helper in a lambda handed to gameConfig.postToGameThread. Calls back
 * into native code take the reverse path: a public notify or call method passes a lambda to
 * Cocos2dxHelper.z, and that lambda calls a private helper, which invokes one of the native
 * methods declared at the end. The only mutable state is the pendingLogs queue, which logToConsole
 * fills while Cocos2dxHelper.g() returns null and flushPendingLogs drains; both methods are
 * synchronized on the class.
 */
package com.ralverex.bigfish;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Debug;
import android.util.Log;
import android.util.Pair;
import android.widget.TextView;

import com.ralverex.FriendsApplication;
import com.ralverex.crashmanager.CrashReporter;
import com.ralverex.firebase.FirebaseDatabaseHelper;
import com.ralverex.firebase.FirebaseFirestoreHelper;
import com.ralverex.helpers.CalledFromNative;
import com.ralverex.permission.PermissionChecker;

import java.util.ArrayList;

import textinput.InputFilterFactory;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.b0_2;

import platform.GameConfig;
import platform.GameConfigFactory;
import platform.PlatformEvent;
import platform.PurchaseManager;

import options.RuntimeOptions;

import auth.FirebaseAuthManager;

import wallpaper.WallpaperHelper;

import device.DeviceInfo;

import notifications.LocalNotificationManager;

/**
 * All members are static and no instance is created in this class, so its whole state is the two
 * static fields below, shared by every thread that calls in.
 */
public class BigFishNativeBridge
{
    public static final String TAG = "BigFishNativeBridge";

    /**
     * Built once when the class is initialised and used by every entry point and helper, so every
     * caller reaches the same GameConfig object, including code that obtains it through
     * getGameConfig.
     */
    private static final GameConfig gameConfig = GameConfigFactory.create();
    // Log lines received before the Cocos2dx helper is ready; sent by flushPendingLogs()
    private static final ArrayList<Pair<String, Boolean>> pendingLogs = new ArrayList<>();

    /**
     * Like most void entry points below, this does no work itself. It wraps the private helper
     * call in a lambda that captures the arguments and hands it to gameConfig.postToGameThread,
     * which decides when the lambda runs.
     */
    @CalledFromNative
    public static void AppCenter_SendReport(String deviceInfo, String path)
    {
        gameConfig.postToGameThread(() -> sendCrashReport(deviceInfo, path));
    }

    @CalledFromNative
    public static String AudioStreamFactory_GetAudioEngineName()
    {
        return FriendsApplication.getInstance().getAudioEngineName();
    }

    /**
     * Unlike the posted actions, this runs in the caller's thread and hands gameConfig's string
     * result straight back to native code.
     */
    @CalledFromNative
    public static String CopyUserFilesInternal(boolean shouldOverwrite, boolean fullScan, boolean purge)
    {
        return gameConfig.copyUserFiles(shouldOverwrite, fullScan, purge);
    }

    @CalledFromNative
    public static void EmailSetProps(boolean overrideEmailOpenMethod)
    {
        gameConfig.postToGameThread(() -> setEmailProps(overrideEmailOpenMethod));
    }

    @CalledFromNative
    public static boolean Firebase_AuthenticateUser()
    {
        gameConfig.postToGameThread(BigFishNativeBridge::authenticateUser);
        // The result is always false and carries no sign-in outcome, because authenticateUser has
        // only been handed to postToGameThread at this point.
        return false;
    }

    @CalledFromNative
    public static void Firebase_AuthenticateViaApple()
    {
        gameConfig.postToGameThread(BigFishNativeBridge::authenticateViaApple);
    }

    @CalledFromNative
    public static void Firebase_AuthenticateViaFacebook()
    {
        gameConfig.postToGameThread(BigFishNativeBridge::authenticateViaFacebook);
    }

    @CalledFromNative
    public static void Firebase_AuthenticateViaGoogle()
    {
        gameConfig.postToGameThread(BigFishNativeBridge::authenticateViaGoogle);
    }

    @CalledFromNative
    public static void Firebase_AuthenticateViaMail(String mail, String password)
    {
        gameConfig.postToGameThread(() -> authenticateViaMail(mail, password));
    }

    @CalledFromNative
    public static String Firebase_GetDatabaseMessageURL()
    {
        return FirebaseDatabaseHelper.getInstance().getMessageUrl();
    }

    /**
     * The int comes straight from FirebaseDatabaseHelper. What an unknown productNameId yields is
     * decided there, not here.
     */
    @CalledFromNative
    public static int Firebase_GetF2PPrice(String productNameId)
    {
        return FirebaseDatabaseHelper.getInstance().getF2PPrice(productNameId);
    }

    @CalledFromNative
    public static String Firebase_GetOptions(String key)
    {
        return RuntimeOptions.getInstance().getOption(key);
    }

    @CalledFromNative
    public static String Firebase_GetUsersUID()
    {
        return FirebaseAuthManager.getInstance().getUsersUid();
    }

    @CalledFromNative
    public static void Firebase_LoadF2PDatabasePrices()
    {
        gameConfig.postToGameThread(BigFishNativeBridge::loadF2PDatabasePrices);
    }

    @CalledFromNative
    public static void Firebase_RequestDatabaseMessageInfoConnection()
    {
        // Unlike the load requests around it, this is not posted. It runs in the caller's thread.
        FirebaseDatabaseHelper.getInstance().requestMessageConnection();
    }

    @CalledFromNative
    public static void Firebase_SignOutCurrentUser()
    {
        gameConfig.postToGameThread(BigFishNativeBridge::signOutCurrentUser);
    }

    @CalledFromNative
    public static void Firestore_GetDBWalletValue(boolean triggersLoginAlert)
    {
        gameConfig.postToGameThread(() -> requestDbWalletValue(triggersLoginAlert));
    }

    /**
     * These getters read from the helper without posting. A getter called right after
     * Firestore_LoadGamesCatalog is therefore not ordered after that load by anything in this
     * class.
     */
    @CalledFromNative
    public static int Firestore_GetGamesDataCount()
    {
        return FirebaseFirestoreHelper.getInstance().getGamesCount();
    }

    @CalledFromNative
    public static String Firestore_GetGamesDataElement(int pos)
    {
        // pos is not checked against Firestore_GetGamesDataCount here. An out-of-range index gets
        // whatever getGamesElement does with it, and the user-data pair below behaves the same
        // way.
        return FirebaseFirestoreHelper.getInstance().getGamesElement(pos);
    }

    @CalledFromNative
    public static int Firestore_GetUserDataCount()
    {
        return FirebaseFirestoreHelper.getInstance().getUserCount();
    }

    @CalledFromNative
    public static String Firestore_GetUserDataElement(int pos)
    {
        return FirebaseFirestoreHelper.getInstance().getUserElement(pos);
    }

    @CalledFromNative
    public static void Firestore_LoadGamesCatalog()
    {
        gameConfig.postToGameThread(BigFishNativeBridge::loadGamesCatalog);
    }

    @CalledFromNative
    public static void Firestore_SetUserData(String user)
    {
        gameConfig.postToGameThread(() -> setUserData(user));
    }

    @CalledFromNative
    public static void Firestore_UpdateDBWalletValue(int value, int valueF2P, int valueF2P2)
    {
        gameConfig.postToGameThread(() -> updateDbWalletValue(value, valueF2P, valueF2P2));
    }

    @CalledFromNative
    public static String GetCurrentGameAlias()
    {
        return gameConfig.getGameAlias();
    }

    @CalledFromNative
    public static String GetDeviceInfo()
    {
        return DeviceInfo.describe();
    }

    @CalledFromNative
    public static String GetDeviceUDID()
    {
        return FirebaseAuthManager.getInstance().getDeviceUdid();
    }

    @CalledFromNative
    public static String GetExternalFolderPath()
    {
        return gameConfig.getExternalFolderPath();
    }

    @CalledFromNative
    public static String GetGameVersion()
    {
        try
        {
            Context context = Cocos2dxActivity.R();
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int versionCode = pInfo.versionCode;
            // versionCode is deprecated from API 28. From that level on, getLongVersionCode is
            // read instead, and the int cast keeps its lower 32 bits, which hold the same value
            // versionCode reports.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                versionCode = (int) pInfo.getLongVersionCode();
            }
            // For example, versionName "2.4.0" with code 57 produces "2.4.0 (57)". A null
            // versionName would print as "null (57)", so the result is never null.
            return String.format("%s (%d)", pInfo.versionName, versionCode);
        }
        catch (Exception ignored) { }

        // Any exception in the block above is swallowed, and this fixed string is returned instead
        // of an error.
        return "1.0.0";
    }

    @CalledFromNative
    public static int GetMemoryUsageInKb()
    {
        int memUsed = 0;
        try
        {
            // The query passes only the current process id, so the result array has a single
            // entry. getTotalPss reports its figure in kilobytes, matching the method name.
            Debug.MemoryInfo[] myMemInfo = ((ActivityManager)Cocos2dxActivity.R().getSystemService(Context.ACTIVITY_SERVICE)).getProcessMemoryInfo(new int[]{ android.os.Process.myPid() });
            memUsed = myMemInfo[0].getTotalPss();
        }
        catch (Exception ignored) { }
        // Still 0 if any step threw, so native code cannot tell a failed reading from a zero
        // value.
        return memUsed;
    }

    @CalledFromNative
    public static int GetScriptPackingMode()
    {
        return FriendsApplication.getInstance().getScriptPackingMode();
    }

    @CalledFromNative
    public static void HideLongOperationUI()
    {
        // Hiding goes through setLongOperationVisible to applyLongOperationVisible, while
        // ShowLongOperationUI goes through showLongOperationUi to showLongOperation. The two paths
        // call different methods on U(), so a change to one does not carry over to the other.
        setLongOperationVisible(false);
    }

    @CalledFromNative
    public static String IAPHandler_GetIAPProperty(String productId, int property)
    {
        return PurchaseManager.getInstance().getIapHandler().getIapProperty(productId, property);
    }

    @CalledFromNative
    public static void InAppPurchaseManager_InitPricesCompleted()
    {
        gameConfig.postToGameThread(BigFishNativeBridge::initPricesCompleted);
    }

    @CalledFromNative
    public static void InAppPurchaseManager_PurchaseConsumableIAP(String IAPID)
    {
        Log.i(TAG, "InAppPurchaseManager_PurchaseConsumableIAP");
        gameConfig.postToGameThread(() -> purchaseConsumableIap(IAPID));
    }

    @CalledFromNative
    public static void InAppPurchaseManager_PurchaseNonConsumableIAP(String IAPID)
    {
        Log.i(TAG, "InAppPurchaseManager_PurchaseNonConsumableIAP");
        gameConfig.postToGameThread(() -> purchaseNonConsumableIap(IAPID));
    }

    @CalledFromNative
    public static boolean IsCanSendEmail()
    {
        return gameConfig.canSendEmail();
    }

    @CalledFromNative
    public static boolean IsCanShowMainMenuRateButton()
    {
        return gameConfig.canShowMainMenuRateButton();
    }

    @CalledFromNative
    public static boolean IsCanShowNewsletterButton()
    {
        return gameConfig.canShowNewsletterButton();
    }

    @CalledFromNative
    public static boolean IsDebugDefined()
    {
        return FriendsApplication.getInstance().isDebugDefined();
    }

    @CalledFromNative
    public static boolean IsEnableSaveDocumentCorruptionCheck()
    {
        // A constant answer with no setting behind it.
        return true;
    }

    @CalledFromNative
    public static boolean IsEnabledCryptedSavefiles()
    {
        return FriendsApplication.getInstance().isCryptedSavefilesEnabled();
    }

    @CalledFromNative
    public static boolean IsFullGame()
    {
        return FriendsApplication.getInstance().isFullGame();
    }

    @CalledFromNative
    public static boolean IsInternetConnectionPresent()
    {
        return gameConfig.isInternetConnectionPresent();
    }

    @CalledFromNative
    public static boolean IsVersionAmazon()
    {
        return FriendsApplication.getInstance().isVersionAmazon();
    }

    @CalledFromNative
    public static boolean IsVersionF2P()
    {
        return FriendsApplication.getInstance().isVersionF2P();
    }

    @CalledFromNative
    public static void LocalNotifications_DebugTriggerNotification(int mode)
    {
        gameConfig.postToGameThread(() -> debugTriggerNotification(mode));
    }

    @CalledFromNative
    public static void LocalNotifications_RequestAccess()
    {
        gameConfig.postToGameThread(BigFishNativeBridge::requestNotificationAccess);
    }

    @CalledFromNative
    public static void LocalNotifications_SetBehavior(int mode)
    {
        gameConfig.postToGameThread(() -> setNotificationBehavior(mode));
    }

    /**
     * Ends in the same restorePurchases call on the IAP handler that RestorePurchases makes.
     */
    @CalledFromNative
    public static void OnAlreadyPurchasedPressed()
    {
        Log.i(TAG, "OnAlreadyPurchasedPressed");
        gameConfig.postToGameThread(BigFishNativeBridge::onAlreadyPurchased);
    }

    /**
     * Empty body: the call is accepted and does nothing.
     */
    @CalledFromNative
    public static void OnGuidePressed()
    {
    }

    /**
     * These two menu callbacks only log; nothing is posted.
     */
    @CalledFromNative
    public static void OnMainMenuAppeared()
    {
        Log.i(TAG, "OnMainMenuAppeared");
    }

    @CalledFromNative
    public static void OnMainMenuDisappeared()
    {
        Log.i(TAG, "OnMainMenuDisappeared");
    }

    @CalledFromNative
    public static void OnMainMenuGiveFeedback()
    {
        Log.i(TAG, "OnMainMenuGiveFeedback");
        gameConfig.postToGameThread(BigFishNativeBridge::giveFeedback);
    }

    @CalledFromNative
    public static void OnMoreGamesPressed()
    {
        Log.i(TAG, "OnMoreGamesPressed");
        gameConfig.postToGameThread(BigFishNativeBridge::openMoreGames);
    }

    @CalledFromNative
    public static void OnNewsletterPressed()
    {
        Log.i(TAG, "OnNewsletterPressed");
        gameConfig.postToGameThread(BigFishNativeBridge::openNewsletter);
    }

    @CalledFromNative
    public static void OnPrivacyPolicyPressed()
    {
        Log.i(TAG, "OnPrivacyPolicyPressed");
        gameConfig.postToGameThread(BigFishNativeBridge::openPrivacyPolicy);
    }

    @CalledFromNative
    public static void OnRateNowPressed()
    {
        Log.i(TAG, "OnRateNowPressed");
        gameConfig.postToGameThread(BigFishNativeBridge::rateNow);
    }

    @CalledFromNative
    public static void OnRateTriggered()
    {
        Log.i(TAG, "OnRateTriggered");
        gameConfig.postToGameThread(BigFishNativeBridge::rateTriggered);
    }

    @CalledFromNative
    public static void OnSupportPressed()
    {
        Log.i(TAG, "OnSupportPressed");
        gameConfig.postToGameThread(BigFishNativeBridge::openSupport);
    }

    @CalledFromNative
    public static void OnTermsOfUsePressed()
    {
        Log.i(TAG, "OnTermsOfUsePressed");
        gameConfig.postToGameThread(BigFishNativeBridge::openTermsOfUse);
    }

    @CalledFromNative
    public static void OnUnlockNowPressed()
    {
        Log.i(TAG, "OnUnlockNowPressed");
        gameConfig.postToGameThread(BigFishNativeBridge::unlockNow);
    }

    @CalledFromNative
    public static void OpenEmail(String receiverAddress, String subject, String text)
    {
        gameConfig.postToGameThread(() -> openEmail(receiverAddress, subject, text));
    }

    @CalledFromNative
    public static void OpenGameStoreURL(String url)
    {
        gameConfig.postToGameThread(() -> openStoreUrl(url));
    }

    @CalledFromNative
    public static void PlayField_SetCurrentSceneName(String name)
    {
        gameConfig.postToGameThread(() -> setSceneName(name));
    }

    @CalledFromNative
    public static void PreventDeviceFromSleeping(boolean onOff)
    {
        gameConfig.postToGameThread(() -> preventSleep(onOff));
    }

    @CalledFromNative
    public static void Purchase_HandledInAppFromLuaSide(String productID, String transactionId)
    {
        // The Purchase_ entry points call the IAP handler directly in the caller's thread, unlike
        // the InAppPurchaseManager_ ones above, which are posted.
        PurchaseManager.getInstance().getIapHandler().handledInAppFromLua(productID, transactionId);
    }

    @CalledFromNative
    public static void Purchase_RestoreInterruptedPurchases()
    {
        PurchaseManager.getInstance().getIapHandler().restoreInterruptedPurchases();
    }

    @CalledFromNative
    public static void Purchase_SetTestMode(int value)
    {
        PurchaseManager.getInstance().getIapHandler().setTestMode(value);
    }

    @CalledFromNative
    public static void ReportCustomEvent(String eventName, String params)
    {
        gameConfig.postToGameThread(() -> reportCustomEvent(eventName, params));
    }

    @CalledFromNative
    public static void ReportEvent(int id)
    {
        gameConfig.postToGameThread(() -> reportEvent(id));
    }

    @CalledFromNative
    public static void ReportEventWithID(int id, String params)
    {
        gameConfig.postToGameThread(() -> reportEventWithId(id, params));
    }

    @CalledFromNative
    public static String RequestExternalWritePermission()
    {
        return gameConfig.requestExternalWritePermission();
    }

    @CalledFromNative
    public static void RestorePurchases(boolean automatic)
    {
        gameConfig.postToGameThread(() -> restorePurchases(automatic));
    }

    @CalledFromNative
    public static String RuntimePlatformMap_Get(String key)
    {
        return gameConfig.getPlatformValue(key);
    }

    @CalledFromNative
    public static void RuntimePlatformMap_Put(String key, String value)
    {
        gameConfig.postToGameThread(() -> putPlatformValue(key, value));
    }

    @CalledFromNative
    public static void SaveJavaDummyException()
    {
        // Records a fixed message with no details from the caller, so every report sent from here
        // looks the same.
        CrashReporter.recordException("LUA CRASH");
    }

    @CalledFromNative
    public static void SaveWallpaperJpg(byte[] bytes)
    {
        Log.i(TAG, "SaveWallpaperJpg");
        Runnable saveTask = () -> saveWallpaperJpg(bytes);
        // The permission check is posted as well, with the save task nested inside it. The bytes
        // are written only after the check passes or the permission callback accepts. The array is
        // captured by reference in the lambda, so it should not be changed after this call.
        gameConfig.postToGameThread(() -> requestWritePermissionThen(saveTask));
    }

    @CalledFromNative
    public static void SetIsUseFriendsKeyboard(boolean use)
    {
        gameConfig.postToGameThread(() -> setUseFriendsKeyboard(use));
    }

    @CalledFromNative
    public static void SetKeyboardProperties(int length, boolean allowCopyPaste)
    {
        gameConfig.postToGameThread(() -> setKeyboardProperties(length, allowCopyPaste));
    }

    @CalledFromNative
    public static void SetNativeLocale(int locale)
    {
        gameConfig.postToGameThread(() -> setNativeLocale(locale));
    }

    @CalledFromNative
    public static void ShowLongOperationUI()
    {
        showLongOperationUi(true);
    }

    @CalledFromNative
    public static String UserDefaults_Get(String key)
    {
        // Reads answer at once from gameConfig, while UserDefaults_Save is posted. A Get issued
        // right after a Save is therefore not ordered after it by this class.
        return gameConfig.getUserDefault(key);
    }

    @CalledFromNative
    public static void UserDefaults_Save(String key, String value)
    {
        gameConfig.postToGameThread(() -> saveUserDefault(key, value));
    }

    /**
     * Many private helpers from here on are the bodies of the posted lambdas and only forward to a
     * singleton or to gameConfig. The ones with their own logic carry their own comments.
     */
    private static void authenticateUser()
    {
        FirebaseAuthManager.getInstance().authenticateUser();
    }

    private static void authenticateViaApple()
    {
        FirebaseAuthManager.getInstance().authenticateViaApple();
    }

    private static void authenticateViaFacebook()
    {
        FirebaseAuthManager.getInstance().authenticateViaFacebook();
    }

    private static void authenticateViaGoogle()
    {
        FirebaseAuthManager.getInstance().authenticateViaGoogle();
    }

    private static void authenticateViaMail(String mail, String password)
    {
        FirebaseAuthManager.getInstance().authenticateViaMail(mail, password);
    }

    private static void loadF2PDatabasePrices()
    {
        FirebaseDatabaseHelper.getInstance().loadPrices();
    }

    private static void signOutCurrentUser()
    {
        FirebaseAuthManager.getInstance().signOut();
    }

    private static void requestDbWalletValue(boolean triggersLoginAlert)
    {
        FirebaseAuthManager.getInstance().requestDbWalletValue(triggersLoginAlert);
    }

    private static void loadGamesCatalog()
    {
        FirebaseFirestoreHelper.getInstance().loadGamesCatalog();
    }

    private static void setUserData(String user)
    {
        FirebaseFirestoreHelper.getInstance().setUserData(user);
    }

    private static void updateDbWalletValue(int value, int valueF2P, int valueF2P2)
    {
        FirebaseAuthManager.getInstance().updateDbWalletValue(value, valueF2P, valueF2P2);
    }

    /**
     * Reached only from lambdas that runIapConfirm passes to Cocos2dxHelper.z. The next two
     * helpers are reached the same way, from notifyIapManagerInited and notifyIapPurchaseCallback.
     */
    private static void confirmIapId(String id)
    {
        nativeIAPHandlerConfirmId(id);
    }

    private static void onIapManagerInited()
    {
        nativeIAPHandlerOnInAppPurchaseManagerInited();
    }

    private static void onIapPurchaseCallback(String id, boolean success, String errMessage, String cropImg)
    {
        nativeIAPHandlerOnPurchaseCallback(id, success, errMessage, cropImg);
    }

    private static void debugTriggerNotification(int mode)
    {
        LocalNotificationManager.getInstance().triggerDebugNotification(mode);
    }

    private static void requestNotificationAccess()
    {
        LocalNotificationManager.getInstance().requestAccess();
    }

    private static void setNotificationBehavior(int mode)
    {
        LocalNotificationManager.getInstance().setBehavior(mode);
    }

    private static void initPricesCompleted()
    {
        PurchaseManager.getInstance().getIapHandler().initPrices();
    }

    private static void purchaseConsumableIap(String IAPID)
    {
        PurchaseManager.getInstance().getIapHandler().purchaseConsumable(IAPID);
    }

    private static void purchaseNonConsumableIap(String IAPID)
    {
        PurchaseManager.getInstance().getIapHandler().purchaseNonConsumable(IAPID);
    }

    private static void onAlreadyPurchased()
    {
        PurchaseManager.getInstance().getIapHandler().restorePurchases();
    }

    private static void giveFeedback()
    {
        gameConfig.giveFeedback();
    }

    private static void openMoreGames()
    {
        gameConfig.openMoreGames();
    }

    private static void openNewsletter()
    {
        gameConfig.openNewsletter();
    }

    private static void openPrivacyPolicy()
    {
        gameConfig.openPrivacyPolicy();
    }

    private static void rateNow()
    {
        gameConfig.rateNow();
    }

    private static void rateTriggered()
    {
        gameConfig.rateTriggered();
    }

    private static void openSupport()
    {
        gameConfig.openSupport();
    }

    private static void openTermsOfUse()
    {
        gameConfig.openTermsOfUse();
    }

    private static void unlockNow()
    {
        PurchaseManager.getInstance().getIapHandler().unlock();
    }

    private static void openEmail(String receiverAddress, String subject, String text)
    {
        gameConfig.openEmail(receiverAddress, subject, text);
    }

    private static void openStoreUrl(String url)
    {
        gameConfig.openStoreUrl(url);
    }

    private static void setSceneName(String name)
    {
        gameConfig.setSceneName(name);
    }

    private static void preventSleep(boolean onOff)
    {
        Cocos2dxActivity.R().g0(onOff);
    }

    private static void reportCustomEvent(String eventName, String params)
    {
        gameConfig.reportCustomEvent(eventName, params, false);
    }

    private static void reportEvent(int id)
    {
        // There are three outcomes. An unknown id is logged as an error and dropped.
        // GAME_HINT_REQUEST is recognised but dropped with no log. Every other event is logged at
        // debug level and reported, so GAME_HINT_REQUEST never reaches gameConfig through
        // ReportEvent.
        PlatformEvent event = PlatformEvent.fromId(id);
        if (event == null)
        {
            Log.e(TAG, "ReportEvent doesn't exists with id = " + id);
        }
        else if (event != PlatformEvent.GAME_HINT_REQUEST)
        {
            Log.d(TAG, "ReportEvent: " + event);
            gameConfig.reportEvent(event);
        }
    }

    private static void reportEventWithId(int id, String params)
    {
        // There is no GAME_HINT_REQUEST exclusion here, so that event does reach gameConfig when
        // it comes through ReportEventWithID.
        PlatformEvent event = PlatformEvent.fromId(id);
        if (event == null)
        {
            Log.e(TAG, "ReportEvent doesn't exists with id = " + id);
        }
        else
        {
            Log.d(TAG, "ReportEventWithID: " + event + " " + params);
            gameConfig.reportEventWithId(event, params);
        }
    }

    private static void restorePurchases(boolean automatic)
    {
        if (automatic)
        {
            PurchaseManager.getInstance().getIapHandler().restorePurchases();
        }
        else
        {
            PurchaseManager.getInstance().getIapHandler().restorePurchases();
        }
    }

    private static void putPlatformValue(String key, String value)
    {
        gameConfig.putValue(key, value);
    }

    private static void saveWallpaperJpg(byte[] bytes)
    {
        Cocos2dxActivity act = Cocos2dxActivity.R();

        // The boolean picks which pair of string resources goes to act.k: b0_2.c and b0_2.e on
        // success, b0_2.a and b0_2.f on failure.
        boolean success = WallpaperHelper.saveToGallery(bytes, act);

        if (success)
        {
            act.k(act.getResources().getString(b0_2.c), act.getResources().getString(b0_2.e));
        }
        else
        {
            act.k(act.getResources().getString(b0_2.a), act.getResources().getString(b0_2.f));
        }
    }

    /**
     * When accept is false the runnable is dropped without any message from this class. A refused
     * permission therefore means the task never runs.
     */
    private static void runAfterPermission(Runnable runnable, boolean accept)
    {
        if (accept)
        {
            runnable.run();
        }
    }

    private static void requestWritePermissionThen(Runnable runnable)
    {
        Cocos2dxActivity activity = Cocos2dxActivity.R();

        // If the permission is already held, the runnable runs at once, inside the posted call.
        // Otherwise it is wrapped in runAfterPermission and passed to activity.V().j, which
        // supplies the accept flag later.
        if (PermissionChecker.hasWritePermission(activity))
        {
            runnable.run();
        }
        else
        {
            activity.V().j(accept -> runAfterPermission(runnable, accept));
        }
    }

    private static void saveUserDefault(String key, String value)
    {
        gameConfig.saveUserDefault(key, value);
    }

    /**
     * Empty bodies, used only as the lambdas that ignoreMenuEvent and ignoreNativeEvent pass to
     * Cocos2dxHelper.z, so running them does nothing.
     */
    private static void onMenuEventIgnored()
    {
    }

    private static void onNativeEventIgnored()
    {
    }

    /**
     * The parameter order (consoleOnly, text) is the reverse of logToConsole's (text,
     * consoleOnly), which is why the lambda in logToConsole swaps the arguments.
     */
    private static void logToConsoleInternal(boolean consoleOnly, String text)
    {
        if (consoleOnly)
        {
            nativeLogToConsoleOnly(text);
        }
        else
        {
            nativeLogToConsole(text);
        }
    }

    private static void applyLongOperationVisible(boolean visible)
    {
        Cocos2dxActivity.R().U().c(visible);
    }

    private static void showLongOperation(boolean visible)
    {
        Cocos2dxActivity act = Cocos2dxActivity.R();
        act.U().d(act, act.W(), visible);
    }

    private static void setUseFriendsKeyboard(boolean use)
    {
        Cocos2dxActivity.R().Q(use);
    }

    private static void setKeyboardProperties(int length, boolean allowCopyPaste)
    {
        // If the edit text is null, the update is skipped and the new length and copy-paste rules
        // are lost.
        TextView textView = Cocos2dxActivity.R().T().getCocos2dxEditText();
        if (textView != null)
        {
            // setFilters replaces the view's whole filter array. Filters set earlier by other code
            // are discarded, not merged.
            textView.setFilters(InputFilterFactory.createFilters(length, allowCopyPaste));
        }
    }

    private static void setNativeLocale(int locale)
    {
        gameConfig.setNativeLocale(locale);
    }

    public static void ignoreNativeEvent()
    {
        Cocos2dxHelper.z(BigFishNativeBridge::onNativeEventIgnored);
    }

    public static void ignoreMenuEvent(boolean onAppear)
    {
        Cocos2dxHelper.z(BigFishNativeBridge::onMenuEventIgnored);
    }

    /**
     * Both this method and flushPendingLogs lock the class monitor, so a line cannot be queued
     * while a flush is copying the list.
     */
    public static synchronized void logToConsole(String text, boolean consoleOnly)
    {
        // While g() is null, the line is stored with its flag and nothing more happens here.
        // Stored lines wait until flushPendingLogs is called; this method never resends them
        // itself.
        if (Cocos2dxHelper.g() == null)
        {
            pendingLogs.add(Pair.create(text, consoleOnly));
            return;
        }

        Cocos2dxHelper.z(() -> logToConsoleInternal(consoleOnly, text));
    }

    /**
     * Returns the shared reference, not a copy, so changes made through it affect every entry
     * point.
     */
    public static GameConfig getGameConfig()
    {
        return gameConfig;
    }

    /**
     * Purchase results are passed on by handing a lambda to Cocos2dxHelper.z instead of calling
     * native code in the caller's thread.
     */
    public static void notifyPurchaseCompleted(String productName)
    {
        Cocos2dxHelper.z(() -> onPurchaseCompleted(productName));
    }

    private static void onPurchaseCompleted(String productName)
    {
        nativeOnPurchaseCompleted(productName);
    }

    public static void notifyPurchaseFailed(String productName)
    {
        Cocos2dxHelper.z(() -> onPurchaseFailed(productName));
    }

    private static void onPurchaseFailed(String productName)
    {
        nativeOnPurchaseFailed(productName);
    }

    public static synchronized void flushPendingLogs()
    {
        if (pendingLogs.isEmpty())
        {
            return;
        }

        // Each queued line goes back through logToConsole, so it passes the same readiness check
        // again and is queued once more while the helper is not ready.
        ArrayList<Pair<String, Boolean>> queued = new ArrayList<>(pendingLogs);
        // The list is copied and cleared before resending because logToConsole re-enters on the
        // same thread under the same lock and may add to pendingLogs. Iterating pendingLogs itself
        // during that would throw ConcurrentModificationException. Arrival order is kept: with
        // lines A, B, C queued, they go out, or are requeued, as A, B, C.
        pendingLogs.clear();
        for (Pair<String, Boolean> pendingLog : queued)
        {
            logToConsole(pendingLog.first, pendingLog.second);
        }
    }

    public static String[] getAllIapIds()
    {
        // Calls native code directly in whatever thread calls this, with no wrapping.
        // isIapConsumable below does the same, so both return native results synchronously.
        return nativeIAPHandlerGetAllIds();
    }

    /**
     * The id is captured in the lambda and reaches nativeIAPHandlerConfirmId only through
     * confirmIapId, once Cocos2dxHelper.z runs it.
     */
    public static void runIapConfirm(String id)
    {
        Cocos2dxHelper.z(() -> confirmIapId(id));
    }

    public static void notifyIapManagerInited()
    {
        Cocos2dxHelper.z(BigFishNativeBridge::onIapManagerInited);
    }

    public static void notifyIapPurchaseCallback(String id, boolean success, String errMessage, String cropImg)
    {
        Cocos2dxHelper.z(() -> onIapPurchaseCallback(id, success, errMessage, cropImg));
    }

    public static boolean isIapConsumable(String purchaseId)
    {
        return nativeIAPHandlerIsIdConsumable(purchaseId);
    }

    private static void sendCrashReport(String deviceInfo, String path)
    {
        CrashReporter.sendReport(deviceInfo, path);
    }

    public static void callGameFunctionAsync(String function)
    {
        // Async here means the native call is wrapped in a lambda for Cocos2dxHelper.z instead of
        // being made inline, so this method returns no result from the game.
        Cocos2dxHelper.z(() -> callGameFunction(function));
    }

    private static void callGameFunction(String function)
    {
        nativeGameAppCallFunction(function);
    }

    public static native void nativeGameAppCallFunction(String function);

    public static native boolean nativeIsPurchased();

    public static void callGameFunctionWithStringAsync(String function, String param)
    {
        // Same path as callGameFunctionAsync, but both strings are captured and passed to the
        // two-argument native method.
        Cocos2dxHelper.z(() -> callGameFunctionWithString(function, param));
    }

    public static void setLongOperationVisible(boolean visible)
    {
        // Public, so other Java code can drive the same long-operation helpers. Like the native
        // entry points, both methods post their work through gameConfig instead of running it in
        // the caller.
        gameConfig.postToGameThread(() -> applyLongOperationVisible(visible));
    }

    public static void showLongOperationUi(boolean visible)
    {
        gameConfig.postToGameThread(() -> showLongOperation(visible));
    }

    private static void setEmailProps(boolean overrideEmailOpenMethod)
    {
        gameConfig.setEmailProps(overrideEmailOpenMethod);
    }

    private static void callGameFunctionWithString(String function, String param)
    {
        nativeGameAppCallFunctionWithString(function, param);
    }

    public static native void nativeGameAppCallFunctionWithString(String function, String param);

    /**
     * The public native methods can be called from any Java code. The private IAP and purchase
     * ones are reached only through the wrapper methods above.
     */
    public static native void nativeLogToConsole(String s);

    public static native void nativeLogToConsoleOnly(String s);

    private static native void nativeIAPHandlerOnPurchaseCallback(String id, boolean success, String errMessage, String cropImg);

    private static native void nativeIAPHandlerOnInAppPurchaseManagerInited();

    private static native void nativeIAPHandlerConfirmId(String id);

    private static native String[] nativeIAPHandlerGetAllIds();

    private static native boolean nativeIAPHandlerIsIdConsumable(String id);

    private static native void nativeOnPurchaseCompleted(String id);

    private static native void nativeOnPurchaseFailed(String id);
}
