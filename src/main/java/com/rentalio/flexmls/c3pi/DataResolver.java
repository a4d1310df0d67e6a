/*
 * Turns a JSON array of c3pi parameter definitions into a map of names to string values. Each
 * value comes from literal text, the listing's standard fields or the signed-in account, and
 * another account is fetched over the API when it is not cached. resolveParams starts a fetchParam
 * per entry, and a shared callback counts successes into resolvedParams. checkFullyResolved
 * reports the filled map once that count reaches the array size. The count and map are not reset
 * between calls, so a second resolveParams on the same instance starts from the first call's
 * totals.
 */
package com.rentalio.flexmls.c3pi;

import android.os.Handler;
import android.os.Looper;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.api.AccountInfo;
import com.rentalio.flexmls.api.BaseAccountInfo;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.DataManager;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.Listing;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.GeneralUtil;
import com.google.common.base.Strings;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Resolves the values of c3pi URI parameters from listing and account data.
 */
@SuppressWarnings("rawtypes")
public class DataResolver
{
	private static final String LOG_TAG = GeneralUtil.logTagForClass(DataResolver.class);
	
	/**
	 * Insertion order is resolution order. Parameters resolved synchronously keep their array
	 * order, while API-fetched ones land when their response arrives.
	 */
	private Map<String,String> resolvedParams = new LinkedHashMap<>();
	private ParamsCallback paramsCallback;
	/**
	 * Completion is declared when paramsResolvedCount equals this size of the current array.
	 */
	private int paramsCount;
	private int paramsResolvedCount = 0;
	/**
	 * Bound to the main looper in the constructor, so the success callback always runs on the UI
	 * thread.
	 */
	private Handler uiThreadHandler;
	
	public interface ParamsCallback
	{
		/**
		 * Called with true and the filled map when every parameter resolved, or with false and a
		 * null map when any one failed.
		 */
		public void paramsComplete(boolean success, Map<String,String> params);
	}
	
	public interface ParamValueCallback
	{
		/**
		 * Every failure report passes an empty value.
		 */
		public void valueResolved(boolean success, String paramName, String paramValue);
	}
	
	public DataResolver()
	{
		uiThreadHandler = new Handler(Looper.getMainLooper());
	}
	
	@SuppressWarnings("unchecked")
	public void resolveParams(JsonArray params, final Listing listing, final ParamsCallback paramsCallback)
	{
		this.paramsCallback = paramsCallback;
		// An empty array never triggers a completion, since completion is checked only from a
		// value callback. Evaluator always appends a ListingKey entry, so it passes at least one.
		paramsCount = params.size();
		
		for (int i = 0; i < params.size(); i++)
		{
			JsonObject param = params.get(i).getAsJsonObject();
			fetchParam(param, listing, new ParamValueCallback()
			{
				@Override
				public void valueResolved(boolean success, String paramName, String paramValue)
				{	
					if (success)
					{
						// Duplicate names each still count once, but put overwrites, so two
						// entries with the same name leave one map entry holding the later value.
						paramsResolvedCount++;
						resolvedParams.put(paramName, paramValue);
						checkFullyResolved();
					}
					else
					{
						// Reported straight from the failing fetch rather than through the UI
						// handler, and once per failed parameter.
						paramsCallback.paramsComplete(false, null);
					}
				}
			});
		}
    }
	
