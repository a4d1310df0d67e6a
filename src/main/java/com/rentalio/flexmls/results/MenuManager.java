/*
 * Builds the results toolbar menu. Share, rename, save-as, add-to-favorites and add-to-portal are
 * shown or hidden according to where the current search came from and which tab is active. The
 * constructor sets up visibility once, and updateMenu later enables or disables the two add
 * actions by record count. The nested click listener sends these actions either straight to the
 * server, when a saved search id already exists, or to a save-with-name dialog, so the search is
 * stored first. The shared searchOrigin field is assigned only in initActionRename, and the
 * favorites and portal setup read it.
 */
package com.rentalio.flexmls.results;

import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.SavedSearchRequest;
import com.rentalio.flexmls.api.SparkRequest;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.filter.ResultsOriginSupplier;
import com.rentalio.flexmls.filter.ViewResultsHelper;
import com.rentalio.flexmls.listingactions.BaseSaveWithNameDialog;
import com.rentalio.flexmls.listingactions.ContactChooser;
import com.rentalio.flexmls.listingactions.SaveWithNameDialog;
import com.rentalio.flexmls.navigation.NavUtil;
import com.rentalio.flexmls.navigation.TabHolder;
import com.rentalio.flexmls.share.ShareFragment;
import com.rentalio.flexmls.ui.UiUtil;
import com.rentalio.flexmls.util.GeneralUtil;
import com.google.common.base.Strings;

import java.util.Map;

/**
 * Controls the action bar for results.
 */
public class MenuManager extends BaseMenuManager {
    private static final String LOG_TAG = GeneralUtil.logTagForClass(MenuManager.class);

    /**
     * Set only by initActionRename; while it is still null, favorites is shown with an ellipsis
     * and portal is hidden.
     */
    private SearchFilterOrigin searchOrigin;

    public class ResultsMenuItemClickListener extends BaseMenuManager.BaseResultsMenuItemClickListener {
        public ResultsMenuItemClickListener(Fragment parentFragment, ResultsOriginSupplier resultsOriginSupplier) {
            super(parentFragment, resultsOriginSupplier);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // The base handler always runs first, even for the ids below. Its result is returned
            // only when none of these three ids match.
            boolean handled = super.onMenuItemClick(item);

            switch (item.getItemId()) {
                case R.id.action_add_to_favorites:
                    onActionAddToFavorites();
                    return true;
                case R.id.action_add_to_portal:
                    onActionAddToPortal();
                    return true;
                case R.id.action_share:
                    ShareFragment.newInstance(resultsOriginSupplier.getResultsOrigin()).show(parentFragment.getFragmentManager());
                    return true;
            }
            return handled;
        }

        private void onActionAddToFavorites() {
            String id = getSavedSearchId();
            // An existing saved search is tagged on the server in a single call. Otherwise the
            // user must first name and save the filter, with "Favorites" passed to the dialog.
            if (!Strings.isNullOrEmpty(id)) {
                SparkRequest sparkRequest = SavedSearchRequest.createTagRequest("Favorites");
                CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<Map<String, Object>>>(FlexMlsServiceFactory.instance().getEmissaryApiService().updateSearch(sparkRequest, id)) {
                    @Override
                    protected void doHandleResult(SparkResponse<Map<String, Object>> result) {
                        // Only toasts are shown. The menu and the filter are left unchanged
                        // whether the call succeeds or fails.
                        UiUtil.showToast(R.string.add_search_to_favorites_success);
                    }

                    @Override
                    protected void callFailed(Throwable e) {
                        UiUtil.showToast(R.string.add_search_to_favorites_failure);
                    }
                });
            } else {
                SaveWithNameDialog.newInstance(BaseSaveWithNameDialog.Mode.FILTER_SAVE_AS, filter, "Favorites").show(parentFragment.getFragmentManager());
            }
        }

