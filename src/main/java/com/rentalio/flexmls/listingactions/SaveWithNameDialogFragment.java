/*
 * Shows a dialog that asks for a name and then saves either a listing cart or a saved search
 * through the Emissary API service, with the Mode choosing which. The newInstance factories pack
 * the mode's ordinal and its resolved title into the arguments, plus either a filter and tag or a
 * list of listing ids and a contact id. onCreate unpacks these into fields, and onCreateDialog
 * builds the view and wires the save button for the mode. saveClicked sends the request with the
 * typed name, and its callbacks end in success (dismiss and toast) or failure (dismiss and error
 * handling). Portal searches are the exception: on success they dismiss and open a follow-up
 * portal action dialog with the new search's Id.
 */
package com.rentalio.flexmls.listingactions;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.ListingCartsRequest;
import com.rentalio.flexmls.api.SavedSearchRequest;
import com.rentalio.flexmls.api.SparkRequest;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.common.DialogHelper;
import com.rentalio.flexmls.util.GeneralUtil;
import com.rentalio.flexmls.util.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Dialog used to save Portal Saved Searches, Flexmls Saved Searches, and Carts.
 */
public class SaveWithNameDialogFragment extends DialogFragment {

    /**
     * The constant chosen here decides both the request saveClicked sends and the texts shown. It
     * travels through the arguments as its ordinal, so reordering the constants changes which mode
     * a recreated fragment decodes.
     */
    public static enum Mode {
        COLLECTION,
        FILTER_SAVE_AS,
        PORTAL_FILTER_SAVE_AS;


        /**
         * Reads the string from the main activity's resources at call time. newInstance calls this
         * and stores the text in the arguments, so the dialog keeps that text even if it is
         * recreated later. Each of the three constants has a case, so the empty default is not
         * returned for them.
         */
        public String getSaveDialogTitle() {
            Activity activity = FlexMlsApplication.getInstance().getMainActivity();
            String title = "";
            switch (this) {
                case COLLECTION: {
                    title = activity.getString(R.string.save_collection);
                    break;
                }

                case FILTER_SAVE_AS: {
                    title = activity.getString(R.string.save_search);
                    break;
                }

                case PORTAL_FILTER_SAVE_AS: {
                    title = activity.getString(R.string.save_portal_search);
                    break;
                }

                default: {
                    break;
                }
            }

            return title;
        }

        /**
         * Returns a string resource id for the toast shown by success(); the -1 default is not
         * reached by any current constant. The portal branch of saveClicked never calls success(),
         * so PORTAL_FILTER_SAVE_AS's notice is not used there.
         */
        public int getSaveSuccessNotice() {
            int title = -1;
            switch (this) {
                case COLLECTION: {
                    title = R.string.save_collection_success;
                    break;
                }

                case FILTER_SAVE_AS: {
                    title = R.string.save_search_success;
                    break;
                }

                case PORTAL_FILTER_SAVE_AS: {
                    title = R.string.save_portal_search_success;
                    break;
                }

                default: {
                    break;
                }
            }

            return title;
        }

    }

    private static final String LOG_TAG = GeneralUtil.logTagForClass(SaveWithNameDialogFragment.class);
    private String contactId;
    private TextView saveTextView;
    private EditText editText;
    private Mode mode;
    private String title;
    private List<String> listingIds;
    private String filter;
    private String savedSearchTag;

    /**
     * Search-saving factory without a tag; a null tag is stored and later passed to
     * SavedSearchRequest.create.
     */
    public static SaveWithNameDialogFragment newInstance(Mode mode, String filter) {
        return newInstance(mode, filter, null);
    }

