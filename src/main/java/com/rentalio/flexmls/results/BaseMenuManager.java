/*
 * Sets up and handles the menu of a results screen, driven by a ViewResultsHelper chosen for the
 * screen's results origin. The constructor looks up that helper, shows the Clear item only for a
 * selected cart, and caches the Rename and Save As items, which updateMenu later enables or
 * disables as the result count changes. The inner listener reads the manager's current helper at
 * click time and sends each item to its handler. Clear and Rename open dialogs aimed at the parent
 * fragment with a request code, so that fragment receives the answer. Save As opens a save dialog
 * with either the current search filter or the filter of a saved search fetched from the server.
 */
package com.rentalio.flexmls.results;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.SavedSearch;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.filter.ResultsOrigin;
import com.rentalio.flexmls.filter.ResultsOriginSupplier;
import com.rentalio.flexmls.filter.ViewResultsHelper;
import com.rentalio.flexmls.filter.ViewResultsHelperFactory;
import com.rentalio.flexmls.listingactions.BaseSaveWithNameDialog;
import com.rentalio.flexmls.listingactions.RenameDialog;
import com.rentalio.flexmls.listingactions.SaveWithNameDialog;
import com.rentalio.flexmls.ui.OkCancelDialog;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.FragmentResultListener;
import com.google.common.base.Strings;

import java.util.HashMap;

public abstract class BaseMenuManager {

    protected Menu menu;
    protected MenuItem renameItem;
    protected MenuItem saveAsItem;
    protected ViewResultsHelper viewResultsHelper;

    /**
     * The helper has to be assigned before initActionClear, which reads its filter origin.
     */
    public BaseMenuManager(Menu menu, ResultsOriginSupplier resultsOriginSupplier) {
        this.menu = menu;
        viewResultsHelper = ViewResultsHelperFactory.getInstance().
                getHelperForOrigin(resultsOriginSupplier.getResultsOrigin());

        initActionClear();
        initActionRename();
    }

    private void initActionClear() {
        MenuItem menuItem = menu.findItem(R.id.action_clear);
        // Visible only when the filter origin is SELECTED_CART; every other origin hides the item.
        menuItem.setVisible(SearchFilterOrigin.SELECTED_CART == viewResultsHelper.getFilterOrigin());
    }

    /**
     * Protected so subclasses can change the setup, but updateMenu calls renameItem directly, so
     * an override still has to assign it.
     */
    protected void initActionRename() {
        renameItem = menu.findItem(R.id.action_rename);
        saveAsItem = menu.findItem(R.id.action_save_as);
    }

    /**
     * Swaps in the helper that later clicks will use. Rename is enabled only when there are
     * results: a count of 0 disables it, while 1 or more enables it. Save As is left as it is.
     */
    public void updateMenu(ViewResultsHelper viewResultsHelper, int resultCount) {
        this.viewResultsHelper = viewResultsHelper;
        renameItem.setEnabled(resultCount > 0);
    }

    /**
     * An inner, non-static class, so it reads the outer viewResultsHelper at click time and picks
     * up any helper set through updateMenu.
     */
    public abstract class BaseResultsMenuItemClickListener implements Toolbar.OnMenuItemClickListener {
        protected Fragment parentFragment;
        protected ResultsOriginSupplier resultsOriginSupplier;
        protected String filter;

        public BaseResultsMenuItemClickListener(
                Fragment parentFragment,
                ResultsOriginSupplier resultsOriginSupplier) {
            this.parentFragment = parentFragment;
            this.resultsOriginSupplier = resultsOriginSupplier;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Refreshed on every click before dispatch, so subclasses can read the current filter
            // in their handlers.
            filter = viewResultsHelper.getSearchFilter();

            // Returns true for the three items handled here and false for any other id, which
            // reports the click as not handled.
            switch (item.getItemId()) {
                case R.id.action_clear:
                    onActionClear();
                    return true;
                case R.id.action_rename:
                    onActionRename();
                    return true;
                case R.id.action_save_as:
                    onActionSaveAs();
                    return true;
                default:
                    // noop
            }
            return false;
        }

        /**
         * Nothing is cleared here; a confirmation dialog is shown, and its answer goes back to the
         * parent fragment under the CONFIRM_CLEAR_SELECTION request code.
         */
        protected void onActionClear() {
            OkCancelDialog.newInstance(
                    parentFragment.getString(R.string.clear_selected_cart_message),
                    parentFragment.getString(R.string.clear)).setTargetFragAndShow(
                    parentFragment,
                    FragmentResultListener.RequestCode.CONFIRM_CLEAR_SELECTION.ordinal());
        }

        private void onActionRename() {
            String id = getSavedSearchId();
            // With no saved search id, the click does nothing.
            if (!Strings.isNullOrEmpty(id)) {
                RenameDialog.newInstance(
                        id,
                        viewResultsHelper.getFilterTitle()).setTargetFragAndShow(
                        parentFragment,
                        FragmentResultListener.RequestCode.RENAME.ordinal());
            }
        }

        private void onActionSaveAs() {
            // A new search has not been saved yet, so its filter comes straight from the helper
            // for the current origin with no server call.
            if (ResultsOrigin.NEW_SEARCH == resultsOriginSupplier.getResultsOrigin()) {
                ViewResultsHelper currentResultsHelper = ViewResultsHelperFactory.getInstance().
                        getHelperForOrigin(resultsOriginSupplier.getResultsOrigin());

                SaveWithNameDialog.newInstance(
                        BaseSaveWithNameDialog.Mode.FILTER_SAVE_AS,
                        currentResultsHelper.getSearchFilter(),
                        "").show(parentFragment.getFragmentManager());
            } else {
                // For other origins the filter is read from the server copy of the saved search,
                // and the dialog opens only once the callback receives it, using the first result.
                String id = getSavedSearchId();
                if (!Strings.isNullOrEmpty(id)) {
                    CallExecutor.getInstance().executeCall(
                            new BaseCallback<SparkResponse<SavedSearch>>(
                                    FlexMlsServiceFactory.instance().getEmissaryApiService().
                                            getSavedSearch(id, new HashMap<>())) {
                                @Override
                                protected void doHandleResult(SparkResponse<SavedSearch> savedSearchSparkResponse) {
                                    SavedSearch savedSearch = savedSearchSparkResponse.getResponseData().getResults().get(0);
                                    SaveWithNameDialog.newInstance(
                                            BaseSaveWithNameDialog.Mode.FILTER_SAVE_AS,
                                            savedSearch.getFilter(),
                                            "").show(parentFragment.getFragmentManager());
                                }
                            }
                    );
                } else {
                    // With no id for a non-new search, no dialog opens; a DATA_ANOMALY event is
                    // logged with the origin name instead.
                    FlurryUtil.logEvent(
                            FlurryEvent.DATA_ANOMALY,
                            String.format("No saved search id for use with %s", resultsOriginSupplier.getResultsOrigin()));
                }
            }
        }

        /**
         * Looks up the helper again by the current origin instead of using the outer field, so the
         * id always follows the origin the supplier reports now; the local variable hides the
         * outer field.
         */
        protected String getSavedSearchId() {
            ViewResultsHelper viewResultsHelper = ViewResultsHelperFactory.getInstance().
                    getHelperForOrigin(resultsOriginSupplier.getResultsOrigin());
            return viewResultsHelper.getSavedSearchId();
        }
    }
}
