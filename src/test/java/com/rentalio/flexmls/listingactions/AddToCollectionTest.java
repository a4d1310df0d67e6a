/*
 * Adds a listing to an existing collection and then to a new one, checking each collection's row
 * count on the Collections list afterwards. The new-collection pass also checks that Save stays
 * disabled until a name is typed. Both passes reach the chooser through the same helper, so the
 * second pass starts from the Collections list the first one returned to.
 */
package com.rentalio.flexmls.listingactions;

import static org.junit.Assert.assertTrue;

import com.rentalio.flexmls.NativeTest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Device;
import standin.server.StandInServer;

/** Adding a listing to one of my collections, and to a new collection made with a name (none without). */
@RunWith(RobolectricTestRunner.class)
public class AddToCollectionTest {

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

    private static String row(String title, String count) {
        return "[title] AppCompatTextView: \"" + title + "\"\n[right_text] AppCompatTextView: \"" + count + "\"";
    }

    /**
     * Opens "Downtown condos", then its action menu, and picks My collections; it must be called
     * while the Collections list is on screen.
     */
    private void chooseMyCollections() {
        device.tap("Downtown condos");
        device.tap("more_actions_button");
        device.tap("Add to collection");
        device.tap("My collections");
    }

    @Test
    public void aListingIsAddedToAChosenCollectionAndToANewOne() {
        NativeTest.logInNatively(device);
        device.tap("Collections");
        chooseMyCollections();
        // The "[ ]" suffix is the dump's unchecked box, so the listing is not yet in Family homes
        // before the tap.
        assertTrue(device.screen(), device.screen().contains("AppCompatCheckedTextView: \"Family homes\" [ ]"));
        device.tap("Family homes");
        device.tap("Save");
        device.back();
        assertTrue(device.screen(), device.screen().contains(row("Family homes", "3")));

        chooseMyCollections();
        device.tap("New collection\u2026");
        assertTrue(device.screen(), device.screen().contains("[save] AppCompatTextView: \"Save\" (disabled)"));
        device.type("name_edit_text", "Weekend picks");
        device.tap("Save");
        device.back();
        assertTrue(device.screen(), device.screen().contains(row("Weekend picks", "1")));
    }
}
