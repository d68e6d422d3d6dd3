/*
 * Turns incoming Firebase Cloud Messaging data messages into system notifications. Each message
 * with a non-empty data map has its "title" and "body" entries posted as a notification that opens
 * SplashActivity when tapped. If the notification screen is open, its list is reloaded first. The
 * service also plays the default notification sound and vibrates on its own, separately from the
 * notification's sound. It shares two static flags in Utils with other screens.
 */
package com.project.masterapp.Notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.project.masterapp.Activity.NotificationActivity;
import com.project.masterapp.Activity.SplashActivity;
import com.project.masterapp.MyApplication;
import com.project.masterapp.R;
import com.project.masterapp.Util.Utils;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // Only messages with a data payload are handled. A message with an empty data map only
            // gets its sender logged here.
            sendNotification(remoteMessage);
        }


    }

    @SuppressLint("MissingPermission")
    private void sendNotification(RemoteMessage remoteMessage) {

        // Either key may be absent, in which case the notification is built with a null title or
        // text.
        String title = remoteMessage.getData().get("title");
        String msg = remoteMessage.getData().get("body");

        if (Utils.isNotificationFragmentOpen) {

            Log.e("status", "visible");
            // The open flag is cleared for the duration of the reload and set back to true right
            // after, so the screen is still treated as open once the call returns.
            Utils.isNotificationFragmentOpen = false;
            NotificationActivity.requestNotificationAPI();
            Utils.isNotificationFragmentOpen = true;
        }

        Bitmap icon_src = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_logo);
        NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();

        // This is set before the tap intent is built, so whichever screen reads it later treats
        // the app launch as coming from a notification.
        Utils.isClickNotification = true;
        Intent intent = new Intent(MyApplication.getAppContext(), SplashActivity.class);
        // Request code 0 and a fixed intent target mean every posted notification shares the same
        // PendingIntent to SplashActivity.
        PendingIntent pendingIntent=PendingIntent.getActivity(MyApplication.getAppContext(), 0, intent, 0);

        String CHANNEL_ID = getString(R.string.notification_channel_id);
        Uri SoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.mipmap.ic_logo)
                        .setLargeIcon(icon_src)
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setStyle(notificationStyle)
                        .setSound(SoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The sound and vibration are wrapped in a try block so a failure to get the ringtone or
        // vibrator only prints a trace and the notification is still posted below.
        try {

            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Vibration length in milliseconds
            int dot = 700;

            // Vibrates once for 700 ms alongside the ringtone.
            v.vibrate(dot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel must exist before notify on Android O and above, or the notification is
            // not shown. Creating a channel with an id that already exists does not reset settings
            // the user has changed.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // A fresh random id for each call means a new notification usually appears next to earlier
        // ones instead of replacing them.
        notificationManager.notify(new Random().nextInt(), notificationBuilder.build());
    }
}
