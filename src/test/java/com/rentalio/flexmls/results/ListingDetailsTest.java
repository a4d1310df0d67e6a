/*
 * Opens one of my listings and checks the details screen. It covers the photo pager position, the
 * previous arrow disabled on the first listing, named sections, the map intent and the private
 * remarks. It then swipes the pager, selects the listing and moves on to the next listing, which
 * is the last.
 */
package com.rentalio.flexmls.results;

import static org.junit.Assert.assertTrue;

import com.rentalio.flexmls.NativeTest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Device;
import standin.server.StandInServer;

/** A listing's details from My listings. */
@RunWith(RobolectricTestRunner.class)
public class ListingDetailsTest {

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
    public void theDetailsShowTheListingAndTheirControlsAct() {
        NativeTest.logInNatively(device);
        device.tap("More");
        device.tap("My listings");
        device.tap("1423 E Juniper Ave");
        String screen = device.screen();
        assertTrue(screen, screen.contains("[view_pager_indicator] AppCompatTextView: \"1 of 3\""));
        assertTrue(screen, screen.contains("[action_previous] ActionMenuItemView: \"\" (disabled)"));
        device.find("Desert Sun Realty");
        device.find("General Property Description");
        device.find("Pool");

        device.tap("Map");
        // The Map tap hands a geo: URI to an outside app; only the leading "33." of the latitude
        // is checked.
        assertTrue(device.outsideIntents().get(0).getDataString().startsWith("geo:0,0?q=33."));
        device.tap("Private Remarks");
        assertTrue(device.screen(), device.screen().contains("Lockbox on the side gate."));
        device.back();
        // A leftward drag across the pager, from x 600 to 100, moves from photo 1 to photo 2.
        device.touch("pager_container", 600, 250, 400, 250, 100, 250);
        assertTrue(device.screen(), device.screen().contains("\"2 of 3\""));

        device.tap("action_select");
        assertTrue(device.screen(), device.screen().contains("[tab_badge] AppCompatTextView: \"1\""));
        device.tap("action_next");
        screen = device.screen();
        // My listings holds two listings here, so after action_next the next arrow is disabled, as
        // previous was on the first.
        assertTrue(screen, screen.contains("250 W Main St Unit 412") && screen.contains("\"1 of 2\""));
        assertTrue(screen, screen.contains("[action_next] ActionMenuItemView: \"\" (disabled)"));
    }
}
