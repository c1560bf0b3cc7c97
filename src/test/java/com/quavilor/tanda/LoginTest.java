package com.quavilor.tanda;

import static org.junit.Assert.*;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AttendanceServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private AttendanceServer server;

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void goodLoginOpensMainWithTheCompanyName() throws Exception {
        server = Fixture.startServer(Fixture.BASE + "member 1 김민수\nmember 2 이지은\n");
        server.plugInUsbKey();
        MainActivity main = Fixture.mainScreen();
        assertEquals("예시상사 님", ((TextView) main.findViewById(R.id.textView)).getText().toString());
        MyApplication app = (MyApplication) main.getApplication();
        assertEquals(32, app.getSession().length());
        assertEquals(2, app.getMemberCount());
        assertEquals("이지은", app.getPeopleDb().get("2"));
    }
}
