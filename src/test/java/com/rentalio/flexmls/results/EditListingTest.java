/*
 * Edits my listing's price and expiration date and confirms each save dialog. It then moves away
 * and back with next and previous, and checks that both values hold once the details are shown
 * again.
 */
package com.rentalio.flexmls.results;

import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.rentalio.flexmls.NativeTest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.host.Device;
import standin.server.StandInServer;

/** Edit my listing's price and expiration date. */
@RunWith(RobolectricTestRunner.class)
public class EditListingTest {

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
    public void aNewPriceAndExpirationDateAreSaved() {
        NativeTest.logInNatively(device);
        device.tap("More");
        device.tap("My listings");
        device.tap("1423 E Juniper Ave");
        device.tap("Edit");
        String screen = device.screen();
        assertTrue(screen, screen.contains("[price_edit_text] EditTextWithDummy: \"$489,000\""));
        assertTrue(screen, screen.contains("\"Expiration date\"") && screen.contains("[date_text_view] AppCompatTextView: \"Jan 11, 2025\""));

        device.type("price_edit_text", "$499,000.50");
        ((TextView) device.find("price_edit_text")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        device.settle();
        assertTrue(device.screen(), device.screen().contains("Your change has been saved."));
        device.tap("OK");

        device.tap("date_text_view");
        // The date picker is a platform dialog, so it is reached through Robolectric's
        // latest-dialog shadow and set directly instead of by taps.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 6 is July, which gives the "Jul 31, 2025" checked
        // at the end.
        picker.updateDate(2025, 6, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.settle();
        assertTrue(device.screen(), device.screen().contains("Your change has been saved."));
        device.tap("OK");
        device.back();

        device.tap("action_next");
        device.tap("action_previous");
        // The details show the saved "$499,000.50" in whole dollars, as "$499,000".
        assertTrue(device.screen(), device.screen().contains("[price_text_view] AppCompatTextView: \"$499,000\""));
        device.tap("Edit");
        assertTrue(device.screen(), device.screen().contains("\"Jul 31, 2025\""));
    }
}
