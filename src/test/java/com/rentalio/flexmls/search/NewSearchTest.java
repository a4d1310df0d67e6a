/*
 * Checks that New search on the Search home opens residential results on the map with 27 results.
 */
package com.rentalio.flexmls.search;

import static org.junit.Assert.assertTrue;

import com.rentalio.flexmls.NativeTest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Device;
import standin.server.StandInServer;

/** The Search home's New search opens the default template's results on the map. */
@RunWith(RobolectricTestRunner.class)
public class NewSearchTest {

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
    public void newSearchOpensTheTemplatesResultsOnTheMap() {
        NativeTest.logInNatively(device);
        // The tip is dismissed only when its Got it text is on screen, as it may not show.
        if (device.screen().contains("\"Got it\"")) {
            device.tap("Got it");
        }
        device.tap("New search");
        String screen = device.screen();
        assertTrue(screen, screen.contains("[text1] AppCompatTextView: \"Residential\""));
        assertTrue(screen, screen.contains("[map_results_count_button] AppCompatTextView: \"27 Results\""));
    }
}
