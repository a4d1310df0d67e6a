/*
 * Drives the app UI through a Device to check the collections screens and selecting a listing into
 * Selected. Before the test StandInServer is started and a new Device is started, then
 * NativeTest.logInNatively logs in. Each tap acts on the screen left by the previous step, so the
 * order of steps matters. Assertions search the text of device.screen(), where a view appears as
 * "[id] Class: \"text\"". The screen is passed as the failure message, so a failed check prints
 * what was shown.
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

/** My collections, a collection's listings, and selecting a listing into the Selected collection. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {

    private Device device;

    /**
     * Runs before each test, while stopServer runs once after the whole class.
     */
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
    public void aCollectionShowsItsListingsAndASelectedListingIsCountedAndShown() {
        NativeTest.logInNatively(device);
        device.tap("Collections");
        // The title line is followed directly by its right_text line, so the match ties the count
        // 2 to this collection.
        assertTrue(device.screen(), device.screen().contains("[title] AppCompatTextView: \"Downtown condos\"\n[right_text] AppCompatTextView: \"2\""));

        device.tap("Downtown condos");
        String screen = device.screen();
        assertTrue(screen, screen.contains("\"2 Results\""));
        assertTrue(screen, screen.contains("250 W Main St Unit 412") && screen.contains("77 E 5th St Unit 210"));

        device.tap("more_actions_button");
        // The Select action is a checked text view shown as unchecked, "[ ]", before it is tapped.
        assertTrue(device.screen(), device.screen().contains("[action_add_to_selected_cart] AppCompatCheckedTextView: \"Select\" [ ]"));
        device.tap("Select");
        // After selecting and going back, both the Selected collection's count and the tab badge
        // read 1.
        device.back();
        screen = device.screen();
        assertTrue(screen, screen.contains("[selected_collection_count] AppCompatTextView: \"1\""));
        assertTrue(screen, screen.contains("[tab_badge] AppCompatTextView: \"1\""));

        device.tap("Selected listings");
        // The result count uses the singular "Result" for one listing.
        assertTrue(device.screen(), device.screen().contains("\"1 Result\""));
    }
}
