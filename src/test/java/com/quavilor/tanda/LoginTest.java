package com.quavilor.tanda;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.quavilor.tanda.network.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.AttendanceServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Two members, so the member count and the people map can be checked exactly.
     */
    private static final String MEMBERS = "member 1 김민수\nmember 2 이지은\n";
    private AttendanceServer server;

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void goodLoginOpensMainWithTheCompanyName() throws Exception {
        server = Fixture.startServer(Fixture.BASE + MEMBERS);
        server.plugInUsbKey();
        MainActivity main = Fixture.mainScreen();

        assertEquals("예시상사 님", ((TextView) main.findViewById(R.id.textView)).getText().toString());
        MyApplication app = (MyApplication) main.getApplication();
        // The session string from the server is 32 characters long.
        assertEquals(32, app.getSession().length());
        assertEquals(2, app.getMemberCount());
        // The people map is keyed by member number as a string and holds each member's name.
        assertEquals("[1, 2]", app.getPeopleDb().keySet().toString());
        assertEquals("이지은", app.getPeopleDb().get("2"));
    }

    /**
     * Fixture.started uses up the started-activity queue, so a null here means no MainActivity
     * start was recorded for this attempt.
     */
    private static void assertRefused(String id, String password, String toast) {
        LoginActivity login = Fixture.loginScreen().get();
        Fixture.logIn(login, id, password);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(Fixture.started(MainActivity.class));
    }

    @Test
    public void eachRefusalGivesTheToastOfItsCode() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = Fixture.startServer(Fixture.BASE + MEMBERS);
        Fixture.registerServer();
        // The key is not yet plugged in, so good credentials are still refused with the USB
        // message; the refusals after it need the key.
        assertRefused("admin", "1234", "USB인증이 되지 않았습니다.");
        server.plugInUsbKey();
        assertRefused("", "1234", context.getString(R.string.insert_id));
        assertRefused("admin", "", context.getString(R.string.insert_pw));
        assertRefused("admin", "4321", context.getString(R.string.login_fail));
        // newbie still has BASE's default_password 0000, which is refused with its own message.
        assertRefused("newbie", "0000", context.getString(R.string.default_pw));

        // Storing a phone that BASE's phone line does not list makes the device unknown to the
        // server.
        Fixture.prefs().edit().putString("phoneNum", "01099998888").commit();
        assertRefused("admin", "1234", context.getString(R.string.unknown_device));

        server.close();
        // registerServer also puts back the phone that the server knows, so only the closed server
        // causes this refusal.
        Fixture.registerServer();
        assertRefused("admin", "1234", context.getString(R.string.pc_network_error));

        StringBuilder many = new StringBuilder(Fixture.BASE);
        // 101 members are more than the app accepts, although the login itself is valid.
        for (int i = 1; i <= 101; i++) {
            many.append("member ").append(i).append(" 직원").append(i).append('\n');
        }
        server = Fixture.startServer(many.toString());
        server.plugInUsbKey();
        assertRefused("admin", "1234", context.getString(R.string.too_many_member));
    }

    @Test
    public void rememberedIdAndAutoLoginLogInAgain() throws Exception {
        server = Fixture.startServer(Fixture.BASE + MEMBERS);
        server.plugInUsbKey();
        Fixture.registerServer();
        ActivityController<LoginActivity> first = Fixture.loginScreen();
        // Both checkboxes are turned on before logging in, so the login stores the ID, the
        // password and the auto-login flag.
        Fixture.tap(first.get().findViewById(R.id.saveId));
        Fixture.tap(first.get().findViewById(R.id.saveLogin));
        Fixture.logIn(first.get(), "admin", "1234");
        Intent mainIntent = Fixture.started(MainActivity.class);
        assertNotNull(mainIntent);
        assertTrue(Fixture.prefs().getBoolean("autoId", false));
        assertTrue(Fixture.prefs().getBoolean("autoLogin", false));
        assertEquals("admin", Fixture.prefs().getString("inputId", null));
        assertEquals("1234", Fixture.prefs().getString("inputPwd", null));
        // The first screen is paused and stopped so that it can be brought back later by restart.
        first.pause().stop();

        // A new start fills the ID and logs in by itself.
        LoginActivity again = Fixture.loginScreen().get();
        assertEquals("admin", ((TextView) again.findViewById(R.id.editText)).getText().toString());
        assertNotNull(Fixture.started(MainActivity.class));

        // A new server knows no session: the dashboard ends it, and the login screen logs in again.
        server.close();
        server = Fixture.startServer(Fixture.BASE + MEMBERS);
        server.plugInUsbKey();
        // The old MainActivity intent is reused with a new server that has never issued that
        // session.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        assertTrue(main.isFinishing());
        assertEquals(main.getString(R.string.session_end), ShadowToast.getTextOfLatestToast());
        assertNull(Fixture.started(MainActivity.class));
        // Bringing the first login screen back through restart and resume logs in again with the
        // saved choices.
        first.restart().resume();
        assertNotNull(Fixture.started(MainActivity.class));
    }

    @Test
    public void utilsPadTheLengthFieldToFiveDigitsAndReadEveryHexByte() throws Exception {
        Utils util = new Utils();
        // {"k":"..."} of 86 characters, plus the 13 of the message head, is 99.
        assertEquals("00099", util.finLength_o(new JSONObject().put("k", "x".repeat(78))));
        // "c3a9" is the UTF-8 encoding of é, so hexToString reads the hex pairs as UTF-8 bytes
        // rather than one character per byte.
        assertEquals("é", util.hexToString("c3a9"));
    }
}