	@SuppressWarnings("unchecked")
	private void fetchParam(JsonObject paramBody, Listing listing, final ParamValueCallback paramValueCallback)
    {
    	// Each definition must carry a Value object and a Name string. Value is tested for Text,
    	// then MyAccount, then Standard, and anything else fails.
    	JsonObject value = paramBody.get("Value").getAsJsonObject();
    	final String paramName = paramBody.get("Name").getAsString();
    	
		if (value.has("Text"))
		{
			paramValueCallback.valueResolved(true, paramName, value.get("Text").getAsString());
		}
		else if (value.has("MyAccount"))
		{
			// Passes the fixed text MyAccountField as the value instead of reading any field.
			paramValueCallback.valueResolved(true, paramName, "MyAccountField");
		}
		else if (value.has("Standard"))
		{
			final String standardFieldName = value.get("Standard").getAsString();
			
			// A field present on the listing wins over the special names below, so a listing that
			// carried ListAgentShortId would use its own value.
			if (listing.getStandardFieldsJson().has(standardFieldName))
			{
				JsonElement element = listing.getStandardFieldsJson().get(standardFieldName);
				
				// A JSON null field resolves to an empty string rather than failing.
				String val = !element.isJsonNull() ? element.getAsString() : "";
				
				paramValueCallback.valueResolved(true, paramName, val);
			}
			// special fields that are not on the listing and come from account data
			else if ("ListAgentShortId".equals(standardFieldName))
			{
				fetchAccountShortId(paramName, listing.getListAgentId(), paramValueCallback);
			}
			else if ("ListOfficeShortId".equals(standardFieldName))
			{
				fetchAccountShortId(paramName, listing.getListOfficeId(), paramValueCallback);
			}
			else if ("NrdsOfficeId".equals(standardFieldName))
			{
				// An office-level user supplies its own NRDS id. Any other user needs an office
				// id, and without one the parameter fails without calling the API.
				if (getAccountInfo().getLevel() == BaseAccountInfo.Level.OFFICE)
				{
					paramValueCallback.valueResolved(true, paramName, getAccountInfo().getNrdsId());
				} 
				else
				{
					if (Strings.isNullOrEmpty(getAccountInfo().getOfficeId()))
					{
						paramValueCallback.valueResolved(false, paramName, "");
					}
					else
					{
						fetchAccountNrdsId(paramName, getAccountInfo().getOfficeId(), paramValueCallback);
					}
				}
			}
			// current user
			else if ("CurrentUserOfficeShortId".equals(standardFieldName))
			{
				// when the current user is the office, its own short id is used directly
				if (getAccountInfo().getLevel() == BaseAccountInfo.Level.OFFICE)
				{
					paramValueCallback.valueResolved(true, paramName, getAccountInfo().getShortId());
				}
				else
				{
					if (Strings.isNullOrEmpty(getAccountInfo().getOfficeId()))
					{
						paramValueCallback.valueResolved(false, paramName, "");
					}
					else
					{
						fetchAccountShortId(paramName, getAccountInfo().getOfficeId(), paramValueCallback);
					}
				}
			}
			else if ("CurrentUserShortId".equals(standardFieldName))
			{
				// Account values are passed as AccountInfo returns them, so a null becomes a null
				// map value, which Evaluator then rejects.
				paramValueCallback.valueResolved(true, paramName, getAccountInfo().getShortId());
			}
			else if ("CurrentUserId".equals(standardFieldName))
			{
				paramValueCallback.valueResolved(true, paramName, getAccountInfo().getId());
			}
			else if ("NrdsAgentId".equals(standardFieldName))
			{
				paramValueCallback.valueResolved(true, paramName, getAccountInfo().getNrdsId());
			}
			else if ("CurrentUserOfficeId".equals(standardFieldName))
			{
				paramValueCallback.valueResolved(true, paramName, getAccountInfo().getOfficeId());
			}
			else if ("CurrentUserOfficeName".equals(standardFieldName))
			{
				paramValueCallback.valueResolved(true, paramName, getAccountInfo().getOffice());
			}
			else if ("CurrentUserLoginName".equals(standardFieldName))
			{
				paramValueCallback.valueResolved(true, paramName, getAccountInfo().getLoginName());
			}
			else if ("CurrentUserFirstName".equals(standardFieldName))
			{
				paramValueCallback.valueResolved(true, paramName, getAccountInfo().getFirstName());
			}
			else if ("CurrentUserLastName".equals(standardFieldName))
			{
				paramValueCallback.valueResolved(true, paramName, getAccountInfo().getLastName());
			}
			else if ("CurrentUserEmailAddress".equals(standardFieldName))
			{
				paramValueCallback.valueResolved(true, paramName, getAccountInfo().getPrimaryEmail());
			}
			else if ("CurrentUserCellPhone".equals(standardFieldName))
			{
				paramValueCallback.valueResolved(true, paramName, getAccountInfo().getPhoneNumber(BaseAccountInfo.PhoneInfo.Type.Mobile));
			}
			else if ("CurrentUserOfficePhone".equals(standardFieldName))
			{
				paramValueCallback.valueResolved(true, paramName, getAccountInfo().getPhoneNumber(BaseAccountInfo.PhoneInfo.Type.Office));
			}
			else if ("CurrentUserUserType".equals(standardFieldName))
			{
				paramValueCallback.valueResolved(true, paramName, getAccountInfo().getUserType());
			}
			else
			{
				// An unknown Standard name fails the whole resolution.
				paramValueCallback.valueResolved(false, paramName, "");
			}
		}
		else
		{
			paramValueCallback.valueResolved(false, paramName, "");
		}
    }
    
