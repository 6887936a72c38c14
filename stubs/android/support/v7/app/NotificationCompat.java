// Stand-in for the Android support library's NotificationCompat (not on Maven Central): the framework's builder.
package android.support.v7.app;

import android.app.Notification;
import android.content.Context;

public class NotificationCompat {
    public static class Builder extends Notification.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
