/*
 * Receives push messages and may show them as system notifications. The title and body are read
 * from the message's data map. A notification is posted only when the application object reports
 * that push is enabled. Tapping the notification opens LoginActivity.
 */
package com.quavilor.tanda.network;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.quavilor.tanda.LoginActivity;
import com.quavilor.tanda.MyApplication;
import com.quavilor.tanda.R;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService{

    final String TAG = "##### FCM";
    MyApplication myApp;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        // Only the data payload is read. A missing "title" or "body" key gives null, which is
        // passed straight to the notification builder.
        Map<String, String> data = remoteMessage.getData();
        String title, body;
        title = data.get("title");
        body = data.get("body");

        // The application context must be a MyApplication instance, or this cast throws. Its
        // isUsePush setting decides whether anything is shown.
        myApp = (MyApplication)getApplicationContext();
        if (myApp.isUsePush())
            sendNotification(title, body);
    }

    private void sendNotification(String title, String body) {

        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP removes any activities above an existing LoginActivity instance, so the tap
        // returns to that screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every notification uses request code 0 with FLAG_CANCEL_CURRENT. Creating a new one
        // cancels the pending intent held by earlier notifications.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,  intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.noti)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The millisecond clock, truncated to int, serves as the id. Each post therefore gets its
        // own id and stacks beside older notifications instead of replacing them.
        notificationManager.notify((int)System.currentTimeMillis(), builder.build());
    }
}
