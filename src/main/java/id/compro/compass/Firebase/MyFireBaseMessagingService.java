/*
 * Receives Firebase Cloud Messaging messages. Freshchat's own messages go to the Freshchat SDK,
 * and every other message becomes a local notification that opens MainActivity with the "notif"
 * extra set to "1". A message that has both a data payload and a notification payload calls
 * sendNotification twice. Both calls use notification id 0, so the second replaces the first.
 */
package id.compro.compass.Firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import id.compro.compass.MainActivity;
import id.compro.compass.R;

public class MyFireBaseMessagingService extends FirebaseMessagingService {
    String TAG = "myfirebasemessaging";
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Freshchat messages are handed over whole and never reach sendNotification.
        if (Freshchat.isFreshchatNotification(remoteMessage)) {
            //Call this to handle Freshchat notifications
            Log.d(TAG, "FROMfresh:" + remoteMessage.getFrom());
            Freshchat.getInstance(this).handleFcmMessage(remoteMessage);
        } else {
            //Handle other notifications here
            Log.d(TAG, "FROM:" + remoteMessage.getFrom());

            //Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {
                Log.d(TAG, "Message data: " + remoteMessage.getData());

                //Just get body part.
                String mesageBody = remoteMessage.getData().get("body");
                // If the data map has no "body" key this is null, and the notification shows no
                // text.
                sendNotification(mesageBody);
            }

            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {
                Log.d(TAG, "Mesage body:" + remoteMessage.getNotification().getBody());
                // Runs even when the data branch above already posted, so the notification text
                // becomes this body.
                sendNotification(remoteMessage.getNotification().getBody());
            }
        }
    }

    /**
     * Builds and posts a notification whose text is messageBody and whose tap opens MainActivity.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are finished and it is
        // brought to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("notif", "1");

        // Request code 0 is shared by every notification, and FLAG_ONE_SHOT lets this pending
        // intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo);
        NotificationCompat.Builder notificationBuilder;
        // Built without a channel; the channel is added below on Android O and later, where
        // posting requires one.
        notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.logo)
                .setLargeIcon(icon)
                .setContentTitle("COMPASS")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //Set notification channel for Android O
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id comes from a string resource, so every notification uses the same
            // channel, whose description is set to the current message body.
            String channelId = getString(R.string.default_notification_channel_id);
            NotificationChannel channel = new NotificationChannel(channelId, "COMPASS", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(messageBody);
            notificationManager.createNotificationChannel(channel);
            notificationBuilder.setChannelId(channelId);
        }

        // Fixed id 0, so each new notification replaces the one already shown instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
