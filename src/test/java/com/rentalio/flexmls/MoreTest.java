package com.rentalio.flexmls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Device;
import standin.server.StandInServer;

/** The More tab's rows. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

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
    public void theMoreTabShowsTheAgentTheUnreadCountTheVersionAndItsRowsAct() {
        NativeTest.logInNatively(device);
        device.tap("More");
        String screen = device.screen();
        assertTrue(screen, screen.contains("[title] AppCompatTextView: \"Alex Morgan\""));
        assertTrue(screen, screen.contains("[title] AppCompatTextView: \"Messages\"\n[right_text] AppCompatTextView: \"2\""));
        assertTrue(screen, screen.contains("\"Version 2.5.37 (301)\""));

        device.tap("Messages");
        assertTrue(device.screen(), device.screen().contains("Juniper Ave showing"));
        device.back();
        device.tap("Members");
        assertTrue(device.screen(), device.screen().contains("Jordan Lee"));
        device.back();
        device.tap("My listings");
        assertTrue(device.screen(), device.screen().contains("2 Results"));
        device.back();

        device.tap("Send us feedback");
        Intent mail = device.outsideIntents().get(device.outsideIntents().size() - 1);
        assertEquals("mailto:", mail.getDataString());
        assertEquals("feedback@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        device.tap("Alex Morgan");
        assertTrue(device.screen(), device.screen().contains("SA413218"));
        device.back();

        device.tap("Change user");
        device.type("username_edit_text", "casey");
        device.tap("change_user");
        assertTrue(device.activity() instanceof LoginActivity);
        device.tap("Next");
        device.tap("More");
        assertTrue(device.screen(), device.screen().contains("[title] AppCompatTextView: \"Casey Brooks\""));

        device.tap("Log out");
        assertTrue(device.activity() instanceof LoginActivity);
        assertTrue(device.find("username_edit_text").isShown());
    }
}
