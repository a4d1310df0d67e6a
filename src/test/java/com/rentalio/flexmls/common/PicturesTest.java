/*
 * Checks that tapping a listing photo opens PicturesActivity at that photo and that back returns
 * to MainActivity. After login the test opens a listing and moves its photo pager to the second
 * item. It then finds the page view actually on screen and clicks it. The assertions read the new
 * activity's intent extras and its pager.
 */
package com.rentalio.flexmls.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.rentalio.flexmls.MainActivity;
import com.rentalio.flexmls.NativeTest;
import com.rentalio.flexmls.ui.PagerContainer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Device;
import standin.server.StandInServer;

/** A listing's photo opens full screen at that photo. */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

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
    public void aTappedPhotoShowsFullScreenAndBackReturns() {
        NativeTest.logInNatively(device);
        device.tap("More");
        device.tap("My listings");
        device.tap("1423 E Juniper Ave");
        // The ViewPager sits inside a PagerContainer and is reached through it.
        ViewPager pager = ((PagerContainer) device.find("pager_container")).getViewPager();
        // Jumping without smooth scroll and then settling lets the pager lay out at item 1 before
        // its children are measured.
        pager.setCurrentItem(1, false);
        device.settle();
        // The counter is one-based, so item 1 of three photos reads "2 of 3".
        assertTrue(device.screen(), device.screen().contains("\"2 of 3\""));
        // ViewPager's child order is not its page order, so the shown page is the child whose left
        // edge is nearest the scroll position plus left padding. For example, with pages of width
        // W at item 1, scrollX is about W and the child at left W is chosen.
        View shown = pager.getChildAt(0);
        for (int i = 0, x = pager.getScrollX() + pager.getPaddingLeft(); i < pager.getChildCount(); i++) {
            if (Math.abs(pager.getChildAt(i).getLeft() - x) < Math.abs(shown.getLeft() - x)) {
                shown = pager.getChildAt(i);
            }
        }
        // Clicking the page view itself fires the same click that a user's tap on the photo would.
        shown.performClick();
        device.settle();

        PicturesActivity pictures = (PicturesActivity) device.activity();
        ViewPager full = (ViewPager) device.find("pictures_pager");
        // The -1 default would show that no Position extra was passed. The expected 1 is the index
        // of the clicked photo.
        assertEquals(1, pictures.getIntent().getIntExtra("Position", -1));
        assertEquals(3, full.getAdapter().getCount());
        // The full-screen pager opens at the passed position, with all three photos.
        assertEquals(1, full.getCurrentItem());
        // The second URL is the large image ending in 1024.
        assertTrue(pictures.getIntent().getStringArrayExtra("Urls")[1].endsWith("/6012345-1-1024.png"));
        device.back();
        assertTrue(device.activity() instanceof MainActivity);
    }
}
