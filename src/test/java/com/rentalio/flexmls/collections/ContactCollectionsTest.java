/*
 * Checks a contact's portal collections through the UI: after a native login it opens Contacts,
 * then Pat Quinn, then Collections. It asserts each grouped collection's count, opens one, goes
 * back, and then checks the hidden collections. A row is matched by its title line and count line
 * together, so a count is only accepted next to its own title.
 */
package com.rentalio.flexmls.collections;

import static org.junit.Assert.assertTrue;

import com.rentalio.flexmls.NativeTest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Device;
import standin.server.StandInServer;

/** A contact's portal collections, one's listings, and the hidden collections. */
@RunWith(RobolectricTestRunner.class)
public class ContactCollectionsTest {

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
     * Builds the two adjacent dump lines of a row, title then right_text, so one contains check
     * pairs a title with its count.
     */
    private static String row(String title, String count) {
        return "[title] AppCompatTextView: \"" + title + "\"\n[right_text] AppCompatTextView: \"" + count + "\"";
    }

    @Test
    public void theContactsCollectionsAreGroupedAndOpen() {
        NativeTest.logInNatively(device);
        device.tap("Contacts");
        device.tap("Pat Quinn");
        device.tap("Collections");
        String screen = device.screen();
        assertTrue(screen, screen.contains(row("Saved", "1")));
        assertTrue(screen, screen.contains(row("Recommended", "1")));
        assertTrue(screen, screen.contains(row("Pat's short list", "2")));

        device.tap("Saved");
        assertTrue(device.screen(), device.screen().contains("\"1 Result\""));
        // Returns to the collections list so Hidden can be tapped there.
        device.back();

        device.tap("Hidden");
        screen = device.screen();
        // Both hidden groups are expected to be present even with a count of 0.
        assertTrue(screen, screen.contains(row("Hidden by the contact", "0")));
        assertTrue(screen, screen.contains(row("Hidden by you", "0")));
    }
}
