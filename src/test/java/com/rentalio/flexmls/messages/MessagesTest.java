/*
 * Walks one contact's messages end to end. It checks that "Rural Rd offer" is not among the
 * contact's threads, replies in an existing thread and starts a new message with the contact
 * already set as recipient. It then marks everything read from the More tab and checks that the
 * Messages count there drops to 0. Each step relies on the screen the previous one left, so the
 * Back presses and tab taps are ordered to reach the right list.
 */
package com.rentalio.flexmls.messages;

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

/** A contact's messages, the thread and a reply, a new message, read all and the unread count. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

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
    public void aContactsThreadTakesARepliesAndANewMessageAndReadAllClearsTheCount() {
        NativeTest.logInNatively(device);
        device.tap("Contacts");
        device.tap("Pat Quinn");
        device.tap("Messages");
        assertFalse(device.screen(), device.screen().contains("Rural Rd offer"));

        device.tap("Juniper Ave showing");
        assertTrue(device.screen(), device.screen().contains("\"Saturday at 10 works. See you there.\""));
        device.type("body", "Thanks, see you Saturday");
        device.tap("action_send");
        // The reply must show in the thread right after sending, before the screen is left.
        assertTrue(device.screen(), device.screen().contains("[content_text] AppCompatTextView: \"Thanks, see you Saturday\""));
        device.back();

        device.tap("item_new_message");
        assertTrue(device.screen(), device.screen().contains("[recipient] AppCompatTextView: \"Pat Quinn\""));
        device.type("subject", "Open house");
        device.type("body", "Sunday at 1?");
        device.tap("action_send");
        assertTrue(device.screen(), device.screen().contains("[subject_text] AppCompatTextView: \"Open house\""));

        // Two Back presses unwind the new message and the contact's screens before switching to
        // More.
        device.back();
        device.back();
        device.tap("More");
        device.tap("Messages");
        device.tap("item_read_all");
        device.tap("Mark all as read");
        // With nothing unread, the Read all item is disabled, which shows the action took effect.
        assertTrue(device.screen(), device.screen().contains("\"Read all\" (disabled)"));
        device.back();
        device.tap("Contacts");
        device.tap("More");
        assertTrue(device.screen(), device.screen().contains("\"Messages\"\n[right_text] AppCompatTextView: \"0\""));
    }
}
