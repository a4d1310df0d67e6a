/*
 * Walks the My searches lists through a Device. Favorites lists Mesa 3+ beds but not Under 400k.
 * The saved Mesa 3+ beds opens with one result. A long press on Under 400k's row offers Delete,
 * which removes it. Recent searches then lists Mesa 3+ beds.
 */
package com.rentalio.flexmls.search;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import android.view.View;
import android.widget.ListView;

import com.rentalio.flexmls.NativeTest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Device;
import standin.server.StandInServer;

/** My searches lists: recent, favourites and saved; one opens its results, a long press deletes one. */
@RunWith(RobolectricTestRunner.class)
public class MySearchesTest {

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
    public void theListsShowTheSearchesOneOpensAndOneIsDeleted() {
        NativeTest.logInNatively(device);
        if (device.screen().contains("\"Got it\"")) {
            device.tap("Got it");
        }
        device.tap("Favorites");
        assertTrue(device.screen(), device.screen().contains("[title] AppCompatTextView: \"Mesa 3+ beds\""));
        assertFalse(device.screen(), device.screen().contains("Under 400k"));
        device.back();
        device.tap("Saved searches");
        device.tap("Mesa 3+ beds");
        assertTrue(device.screen(), device.screen().contains("[results_number_text_view] AppCompatTextView: \"1 Result\""));
        device.back();
        // The list's long-click listener is called directly with the row and its position, and id
        // 0. Settle then lets the menu with Delete appear.
        ListView list = (ListView) device.find("list_view");
        View row = device.find("Under 400k");
        list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
        device.settle();
        device.tap("Delete");
        assertFalse(device.screen(), device.screen().contains("Under 400k"));
        device.back();
        device.tap("Recent searches");
        assertTrue(device.screen(), device.screen().contains("AppCompatTextView: \"Recent\""));
        assertTrue(device.screen(), device.screen().contains("[title] AppCompatTextView: \"Mesa 3+ beds\""));
    }
}
