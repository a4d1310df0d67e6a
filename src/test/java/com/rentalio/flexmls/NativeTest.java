package com.rentalio.flexmls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.rentalio.flexmls.api.DataManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Device;
import standin.server.StandInServer;

/** Native mode: the data download, the five tabs, the maintenance download at a later start. */
@RunWith(RobolectricTestRunner.class)
public class NativeTest {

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

    /** The hidden settings' native mode, then the agent's login. */
    public static void logInNatively(Device device) {
        for (int i = 0; i < 5; i++) {
            device.find("logo_image_view").performClick();
        }
        device.settle();
        device.tap("checkbox_native");
        device.tap("Done");
        device.type("username_edit_text", "agent");
        device.tap("Next");
        device.type("password_edit_text", "secret");
        device.tap("login_button");
        if (device.screen().contains("\"Got it\"")) {
            device.tap("Got it");
        }
    }

    /** Residential from the quick launch box, the location allowed and the results tip (shown once a run) closed. */
    public static void openResidentialResults(Device device) {
        device.tap("quick_launch_edit_text");
        device.tap("Residential");
        device.answerPermission(true);
        if (device.screen().contains("\"Got it\"")) {
            device.back();
        }
    }

    @Test
    public void theDownloadFillsTheMetadataAndOpensTheTabsAndALaterStartRefreshesIt() {
        logInNatively(device);

        assertTrue(device.activity() instanceof MainActivity);
        String screen = device.screen();
        for (String tab : new String[] {"Search", "Hot Sheet", "Contacts", "Collections", "More"}) {
            assertTrue(screen, screen.contains("[tab_title] AppCompatTextView: \"" + tab + "\""));
        }
        DataManager dataManager = FlexMlsApplication.getInstance().getDataManager();
        assertEquals("Alex Morgan", dataManager.getUserSession().getName());
        assertNotNull(dataManager.getSystemInfo().getMlsId());
        assertNotNull(dataManager.getField("ListPrice"));

        Device laterStart = new Device().start();
        assertTrue(laterStart.screen(), laterStart.activity() instanceof MainActivity);
    }
}
