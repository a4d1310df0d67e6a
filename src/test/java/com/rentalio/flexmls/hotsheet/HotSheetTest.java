/*
 * Drives the app on a simulated device after a native log-in. It opens the hot sheet, checks the
 * count for each event type, opens one event's listings, then widens the filter's time frame and
 * checks that the counts grow. Each test gets a freshly started server and device, and the server
 * is stopped once after the whole class.
 */
package com.rentalio.flexmls.hotsheet;

import static org.junit.Assert.assertTrue;

import com.rentalio.flexmls.NativeTest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Device;
import standin.server.StandInServer;

/** The hot sheet's event counts, opening one, and its filter's time frame. */
@RunWith(RobolectricTestRunner.class)
public class HotSheetTest {

    /**
     * Recreated before each test, so no screen state carries over from one test to the next.
     */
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

    /**
     * Matching the title line and the right_text line as one string ties the number to that
     * event's row, so count("Contingent", "0") cannot be met by a "0" from some other row.
     */
    private static String count(String event, String n) {
        return "[title] AppCompatTextView: \"" + event + "\"\n[right_text] AppCompatTextView: \"" + n + "\"";
    }

    @Test
    public void theCountsOpenTheirListingsAndALongerTimeFrameCountsMore() {
        NativeTest.logInNatively(device);
        device.tap("Hot Sheet");
        assertTrue(device.screen(), device.screen().contains(count("Price changes", "1")));
        assertTrue(device.screen(), device.screen().contains(count("Contingent", "0")));

        device.tap("Price changes");
        assertTrue(device.screen(), device.screen().contains("250 W Main St Unit 412"));
        device.back();

        device.tap("Filter");
        assertTrue(device.screen(), device.screen().contains("\"Past two days\""));
        device.tap("Time frame");
        // The default "Past two days" only changes after OK and View events, which lead back to
        // the counts checked below.
        device.tap("Past week");
        device.tap("OK");
        device.tap("View events");
        assertTrue(device.screen(), device.screen().contains(count("Price changes", "2")));
        assertTrue(device.screen(), device.screen().contains(count("Contingent", "1")));
    }
}
