package com.quavilor.tanda;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.quavilor.tanda.itemlist.Dash_Adapter;
import com.quavilor.tanda.itemlist.Dash_item;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import server.AttendanceServer;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    // Today: 김민수 in on time and out, 이지은 in late (after a failed try), 박서준 absent,
    // 최유나 in on time.
    private static final String TODAY = Fixture.day(0);
    /**
     * Event timestamps are the day followed by HHmmss. Member 3's only event is dated yesterday,
     * so that member counts as absent today. Member 2's 08:00 record ends in 0 and the 09:20 one
     * ends in 1, and 09:20 is after BASE's work_start of 090000, which fits the late count.
     */
    private static final String DATA = Fixture.BASE
            + "member 1 김민수\nmember 2 이지은\nmember 3 박서준\nmember 4 최유나\n"
            + "event 1 " + TODAY + "085000 1 1\nevent 1 " + TODAY + "181000 2 1\n"
            + "event 2 " + TODAY + "080000 1 0\nevent 2 " + TODAY + "092000 1 1\n"
            + "event 4 " + TODAY + "085500 1 1\nevent 3 " + Fixture.day(-1) + "085500 1 1\n";
    private AttendanceServer server;
    private MainActivity main;

    @Before
    public void logIn() throws Exception {
        server = Fixture.startServer(DATA);
        // Without the USB key, login is refused (see LoginTest), so mainScreen would not reach
        // MainActivity.
        server.plugInUsbKey();
        main = Fixture.mainScreen();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void tilesShowTodaysCountsAndRefreshEndsAnOldSession() throws Exception {
        // Three members checked in today (1, 2 and 4), and 4 is every member; the three tiles
        // showing 1 hold the absent, late and left counts, one member each.
        assertEquals("3", text(R.id.textView35));
        assertEquals("1", text(R.id.textView31));
        assertEquals("1", text(R.id.textView37));
        assertEquals("1", text(R.id.textView33));
        assertEquals("4", text(R.id.textView39));
        assertEquals(new SimpleDateFormat("yyyy년 MM월 dd일").format(new Date()), text(R.id.textView26));
        assertTrue(text(R.id.textView29).startsWith("최근 업데이트 " + new SimpleDateFormat("yyyy.MM.dd").format(new Date())));

        // A restarted server on the same data has no record of the session made at login, so the
        // refresh below meets an unknown session: a toast, the activity finishing, and
        // MyApplication's retry flag set.
        server.close();
        server = Fixture.startServer(DATA);
        Fixture.tap(main.findViewById(R.id.imageView12));
        assertEquals(main.getString(R.string.session_end), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        assertTrue(((MyApplication) main.getApplication()).getRetry());
    }

    /** The rows of the dashboard list now shown: name, and time where it is shown. */
    private List<String> listRows() {
        // The cast fails unless a DashSearchFrag is in the frame, so this is only valid after a
        // tile has been tapped.
        ListView list = ((DashSearchFrag) main.getSupportFragmentManager().findFragmentById(R.id.frame)).getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built with no view to reuse, so every row is a fresh view.
            View row = list.getAdapter().getView(i, null, list);
            TextView right = row.findViewById(R.id.dashRight);
            // The time is included only when its view is visible, so a name-only row reads as the
            // bare name, e.g. "[박서준]".
            rows.add(((TextView) row.findViewById(R.id.dashLeft)).getText()
                    + (right.getVisibility() == View.VISIBLE ? " " + right.getText() : ""));
        }
        return rows;
    }

    @Test
    public void eachTileListsItsNames() {
        // The tiles, titles and expected rows go together by index.
        int[] tiles = {R.id.dash_attendance, R.id.dash_absense, R.id.dash_late, R.id.dash_leave};
        int[] titles = {R.string.start_all_search, R.string.absence_all_search, R.string.late_all_search, R.string.end_all_search};
        String[] rows = {"[김민수 08:50, 이지은 09:20, 최유나 08:55]", "[박서준]", "[이지은 09:20]", "[김민수 18:10]"};
        for (int i = 0; i < tiles.length; i++) {
            Fixture.tap(main.findViewById(tiles[i]));
            assertEquals(main.getString(titles[i]), MainActivity.appTitle.getText().toString());
            assertEquals(rows[i], listRows().toString());
            // Going home before the next tile means each tile is tapped from the dashboard.
            Fixture.tap(MainActivity.homeBtn);
        }

        // A row view that held a name alone shows the time again when it is used for a timed row.
        Dash_Adapter adapter = new Dash_Adapter(main, R.layout.dash_item_layout,
                new ArrayList<>(Arrays.asList(new Dash_item("2", "박서준"), new Dash_item("1", "김민수", "08:50"))));
        // The name-only view from row 0 is passed in as the view to reuse for the timed row 1, so
        // the adapter must make the time visible again.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.dashRight).getVisibility());
    }

    @Test
    public void logoutAsksAndClearsTheSavedLogin() {
        SharedPreferences prefs = Fixture.prefs();
        // The saved password and the auto-login flag are seeded so that the dialog's effect on
        // them can be seen.
        prefs.edit().putString("inputPwd", "1234").putBoolean("autoLogin", true).commit();

        Fixture.tap(main.findViewById(R.id.logoutBtn));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button closes the dialog only: the activity stays and the saved login is
        // kept.
        Fixture.tap(dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        assertTrue(prefs.getBoolean("autoLogin", false));

        Fixture.tap(main.findViewById(R.id.logoutBtn));
        // The positive button ends the activity, blanks the saved password and turns auto login
        // off.
        Fixture.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(main.isFinishing());
        assertEquals("", prefs.getString("inputPwd", null));
        assertFalse(prefs.getBoolean("autoLogin", true));
    }
}
