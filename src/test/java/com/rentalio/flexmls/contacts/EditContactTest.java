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

/** A new contact gets a portal; an edit is saved and gives a contact without one a portal; a delete removes the contact. */
@RunWith(RobolectricTestRunner.class)
public class EditContactTest {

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
    public void aContactIsCreatedWithAPortalEditedAndDeleted() {
        NativeTest.logInNatively(device);
        device.tap("Contacts");
        device.tap("New contact");
        device.type("first_name_edit_text", "Robin");
        device.type("last_name_edit_text", "Diaz");
        device.type("email_edit_text", "robin@mail.example");
        // leaving the field checks the input and enables Done
        device.find("first_name_edit_text").requestFocus();
        device.tap("Done");
        device.settle();
        device.tap("RD");
        String screen = device.screen();
        assertTrue(screen, screen.contains("robin@mail.example"));
        // the portal was created: its collections are counted
        assertTrue(screen, screen.contains("[title] AppCompatTextView: \"Collections\"\n[right_text] AppCompatTextView: \"5\""));
        device.tap("Edit contact");
        device.type("phone_edit_text", "480-555-0123");
        device.find("phone_edit_text").requestFocus();
        device.find("email_edit_text").requestFocus();
        device.tap("Done");
        // the phone section, hidden while Robin had none, shows the new number
        assertTrue(device.screen(), device.screen().contains("[phone_number] AppCompatTextView: \"480-555-0123\""));

        device.back();
        device.type("search_text", "Sam");
        device.tap("Sam Rivera");
        device.tap("Edit contact");
        device.type("phone_edit_text", "480-555-0111");
        // leaving the field checks the input and enables Done
        device.find("phone_edit_text").requestFocus();
        device.find("email_edit_text").requestFocus();
        device.tap("Done");
        // the open details show the new phone and the portal that the edit made
        screen = device.screen();
        assertTrue(screen, screen.contains("[phone_number] AppCompatTextView: \"480-555-0111\""));
        assertTrue(screen, screen.contains("[title] AppCompatTextView: \"Collections\"\n[right_text] AppCompatTextView: \"5\""));

        device.tap("Edit contact");
        device.tap("Delete contact");
        device.tap("Delete");
        assertFalse(device.screen(), device.screen().contains("[name] AppCompatTextView: \"Sam Rivera\""));
    }
}
