/*
 * Sends a crash file's text, together with a device description, to CrashServer, and records
 * single messages as exceptions.
 */
package com.ralverex.crashmanager;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.CrashServer;

public class CrashReporter
{
    private static final String TAG = "CrashReporter";

    public static void sendReport(String deviceInfo, String path)
    {
        File file = new File(path);
        try
        {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            CrashServer.getInstance().sendReport(deviceInfo, text);
            // The file is deleted only after the send, so it is reported once; a missing or
            // unreadable file throws before the send, is logged and stays unsent.
            file.delete();
        }
        catch (IOException e)
        {
            Log.e(TAG, "Crash report not sent, unreadable file: " + path);
        }
    }

    public static void recordException(String message)
    {
        CrashServer.getInstance().recordError(new Exception(message));
    }
}
