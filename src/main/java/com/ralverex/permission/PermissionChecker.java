/*
 * Reports whether WRITE_EXTERNAL_STORAGE is currently granted to the given context; it never asks
 * the user.
 */
package com.ralverex.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker
{
    public static boolean hasWritePermission(Context context)
    {
        return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
