/*
 * Checks the members list through the UI in two tests, each starting with a native login. The
 * first searches members by name, checks that a search narrows the list, and opens a member by its
 * initials. The second adds a Member field in the results filter, picks a member, and checks that
 * only that member's listings remain in the list view. The server is started before each test but
 * stopped once after the class.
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

/** Browsing members, searching them by name, opening one, and picking one in the filter. */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {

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
    public void theMembersAreSearchedByNameAndOneOpens() {
        NativeTest.logInNatively(device);
        device.tap("More");
        device.tap("Members");
        assertTrue(device.screen(), device.screen().contains("[name] AppCompatTextView: \"Casey Brooks\""));

        device.type("search_text", "casey brooks"); // each word starts a word of the name
        assertTrue(device.screen(), device.screen().contains("[name] AppCompatTextView: \"Casey Brooks\""));

        // A prefix of the first name narrows the list to Jordan Lee and drops Casey Brooks.
        device.type("search_text", "Jor");
        String screen = device.screen();
        assertTrue(screen, screen.contains("[name] AppCompatTextView: \"Jordan Lee\""));
        assertFalse(screen, screen.contains("Casey Brooks"));

        // The member row is opened by tapping the initials shown for it.
        device.tap("JL");
        screen = device.screen();
        assertTrue(screen, screen.contains("[office_name] AppCompatTextView: \"Desert Sun Realty\""));
        assertTrue(screen, screen.contains("SA856493"));
    }

    @Test
    public void aMemberPickedInTheFilterNarrowsTheResults() {
        NativeTest.logInNatively(device);
        // Starts from residential results so the filter button is present.
        NativeTest.openResidentialResults(device);
        device.tap("results_filter_button");
        device.tap("add_filter_field_button");
        device.tap("Member");
        device.tap("OK");
        // The empty selection text opens the member picker.
        device.tap("no_selection_text_view");
        device.tap("Jordan Lee");
        device.tap("Done");
        // After Done the filter row shows the Select label with the chosen member's name on the
        // line below it.
        assertTrue(device.screen(), device.screen().contains("[select_text_view] AppCompatTextView: \"Select\"\nAppCompatTextView: \"Jordan Lee\""));
        device.tap("view_listings_button");
        // Switches to the list view, so listing addresses appear on the screen as text.
        device.tap("List");
        String screen = device.screen();
        assertTrue(screen, screen.contains("3310 S Rural Rd"));
        assertFalse(screen, screen.contains("1423 E Juniper Ave"));
    }
}
