/*
 * Describes one tab by its icon and title resources, listings provider URI and fragment class. It
 * builds that fragment by reflection on the first request and caches it until clearFragment drops
 * it.
 */
package com.rentalio.flexmls.navigation;

import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * Represents a tab in this app.
 */
public class Tab {

    private int iconRes;
    private int titleRes;
    private String customTitle;
    private Fragment fragment;
    private Uri listingsProviderUri;
    private Class<? extends Fragment> fragmentClass;

    public Tab(int iconRes, int titleRes, Class<? extends Fragment> fragmentClass, Uri listingsProviderUri) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.fragmentClass = fragmentClass;
        this.listingsProviderUri = listingsProviderUri;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public Fragment getFragment() {
        if (fragment == null) {
            try {
                // The class needs an accessible no-argument constructor. If reflection fails, the
                // error is only printed, null is returned, and the next call tries again.
                fragment = fragmentClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return fragment;
    }

    public String getCustomTitle() {
        return customTitle;
    }

    public void setCustomTitle(String customTitle) {
        this.customTitle = customTitle;
    }

    public Uri getListingsProviderUri() {
        return listingsProviderUri;
    }

    /**
     * The next getFragment call then creates a fresh instance.
     */
    public void clearFragment() {
        fragment = null;
    }
}
