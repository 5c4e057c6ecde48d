/*
 * Turns each incoming push data payload into one high-priority notification. If the payload has a
 * url key, tapping the notification fires ACTION_VIEW on that address; otherwise it opens
 * MainActivity. The title and text come from the title and content keys. The notification id is
 * fixed, so a new message replaces the notification already shown. On Android O and newer, the
 * helper makes sure the channel exists before the notification is posted.
 */
package net.selvovex.declaratiepropriaraspundere;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class RFirebaseMessagingService extends FirebaseMessagingService {
    private static final int NEWS_NOTIFICATIONS_ID = 1122;
    private static final String ID_URL = "url";
    private static final String ID_NEWS = "newsid";
    private static final String ID_CATEGORY_TYPE = "category_type";
    private static final String ID_CONTENT = "content";
    private static final String ID_TITLE = "title";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Every Throwable thrown while building or posting the notification is caught and printed,
        // so a malformed message does not escape this method.
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) return;

            Intent intent;
            if (remoteMessage.getData().get(ID_URL) != null) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(remoteMessage.getData().get(ID_URL)));
            } else {
                intent = new Intent(this, MainActivity.class);
            }

            // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent but replaces its extras
            // with those of this intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, NEWS_NOTIFICATIONS_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder notificationBuilder = new Notification.Builder(this)
                    .setStyle(new Notification.BigTextStyle())
                    .setAutoCancel(true)
                    .setContentTitle(remoteMessage.getData().get(ID_TITLE))
                    .setContentText(remoteMessage.getData().get(ID_CONTENT))
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setSmallIcon(R.drawable.ic_icon)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pendingIntent);
            // From Android O a notification needs a channel, so the channel id is resolved here
            // and created on first use.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder.setChannelId(retrieveNotificationChannelId(this, "Notificare"));
            }
            notificationBuilder.setContentText(remoteMessage.getData().get(ID_CONTENT));
            notificationManager.notify(NEWS_NOTIFICATIONS_ID, notificationBuilder.build());
        } catch (Throwable e) {
            System.out.println("Android: Error: " + e.getMessage());
        }
    }

    /**
     * Uses name as the channel id and creates the channel with the fixed label and high importance
     * only when no channel with that id exists. It returns name even when the manager is null. It
     * relies on channel APIs that exist only from Android O, which is why the caller checks the
     * version.
     */
    public static String retrieveNotificationChannelId(Context context, String name) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null && notificationManager.getNotificationChannel(name) == null) {
            notificationManager.createNotificationChannel(new NotificationChannel(name, "Notificare", NotificationManager.IMPORTANCE_HIGH));
        }
        return name;
    }
}
