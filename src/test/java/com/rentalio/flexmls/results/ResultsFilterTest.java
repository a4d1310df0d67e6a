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

/** J11: the filter of a quick search: a status and a price range, the live count, then the results. */
@RunWith(RobolectricTestRunner.class)
public class ResultsFilterTest {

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
    public void statusesAndAPriceRangeChangeTheCountAndTheResults() {
        NativeTest.logInNatively(device);
        device.tap("quick_launch_edit_text");
        device.tap("Residential");
        device.answerPermission(true);
        device.tap("Got it");
        device.tap("results_filter_button");
        device.tap("Got it");
        assertTrue(device.screen(), device.screen().contains("[view_listings_text] AppCompatTextView: \"View 27 listings\""));

        device.tap("status_layout");
        device.tap("Pending");
        device.tap("OK");
        String screen = device.screen();
        assertTrue(screen, screen.contains("[status] AppCompatTextView: \"Active, Pending\""));
        assertTrue(screen, screen.contains("[view_listings_text] AppCompatTextView: \"View 31 listings\""));

        device.tap("List Price");
        device.type("number_edit_text_min", "400000");
        device.tap("view_listings_button");
        assertTrue(device.screen(), device.screen().contains("[map_results_count_button] AppCompatTextView: \"29 Results\""));
    }
}
