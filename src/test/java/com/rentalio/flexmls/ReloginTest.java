package com.rentalio.flexmls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rentalio.flexmls.util.GeneralUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.host.Device;
import standin.server.StandInServer;

/** A 401 from the server sends the user back to login; the saved password logs in again. */
@RunWith(RobolectricTestRunner.class)
public class ReloginTest {

    private Device device;

    @Before
    public void startServerAndApp() {
        StandInServer.start();
        device = new Device().start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void aSessionEndedByTheServerSendsTheUserToLoginAndTheSavedPasswordLogsInAgain() throws Exception {
        NativeTest.logInNatively(device);
        HttpURLConnection logout = (HttpURLConnection) new URL("https://sparkapi.listings.example/emissary/logout").openConnection();
        logout.setRequestMethod("POST");
        logout.setRequestProperty("Cookie", GeneralUtil.generateCookieString());
        assertEquals(200, logout.getResponseCode());

        device.tap("Contacts");
        assertTrue(device.activity() instanceof LoginActivity);
        assertTrue(device.find("username_edit_text").isShown());

        device.tap("Next");
        assertTrue(device.screen(), device.activity() instanceof MainActivity);
    }
}
