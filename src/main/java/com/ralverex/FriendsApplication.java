/*
 * Holds the running Application in a static field and answers the engine's build questions from
 * resources, the manifest debug flag and the purchase state.
 */
package com.ralverex;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.ralverex.bigfish.R;

import platform.PurchaseManager;

public class FriendsApplication extends Application
{
    /**
     * Null until onCreate runs; every helper that reaches a context through getInstance depends on
     * that having happened.
     */
    private static FriendsApplication instance;

    public static FriendsApplication getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
    }

    public String getAudioEngineName()
    {
        return getString(R.string.audio_engine_name);
    }

    public int getScriptPackingMode()
    {
        return getResources().getInteger(R.integer.script_packing_mode);
    }

    public boolean isDebugDefined()
    {
        // Tests only the debuggable bit of the application flags, so other flags set alongside it
        // do not change the answer.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isCryptedSavefilesEnabled()
    {
        return getResources().getBoolean(R.bool.crypted_savefiles_enabled);
    }

    public boolean isFullGame()
    {
        return PurchaseManager.getInstance().getIapHandler().isUnlocked();
    }

    public boolean isVersionAmazon()
    {
        return getResources().getBoolean(R.bool.version_amazon);
    }

    public boolean isVersionF2P()
    {
        return getResources().getBoolean(R.bool.version_f2p);
    }
}
