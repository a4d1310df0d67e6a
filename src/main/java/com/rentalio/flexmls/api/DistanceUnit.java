/*
 * Distance units whose display text comes from a string resource, looked up through the
 * application's main activity each time toString is called.
 */
package com.rentalio.flexmls.api;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;

@SuppressWarnings({"unused", "SpellCheckingInspection"})
public enum DistanceUnit {
    MILE(R.string.miles_lowercase),
    KILOMETER(R.string.kilometers_lowercase);

    private final int stringRes;

    DistanceUnit(int stringRes) {
        this.stringRes = stringRes;
    }

    @Override
    public String toString() {
        // The lookup happens on every call and follows the current locale, so the returned text is
        // not a stable key for storage or comparison.
        return FlexMlsApplication.getInstance().getMainActivity().getString(stringRes);
    }
}
