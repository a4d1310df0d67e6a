/*
 * Drives the quick launch box through a Device. Focused and empty, it lists Quick searches with
 * Residential first. Typed digits offer an MLS number that opens its listing. Typed street text
 * offers an address that opens its listing, after location permission and a possible tip. Text
 * matching a saved search opens that search's three results.
 */
package com.rentalio.flexmls.search;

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

/** The quick launch box offers the quick searches, then what the typed text matches, and opens a pick. */
@RunWith(RobolectricTestRunner.class)
public class QuickLaunchTest {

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
    public void theBoxOffersMatchesAndOpensThem() {
        NativeTest.logInNatively(device);
        if (device.screen().contains("\"Got it\"")) {
            device.tap("Got it");
        }
        // Focus alone opens the suggestions; settle lets them appear before the screen is read.
        device.find("quick_launch_edit_text").requestFocus();
        device.settle();
        assertTrue(device.screen(), device.screen().contains("\"Quick searches\"\nAppCompatTextView: \"Residential\""));
        device.type("quick_launch_edit_text", "60123");
        device.tap("6012345");
        assertTrue(device.screen(), device.screen().contains("[address_line_one_text_view] AppCompatTextView: \"1423 E Juniper Ave\""));
        device.back();
        device.find("quick_launch_edit_text").requestFocus();
        device.type("quick_launch_edit_text", "Rural");
        device.tap("3310 S Rural Rd, Tempe");
        // Opening the address asks for location permission, and a tip may then show, which back
        // dismisses.
        device.answerPermission(true);
        if (device.screen().contains("\"Got it\"")) {
            device.back();
        }
        assertTrue(device.screen(), device.screen().contains("[address_line_one_text_view] AppCompatTextView: \"3310 S Rural Rd\""));
        device.back();
        // Going back from the listing must leave no dialog over the Search home.
        assertFalse(device.screen(), device.screen().contains("--- dialog"));
        device.find("quick_launch_edit_text").requestFocus();
        device.type("quick_launch_edit_text", "under");
        device.tap("Under 400k");
        // The search's title must sit directly above the results summary button in the dump.
        assertTrue(device.screen(), device.screen().contains("AppCompatTextView: \"Under 400k\"\n[results_summary_button]"));
        assertTrue(device.screen(), device.screen().contains("[results_number_text_view] AppCompatTextView: \"3 Results\""));
    }
}
