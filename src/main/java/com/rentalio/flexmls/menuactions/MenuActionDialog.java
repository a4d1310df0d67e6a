/*
 * Shows a transparent menu of actions for a set of listings described by a filter string. The
 * factory methods pack the filter, its listing count, its origin and the saved-search id and name
 * into the fragment arguments. onCreate unpacks them into fields, and onCreateDialog then inflates
 * the layout into rootView and wires each action against those fields. Every action's click
 * dismisses the menu first, then either calls the API asynchronously or hands off to DialogHelper.
 * Each action's visibility and enabled state come from filterCount, the filter origin, and whether
 * a saved-search id is present.
 */
package com.rentalio.flexmls.menuactions;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.SavedSearchRequest;
import com.rentalio.flexmls.api.SharedListing;
import com.rentalio.flexmls.api.SparkRequest;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.common.DialogHelper;
import com.rentalio.flexmls.common.ProgressBarDialog;
import com.rentalio.flexmls.results.SearchFilterOrigin;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.IntentHelper;
import com.rentalio.flexmls.util.UiUtils;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MenuActionDialog extends DialogFragment {
    private static final String LOG_TAG = GeneralUtil.logTagForClass(MenuActionDialog.class);

    private String filter;
    private int filterCount;
    private String savedSearchId;
    private String savedSearchName;
    private String templateId;
    private SearchFilterOrigin filterOrigin;
    private View rootView;

    /**
     * Uses the DO_NOT_CARE origin, which hides the save-as, add-to-portal and add-to-favorites
     * actions.
     */
    public static MenuActionDialog newInstance(String filter, int filterCount, String savedSearchId, String savedSearchName, String templateId) {
        return newInstance(filter, filterCount, SearchFilterOrigin.DO_NOT_CARE, savedSearchId, savedSearchName, templateId);
    }

    /**
     * The origin is stored as its ordinal and turned back with values()[ordinal] in onCreate; a
     * null filterOrigin throws a NullPointerException here.
     */
    public static MenuActionDialog newInstance(String filter, int filterCount, SearchFilterOrigin filterOrigin, String savedSearchId, String savedSearchName, String templateId) {
        MenuActionDialog dFrag = new MenuActionDialog();
        Bundle args = new Bundle();
        args.putString("filter", filter);
        args.putInt("filter_count", filterCount);
        args.putString("saved_search_id", savedSearchId);
        args.putString("saved_search_name", savedSearchName);
        args.putString("template_id", templateId);
        args.putInt("filter_origin", filterOrigin.ordinal());
        dFrag.setArguments(args);
        return dFrag;
    }

    /**
     * Empty constructor required for DialogFragment
     */
    public MenuActionDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only instances built by newInstance carry arguments, so creating the fragment with the
        // bare constructor makes this a null reference.
        final Bundle args = getArguments();
        filter = args.getString("filter");
        filterCount = args.getInt("filter_count");
        filterOrigin = SearchFilterOrigin.values()[args.getInt("filter_origin")];
        savedSearchId = args.getString("saved_search_id");
        savedSearchName = args.getString("saved_search_name");
        templateId = args.getString("template_id");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Activity activity = FlexMlsApplication.getInstance().getMainActivity();
        // Inflated with no parent because the Dialog built below becomes its container through
        // setContentView.
        rootView = activity.getLayoutInflater().inflate(R.layout.menu_actions_dialog, null);

        // rootView must be assigned before these calls, since each init method looks up its view
        // inside it.
        initBackgroundClick();
        initShareAction();
        initSaveAsAction();
        initRenameAction();
        initAddToPortalAction();
        initAddToFavoritesAction();

        final View cancelView = rootView.findViewById(R.id.cancel_view);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });

        // The theme shows the menu as a transparent panel from the upper right, and the title bar
        // is removed so only the inflated layout is shown.
        final Dialog dialog = new Dialog(activity, R.style.Theme_Flexmls_TransparentMenuFromUpperRight);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
        return dialog;
    }

    /**
     * Clicks on the root layout itself, outside the action rows, close the menu.
     */
    private void initBackgroundClick() {
        final ViewGroup viewGroup = (ViewGroup) rootView.findViewById(R.id.menu_actions_dialog);
        viewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });
    }

    private void initShareAction() {
        // Resolved once when the dialog is built and captured by the click listener below.
        final String shareMessageSubject = getString(R.string.listings);

        final TextView action = (TextView) rootView.findViewById(R.id.menu_action_share);
        // With no listings there is nothing to share, so the action is disabled when filterCount
        // is zero.
        action.setEnabled(filterCount > 0);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The menu closes first; the progress and error dialogs that follow go through the
                // main activity's fragment manager, not this fragment's.
                dismiss();

                // Only fewer than 200 listings can be shared: a count of 199 requests a link,
                // while 200 shows the over-limit message instead.
                if (filterCount < 200)
                {
                    final ProgressBarDialog progressBarDialog = new ProgressBarDialog();
                    progressBarDialog.show(FlexMlsApplication.getInstance().getMainActivity().getFragmentManager(), "progress_bar_dialog");

                    ApiUtil.getInstance().createSharableLinkForFilter(filter, new Callback<SparkResponse<SharedListing>>() {
                        @Override
                        public void success(SparkResponse<SharedListing> sharedListingSparkResponse, Response response) {
                            // The shared URI of the first result becomes the whole message body
                            // handed to the share intent.
                            String shareMessage = sharedListingSparkResponse.getResponseData().getResults().get(0).getSharedUri();
                            IntentHelper.shareMessage(shareMessage, shareMessageSubject, FlexMlsApplication.getInstance().getMainActivity());
                            // The progress dialog stays up until the share intent has been
                            // launched.
                            progressBarDialog.dismiss();
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            // On failure the progress dialog closes and a message is shown.
                            progressBarDialog.dismiss();
                            DialogHelper.getInstance().showSimpleDialogFragment("Unable to share listings", "The shareable link could not be created. Please try again.", FlexMlsApplication.getInstance().getMainActivity());
                        }
                    });
                }
                else {
                    // The limit check happens locally, so no request is made when the count is too
                    // high.
                    DialogHelper.getInstance().showSimpleDialogFragment(getString(R.string.over_share_limit_title), getString(R.string.over_share_limit_message), getActivity());
                }
            }
        });
    }

    private void initSaveAsAction() {
        final TextView action = (TextView) rootView.findViewById(R.id.menu_action_save_as);
        // Enabled state is set before the origin check, so it only matters when the action stays
        // visible.
        action.setEnabled(filterCount > 0);

        // Saving as a new search is offered only for origins other than hot sheet, collection and
        // unspecified.
        if ( (SearchFilterOrigin.HOT_SHEET == filterOrigin) || (SearchFilterOrigin.COLLECTION == filterOrigin) || (SearchFilterOrigin.DO_NOT_CARE == filterOrigin) ) {
            action.setVisibility(View.GONE);
        }
        else {
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dismiss();
                    DialogHelper.getInstance().showSaveAsDialog(filter);
                }
            });
        }
    }

    private void initRenameAction() {
        final TextView action = (TextView) rootView.findViewById(R.id.menu_action_rename);
        // Rename applies only to an existing saved search, so the action is hidden when the id is
        // null or empty.
        if (exists(savedSearchId)) {
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dismiss();
                    DialogHelper.getInstance().showRenameDialog(savedSearchId, savedSearchName);
                }
            });
        }
        else {
            action.setVisibility(View.GONE);
        }
    }

    private void initAddToPortalAction() {
        final TextView action = (TextView) rootView.findViewById(R.id.menu_action_add_to_portal);

        // Hidden for the same three origins as save-as; the enabled state and listener below are
        // still set either way.
        if ( (SearchFilterOrigin.COLLECTION == filterOrigin) || (SearchFilterOrigin.HOT_SHEET == filterOrigin) || (SearchFilterOrigin.DO_NOT_CARE == filterOrigin) ) {
            action.setVisibility(View.GONE);
        }

        action.setEnabled(filterCount > 0);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
                // A saved search that already exists goes straight to the portal dialog; otherwise
                // the user is first asked to save the filter through the portal save-as dialog.
                if (exists(savedSearchId)) {
                    DialogHelper.getInstance().showPortalActionDialog(savedSearchId, "portal_action_add_saved_search");
                }
                else {
                    DialogHelper.getInstance().showPortalSaveAsDialog(filter);
                }
            }
        });
    }

    private void initAddToFavoritesAction() {
        final TextView action = (TextView) rootView.findViewById(R.id.menu_action_add_to_favorites);

        if ( (SearchFilterOrigin.COLLECTION == filterOrigin) || (SearchFilterOrigin.HOT_SHEET == filterOrigin) || (SearchFilterOrigin.DO_NOT_CARE == filterOrigin) ) {
            action.setVisibility(View.GONE);
        }

        // For any origin other than SAVED_SEARCH, an ellipsis is appended to the label taken from
        // the layout.
        if (SearchFilterOrigin.SAVED_SEARCH != filterOrigin) {
            final String text = action.getText().toString();
            action.setText(text + getActivity().getString(R.string.ellipsis));
        }

        action.setEnabled(filterCount > 0);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();

                // The branch is chosen by the saved-search id, not by the origin used for the
                // label above.
                if (exists(savedSearchId)) {
                    // An existing saved search is tagged "Favorites" through updateSearch, and the
                    // outcome is reported only by a toast.
                    SparkRequest<SavedSearchRequest> updateSearchRequest = SavedSearchRequest.createTagRequest("Favorites");
                    FlexMlsServiceFactory.instance().getEmissaryApiService().updateSearch(updateSearchRequest, savedSearchId, new Callback<SparkResponse<Map<String, Object>>>() {
                        @Override
                        public void success(SparkResponse<Map<String, Object>> mapSparkResponse, Response response) {
                            UiUtils.showToast (R.string.search_tag_favorite_success);
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            UiUtils.showToast (R.string.search_tag_favorite_failure);
                        }
                    });
                }
                else {
                    // Without a saved search, the filter goes to the save-as dialog together with
                    // the "Favorites" tag.
                    DialogHelper.getInstance().showSaveAsDialog(filter, "Favorites");
                }

            }
        });
    }

    /**
     * True only for a non-null, non-empty string, so null and "" are treated alike as missing.
     */
    private boolean exists(final String s) {
        return ((s != null) && (s.length() > 0));
    }
}
