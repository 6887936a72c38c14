/*
 * Keeps the app running as a foreground service. On creation it initialises sound through
 * AudioUtil, then posts a notification that opens SplashActivity when tapped and promotes the
 * service to the foreground with that notification. On API levels below N_MR1 it also starts
 * HideNotifyService. The service cannot be bound.
 */
package cn.draririx.smartphone;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;

import cn.draririx.sip.CallService;

public class BackgroundService  extends Service {


    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients can only start this service, never bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        // 初始化声音
        AudioUtil.initSound(BackgroundService.this);
        showNotification();
    }

    private void showNotification() {

        Intent notificationIntent = new Intent(getApplicationContext(), SplashActivity.class);
        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this intent's extras
        // instead of a second one being created.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this);
        mNotifyBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(getString(R.string.app_name))
                .setContentText("点击可打开应用")
                .setContentIntent(pendingIntent)
                .setVibrate(new long[] {0})
                .setSound(null);
        Notification notification =  mNotifyBuilder.build();

        // The id comes from CallService.NOTIFICATION_ID, so any notification CallService posts
        // under that constant shares this slot.
        startForeground(CallService.NOTIFICATION_ID, notification);

        // HideNotifyService is started only on API levels below 25 (N_MR1).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            Intent hide_service = new Intent(this, HideNotifyService.class);
            startService(hide_service);
        }

    }



}
