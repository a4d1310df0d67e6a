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

/** J12: the simple address search counts the matches, keeps them through the basics dialog and opens them. */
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
        if (device.screen().contains("\"Got it\"")) {
            device.tap("Got it");
        }
        device.tap("Address search");
        device.type("street_address_edit_text", "Juniper");
        device.settle();
        assertTrue(device.screen(), device.screen().contains("[view_listings_text] AppCompatTextView: \"View 1 listing\""));
        device.tap("Basics");
        assertTrue(device.screen(), device.screen().contains("[property_type] AppCompatTextView: \"All\""));
        device.tap("done_button");
        assertTrue(device.screen(), device.screen().contains("\"View 1 listing\""));
        device.tap("view_listings_button");
        assertTrue(device.screen(), device.screen().contains("[results_number_text_view] AppCompatTextView: \"1 Result\""));
    }
}
