package com.rentalio.flexmls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Device;
import standin.server.StandInServer;

/** Logging in from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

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

    private void enterUsernameAndPassword(String username, String password) {
        device.type("username_edit_text", username);
        device.tap("Next");
        device.type("password_edit_text", password);
    }

    @Test
    public void rightPasswordOpensTheWebWrapperAndAnEmptyOneIsRefused() {
        enterUsernameAndPassword("agent", "");
        assertFalse(device.find("login_button").isEnabled());

        device.type("password_edit_text", "secret");
        device.tap("login_button");

        assertEquals(io.gonative.android.MainActivity.class, device.activity().getClass());
        assertTrue(device.screen(), device.screen().contains("WebView: https://m.listings.example/"));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndGoesBackToTheUsername() {
        enterUsernameAndPassword("agent", "wrong");
        device.tap("login_button");

        assertTrue(device.screen(), device.screen().contains("Invalid username or password."));
        device.tap("OK");
        assertTrue(device.activity() instanceof LoginActivity);
        assertTrue(device.find("username_edit_text").isShown());
    }

    @Test
    public void twoFactorAccountEntersTheCodeToGetIn() {
        enterUsernameAndPassword("agent2fa", "secret");
        device.tap("login_button");

        assertTrue(device.screen(), device.screen().contains("by text message to ***-***-0142"));
        device.type("verify_code_edit_text", "000000");
        device.tap("verify_code_button");
        assertTrue(device.screen(), device.screen().contains("The verification code was not accepted."));

        device.tap("OK");
        enterUsernameAndPassword("agent2fa", "secret");
        device.tap("login_button");
        device.type("verify_code_edit_text", "123456");
        device.tap("verify_code_button");
        assertEquals(io.gonative.android.MainActivity.class, device.activity().getClass());
    }

    @Test
    public void consumerAccountGetsTheWrongAppDialogAndCancelLogsOut() {
        enterUsernameAndPassword("consumer", "secret");
        device.tap("login_button");

        assertTrue(device.screen(), device.screen().contains("This app is for agents."));
        device.tap("Cancel");
        assertTrue(device.activity() instanceof LoginActivity);
        assertTrue(device.find("username_edit_text").isShown());
        assertEquals(View.GONE, device.activity().findViewById(R.id.login_view_group).getVisibility());
    }
}
