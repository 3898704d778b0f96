/*
 * Describes the device as maker, model, Android release and API level.
 */
package device;

import android.os.Build;

public class DeviceInfo
{
    public static String describe()
    {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }
}
