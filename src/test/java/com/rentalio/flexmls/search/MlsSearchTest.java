/*
 * Types two MLS numbers and sends the keyboard's Done. The box must then show them without the
 * trailing #, and the count must read two listings that open as two results. With the server
 * stopped, a second Done cannot count, but the box still holds the numbers.
 */
package com.rentalio.flexmls.search;

import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.rentalio.flexmls.NativeTest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Device;
import standin.server.StandInServer;

/** MLS numbers typed and done are counted and their listings open. */
@RunWith(RobolectricTestRunner.class)
public class MlsSearchTest {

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
    public void typedNumbersAreCountedAndTheirListingsOpen() {
        NativeTest.logInNatively(device);
        if (device.screen().contains("\"Got it\"")) {
            device.tap("Got it");
        }
        device.tap("MLS # search");
        // The trailing # is typed on purpose; after Done the box shows the two numbers without it.
        device.type("mls_numbers_edit_text", "6012345, 6012401#");
        ((TextView) device.find("mls_numbers_edit_text")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Done is sent on the view directly, so settle is run here to let the count come back.
        device.settle();
        String screen = device.screen();
        assertTrue(screen, screen.contains("\"6012345, 6012401\""));
        assertTrue(screen, screen.contains("[view_listings_text] AppCompatTextView: \"View 2 listings\""));
        device.tap("view_listings_button");
        assertTrue(device.screen(), device.screen().contains("[results_number_text_view] AppCompatTextView: \"2 Results\""));

        device.back();
        StandInServer.stop(); // the count fails
        ((TextView) device.find("mls_numbers_edit_text")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        device.settle();
        // Even with the count failing, the box keeps the numbers as they were shown after the
        // first Done.
        assertTrue(device.screen(), device.screen().contains("\"6012345, 6012401\""));
    }
}
