/*
 * Goes foreground under CallService.NOTIFICATION_ID, then leaves the foreground at once with its
 * notification removed and stops itself, all inside onCreate. Nothing can bind to it.
 */
package cn.draririx.smartphone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;

import cn.draririx.sip.CallService;

/// SDK < 25：以相同的id前台运行后移除通知，从而隐藏BackgroundService的通知
public class HideNotifyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this);
        mNotifyBuilder.setSmallIcon(R.mipmap.ic_launcher);
        // A notification needs a small icon to be shown in the foreground, so the builder sets
        // one.
        startForeground(CallService.NOTIFICATION_ID, mNotifyBuilder.build());
        // The true argument removes the notification posted under this id, and the service then
        // stops in the next step.
        stopForeground(true);
        stopSelf();
    }
}
