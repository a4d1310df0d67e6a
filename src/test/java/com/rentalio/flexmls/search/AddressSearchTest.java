/*
 * Drives the Address search and Advanced tabs through a Device. A typed street is counted as one
 * listing, and the count survives opening and closing the Basics dialog. The listing then opens as
 * one result. On the Advanced tab, a Street Name plus a Street Number range whose ends are equal
 * finds the one listing at 922 N Desert Willow Ct.
 */
package com.rentalio.flexmls.search;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.rentalio.flexmls.NativeTest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Device;
import standin.server.StandInServer;

/** The simple address search counts the matches, keeps them through the basics dialog and opens them; the advanced one finds a street. */
@RunWith(RobolectricTestRunner.class)
public class AddressSearchTest {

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
    public void aTypedStreetIsCountedAndItsListingsOpen() {
        NativeTest.logInNatively(device);
        // The tip is dismissed only when its Got it text is shown.
        if (device.screen().contains("\"Got it\"")) {
            device.tap("Got it");
        }
        device.tap("Address search");
        device.type("street_address_edit_text", "Juniper");
        device.settle();
        assertTrue(device.screen(), device.screen().contains("[view_listings_text] AppCompatTextView: \"View 1 listing\""));
        device.tap("Basics");
        // Basics shows property type All, so the count is not narrowed by type, and Done keeps it
        // at one.
        assertTrue(device.screen(), device.screen().contains("[property_type] AppCompatTextView: \"All\""));
        device.tap("done_button");
        assertTrue(device.screen(), device.screen().contains("\"View 1 listing\""));
        device.tap("view_listings_button");
        assertTrue(device.screen(), device.screen().contains("[results_number_text_view] AppCompatTextView: \"1 Result\""));

        // The Advanced tab: a street number and a street name find one listing.
        device.back();
        device.tap("Advanced");
        device.tap("Street Name");
        // The Street Name field is reached through its label's row and focused before its text is
        // set, as a tap on it would.
        ViewGroup name = (ViewGroup) device.find("Street Name").getParent().getParent();
        name.getChildAt(1).requestFocus();
        ((TextView) name.getChildAt(1)).setText("Desert Willow");
        device.tap("Street Number");
        // Equal ends of 922 ask for that exact street number.
        device.type("number_edit_text_min", "922");
        device.type("number_edit_text_max", "922");
        device.tap("view_listings_button");
        String screen = device.screen();
        assertTrue(screen, screen.contains("[results_number_text_view] AppCompatTextView: \"1 Result\""));
        assertTrue(screen, screen.contains("[address_line_one_text_view] AppCompatTextView: \"922 N Desert Willow Ct\""));
    }
}
