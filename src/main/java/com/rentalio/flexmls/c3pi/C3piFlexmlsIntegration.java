/*
 * Holds the flags, URIs and URI options of one app's integration points, as Gson reads them from
 * the JSON keys in the annotations. Four show flags say which integration point applies. A
 * matching new-window flag for each, read from the mobile Android keys, says how that point opens.
 * isShownInNewWindow resolves the flags in the same order C3piApp uses. The nested UriOptions
 * carries the display-determination URI, launch URI and parameter definitions that Evaluator and
 * DataResolver consume.
 */
package com.rentalio.flexmls.c3pi;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class C3piFlexmlsIntegration {

	@SerializedName("ShowScheduleListingShowingSystem")
	boolean showScheduleListingShowingSystem;
	
	@SerializedName("ShowSearchResultsDetailTab")
	boolean showSearchResultsDetailTab;
	
	@SerializedName("ShowSearchResultsCmaLink")
	boolean showSearchResultsCmaLink;
	
	@SerializedName("ShowProductsMenu")
	boolean showProductsMenu;
	
	/**
	 * Each new-window flag pairs with the show flag of the same integration point, and
	 * isShownInNewWindow picks one of them.
	 */
	@SerializedName("ScheduleListingShowingNewWindowMobileAndroid")
	boolean scheduleListingShowingUseNewWindow;
	
	@SerializedName("SearchResultsCmaLinkNewWindowMobileAndroid")
	boolean searchResultsCmaUseNewWindow;
	
	@SerializedName("SearchResultsDetailTabNewWindowMobileAndroid")
	boolean searchResultsDetailTabUseNewWindow;
	
	@SerializedName("ProductsMenuNewWindowMobileAndroid")
	boolean productsMenuUseNewWindow;
	
	@SerializedName("ScheduleListingShowingUri")
	String scheduleListingShowingUri;
	
	@SerializedName("ScheduleListingShowingUriOptions")
	UriOptions scheduleListingShowingUriOptions;
	
	@SerializedName("ProductsMenuUri")
	String productsMenuUri;
	
	@SerializedName("ProductsMenuUriOptions")
	UriOptions productsMenuUriOptions;

	public boolean isShowScheduleListingShowingSystem() {
		return showScheduleListingShowingSystem;
	}

	public boolean isShowSearchResultsDetailTab() {
		return showSearchResultsDetailTab;
	}
	
	public boolean isShowSearchResultsCmaLink() {
		return showSearchResultsCmaLink;
	}
	
	public boolean isShowProductsMenu() {
		return showProductsMenu;
	}

	public boolean isScheduleListingShowingUseNewWindow() {
		return scheduleListingShowingUseNewWindow;
	}

	public boolean isSearchResultsCmaUseNewWindow() {
		return searchResultsCmaUseNewWindow;
	}
	
	public boolean isSearchResultsDetailTabUseNewWindow() {
		return searchResultsDetailTabUseNewWindow;
	}
	
	public boolean isProductsMenuUseNewWindow() {
		return productsMenuUseNewWindow;
	}

	public UriOptions getScheduleListingShowingUriOptions() {
		return scheduleListingShowingUriOptions;
	}

	public String getScheduleListingShowingUri() {
		return scheduleListingShowingUri;
	}
	
	public String getProductsMenuUri() {
		return productsMenuUri;
	}

	public UriOptions getProductsMenuUriOptions() {
		return productsMenuUriOptions;
	}
	
	/**
	 * Checks the show flags in priority order: schedule showing, detail tab, CMA link, products
	 * menu. It returns the new-window flag of the first one set, or false when none is set. For
	 * example, with detail tab and CMA link both true, it returns the detail tab's new-window
	 * flag.
	 */
	public boolean isShownInNewWindow() {
		return isShowScheduleListingShowingSystem() ? isScheduleListingShowingUseNewWindow() :
				isShowSearchResultsDetailTab() ? isSearchResultsDetailTabUseNewWindow() :
				isShowSearchResultsCmaLink() ? isSearchResultsCmaUseNewWindow() :
				isShowProductsMenu() ? isProductsMenuUseNewWindow() : false;
	}

	@Override
	public String toString() {
		return "C3piFlexmlsIntegration{" +
				"showScheduleListingShowingSystem=" + showScheduleListingShowingSystem +
				", showSearchResultsDetailTab=" + showSearchResultsDetailTab +
				", showSearchResultsCmaLink=" + showSearchResultsCmaLink +
				", showProductsMenu=" + showProductsMenu +
				", scheduleListingShowingUseNewWindow=" + scheduleListingShowingUseNewWindow +
				", searchResultsCmaUseNewWindow=" + searchResultsCmaUseNewWindow +
				", searchResultsDetailTabUseNewWindow=" + searchResultsDetailTabUseNewWindow +
				", productsMenuUseNewWindow=" + productsMenuUseNewWindow +
				", scheduleListingShowingUri='" + scheduleListingShowingUri + '\'' +
				", scheduleListingShowingUriOptions=" + scheduleListingShowingUriOptions +
				", productsMenuUri='" + productsMenuUri + '\'' +
				", productsMenuUriOptions=" + productsMenuUriOptions +
				'}';
	}

	/**
	 * Gson fills these fields on an instance built with the no-arg constructor, so the
	 * empty-string URI and empty-array defaults remain when their keys are absent from the JSON.
	 * Params holds objects with Name and Value entries that DataResolver resolves.
	 */
	public static class UriOptions {
		@SerializedName("DisplayDeterminationServiceUri")
		String displayDeterminationServiceUri = "";
		
		@SerializedName("LaunchUri")
		String launchUri;
		
		/**
		 * Evaluator appends its ListingKey parameter to this same array, since the getter returns
		 * the field itself.
		 */
		@SerializedName("Params")
		JsonArray uriOptionsParams = new JsonArray();
		
		public String getDisplayDeterminationServiceUri() {
			return displayDeterminationServiceUri;
		}
		
		public String getLaunchUri() {
			return launchUri;
		}
		
		public JsonArray getUriOptionsParams() {
			return uriOptionsParams;
		}

		@Override
		public String toString() {
			return "UriOptions{" +
					"displayDeterminationServiceUri='" + displayDeterminationServiceUri + '\'' +
					", uriOptionsParams=" + uriOptionsParams +
					'}';
		}
	}
}
