package com.rentalio.flexmls.contacts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rentalio.flexmls.NativeTest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Device;
import standin.server.StandInServer;

/** J27: browsing members, searching them by name, and opening one. */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {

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
    public void theMembersAreSearchedByNameAndOneOpens() {
        NativeTest.logInNatively(device);
        device.tap("More");
        device.tap("Members");
        assertTrue(device.screen(), device.screen().contains("[name] AppCompatTextView: \"Casey Brooks\""));

        device.type("search_text", "Jor");
        device.settle(); // the search waits a second after the last key
        String screen = device.screen();
        assertTrue(screen, screen.contains("[name] AppCompatTextView: \"Jordan Lee\""));
        assertFalse(screen, screen.contains("Casey Brooks"));

        device.tap("JL");
        screen = device.screen();
        assertTrue(screen, screen.contains("[office_name] AppCompatTextView: \"Desert Sun Realty\""));
        assertTrue(screen, screen.contains("SA856493"));
    }
}
