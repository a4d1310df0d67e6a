/*
 * Checks a contact's details screen through the UI: the email, and the portal rows with their
 * counts, each matched as an adjacent title and count pair. It then opens Collections, My searches
 * and Messages in turn, going back to the details between them. Each screen's text is checked for
 * an item that shows the right row was opened.
 */
package com.rentalio.flexmls.contacts;

import static org.junit.Assert.assertTrue;

import com.rentalio.flexmls.NativeTest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Device;
import standin.server.StandInServer;

/** A contact's details with the portal counts, and the rows that open its collections, searches and messages. */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailsTest {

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

    /**
     * Builds a row's title line and count line together, so a count is only matched beside its own
     * title.
     */
    private static String row(String title, String count) {
        return "[title] AppCompatTextView: \"" + title + "\"\n[right_text] AppCompatTextView: \"" + count + "\"";
    }

    @Test
    public void thePortalRowsShowTheirCountsAndOpenTheirScreens() {
        NativeTest.logInNatively(device);
        device.tap("Contacts");
        device.tap("Pat Quinn");
        String screen = device.screen();
        assertTrue(screen, screen.contains("pat.quinn@mail.example"));
        assertTrue(screen, screen.contains(row("Newsfeed", "1")));
        assertTrue(screen, screen.contains(row("Collections", "6")));
        assertTrue(screen, screen.contains(row("My searches", "1")));

        device.tap("Collections");
        // The collections screen is titled with the contact's name.
        assertTrue(device.screen(), device.screen().contains("\"Collections for Pat Quinn\""));
        assertTrue(device.screen(), device.screen().contains(row("Saved", "1")));
        // Returns to the details so the next row can be tapped there.
        device.back();
        device.tap("My searches");
        assertTrue(device.screen(), device.screen().contains("\"Mesa 3+ beds\""));
        device.back();
        device.tap("Messages");
        assertTrue(device.screen(), device.screen().contains("Juniper Ave showing"));
    }
}
