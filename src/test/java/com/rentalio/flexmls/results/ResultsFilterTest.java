/*
 * Drives the quick-search filter through a Device while the server that StandInServer starts
 * answers its requests. The tests check that statuses, a price floor, a feature group, locations,
 * added fields and open-house dates each move the live "View N listings" count, and that reset or
 * removal brings back the unfiltered value. Every tap and type settles before it returns, so each
 * assertion reads a count the server has already answered. Most checks match exact lines of the
 * Device.screen text dump, in the form id, class and quoted text.
 */
package com.rentalio.flexmls.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.rentalio.flexmls.NativeTest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Device;
import standin.server.StandInServer;

/** The filter of a quick search: its controls, locations and reset change the live count, then the results. */
@RunWith(RobolectricTestRunner.class)
public class ResultsFilterTest {

    /**
     * A new Device is made before every test, so no test sees another's screens.
     */
    private Device device;

    @Before
    public void startServerAndApp() {
        // This runs before every test, while the matching stop runs only once after all of them.
        StandInServer.start();
        // Device.start destroys the activities left from an earlier run, drops the app's
        // singletons and launches the launcher activity, so each test begins at a newly started
        // app.
        device = new Device().start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void statusesAndAPriceRangeChangeTheCountAndTheResults() {
        NativeTest.logInNatively(device);
        NativeTest.openResidentialResults(device);
        device.tap("results_filter_button");
        assertTrue(device.screen(), device.screen().contains("[view_listings_text] AppCompatTextView: \"View 27 listings\""));

        // With Pending added to Active, the status summary reads "Active, Pending" and the count
        // rises from 27 to 31.
        device.tap("status_layout");
        device.tap("Pending");
        device.tap("OK");
        String screen = device.screen();
        assertTrue(screen, screen.contains("[status] AppCompatTextView: \"Active, Pending\""));
        assertTrue(screen, screen.contains("[view_listings_text] AppCompatTextView: \"View 31 listings\""));

        // A minimum list price of 400000 narrows the 31 to 29. Once the filter is applied, the
        // map's count button shows that number.
        device.tap("List Price");
        device.type("number_edit_text_min", "400000");
        device.tap("view_listings_button");
        assertTrue(device.screen(), device.screen().contains("[map_results_count_button] AppCompatTextView: \"29 Results\""));
    }

    /**
     * Dismisses the tip only when it is on screen, so the test runs whether or not the tip appears
     * in this run.
     */
    private void gotIt() {
        if (device.screen().contains("\"Got it\"")) {
            device.tap("Got it");
        }
    }

    /**
     * Reads the count text straight from the view, so values can be kept and compared with
     * assertEquals before and after a change.
     */
    private String count() {
        return ((TextView) device.find("view_listings_text")).getText().toString();
    }

    @Test
    public void theOtherControlsLocationsAndResetChangeTheCount() {
        NativeTest.logInNatively(device);
        device.tap("quick_launch_edit_text");
        device.tap("Residential");
        device.answerPermission(true);
        gotIt();
        device.tap("results_filter_button");
        gotIt();
        // The unfiltered count is kept as the baseline for every reset and removal below.
        String all = count();

        device.tap("Features"); // a boolean group
        device.tap("Select items");
        device.tap("check_box");
        device.tap("ok");
        assertNotEquals(all, count());
        device.tap("reset");
        device.tap("ok");
        assertEquals(all, count());

        device.tap("select_locations_edit_text_with_dummy");
        // My location adds a 1.0 mile area around the device's fix. Tapping that bubble and
        // deleting it must restore the baseline.
        device.tap("My location"); // allowed at the results, with the device's fix
        assertTrue(device.screen(), device.screen().contains("\"1.0 miles\""));
        assertNotEquals(all, count());
        device.tap("1.0 miles");
        device.tap("delete");
        assertEquals(all, count());
        device.tap("select_locations_edit_text_with_dummy");
        // Browsing by City to Tempe changes the count. That count is kept to compare with the City
        // list field added below.
        device.tap("browse_text_view");
        device.tap("City");
        device.tap("Tempe");
        String tempe = count();
        assertNotEquals(all, tempe);
        device.tap("Tempe"); // the bubble: tapping removes it
        assertEquals(all, count());

        // Adds City and Subdivision as filter fields. Picking Tempe from the City list must count
        // the same as the Tempe location did.
        device.tap("add_filter_field_button");
        device.tap("City");
        device.tap("Subdivision");
        device.tap("ok");
        device.tap("Select items"); // a list
        device.tap("Tempe");
        device.tap("ok");
        assertEquals(tempe, count());
        // The Subdivision text field is the second child of its label's grandparent row. With
        // Juniper set, together with City Tempe, no listing matches.
        EditText subdivision = (EditText) ((ViewGroup) device.find("Subdivision").getParent().getParent()).getChildAt(1);
        subdivision.setText("Juniper"); // a text field, in Mesa
        subdivision.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // onEditorAction is called on the view itself, not through a Device method, so settle is
        // run here so the count request finishes.
        device.settle();
        assertEquals("No listings", count());

        device.tap("reset");
        device.tap("ok");
        // Each date change must move the count, and switching the open-house range off again must
        // restore the previous value.
        device.tap("Open Houses"); // a date field: the last 30 days
        String lastMonth = count();
        device.tap("relative_date_button"); // from 30 days back on
        String fromLastMonth = count();
        assertNotEquals(lastMonth, fromLastMonth);
        device.tap("open_house_switch"); // within the next 7 days
        assertNotEquals(fromLastMonth, count());
        device.tap("open_house_switch");
        assertEquals(fromLastMonth, count());
        // The applied range keeps 1423 E Juniper Ave in the list and leaves 3310 S Rural Rd out.
        device.tap("view_listings_button");
        device.tap("results_summary_button");
        assertTrue(device.screen(), device.screen().contains("1423 E Juniper Ave"));
        assertTrue(device.screen(), !device.screen().contains("3310 S Rural Rd"));

        device.tap("results_filter_button"); // a rebuilt filter, still relative
        device.tap("direction");
        // The overlong quantity is replaced by 5. Reopening the filter must show 5 and "ahead", so
        // the direction and quantity survive the applied search.
        device.type("quantity_edit_text", "99999999999"); // more than a number of days holds
        device.type("quantity_edit_text", "5"); // 5 days ahead
        device.tap("view_listings_button");
        device.tap("results_filter_button");
        assertTrue(device.screen(), device.screen().contains("[quantity_edit_text] AppCompatEditText: \"5\""));
        assertTrue(device.screen(), device.screen().contains("[direction] AppCompatTextView: \"ahead\""));
    }
}
