package com.quavilor.tanda;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Switch;

import com.quavilor.tanda.network.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndPushTest {

    @Test
    public void settingsSwitchTurnsPushOffAndOn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fixture.tap(main.findViewById(R.id.setupBtn));
        assertEquals("설정", MainActivity.appTitle.getText().toString());
        Switch push = main.findViewById(R.id.pushSwitch);
        // Push is on at first start.
        assertTrue(push.isChecked());

        push.performClick();
        assertFalse(((MyApplication) main.getApplication()).isUsePush());
        push.performClick();
        assertTrue(((MyApplication) main.getApplication()).isUsePush());
    }

    private static void deliver(String title, String body) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "sender").putExtra("title", title).putExtra("body", body);
        // startCommand runs onStartCommand, which delivers the message and then stops the service.
        Robolectric.buildService(FirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void messageIsNotifiedOnlyWhilePushIsOn() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // The manifest must route the messaging action to the app's own service, or a real message
        // would never reach it.
        assertEquals(FirebaseMessagingService.class.getName(),
                app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name);

        deliver("출근 알림", "김민수 08:51 출근");
        assertEquals(1, notifications.getAllNotifications().size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("출근 알림", shadowOf(notification).getContentTitle().toString());
        assertEquals("김민수 08:51 출근", shadowOf(notification).getContentText().toString());
        // Tapping the notification opens the login screen.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        app.setUsePush(false);
        deliver("퇴근 알림", "김민수 18:01 퇴근");
        // The count is still one, because the second message was dropped while push was off.
        assertEquals(1, notifications.getAllNotifications().size());
    }
}