        private void onActionAddToPortal() {
            String savedSearchId = getSavedSearchId();
            // The contact chooser needs a saved search id. An unsaved filter goes through the
            // portal-specific save dialog instead.
            if (!Strings.isNullOrEmpty(savedSearchId)) {
                ContactChooser.newInstance(null, savedSearchId, "portal_action_add_saved_search").show(parentFragment.getFragmentManager());
            } else {
                SaveWithNameDialog.newInstance(BaseSaveWithNameDialog.Mode.PORTAL_FILTER_SAVE_AS, filter).show(parentFragment.getFragmentManager());
            }
        }
    }


    public MenuManager(Menu menu, ResultsOriginSupplier resultsOriginSupplier) {
        super(menu, resultsOriginSupplier);

        // Favorites and portal read searchOrigin, so they depend on initActionRename having
        // already assigned it; share reads the origin directly from the helper.
        initActionShare();
        initActionAddToFavorites();
        initActionAddToPortal();
    }

    private void initActionShare() {
        switch (viewResultsHelper.getFilterOrigin()) {
            // Falls through on purpose. A saved search shows share unless the contacts tab is
            // current, while origins not listed leave the item as it was.
            case SAVED_SEARCH:
                // Don't show option for contacts tab.
                if (NavUtil.isCurrentTab(TabHolder.CONTACTS)) {
                    return;
                }
            case PROVIDED_SEARCH:
            case IN_APP_CREATED:
            case MLS_NUM:
                menu.findItem(R.id.action_share).setVisible(true);
                break;
        }
    }

    @Override
    protected void initActionRename() {
        super.initActionRename();
        searchOrigin = viewResultsHelper.getFilterOrigin();
        // Rename needs an id to rename, so an unsaved in-app search shows only save-as. A saved
        // search gets these items only on the search tab.
        if (SearchFilterOrigin.IN_APP_CREATED == searchOrigin || SearchFilterOrigin.PROVIDED_SEARCH == searchOrigin ||
                (SearchFilterOrigin.SAVED_SEARCH == searchOrigin && NavUtil.isCurrentTab(TabHolder.SEARCH))) {
            renameItem.setVisible(!Strings.isNullOrEmpty(viewResultsHelper.getSavedSearchId()));
            saveAsItem.setVisible(true);
        }
    }

    private void initActionAddToFavorites() {
        MenuItem item = menu.findItem(R.id.action_add_to_favorites);
        // Hidden for collection, hot sheet, address and do-not-care origins. A null origin passes
        // every check and stays visible.
        item.setVisible(SearchFilterOrigin.COLLECTION != searchOrigin && SearchFilterOrigin.HOT_SHEET != searchOrigin &&
                SearchFilterOrigin.DO_NOT_CARE != searchOrigin && SearchFilterOrigin.ADDRESS != searchOrigin);
        // The ellipsis marks origins whose click may open the naming dialog. SAVED_SEARCH and
        // PROVIDED_SEARCH keep the plain title.
        if (SearchFilterOrigin.SAVED_SEARCH != searchOrigin && SearchFilterOrigin.PROVIDED_SEARCH != searchOrigin) {
            item.setTitle(item.getTitle().toString() + FlexMlsApplication.getInstance().getString(R.string.ellipsis));
        }
    }

    private void initActionAddToPortal() {
        menu.findItem(R.id.action_add_to_portal).setVisible(SearchFilterOrigin.SAVED_SEARCH == searchOrigin || SearchFilterOrigin.SELECTED_CART == searchOrigin);
    }

    @Override
    public void updateMenu(ViewResultsHelper viewResultsHelper, int recordCount) {
        super.updateMenu(viewResultsHelper, recordCount);
        // Zero records disables both add actions without hiding them. Any positive count enables
        // them again.
        menu.findItem(R.id.action_add_to_favorites).setEnabled(recordCount > 0);
        menu.findItem(R.id.action_add_to_portal).setEnabled(recordCount > 0);
    }
}
