/*
 * Exercises the results and saved-search menus through a Device. A search is saved under a name. A
 * saved search is renamed twice, the second time cancelled right after save, then added to
 * favorites and to a contact's portal. That contact is subscribed to it, and the selected
 * collection is cleared. Checks read the toast, the screen dump and the lists reached by going
 * back.
 */
package com.rentalio.flexmls.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rentalio.flexmls.NativeTest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.host.Device;
import standin.server.StandInServer;

/** The results menu: save as, rename, favorites, a contact's portal, clearing the selection; subscribing a contact. */
@RunWith(RobolectricTestRunner.class)
public class ResultsMenuTest {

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
    public void saveAsKeepsTheSearchUnderItsName() {
        NativeTest.logInNatively(device);
        NativeTest.openResidentialResults(device);

        // Saving must close the name dialog and raise a "Search saved" toast, read through
        // Robolectric's ShadowToast.
        device.tap("Save as");
        device.type("name_edit_text", "Mesa pools");
        device.tap("save");
        assertEquals("Search saved", ShadowToast.getTextOfLatestToast());
        assertTrue(device.screen(), !device.screen().contains("name_edit_text"));
    }

    /**
     * Touches the toolbar at pixel 690,50 of its own frame to open its menu, then taps the item by
     * its shown text.
     */
    private void menu(String item) {
        device.touch("toolbar", 690, 50);
        device.tap(item);
    }

    @Test
    public void aSavedSearchIsRenamedFavoredAndProvidedToAContactWhoIsSubscribedAndTheSelectionCleared() {
        NativeTest.logInNatively(device);
        device.tap("Saved searches");
        device.tap("Under 400k");
        menu("Rename");
        device.type("name_edit_text", "Starter");
        device.tap("save");
        menu("Rename");
        device.type("name_edit_text", "Starter homes");
        // Save and cancel are clicked directly with no settle between them, so cancel comes while
        // the rename request is still running. The later title checks expect "Starter homes", so
        // that rename still takes effect.
        device.find("save").performClick();
        device.find("cancel").performClick(); // before the server answers
        device.settle();
        menu("Add to favorites");
        menu("Add to portal");
        device.tap("Sam Rivera");
        device.tap("save");
        // Adds the search's listings to the selected cart, the collection that the last block
        // opens and clears.
        device.tap("more_actions_button");
        device.tap("action_add_to_selected_cart");
        device.back();
        assertTrue(device.screen(), device.screen().contains("[title] AppCompatTextView: \"Starter homes\"")); // the list under it
        device.back();
        device.tap("Favorites");
        assertTrue(device.screen(), device.screen().contains("[title] AppCompatTextView: \"Starter homes\""));
        device.back();

        device.tap("Contacts");
        device.tap("Sam Rivera");
        device.tap("My searches");
        device.tap("Starter homes");
        // Turning the subscription on must show as "Subscribed" in Sam Rivera's My searches list.
        device.tap("subscription_switch");
        device.back();
        device.back();
        device.tap("My searches");
        assertTrue(device.screen(), device.screen().contains("[right_indicator] AppCompatTextView: \"Subscribed\""));
        device.back();
        device.back();

        device.tap("Collections");
        device.tap("selected_collection_title");
        menu("Clear");
        device.tap("ok");
        device.tap("selected_collection_title");
        // After Clear is confirmed, the selected collection shows no results count view.
        assertTrue(device.screen(), !device.screen().contains("results_number_text_view"));
    }
}
