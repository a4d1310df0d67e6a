/*
 * When the base class handles a save click in PORTAL_FILTER_SAVE_AS mode, a saved-search request
 * is built from the typed name, the filter and the tag. It is wrapped in a callback and handed to
 * the shared call executor. On success the dialog closes and a contact chooser opens with the id
 * of the first returned saved search.
 */
package com.rentalio.flexmls.listingactions;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.SavedSearch;
import com.rentalio.flexmls.api.SavedSearchRequest;
import com.rentalio.flexmls.api.SparkRequest;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.util.GeneralUtil;

public class SaveWithNameDialog extends BaseSaveWithNameDialog {

	private static final String LOG_TAG = GeneralUtil.logTagForClass(SaveWithNameDialog.class);

	@Override
	protected void saveClicked() {
		// The base class's save handling runs before any mode-specific work.
		super.saveClicked();
		switch (mode) {
		case PORTAL_FILTER_SAVE_AS:
			SparkRequest sparkRequest = 
					SavedSearchRequest.create(editText.getText().toString(), "", filter, savedSearchTag);
			BaseCallback<SparkResponse<SavedSearch>> callback = new BaseCallback<SparkResponse<SavedSearch>>(
					FlexMlsServiceFactory.instance().getEmissaryApiService().saveSearch(sparkRequest))
			{
				@Override
				protected void doHandleResult(SparkResponse<SavedSearch> result) {
					// The dialog is dismissed on both success and failure, so it never stays open
					// once the call has returned. After Cancel no chooser follows.
					if (getActivity() == null) return;
					dismiss();
					//show contacts chooser
					SavedSearch searchResult = result.getResponseData().getResults().get(0);
					String savedSearchLabel = searchResult.getId();
					ContactChooser.newInstance(null, savedSearchLabel, "portal_action_add_saved_search")
						.show(getFragmentManager());
				}
				@Override
				protected void callFailed(Throwable error) {
					dismiss();
				}
			};
			// The service call was only built inside the callback's constructor; it is run through
			// the executor here.
			CallExecutor.getInstance().executeCall(callback); 
			break;
		// Other modes need nothing beyond the base class's save handling.
		default:
			break;
		}
	}
}
