package com.quavilor.tanda;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import server.AttendanceServer;

/** Starts the server stand-in on data that a test writes, and drives the app's screens. */
final class Fixture {
    static final String PHONE = "01012345678";
    static final String BASE = "company 예시상사\ndefault_password 0000\naccount admin 1234\naccount newbie 0000\n"
            + "phone " + PHONE + "\nwork_start 090000\ncustomer 12345 127.0.0.1\n";

    private Fixture() {
    }

    /** yyyyMMdd of today plus the given days. */
    static String day(int plusDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }

    static AttendanceServer startServer(String data) throws Exception {
        File file = File.createTempFile("server-data", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        return new AttendanceServer(file.toPath()).start();
    }

    /** The login choices and the registered server, as the app stores them. */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("autoLogin", Context.MODE_PRIVATE);
    }

    /** The server registered by IP, as PopupActivity's result 1 leaves it. */
    static void registerServer() {
        prefs().edit()
                .putString("serverIp", "127.0.0.1").putString("phoneNum", PHONE)
                .putString("customerPass", "IP").putString("customerNumber", "127.0.0.1").commit();
    }

    /** Lets the tap guards' second pass, then taps. */
    static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The next started activity of the given class, passing over others (Splash). */
    static Intent started(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    static ActivityController<LoginActivity> loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class).setup();
    }

    static void logIn(LoginActivity login, String id, String password) {
        type(login, R.id.editText, id);
        type(login, R.id.editText2, password);
        tap(login.findViewById(R.id.button));
    }

    /** Logs in as admin from a new LoginActivity and opens the MainActivity that it starts. */
    static MainActivity mainScreen() {
        registerServer();
        logIn(loginScreen().get(), "admin", "1234");
        Intent intent = started(MainActivity.class);
        assertNotNull(intent);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }
}
