/*
 * Converts between a saved-search filter string and a structured search form through the apps
 * service. It also exposes the parsed form's location selections and a request map for sending the
 * form back. getSearchForm builds a FilterRequest from either a link's template and id or a raw
 * filter, posts its parameter map to filterToForm, and hands the first result to the listener.
 * getFilter goes the other way: it wraps a form map under "_form" and returns the "_filter" value
 * of the first result. Both methods report failure by calling the listener with false and null.
 */
package com.rentalio.flexmls.api;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.util.TaskListener;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchForm {
	/**
	 * FORM is the key of the form in the deserialized response and in the map getFilter sends.
	 * FILTER is the key of the filter in requests and in the formToFilter response.
	 */
	private static final String FORM = "_form";
	private static final String FILTER = "_filter";
	/**
	 * Gson fills this from the "_form" member. Every instance method dereferences it, so a
	 * SearchForm whose response lacked "_form" throws NullPointerException on use.
	 */
	@SerializedName(FORM)
	private Form form;

    /**
     * Only list price, MLS status and property type are carried into this map; see
     * Form.getParameterMap.
     */
    public Map<String, Object> getRequestMap() {
        return form.getParameterMap();
    }

    /**
     * Concatenates the items of each non-null location field in a fixed order: city, county, minor
     * area, postal code, state, subdivision, then location. Items that appear under two fields are
     * kept twice. With no location fields set, the list is empty.
     */
    public List<LocationItem> getLocationItems() {
		List<LocationItem> result = new ArrayList<LocationItem>();
		if (form.city != null) {
			result.addAll(form.city.getLocationItems());
		}
		if (form.county != null) {
			result.addAll(form.county.getLocationItems());
		}
        if (form.mlsAreaMinor != null) {
            result.addAll(form.mlsAreaMinor.getLocationItems());
        }
        if (form.postalCode != null) {
            result.addAll(form.postalCode.getLocationItems());
        }
		if (form.state != null) {
			result.addAll(form.state.getLocationItems());
		}
		if (form.subdivision != null) {
			result.addAll(form.subdivision.getLocationItems());
		}
        if (form.location != null) {
            result.addAll(form.location.getLocationItems());
        }
		return result;
	}
	
	@Override
	public String toString() {
		return form.toString();
	}
	
	/**
	 * Turns the link's search template id and link id into a form. The filter stays null, so its
	 * key is left out of the request.
	 */
	public static void getSearchForm(IdxLink idxLink, TaskListener<SearchForm> taskListener) { 
		FilterRequest filterRequest = new FilterRequest();
		filterRequest.setTemplateId(idxLink.getSearchTemplateId());
        filterRequest.setIdxLinkId(idxLink.getId());
		getSearchForm(filterRequest, taskListener);
	}
	
	/**
	 * Only the filter is set, so the template and link id keys are omitted from the request.
	 */
	public static void getSearchForm(String filter, TaskListener<SearchForm> taskListener) {
		FilterRequest filterRequest = new FilterRequest();
		filterRequest.setFilter(filter);
		getSearchForm(filterRequest, taskListener);
	}
	
	/**
	 * The call is run by CallExecutor. Only the first element of the response results is delivered
	 * to the listener.
	 */
	private static void getSearchForm(FilterRequest filterRequest, final TaskListener<SearchForm> taskListener) {
		CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<SearchForm>>(FlexMlsServiceFactory.instance()
				.getFlexMlsAppsService().filterToForm(filterRequest.getParameterMap())) {
			@Override
			protected void doHandleResult(SparkResponse<SearchForm> result) {
				SearchForm searchForm = result.getResponseData().getResults().get(0);
				// The listener may be null, in which case the parsed form is discarded.
				if (taskListener != null) {
					taskListener.finish(true, searchForm);
				}
			}
			@Override
			protected void callFailed(Throwable e) {
				// Base failure handling runs first, then the listener gets false and a null form.
				super.callFailed(e);
                if (taskListener != null) {
					taskListener.finish(false, null);
				}
			}
		});
	}
	
	/**
	 * Sends {"_form": requestForm}, for example the map from getRequestMap. The "_filter" entry of
	 * the first result goes to the listener; if that entry is missing, the listener gets null with
	 * success still true.
	 */
	public static void getFilter(Map<String, Object> requestForm, final TaskListener<String> taskListener) {
		Map<String, Map<String, Object>> map = new HashMap<String, Map<String, Object>>(1);
		map.put(FORM, requestForm);
		CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<Map<String, String>>>(FlexMlsServiceFactory.instance()
				.getFlexMlsAppsService().formToFilter(map)) {
			@Override
			protected void doHandleResult(SparkResponse<Map<String, String>> result) {
				final Map<String, String> responseData = result.getResponseData().getResults().get(0);
				if (taskListener != null) {
					taskListener.finish(true, responseData.get(FILTER));
				}
			}
			@Override
			protected void callFailed(Throwable e) {
				super.callFailed(e);
                if (taskListener != null) {
					taskListener.finish(false, null);
				}
			}
		});
	}
	
	/**
	 * Holds the inputs for filterToForm. Only fields that are non-null become request parameters.
	 */
	private static class FilterRequest {

		private static final String TEMPLATE_ID = "template_id";
		private static final String IDX_LINK_ID = "IdxLinkId";
		
		@SerializedName(FILTER)
		private String filter;
		
		@SerializedName(TEMPLATE_ID)
		private String templateId;

		@SerializedName(IDX_LINK_ID)
		private String idxLinkId;
		
		public void setFilter(String filter) {
			this.filter = filter;
		}
		
		public void setTemplateId(String templateId) {
			this.templateId = templateId;
		}

        public void setIdxLinkId(String idxLinkId) {
            this.idxLinkId = idxLinkId;
        }
		
		/**
		 * Wraps this object as the data of a request envelope. getSearchForm does not use it and
		 * sends getParameterMap instead.
		 */
		public SparkRequest<FilterRequest> getSparkRequest() {
			SparkRequest<FilterRequest> request = new SparkRequest<FilterRequest>();
			request.setData(this);
			return request;
		}
		
		/**
		 * Keys match the Gson names. For example, template id "t1" and link id "l1" with no filter
		 * give {"template_id":"t1","IdxLinkId":"l1"}.
		 */
		public Map<String, String> getParameterMap() {
			Map<String, String> map = new HashMap<String, String>(4);
			if (filter != null) {
				map.put(FILTER, filter);
			}
			if (templateId != null) {
				map.put(TEMPLATE_ID, templateId);
			}
            if (idxLinkId != null) {
                map.put(IDX_LINK_ID, idxLinkId);
            }
			return map;
		}
	}
	
	/**
	 * Gson target for the "_form" object. Each annotation gives the server's key for that field.
	 */
	private static class Form {
		@SerializedName("MlsStatus")
		private FormField mlsStatus;
		
		@SerializedName("PropertyType")
		private FormField propertyType;
		
		@SerializedName("MlsId")
		private Field mlsId;
		
		@SerializedName("CancelDate")
		private Field cancelDate;
		
		@SerializedName("CloseDate")
		private Field closeDate;
		
		@SerializedName("ExpirationDate")
		private Field expirationDate;
		
		@SerializedName("PurchaseContractDate")
		private Field purchaseContractDate;
		
		@SerializedName("WithdrawDate")
		private Field withdrawDate;
		
		@SerializedName("OpenHouses")
		private Field openHouses;
		
		@SerializedName("ListPrice")
		private FormField listPrice;
		
		@SerializedName("City")
		private FormLocationField city;
		
		@SerializedName("CountyOrParish")
		private FormLocationField county;

        @SerializedName("MLSAreaMinor")
        private FormLocationField mlsAreaMinor;

        @SerializedName("PostalCode")
        private FormLocationField postalCode;

        @SerializedName("StateOrProvince")
		private FormLocationField state;
		
		@SerializedName("SubdivisionName")
		private FormLocationField subdivision;

        @SerializedName("Location")
        private FormLocationField location;

		/**
		 * Emits only ListPrice, MlsStatus and PropertyType, each as its field map and each only
		 * when present. The id, date, open-house and location fields are not sent back.
		 */
		private Map<String, Object> getParameterMap() {
			final Map<String, Object> map = new HashMap<String, Object>();
			if (listPrice != null) {
				Map<String, Object> listPriceMap = listPrice.getFieldMap();
				map.put("ListPrice", listPriceMap);
			}
			if (mlsStatus != null) {
				Map<String, Object> mlsStatusMap = mlsStatus.getFieldMap();
				map.put("MlsStatus", mlsStatusMap);
			}
			if (propertyType != null) {
				Map<String, Object> propertyTypeMap = propertyType.getFieldMap();
				map.put("PropertyType", propertyTypeMap);
			}
			return map;
		}
		
		/**
		 * Location fields are not included in this text.
		 */
		@Override
		public String toString() {
			return "Form{" +
					"mlsStatus=" + mlsStatus +
					", propertyType=" + propertyType +
					", mlsId=" + mlsId +
					", cancelDate=" + cancelDate +
					", closeDate=" + closeDate +
					", expirationDate=" + expirationDate +
					", purchaseContractDate=" + purchaseContractDate +
					", withdrawDate=" + withdrawDate +
					", openHouses=" + openHouses +
					", listPrice=" + listPrice +
					'}';
		}
		
	}
	
}