    /**
     * Reads the current session's account on every call, so values reflect the account signed in
     * at resolution time.
     */
    private AccountInfo getAccountInfo()
    {
    	return FlexMlsApplication.getInstance().getDataManager().getUserSession().getAccountInfo();
    }
    
    @SuppressWarnings("unchecked")
	private void fetchAccountShortId(final String paramName, String loginId, final ParamValueCallback paramValueCallback)
    {
    	final DataManager dm = FlexMlsApplication.getInstance().getDataManager();
    	// cached account json, or null when not cached yet
    	JsonObject accountInfoJson = dm.getAccountInfoJson(loginId);
    	
    	if (accountInfoJson == null)
    	{
	    	// On a cache miss, the account is fetched, its first result is cached for later
	    	// lookups, and its short id is reported. A failed call reports failure.
	    	CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<AccountInfo>>(FlexMlsServiceFactory.instance().getEmissaryApiService().getAccount(loginId)) {
		        
	        	@Override
	    		protected void doHandleResult(SparkResponse<AccountInfo> response)
	    		{
	        		AccountInfo accountInfo = response.getResponseData().getResults().get(0);
	        		dm.cacheAccountInfo(accountInfo);
	        		paramValueCallback.valueResolved(true, paramName, accountInfo.getShortId());
	    		}
	
	        	@Override
				protected void callFailed(Throwable t)
	    		{
	    			paramValueCallback.valueResolved(false, paramName, "");
	    		}
	        });
    	}
    	else
    	{
    		// Cached accounts are read as raw JSON, so a missing ShortId key is logged as a data
    		// anomaly and fails the parameter.
    		JsonElement shortIdJsonElement = accountInfoJson.get("ShortId");
    		
    		if (shortIdJsonElement == null)
    		{
    			FlurryUtil.logEvent(FlurryEvent.DATA_ANOMALY, String.format("Account Info JSON didn't have short id available %s", accountInfoJson.toString()));
    			paramValueCallback.valueResolved(false, paramName, "");
    		}
    		else
    		{
    			paramValueCallback.valueResolved(true, paramName, shortIdJsonElement.getAsString());
    		}
    	}
    }
    
    @SuppressWarnings("unchecked")
	private void fetchAccountNrdsId(final String paramName, String loginId, final ParamValueCallback paramValueCallback)
    {
    	final DataManager dm = FlexMlsApplication.getInstance().getDataManager();
    	// cached account json, or null when not cached yet
    	JsonObject accountInfoJson = dm.getAccountInfoJson(loginId);
    	
    	if (accountInfoJson == null)
    	{
	    	// Follows the same fetch-and-cache path as fetchAccountShortId, but reports the NRDS
	    	// id from the fetched account.
	    	CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<AccountInfo>>(FlexMlsServiceFactory.instance().getEmissaryApiService().getAccount(loginId)) {
		        
	        	@Override
	    		protected void doHandleResult(SparkResponse<AccountInfo> response)
	    		{
	        		AccountInfo accountInfo = response.getResponseData().getResults().get(0);
	        		dm.cacheAccountInfo(accountInfo);
	        		paramValueCallback.valueResolved(true, paramName, accountInfo.getNrdsId());
	    		}
	
	        	@Override
				protected void callFailed(Throwable t)
	    		{
	    			paramValueCallback.valueResolved(false, paramName, "");
	    		}
	        });
    	}
    	else
    	{
    		// A cached account without an NrdsId key is logged as a data anomaly and fails the
    		// parameter.
    		if (accountInfoJson.has("NrdsId"))
    		{
    			paramValueCallback.valueResolved(true, paramName, accountInfoJson.get("NrdsId").getAsString());
    		}
    		else
    		{
    			FlurryUtil.logEvent(FlurryEvent.DATA_ANOMALY, String.format("Account Info JSON didn't have NRDS ID %s", accountInfoJson.toString()));
    			paramValueCallback.valueResolved(false, paramName, "");
    		}
    	}
    }
    
    /**
     * For an array of three parameters, the post happens only from the callback that finds the
     * count equal to 3.
     */
    private synchronized void checkFullyResolved()
    {
    	if (paramsResolvedCount == paramsCount)
    	{
    		uiThreadHandler.post(new Runnable()
			{
    			@Override
				public void run()
    			{
    				paramsCallback.paramsComplete(true, resolvedParams);
    			}
		   });
    	}
    }
}
