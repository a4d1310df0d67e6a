/*
 * Small UI helpers: a long toast centered at the top of the main activity, a status label colored
 * by its own text, and a bundle filler that adds the recommended cart of the contact open on the
 * People tab.
 */
package com.rentalio.flexmls.util;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ListingCart;
import com.rentalio.flexmls.api.VOWPortalCart;
import com.rentalio.flexmls.collections.CartUtils;
import com.rentalio.flexmls.filter.ViewResultsHelper;
import com.rentalio.flexmls.filter.ViewResultsHelperFactory;
import com.rentalio.flexmls.nav.MainNavTab;

public class UiUtils {
	
	public static void showToast(int string) {
		Toast toast = Toast.makeText(FlexMlsApplication.getInstance()
				.getMainActivity(), string, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}
	
	public static void setStatusColor(Resources resources, TextView textView) {
		// The color depends on the text already in the view, so set the text first. Matching
		// ignores case and the active check runs first: any text containing active or ucb, such as
		// Active Under Contract, gets the active color. Text that matches no case gets the default
		// color.
		String status = textView.getText().toString();
		if ("Active".equalsIgnoreCase(status) ||
				status.toLowerCase().contains("ucb") ||
				status.toLowerCase().contains("active")) {
			textView.setTextColor(resources.getColor(R.color.active_listing));
		} else if ("Closed".equalsIgnoreCase(status)) {
			textView.setTextColor(resources.getColor(R.color.closed_listing));
		} else if ("Pending".equalsIgnoreCase(status)) {
			textView.setTextColor(resources.getColor(R.color.pending_listing));
		} else {
			textView.setTextColor(resources.getColor(R.color.status_default_color));
		}
	}
	
	public static void setupRecommendedCart(Bundle args, MainNavTab tab) {
		// Any other tab leaves args untouched.
		if (MainNavTab.PEOPLE == tab) {
			ViewResultsHelper viewResultsHelper = ViewResultsHelperFactory
					.getInstance().getHelperForTab(MainNavTab.PEOPLE);
			String contactId = viewResultsHelper.getContactId();
			ListingCart recommendedCart = CartUtils
					.getContactCartByName(
							contactId,
							VOWPortalCart.Recommended.name(),
							viewResultsHelper
									.getListingCarts());
			args.putString("contact_id", contactId);
			args.putParcelable("args_key_recommended_cart", recommendedCart);

		}
	}

}
