/*
 * Robolectric test of a first start with no customer number registered. The launcher opens
 * LoginActivity, which shows a dialog asking for the number, keeps the login fields and button
 * disabled, and starts the splash screen. The splash finishes itself within two seconds of
 * main-looper time. A later login screen in the same process does not start the splash again.
 */
package com.quavilor.tanda;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsSplashAndAsksForTheCustomerNumber() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .startsWith("고객번호가 등록되지 않았습니다"));
        // Nothing can be entered or sent while no customer number is registered.
        assertFalse(login.findViewById(R.id.editText).isEnabled());
        assertFalse(login.findViewById(R.id.editText2).isEnabled());
        assertFalse(login.findViewById(R.id.button).isEnabled());
        assertEquals(View.VISIBLE, login.findViewById(R.id.bottomLayout).getVisibility());

        Intent splashIntent = Fixture.started(Splash.class);
        assertNotNull(splashIntent);
        Splash splash = Robolectric.buildActivity(Splash.class, splashIntent).setup().get();
        assertFalse(splash.isFinishing());
        // The splash is still open until the looper clock is advanced, so its finish is a delayed
        // call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());

        // Splash opens once a process.
        Fixture.loginScreen();
        assertNull(Fixture.started(Splash.class));
    }
}
