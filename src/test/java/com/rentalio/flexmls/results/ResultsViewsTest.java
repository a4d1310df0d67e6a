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

/** J10: results as list, gallery and map (a price pin opens the listing strip), and a sort. */
@RunWith(RobolectricTestRunner.class)
public class ResultsViewsTest {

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
    public void myListingsShowAsListGalleryAndMapAndSortByPrice() {
        NativeTest.logInNatively(device);
        device.tap("More");
        device.tap("My listings");
        device.answerPermission(true);
        String screen = device.screen();
        assertTrue(screen, screen.indexOf("\"$489,000\"") < screen.indexOf("\"$315,000\""));

        device.tap("sort_header");
        device.tap("Price low to high");
        screen = device.screen();
        assertTrue(screen, screen.indexOf("\"$315,000\"") < screen.indexOf("\"$489,000\""));

        device.tap("results_gallery_button");
        assertTrue(device.screen(), device.screen().contains("[view_pager_indicator] TextView: \"1 of 2\""));

        // The map fits both listings: the $489k pin sits at the top right of the box.
        device.tap("results_map_button");
        device.touch("map_view", 665, 470);
        screen = device.screen();
        assertTrue(screen, screen.contains("[info_window_price_text_view] AppCompatTextView: \"$489k\""));
        assertTrue(screen, screen.contains("[address_line_one_text_view] AppCompatTextView: \"1423 E Juniper Ave\""));
    }
}
