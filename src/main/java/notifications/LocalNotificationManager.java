/*
 * Asks for notification access, stores a behavior mode, and posts a single debug notification
 * unless that mode is off. The mode lives in the "local_notifications" preferences, so it outlasts
 * restarts and gates every later trigger. All notifications use one channel and one id, so each
 * post replaces the previous one rather than adding another.
 */
package notifications;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.R;

import org.cocos2dx.lib.Cocos2dxActivity;


public class LocalNotificationManager
{
    private static final String TAG = "LocalNotificationManager";
    private static final String PREFS = "local_notifications";
    private static final String BEHAVIOR = "behavior";
    private static final String CHANNEL = "local_notifications";
    private static final int BEHAVIOR_OFF = 0;
    private static final int NOTIFICATION_ID = 1;
    private static final LocalNotificationManager instance = new LocalNotificationManager();

    public static LocalNotificationManager getInstance()
    {
        return instance;
    }

    public void requestAccess()
    {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so earlier versions need no
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            Cocos2dxActivity.R().requestPermissions(new String[]{ Manifest.permission.POST_NOTIFICATIONS }, 0);
        }
    }

    public void setBehavior(int mode)
    {
        prefs().edit().putInt(BEHAVIOR, mode).apply();
        if (mode == BEHAVIOR_OFF)
        {
            // Turning notifications off also removes those already shown, not only future ones.
            notificationManager().cancelAll();
        }
    }

    public void triggerDebugNotification(int mode)
    {
        // An unset mode reads as -1, so notifications stay on until a mode of 0 is stored.
        if (prefs().getInt(BEHAVIOR, -1) == BEHAVIOR_OFF)
        {
            Log.i(TAG, "Notifications are off");
            return;
        }
        Context context = FriendsApplication.getInstance();
        String appName = context.getString(R.string.app_name);
        NotificationManager manager = notificationManager();
        // Creating the channel on every post does not make duplicates, because Android keeps one
        // channel per id.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, appName, NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = new Notification.Builder(context, CHANNEL)
                .setContentTitle(appName)
                .setContentText("Debug notification, mode " + mode)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }

    private static SharedPreferences prefs()
    {
        return FriendsApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static NotificationManager notificationManager()
    {
        return FriendsApplication.getInstance().getSystemService(NotificationManager.class);
    }
}
