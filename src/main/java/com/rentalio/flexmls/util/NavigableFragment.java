/*
 * Methods a navigable fragment exposes: title, tab and back-press behaviour, retention flag, plus
 * a stored args Bundle and back stack entry.
 */
package com.rentalio.flexmls.util;

import android.os.Bundle;

public interface NavigableFragment {

	String getTitle();

	boolean isSubFragment();

	boolean areTabsShown();

	Bundle onBackPressed();

	boolean shouldRetainInstance();

	void setArgs(Bundle args);

	Bundle getArgs();

	NavigableFragmentBackStackEntry getBackStackEntry();

	void setBackStackEntry(NavigableFragmentBackStackEntry backStackEntry);
}
