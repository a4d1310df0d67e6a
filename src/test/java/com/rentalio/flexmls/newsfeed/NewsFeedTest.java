/*
 * Opens a contact's news feed and checks the summary title, the first event's type and address,
 * and that nothing is marked recommended yet. It then expands past events, opens the gallery and
 * recommends the listing from there.
 */
package com.rentalio.flexmls.newsfeed;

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

/** A contact's news feed: the summary with past events, the gallery and recommend. */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest {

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
    public void theSentEventsShowAsSummaryAndGalleryAndAListingCanBeRecommended() {
        NativeTest.logInNatively(device);
        device.tap("Contacts");
        device.tap("Pat Quinn");
        device.tap("Newsfeed");
        String screen = device.screen();
        assertTrue(screen, screen.contains("\"Pat Quinn's news feed\""));
        assertTrue(screen, screen.contains("[feed_type_text_view] AppCompatTextView: \"New listing\""));
        assertTrue(screen, screen.contains("\"3310 S Rural Rd\""));
        // Nothing is recommended at the start, so the "Recommended" state checked at the end can
        // only come from the tap in the gallery.
        assertFalse(screen, screen.contains("Recommended"));

        // The link text carries the number of older events, here one, and expanding it reveals a
        // "Price reduced" event.
        device.tap("1 past events");
        assertTrue(device.screen(), device.screen().contains("\"Price reduced\""));

        device.tap("gallery_button");
        assertTrue(device.screen(), device.screen().contains("[view_pager_indicator] AppCompatTextView: \"1 of 3\""));
        device.tap("action_add_to_recommended_cart");
        // "[x]" is the dump's checked state for the recommend item.
        assertTrue(device.screen(), device.screen().contains("\"Recommended\" [x]"));
    }
}
