package com.quavilor.tanda;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AttendanceServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private AttendanceServer server;

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.close();
        }
    }

    /** Opens PopupActivity from the login screen's bottom bar. */
    private static PopupActivity popup(LoginActivity login) {
        // Tapping the bottom bar starts PopupActivity, which Fixture.started finds among the
        // started intents.
        Fixture.tap(login.findViewById(R.id.bottomLayout));
        Intent intent = Fixture.started(PopupActivity.class);
        return Robolectric.buildActivity(PopupActivity.class, intent).setup().get();
    }

    /** Confirms the popup and hands its result to the login screen, as the host does. */
    private static int register(LoginActivity login, PopupActivity popup, String number, String phone) {
        Fixture.type(popup, R.id.customerNumber, number);
        Fixture.type(popup, R.id.phoneNumber, phone);
        Fixture.tap(popup.findViewById(R.id.confirmBtn));
        // The popup finishes for every result code, so this holds for codes 1 to 3.
        assertTrue(popup.isFinishing());
        int code = shadowOf(popup).getResultCode();
        // The popup's result reaches the login screen only through this receiveResult call,
        // matched by the popup's starting intent.
        shadowOf(login).receiveResult(popup.getIntent(), code, shadowOf(popup).getResultIntent());
        return code;
    }

    @Test
    public void serverIpAndPhoneAreStoredAndEnableTheInputs() {
        LoginActivity login = Fixture.loginScreen().get();
        PopupActivity popup = popup(login);

        Fixture.type(popup, R.id.customerNumber, "192.168.0.10");
        // With the phone field still empty, the blank-field toast comes before any phone check.
        Fixture.tap(popup.findViewById(R.id.confirmBtn));
        assertFalse(popup.isFinishing());
        assertEquals(popup.getString(R.string.customer_num_empty), ShadowToast.getTextOfLatestToast());
        // Both "12345" and "00000000000" fail vaildPhone, and each failure leaves the popup open.
        Fixture.type(popup, R.id.phoneNumber, "12345");
        Fixture.tap(popup.findViewById(R.id.confirmBtn));
        assertFalse(popup.isFinishing());
        assertEquals(popup.getString(R.string.phone_error), ShadowToast.getTextOfLatestToast());
        Fixture.type(popup, R.id.phoneNumber, "00000000000");
        Fixture.tap(popup.findViewById(R.id.confirmBtn));
        assertFalse(popup.isFinishing());
        assertEquals(popup.getString(R.string.phone_error), ShadowToast.getTextOfLatestToast());

        // Registering by IP needs no server: the IP is stored both as serverIp and as
        // customerNumber, and customerPass is "IP".
        assertEquals(1, register(login, popup, "192.168.0.10", Fixture.PHONE));
        assertEquals(login.getString(R.string.serverip_insert), ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.editText).isEnabled());
        assertTrue(login.findViewById(R.id.button).isEnabled());
        assertEquals("192.168.0.10", Fixture.prefs().getString("serverIp", null));
        assertEquals(Fixture.PHONE, Fixture.prefs().getString("phoneNum", null));
        assertEquals("IP", Fixture.prefs().getString("customerPass", null));
        assertEquals("192.168.0.10", Fixture.prefs().getString("customerNumber", null));
    }

    @Test
    public void customerNumberIsResolvedByTheDdnsDirectory() throws Exception {
        // The directory lookup is made with no USB key plugged in; BASE's customer line maps 12345
        // to 127.0.0.1.
        server = Fixture.startServer(Fixture.BASE);
        LoginActivity login = Fixture.loginScreen().get();

        assertEquals(2, register(login, popup(login), "12345", Fixture.PHONE));
        assertEquals(login.getString(R.string.customer_num_insert), ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.editText2).isEnabled());
        assertEquals("127.0.0.1", Fixture.prefs().getString("serverIp", null));
        assertEquals("DDNS", Fixture.prefs().getString("customerPass", null));
        assertEquals("12345", Fixture.prefs().getString("customerNumber", null));

        // 99999 is not in the directory, which gives result 3 and its own toast, and the earlier
        // registration stays stored.
        assertEquals(3, register(login, popup(login), "99999", Fixture.PHONE));
        assertEquals(login.getString(R.string.ddns_error2), ShadowToast.getTextOfLatestToast());
        assertEquals("12345", Fixture.prefs().getString("customerNumber", null));
    }

    @Test
    public void startRefreshesTheIpOfADdnsRegistrationBeforeTheAutoLogin() throws Exception {
        server = Fixture.startServer(Fixture.BASE);
        server.plugInUsbKey();
        Fixture.prefs().edit().putString("serverIp", "127.0.0.2").putString("phoneNum", Fixture.PHONE)
                .putString("customerPass", "DDNS").putString("customerNumber", "12345")
                .putString("inputId", "admin").putString("inputPwd", "1234").putBoolean("autoLogin", true).commit();
        LoginActivity login = Fixture.loginScreen().get();
        // Starting the login screen stored the resolved IP and also set it in MyApplication, and
        // auto login then went through.
        assertEquals("127.0.0.1", Fixture.prefs().getString("serverIp", null));
        assertEquals("127.0.0.1", ((MyApplication) login.getApplication()).getIp());
        assertNotNull(Fixture.started(MainActivity.class));

        // An unknown number at start gives the ddns_error toast, and the stored IP stays as it
        // was.
        Fixture.prefs().edit().putString("customerNumber", "99999").commit();
        login = Fixture.loginScreen().get();
        assertEquals(login.getString(R.string.ddns_error), ShadowToast.getTextOfLatestToast());
        assertEquals("127.0.0.1", Fixture.prefs().getString("serverIp", null));
    }
}
