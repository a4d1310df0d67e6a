/*
 * Holds the app's tab array behind a lazily created, synchronized singleton and offers lookups
 * over it by position and by identity.
 */
package com.rentalio.flexmls.navigation;

import java.util.Arrays;

/**
 * Base for tabs holder.
 */
public abstract class BaseTabHolder {

    private static TabHolder theInstance;

    protected Tab[] tabs;

    public synchronized static TabHolder instance() {
        if (theInstance == null) {
            theInstance = new TabHolder();
        }
        return theInstance;
    }

    public int size() {
        return tabs.length;
    }

    public Tab get(int index) {
        return tabs[index];
    }

    public Tab[] getTabs() {
        return tabs;
    }

    public int indexOf(Tab tab) {
        // Tab has no equals override, so this matches by identity; a tab that is not in the array
        // gives -1.
        return Arrays.asList(tabs).indexOf(tab);
    }

    protected abstract boolean shouldHideActionBar();
}