    /**
     * Fills only the search keys, so listing_ids and contact_id are absent and onCreate reads them
     * as null.
     */
    public static SaveWithNameDialogFragment newInstance(Mode mode, String filter, String savedSearchTag) {
        SaveWithNameDialogFragment frag = new SaveWithNameDialogFragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode.ordinal());
        args.putString("title", mode.getSaveDialogTitle());
        args.putString("filter", filter);
        args.putString("saved_search_tag", savedSearchTag);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Cart factory; a null contactId makes saveClicked call createCart instead of
     * createCartForContact.
     */
    public static SaveWithNameDialogFragment newInstance(Mode mode, ArrayList<String> listingIds,
                                                         String contactId) {
        SaveWithNameDialogFragment frag = new SaveWithNameDialogFragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode.ordinal());
        args.putString("title", mode.getSaveDialogTitle());
        args.putStringArrayList("listing_ids", listingIds);
        args.putString("contact_id", contactId);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Shorthand for a COLLECTION cart that is not tied to any contact.
     */
    public static SaveWithNameDialogFragment newInstance(ArrayList<String> listingIds) {
        return newInstance(Mode.COLLECTION, listingIds, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every factory leaves some keys unset, and Bundle returns null for a missing string key,
        // so the fields a mode doesn't use are null.
        listingIds = getArguments().getStringArrayList("listing_ids");
        contactId = getArguments().getString("contact_id");
        filter = getArguments().getString("filter");
        title = getArguments().getString("title");
        savedSearchTag = getArguments().getString("saved_search_tag");
        // Indexes values() with the ordinal written by newInstance; this only holds while the enum
        // order is unchanged.
        mode = Mode.values()[getArguments().getInt("mode")];
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = FlexMlsApplication.getInstance().getMainActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.save_with_name_dialog, null);

        editText = (EditText) view.findViewById(R.id.name_edit_text);
        addTextListener(editText);

        // customizeForMode sets this view's label and listener, so it must be looked up before
        // that call.
        saveTextView = (TextView) view.findViewById(R.id.save);
        customizeForMode(mode);

        TextView cancelTextView = (TextView) view.findViewById(R.id.cancel);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        // The title comes from the arguments, not from the mode, so it is the text resolved when
        // the fragment was created.
        Dialog dialog = new Dialog(activity, R.style.Theme_Flexmls_Dialog);
        dialog.setTitle(title);
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * The watcher enables the save button after any edit that leaves text and disables it once the
     * field is empty; before the first edit, the button keeps whatever state the layout gives it.
     */
    private void addTextListener(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Saving is only possible once a name has been entered
                if (editable.length() > 0) {
                    saveTextView.setEnabled(true);
                } else {
                    saveTextView.setEnabled(false);
                }
            }
        });
    }

    /**
     * All three modes share one click handler. Portal mode only relabels the button first, since
     * its success path opens a further dialog rather than finishing.
     */
    private void customizeForMode(Mode mode) {

        switch (mode) {
            case PORTAL_FILTER_SAVE_AS:
                saveTextView.setText(getString(R.string.next));
                //Purposefully let it fall through to the next case statement
            case COLLECTION:
            case FILTER_SAVE_AS:
                saveTextView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        saveClicked();
                    }
                });
                break;
            // Not reached by the current constants; it would leave the save button without a
            // listener.
            default:
                Log.e(LOG_TAG, String.format("Invalid Mode: %s", mode));
        }
    }

    /**
     * The name is read from the edit text at click time, so it is whatever the field holds when
     * the button is pressed.
     */
    private void saveClicked() {
        switch (mode) {
            case PORTAL_FILTER_SAVE_AS: {
                String searchTitle = editText.getText().toString();
                // Builds the request from the typed name, an empty second argument, and the filter
                // and tag stored at creation.
                SparkRequest<SavedSearchRequest> sparkRequest = SavedSearchRequest.create(searchTitle, "", filter,
                        savedSearchTag);
                FlexMlsServiceFactory.instance().getEmissaryApiService().saveSearch(sparkRequest,
                        new Callback<SparkResponse<Map<String, Object>>>() {
                            @Override
                            public void success(SparkResponse<Map<String, Object>> responseSpark,
                                                Response response) {
                                // Dismisses first, then takes the new search's Id from the first
                                // result in the response and passes it to the portal action
                                // dialog.
                                dismiss();
                                Map<String, Object> result = responseSpark.getResponseData().getResults().get(0);

                                String savedSearchId = (String) result.get("Id");
                                DialogHelper.getInstance()
                                        .showPortalActionDialog(savedSearchId, "portal_action_add_saved_search");
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                SaveWithNameDialogFragment.this.failure(retrofitError);
                            }
                        });

                break;
            }

            case COLLECTION: {
                SparkRequest<ListingCartsRequest> request = ListingCartsRequest.create(listingIds,
                        editText.getText().toString());
                // The contact id set by the cart factory decides the endpoint; a cart with a
                // contact goes to that contact.
                if (contactId != null) {
                    FlexMlsServiceFactory.instance().getEmissaryApiService()
                            .createCartForContact(request, contactId,
                                    new Callback<SparkResponse>() {
                                        @Override
                                        public void success(SparkResponse ignored, Response response) {
                                            // The response body is ignored; only the fact of
                                            // success matters here.
                                            SaveWithNameDialogFragment.this.success(mode);
                                        }

                                        @Override
                                        public void failure(RetrofitError retrofitError) {
                                            SaveWithNameDialogFragment.this.failure(retrofitError);
                                        }
                                    });
                } else {
                    FlexMlsServiceFactory.instance().getEmissaryApiService().createCart(request,
                            new Callback<SparkResponse>() {
                                @Override
                                public void success(SparkResponse ignored, Response response) {
                                    SaveWithNameDialogFragment.this.success(mode);
                                }

                                @Override
                                public void failure(RetrofitError retrofitError) {
                                    SaveWithNameDialogFragment.this.failure(retrofitError);
                                }
                            });
                }

                break;
            }

            case FILTER_SAVE_AS: {
                // Builds the same request as portal mode, but its success path only closes the
                // dialog and shows a toast.
                SparkRequest<SavedSearchRequest> sparkRequest = SavedSearchRequest.create(
                        editText.getText().toString(), "", filter, savedSearchTag);
                FlexMlsServiceFactory.instance().getEmissaryApiService().saveSearch(sparkRequest,
                        new Callback<SparkResponse<Map<String, Object>>>() {
                            @Override
                            public void success(SparkResponse<Map<String, Object>> ignored,
                                                Response response) {
                                SaveWithNameDialogFragment.this.success(mode);
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                SaveWithNameDialogFragment.this.failure(retrofitError);
                            }
                        });
                break;
            }

            default: {
                Log.e(LOG_TAG, "This mode is not supported");
                break;
            }
        }
    }

    @Override
    public void dismiss() {
        // A reply that comes after the dialog closed finds nothing left to close.
        if (getActivity() == null) return;
        GeneralUtil.showKeyboard(getActivity(), editText, 0, false);
        super.dismiss();
    }

    /**
     * Used by the cart and regular search paths; dismiss runs before the toast is shown.
     */
    private void success(Mode mode) {
        dismiss();
        UiUtils.showToast(mode.getSaveSuccessNotice());
    }

    private void failure(RetrofitError retrofitError) {
        dismiss();
        // The activity is checked again because dismiss returns early when the fragment is
        // detached, and the error handler needs an activity.
        if (getActivity() != null) ApiUtil.getInstance().handleRetrofitError(getActivity(), retrofitError);
    }
}
