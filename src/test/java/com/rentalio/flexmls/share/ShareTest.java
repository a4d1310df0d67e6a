/*
 * Shares three things with a contact through a Device: a residential search under a typed name, a
 * listing from the My listings gallery, and the Downtown condos collection. shareWithPat holds the
 * shared steps. It checks the share screen is up by its title, picks Pat Quinn, shares, and checks
 * the title is gone. The listing's e-mail from More share options leaves the app as an intent. Its
 * subject and text are read from the last entry of Device.outsideIntents.
 */
package com.rentalio.flexmls.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.rentalio.flexmls.NativeTest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Device;
import standin.server.StandInServer;

/** Share a listing (e-mail through the server, more options), a collection and a new search with a contact. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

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

    /** Picks Pat Quinn and shares; the share screen closes once the server has sent the e-mail. */
    private void shareWithPat(String title) {
        // A share that leaves its screen open fails the second check, as the title would still
        // show.
        assertTrue(device.screen(), device.screen().contains("\"" + title + "\""));
        device.tap("contact_name_text_view");
        device.tap("Pat Quinn");
        device.tap("action_share");
        assertFalse(device.screen(), device.screen().contains("\"" + title + "\""));
    }

    @Test
    public void aListingACollectionAndASearchAreSharedWithAContact() {
        NativeTest.logInNatively(device);
        device.tap("quick_launch_edit_text");
        device.tap("Residential");
        device.back(); // the results tip
        device.tap("Share");
        device.type("search_name_edit_text", "Mesa homes");
        shareWithPat("Share search");

        device.back(); // the results
        device.tap("More");
        device.tap("My listings");
        device.tap("results_gallery_button");
        device.tap("action_share");
        device.tap("More share options");
        device.tap("Email");
        // The last intent to leave the app is the Email pick: its subject is the listing's
        // address, and its text holds a share link.
        Intent mail = device.outsideIntents().get(device.outsideIntents().size() - 1);
        assertEquals("1423 E Juniper Ave", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.listings.example/share/"));
        // The Email pick leaves the Share listing screen up, so shareWithPat still finds its
        // title.
        shareWithPat("Share listing");

        device.back();
        device.tap("Collections");
        device.tap("Downtown condos");
        device.tap("action_share");
        shareWithPat("Share collection");
    }
}
