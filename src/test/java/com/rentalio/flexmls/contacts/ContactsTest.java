/*
 * Checks the contacts list and its search box through the UI: after login the list shows names and
 * last-login text. Typing "Tay" narrows the list to the contact whose name matches and drops the
 * other. Opening that contact shows its email.
 */
package com.rentalio.flexmls.contacts;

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

/** The contacts list and its search box. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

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
    public void theContactsAreListedAndTheSearchNarrowsThem() {
        NativeTest.logInNatively(device);
        device.tap("Contacts");
        String screen = device.screen();
        assertTrue(screen, screen.contains("[name] AppCompatTextView: \"Pat Quinn\""));
        // Last login is matched in the name row's own [last_login] view.
        assertTrue(screen, screen.contains("[last_login] AppCompatTextView: \"May 2024\""));
        assertTrue(screen, screen.contains("Taylor Nguyen"));

        // type enters text into the view with this id; the list is checked again right after.
        device.type("search_text", "Tay");
        screen = device.screen();
        assertTrue(screen, screen.contains("Taylor Nguyen"));
        assertFalse(screen, screen.contains("Pat Quinn"));

        device.tap("Taylor Nguyen");
        assertTrue(device.screen(), device.screen().contains("taylor.nguyen@mail.example"));
    }
}
