/*
 * Checks the results screens through a Device. My listings are shown as list, gallery and map with
 * price sorts. A search pages in more rows as its list scrolls, and a pull back at the top reloads
 * the first page. A map cluster stays a cluster at max zoom and pages its listings into the strip.
 * Order is checked by comparing where price texts appear in the screen dump, which runs top to
 * bottom. Lists and maps are driven with raw touch points in each view's own pixels.
 */
package com.rentalio.flexmls.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.rentalio.flexmls.NativeTest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Device;
import standin.server.StandInServer;

/** Results as list, gallery and map (a price pin opens the listing strip), sorts, and paging of a longer search. */
@RunWith(RobolectricTestRunner.class)
public class ResultsViewsTest {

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
    public void myListingsShowAsListGalleryAndMapAndSortByPrice() {
        NativeTest.logInNatively(device);
        device.tap("More");
        device.tap("My listings");
        device.answerPermission(true);
        String screen = device.screen();
        // The first order puts $489,000 above $315,000; "Price low to high" must reverse it.
        assertTrue(screen, screen.indexOf("\"$489,000\"") < screen.indexOf("\"$315,000\""));

        device.tap("sort_header");
        device.tap("Price low to high");
        screen = device.screen();
        assertTrue(screen, screen.indexOf("\"$315,000\"") < screen.indexOf("\"$489,000\""));

        device.tap("results_gallery_button");
        // The gallery shows the two listings one page at a time.
        assertTrue(device.screen(), device.screen().contains("[view_pager_indicator] TextView: \"1 of 2\""));

        device.tap("sort_header");
        screen = device.screen();
        // Both lines are matched together, so Cancel must sit directly above the Standard sorts
        // header.
        assertTrue(screen, screen.contains("[cancel] TextView: \"Cancel\"\n[standard_sort_header] TextView: \"Standard sorts\""));
        device.tap("Largest first");
        screen = device.screen();
        assertTrue(screen, screen.indexOf("\"$489,000\"") < screen.indexOf("\"$315,000\""));

        // The map fits both listings: the $489k pin sits at the top right of the box.
        device.tap("results_map_button");
        device.touch("map_view", 665, 470);
        screen = device.screen();
        // The pin's info window shows the short price and the listing's first address line.
        assertTrue(screen, screen.contains("[info_window_price_text_view] AppCompatTextView: \"$489k\""));
        assertTrue(screen, screen.contains("[address_line_one_text_view] AppCompatTextView: \"1423 E Juniper Ave\""));
    }

    @Test
    public void theListLoadsTheSecondPageAsItScrollsAndAPullReloadsTheFirst() {
        NativeTest.logInNatively(device);
        gotIt();
        device.tap("New search");
        device.answerPermission(true);
        gotIt(); // the results tip, shown once a run
        device.tap("results_summary_button");
        ListView list = (ListView) device.find("summary_list_view");
        // The first page holds 25 rows. Two upward drags from y 1000 to 100 reach its end and load
        // the rest, making 27.
        assertEquals(25, list.getCount());
        for (int i = 0; i < 2; i++) {
            device.touch("summary_list_view", 300, 1000, 300, 800, 300, 600, 300, 400, 300, 200, 300, 100);
        }
        assertEquals(27, list.getCount());
        assertTrue(device.screen(), device.screen().contains("\"3251 S Coyote Pl\""));

        for (int i = 0; i < 3; i++) {
            // Three downward drags return to the top, then a downward drag on the swipe layout
            // reloads, leaving the first 25 rows.
            device.touch("summary_list_view", 300, 100, 300, 300, 300, 500, 300, 700, 300, 900, 300, 1000);
        }
        device.touch("summary_swipe_layout", 300, 200, 300, 400, 300, 600, 300, 800, 300, 1000);
        assertEquals(25, list.getCount());
    }

    @Test
    public void aClusterAtTheMapsMaxZoomPagesItsListingsInTheStrip() {
        NativeTest.logInNatively(device);
        NativeTest.openResidentialResults(device);
        device.tap("results_filter_button");
        device.tap("status_layout");
        device.tap("Closed"); // its Close Date range is switched off, so older sales count
        device.tap("switch_widget in Close Date");
        device.tap("ok");
        device.tap("view_listings_button");
        // The map opens on the device's fix; the condo building's 22 sales make one cluster.
        device.touch("map_view", 481, 560);
        device.touch("map_view", 360, 690); // at max zoom it stays a cluster: the strip pages it
        ViewPager pager = (ViewPager) device.find("split_view_pager");
        // The strip starts with 10 of the cluster's listings. Moving to page 8 and settling loads
        // 10 more, making 20.
        assertEquals(10, pager.getAdapter().getCount());
        pager.setCurrentItem(8);
        device.settle();
        assertEquals(20, pager.getAdapter().getCount());
        assertTrue(device.screen(), device.screen().contains("\"1550 E University Dr Unit 109\""));
    }

    /**
     * Unlike the filter test's helper, this one dismisses the tip with back instead of tapping Got
     * it.
     */
    private void gotIt() {
        if (device.screen().contains("\"Got it\"")) {
            device.back();
        }
    }
}
