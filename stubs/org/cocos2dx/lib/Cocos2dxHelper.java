/*
 * Stand-in for the Cocos2d-x engine's helper, its obfuscated names kept. With no GL thread, game work runs on the main
 * thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxHelper
{
    public static Activity g()
    {
        return Cocos2dxActivity.R();
    }

    public static void z(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
