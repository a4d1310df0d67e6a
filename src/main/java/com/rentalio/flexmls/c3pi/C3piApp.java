/*
 * Models one c3pi app as Gson reads it from the JSON keys named in the SerializedName annotations.
 * It also picks which integration point drives a launch. getUriOptions and getLaunchUri test the
 * integration flags in the same fixed order: schedule showing, detail tab, CMA link, products
 * menu. The first flag that is true decides both the options and the launch URI.
 */
package com.rentalio.flexmls.c3pi;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class C3piApp {
	@SerializedName("Id")
	String id;
	
	@SerializedName("AlternateAppNameText")
	String appName;
	
	@SerializedName("Categories")
	ArrayList<String> categories;
	
	@SerializedName("Platforms")
	ArrayList<String> platforms;
	
	@SerializedName("Clients")
	ArrayList<String> clients;
	
	@SerializedName("FlexmlsIntegration")
	C3piFlexmlsIntegration c3piFlexmlsIntegration;
	
	@SerializedName("LaunchTypes")
	LaunchTypes launchTypes;
	
	public String getAppName() {
		return appName;
	}
	
	public ArrayList<String> getCategories() {
		return categories;
	}
	
	public ArrayList<String> getPlatforms() {
		return platforms;
	}
	
	public ArrayList<String> getClients() {
		return clients;
	}
	
	public C3piFlexmlsIntegration getC3piFlexmlsIntegration() {
		return c3piFlexmlsIntegration;
	}
	
	public String getId() {
		return id;
	}
	
	public LaunchTypes getLaunchTypes() {
		return launchTypes;
	}
	
	/**
	 * When no flag is set, it returns a fresh UriOptions with an empty display-determination URI,
	 * an empty params array and a null launch URI. For example, with both the detail tab and
	 * products menu flags true, the detail tab wins and the ListingKey launch options are
	 * returned.
	 */
	public C3piFlexmlsIntegration.UriOptions getUriOptions() {
		C3piFlexmlsIntegration.UriOptions uriOptions = new C3piFlexmlsIntegration.UriOptions();
		
		if (getC3piFlexmlsIntegration().isShowScheduleListingShowingSystem()) {
			uriOptions = getC3piFlexmlsIntegration().getScheduleListingShowingUriOptions();
		} else if (getC3piFlexmlsIntegration().isShowSearchResultsDetailTab()) {
			uriOptions = getLaunchTypes().getListingKeyUriOptions();
		} else if (getC3piFlexmlsIntegration().isShowSearchResultsCmaLink()) {
			uriOptions = getLaunchTypes().getListingKeyUriOptions();
		}  else if (getC3piFlexmlsIntegration().isShowProductsMenu()) {
			uriOptions = getC3piFlexmlsIntegration().getProductsMenuUriOptions();
		}
		return uriOptions;
	}
	
	/**
	 * Schedule showing and products menu read their URI straight from the integration. The detail
	 * tab and CMA link take it from the ListingKey options through getUriOptions. When no flag is
	 * set, the result is an empty string.
	 */
	public String getLaunchUri() {
		return getC3piFlexmlsIntegration().isShowScheduleListingShowingSystem() ? getC3piFlexmlsIntegration().getScheduleListingShowingUri() :
		getC3piFlexmlsIntegration().isShowSearchResultsDetailTab() ? getUriOptions().getLaunchUri() :
		getC3piFlexmlsIntegration().isShowSearchResultsCmaLink() ? getUriOptions().getLaunchUri() :
		getC3piFlexmlsIntegration().isShowProductsMenu() ? getC3piFlexmlsIntegration().getProductsMenuUri() :
		"";
	}

	@Override
	public String toString() {
		return "C3piApp{" +
				"id='" + id + '\'' +
				", appName='" + appName + '\'' +
				", categories=" + categories +
				", platforms=" + platforms +
				", clients=" + clients +
				", c3piFlexmlsIntegration=" + c3piFlexmlsIntegration + '}';
	}

	/**
	 * Holds the launch options keyed ListingKey, which the detail tab and CMA link cases share.
	 */
	public static class LaunchTypes {
		@SerializedName("ListingKey")
		C3piFlexmlsIntegration.UriOptions listingKeyUriOptions;
		
		public C3piFlexmlsIntegration.UriOptions getListingKeyUriOptions() {
			return listingKeyUriOptions;
		}
	}
	
}
