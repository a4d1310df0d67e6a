/*
 * Covers a listing's action dialog in a contact's Saved collection, where it offers Recommend and
 * Showing info but no removal, and in my own Family homes, where it offers removal. The first test
 * sees the contact's Recommended count go from 1 to 2; the second removes a listing and checks
 * what remains.
 */
package com.rentalio.flexmls.listingactions;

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

/** A listing's actions in a contact's collection (showing info, recommending it) and in mine (removing it). */
@RunWith(RobolectricTestRunner.class)
public class ListingActionsTest {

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
    public void theMoreDialogShowsTheListingOpensShowingInfoAndRecommends() {
        NativeTest.logInNatively(device);
        device.tap("Contacts");
        device.tap("Pat Quinn");
        device.tap("Collections");
        // The title and right_text lines are matched together so the "1" belongs to the
        // Recommended row.
        assertTrue(device.screen(), device.screen().contains("[title] AppCompatTextView: \"Recommended\"\n[right_text] AppCompatTextView: \"1\""));
        device.tap("Saved");

        device.tap("more_actions_button");
        String screen = device.screen();
        assertTrue(screen, screen.contains("[action_add_to_recommended_cart] AppCompatCheckedTextView: \"Recommend\" [ ]"));
        assertTrue(screen, screen.contains("[price_text_view] AppCompatTextView: \"$489,000\""));
        // Removal is absent in a contact's collection, unlike in my own Family homes in the second
        // test.
        assertFalse(screen, screen.contains("action_remove_from_cart"));
        device.tap("Showing info");
        screen = device.screen();
        assertTrue(screen, screen.contains("[header] AppCompatTextView: \"Showing Instructions\""));
        assertTrue(screen, screen.contains("Call the listing agent."));
        device.back();

        device.tap("more_actions_button");
        device.tap("Recommend");
        device.back();
        assertTrue(device.screen(), device.screen().contains("[title] AppCompatTextView: \"Recommended\"\n[right_text] AppCompatTextView: \"2\""));
    }

    @Test
    public void aListingIsRemovedFromMyCollectionAndTheDetailsOfferTheSame() {
        NativeTest.logInNatively(device);
        device.tap("Collections");
        device.tap("Family homes");
        device.tap("3310 S Rural Rd");
        device.tap("more_actions_button");
        // Checks the dialog opened from the listing's details: the square footage line is followed
        // directly by the remove action naming the collection.
        assertTrue(device.screen(), device.screen().contains("2,890 sqft\"\n[action_remove_from_cart] AppCompatTextView: \"Remove from Family homes\""));
        device.tap("Cancel");
        // Cancel closes the dialog and Back leaves the details, so the next action button is the
        // one on the collection's list.
        device.back();

        device.tap("more_actions_button");
        device.tap("Remove from Family homes");
        String screen = device.screen();
        // The removal must leave a single result and drop 1423 E Juniper Ave from the list.
        assertTrue(screen, screen.contains("\"1 Result\"") && !screen.contains("1423 E Juniper Ave"));
    }
}
