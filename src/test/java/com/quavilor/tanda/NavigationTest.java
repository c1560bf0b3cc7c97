/*
 * Robolectric test of MainActivity's screen changes, with no server or login involved. Each drawer
 * entry must show its fragment under its tag and reveal the home button, which leads back to
 * "dash". Recreating the activity keeps the shown screen. Back first closes an open drawer, then
 * returns to the dashboard, and on the dashboard finishes the activity and kills the process.
 */
package com.quavilor.tanda;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * The fragment now held in the R.id.frame container, or null if there is none.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    @Test
    public void drawerHomeAndBackMoveBetweenScreens() {
        // Built without a login intent, yet the dashboard is still the first screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertTrue(shown(main) instanceof DashboardFrag);

        int[] entries = {R.id.daily_result, R.id.cert_check, R.id.member_result, R.id.setupBtn};
        Class<?>[] screens = {DailySearchFrag.class, AllSearchFrag.class, PeopleSearchFrag.class, SettingFrag.class};
        String[] tags = {"daily", "all", "people", "setting"};
        for (int i = 0; i < entries.length; i++) {
            // Opening the drawer without animation makes its entries tappable at once.
            drawer.openDrawer(GravityCompat.START, false);
            Fixture.tap(main.findViewById(entries[i]));
            assertEquals(screens[i], shown(main).getClass());
            assertEquals(tags[i], shown(main).getTag());
            assertEquals(View.VISIBLE, MainActivity.homeBtn.getVisibility());
            Fixture.tap(MainActivity.homeBtn);
            assertEquals("dash", shown(main).getTag());
        }

        Fixture.tap(main.findViewById(R.id.daily_result));
        // A new instance of the activity (a turn of the device) keeps the screen shown.
        main = controller.recreate().get();
        // The recreated activity has new views, so the drawer must be looked up again.
        drawer = main.findViewById(R.id.drawer_layout);
        assertEquals("daily", shown(main).getTag());
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, the first back press only closes the drawer and keeps the daily
        // screen.
        main.onBackPressed();
        // The drawer slides shut as frames are drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = main.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        // Idling after the draw runs the callbacks that the drawn frames posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("daily", shown(main).getTag());

        // With the drawer closed, back goes from the daily screen to the dashboard without
        // finishing.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("dash", shown(main).getTag());
        assertFalse(main.isFinishing());

        // Back on the dashboard both finishes the activity and kills the process, which
        // ShadowProcess records.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
