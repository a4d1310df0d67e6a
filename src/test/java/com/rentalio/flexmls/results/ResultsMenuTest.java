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

/** J17: the results menu's Save as names the search, which then the save is confirmed. */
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
        device.tap("quick_launch_edit_text");
        device.tap("Residential");
        device.answerPermission(true);
        device.back(); // the results tip

        device.tap("Save as");
        device.type("name_edit_text", "Mesa pools");
        device.tap("save");
        assertEquals("Search saved", ShadowToast.getTextOfLatestToast());
        assertTrue(device.screen(), !device.screen().contains("name_edit_text"));
    }
}
