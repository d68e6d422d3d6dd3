/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), served only as AndroidX
 * builds tied to Google's push servers. A push arriving is played by whoever runs the app, by
 * handing a RemoteMessage to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
