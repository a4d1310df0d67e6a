/*
 * Follows a listing to its member and then to its office through the UI, checking each one's
 * details and its listings screen. The steps log in, open My listings from More, and open one
 * listing. From there the test taps the member, checks the license, opens Agent listings, and goes
 * back twice to tap the office. The office's phone and its listings are checked last. Each tap
 * depends on the screen that the step before left.
 */
package com.rentalio.flexmls.common;

import static org.junit.Assert.assertTrue;

import com.rentalio.flexmls.NativeTest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Device;
import standin.server.StandInServer;

/** A listing's member and office, with their listings. */
@RunWith(RobolectricTestRunner.class)
public class MemberListingsTest {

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
    public void theMemberAndOfficeShowTheirDetailsAndListings() {
        NativeTest.logInNatively(device);
        device.tap("More");
        device.tap("My listings");
        device.tap("250 W Main St Unit 412");
        // The tap text is written with a double space, exactly as passed here.
        device.tap("Alex  Morgan");
        String screen = device.screen();
        assertTrue(screen, screen.contains("[license_number_view] AppCompatTextView: \"SA413218\""));
        device.tap("Agent listings");
        screen = device.screen();
        assertTrue(screen, screen.contains("\"Agent listings\"") && screen.contains("\"2 Results\""));
        // Two backs leave Agent listings and the member screen, returning to the listing, where
        // the office is tapped.
        device.back();
        device.back();

        device.tap("Desert Sun Realty");
        assertTrue(device.screen(), device.screen().contains("[phone_number] AppCompatTextView: \"480-555-0100\""));
        device.tap("Office listings");
        screen = device.screen();
        // Both an office address and the result count must appear on the same screen.
        assertTrue(screen, screen.contains("3310 S Rural Rd") && screen.contains("\"3 Results\""));
    }
}
