package com.rentalio.flexmls.map;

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

/** A shape drawn on the results map limits the results and becomes a boundary in the filter. */
@RunWith(RobolectricTestRunner.class)
public class DrawShapeTest {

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
    public void aSquareAroundOnePinLeavesOneResultAndAPolygonInTheFilter() {
        NativeTest.logInNatively(device);
        NativeTest.openResidentialResults(device);
        assertTrue(device.screen(), device.screen().contains("[map_results_count_button] AppCompatTextView: \"27 Results\""));

        // The top right pin ($489k) sits near 670, 538 on the map.
        device.tap("map_draw_button");
        device.touch("map_draw_layer", 600, 470, 660, 470, 715, 470, 715, 540, 715, 600, 660, 600, 600, 600, 600, 540, 600, 470);
        assertTrue(device.screen(), device.screen().contains("[map_results_count_button] AppCompatTextView: \"1 Result\""));

        device.tap("results_filter_button");
        String screen = device.screen();
        assertTrue(screen, screen.contains("TextView: \"Polygon\""));
        assertTrue(screen, screen.contains("[view_listings_text] AppCompatTextView: \"View 1 listing\""));
    }

    @Test
    public void aSquareAroundOnePinOfMyListingsLeavesOneResult() {
        NativeTest.logInNatively(device);
        device.tap("More");
        device.tap("My listings");
        device.answerPermission(true);
        device.tap("results_map_button");
        assertTrue(device.screen(), device.screen().contains("[map_results_count_button] AppCompatTextView: \"2 Results\""));

        // The $489k pin sits near 665, 470, the top right of the box of both listings.
        device.tap("map_draw_button");
        device.touch("map_draw_layer", 605, 410, 725, 410, 725, 530, 605, 530, 605, 410);
        assertTrue(device.screen(), device.screen().contains("[map_results_count_button] AppCompatTextView: \"1 Result\""));
    }

    @Test
    public void aBoxAwayFromThePinsOfMyListingsLeavesNoResultAndNoSpinner() {
        NativeTest.logInNatively(device);
        NativeTest.openResidentialResults(device);
        device.back();
        device.tap("More");
        device.tap("My listings");
        device.tap("results_map_button");

        // The location allowed, the map opens on a mile around the device, where only the $315k pin lies.
        device.tap("map_draw_button");
        device.touch("map_draw_layer", 560, 380, 715, 380, 715, 600, 560, 600, 560, 380);
        String screen = device.screen();
        assertTrue(screen, screen.contains("[map_results_count_button] AppCompatTextView: \"0 Results\""));
        assertFalse(screen, screen.trim().endsWith("--- dialog"));
    }
}
