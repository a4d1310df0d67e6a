package com.rentalio.flexmls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.rentalio.flexmls.api.DataManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.host.Device;
import standin.server.StandInServer;

/** The hidden settings and the privacy policy; the web-wrapper screen and its bridge. */
@RunWith(RobolectricTestRunner.class)
public class WrapperTest {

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
    public void fiveTapsOnTheLogoOpenTheSettingsAndThePrivacyLinkThePolicy() {
        for (int i = 0; i < 5; i++) {
            device.find("logo_image_view").performClick();
        }
        device.settle();
        device.tap("spark_api_alpha");
        device.tap("checkbox_native");
        device.tap("Done");

        DataManager dataManager = FlexMlsApplication.getInstance().getDataManager();
        assertEquals(1, dataManager.getSparkApiUrlIndex());
        assertEquals(0, dataManager.getMobileWebUrlIndex());
        assertTrue(dataManager.getNativeMode());

        device.tap("privacy_policy_text_view");
        assertTrue(device.screen(), device.screen().contains("We collect the information you enter"));
    }

    @Test
    public void theWrapperLoadsTheMobileWebAndItsBridgeSharesKeepsPreferencesAndLogsOut() {
        device.type("username_edit_text", "agent");
        device.tap("Next");
        device.type("password_edit_text", "secret");
        device.tap("login_button");

        Intent extras = device.activity().getIntent();
        assertTrue(extras.getStringExtra("key.flexmls.com").contains("Ticket="));
        assertTrue(extras.getStringExtra("key.user_agent").contains("flexmlsMobile/2.5.37"));
        assertTrue(device.screen().contains("WebView: https://m.listings.example/"));

        device.js("com_flexmls_native.shareListing 20240115183512345678000000");
        device.tap("Email");
        Intent shared = device.outsideIntents().get(0);
        assertEquals("com.android.email", shared.getComponent().getPackageName());
        assertEquals("1423 E Juniper Ave", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("Alex Morgan has found a property"));

        device.js("com_flexmls_native.setPreference color|blue");
        assertEquals("blue", device.js("com_flexmls_native.getPreference color"));

        device.js("com_flexmls_native.sendSmsMessage 4805550100|Hello");
        assertEquals("smsto:4805550100", device.outsideIntents().get(1).getDataString());

        device.js("com_flexmls_native.postMessage {\"cmd\":\"displayMessage\",\"text\":\"Hi\"}");
        assertEquals("Android received message: Hi", ShadowToast.getTextOfLatestToast());

        device.js("com_flexmls_native.logout");
        assertTrue(device.activity() instanceof LoginActivity);
        assertTrue(device.find("username_edit_text").isShown());
    }
}
