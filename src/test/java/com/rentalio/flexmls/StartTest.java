package com.rentalio.flexmls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Device;

/** The launcher shows the splash, then the username screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsUsernameScreenAndRefusesAnEmptyUsername() {
        Device device = new Device().start();

        assertTrue(device.activity() instanceof LoginActivity);
        assertTrue(device.find("username_edit_text").isShown());
        assertEquals(View.GONE, device.activity().findViewById(R.id.login_view_group).getVisibility());

        View next = device.find("next_button");
        assertFalse(next.isEnabled());
        device.tap("next_button");
        assertTrue(device.find("username_edit_text").isShown());
        assertEquals(View.GONE, device.activity().findViewById(R.id.login_view_group).getVisibility());
    }
}
