/*
 * Opens one of my listings and walks its media sections in turn. These are a 3D tour in a web
 * view, a document handed to the system download manager, showing instructions with a link to an
 * outside scheduling app, and the listing history in a web view. Back presses between sections
 * return to the details screen so later taps find their entries.
 */
package com.rentalio.flexmls.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.webkit.WebView;

import com.rentalio.flexmls.NativeTest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Device;
import standin.server.StandInServer;

/** A listing's virtual tour, document download, showing info with a partner app, and history. */
@RunWith(RobolectricTestRunner.class)
public class ListingMediaTest {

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
    public void toursDocumentsShowingInfoAndHistoryOpen() {
        NativeTest.logInNatively(device);
        device.tap("More");
        device.tap("My listings");
        device.tap("1423 E Juniper Ave");

        device.tap("Videos and virtual tours");
        device.find("Walkthrough");
        device.tap("3D tour");
        assertEquals("https://www.listings.example/tours/6012345", ((WebView) device.find("web_view")).getUrl());
        device.back();
        // One Back leaves the tour's web view and one leaves the tours list.
        device.back();

        device.tap("Documents");
        device.tap("Disclosure.pdf");
        DownloadManager downloads = (DownloadManager) device.activity().getSystemService(Context.DOWNLOAD_SERVICE);
        // Robolectric's shadow counts enqueued download requests; tapping the PDF must add exactly
        // one.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        device.back();

        device.find("ShowingDesk");
        device.tap("Showing info");
        String screen = device.screen();
        assertTrue(screen, screen.contains("\"Showing Instructions\"") && screen.contains("\"Call the listing agent.\""));
        assertTrue(screen, screen.contains("\"Lock Box Location\""));
        device.tap("ShowingDesk");
        assertEquals("https://www.listings.example/showings/schedule?ListingKey=6012345",
                device.outsideIntents().get(device.outsideIntents().size() - 1).getDataString());
        device.back();

        device.tap("Listing history");
        // Only the final path segment of the history URL, a long numeric key, is checked.
        assertTrue(((WebView) device.find("web_view")).getUrl().endsWith("/20240115183512345678000000"));
    }
}
