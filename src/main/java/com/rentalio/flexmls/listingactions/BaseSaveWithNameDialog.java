/*
 * Prompts for a name, then saves either a listing collection (cart), optionally for a contact, or
 * a saved search built from a filter string. A static factory puts the mode, a title resolved from
 * the mode, and either the filter or the listing ids into the fragment arguments. onCreate reads
 * them back, and onSaveInstanceState writes the same keys, so a recreated dialog restores the same
 * state. onCreateDialog inflates the view and wires Save according to the mode. Save sends one
 * asynchronous API call whose callback closes the dialog and, on success, shows a toast for that
 * mode.
 */
package com.rentalio.flexmls.listingactions;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.ListingCart;
import com.rentalio.flexmls.api.ListingCartsRequest;
import com.rentalio.flexmls.api.SavedSearch;
import com.rentalio.flexmls.api.SavedSearchRequest;
import com.rentalio.flexmls.api.SparkRequest;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.ui.BaseDialog;
import com.rentalio.flexmls.ui.UiUtil;
import com.rentalio.flexmls.util.GeneralUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSaveWithNameDialog extends BaseDialog {

    private static final String LOG_TAG = GeneralUtil.logTagForClass(BaseSaveWithNameDialog.class);

    protected EditText editText;
    private TextView saveTextView;

    protected String filter; // filter string for whichever listings are being saved
    private List<String> listingIds; // explicit collection of listing ids to be saved.
    private String contactId; // In case we're saving the collection for a contact
    private String title;
    protected String savedSearchTag;
    protected Mode mode;

    /**
     * Overload with no saved-search tag, which leaves saved_search_tag null in the arguments.
     */
    public static SaveWithNameDialog newInstance(Mode mode, String filter) {
        return newInstance(mode, filter, null);
    }

    public static SaveWithNameDialog newInstance(Mode mode, String filter, String savedSearchTag) {
        SaveWithNameDialog instance = new SaveWithNameDialog();
        Bundle args = new Bundle();
        // Stored as an ordinal, so reordering the Mode constants would make earlier saved
        // arguments map to a different mode; with the current order, FILTER_SAVE_AS is stored as
        // 1.
        args.putInt("mode", mode.ordinal());
        // The title is resolved to text here through the main activity and is carried from then on
        // as a plain string, not recomputed from the mode.
        args.putString("title", mode.getSaveDialogTitle());
        args.putString("filter", filter);
        args.putString("saved_search_tag", savedSearchTag);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Listing-id variant: no filter is stored, so filter stays null after onCreate; a null
     * contactId later selects the plain createCart call instead of the contact one.
     */
    public static SaveWithNameDialog newInstance(Mode mode, ArrayList<String> listingIds, String contactId) {
        SaveWithNameDialog instance = new SaveWithNameDialog();
        Bundle args = new Bundle();
        args.putInt("mode", mode.ordinal());
        args.putString("title", mode.getSaveDialogTitle());
        args.putStringArrayList("listing_ids", listingIds);
        args.putString("contact_id", contactId);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Defaults to COLLECTION mode with no contact.
     */
    public static SaveWithNameDialog newInstance(ArrayList<String> listingIds) {
        return newInstance(Mode.COLLECTION, listingIds, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the same keys that newInstance and onSaveInstanceState write, so the fields come
        // back the same whichever bundle getArgs returns.
        Bundle args = getArgs(savedInstanceState);
        if (args != null) {
            listingIds = args.getStringArrayList("listing_ids");
            contactId = args.getString("contact_id");
            filter = args.getString("filter");
            title = args.getString("title");
            savedSearchTag = args.getString("saved_search_tag");
            // Indexing values() by the stored ordinal reverses mode.ordinal(); an ordinal outside
            // the constant range would throw ArrayIndexOutOfBoundsException.
            mode = Mode.values()[args.getInt("mode")];
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast holds because this field is only ever assigned from getStringArrayList, which
        // yields an ArrayList or null.
        outState.putStringArrayList("listing_ids", (ArrayList<String>) listingIds);
        outState.putString("contact_id", contactId);
        outState.putString("filter", filter);
        outState.putString("title", title);
        outState.putString("saved_search_tag", savedSearchTag);
        outState.putInt("mode", mode.ordinal());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The view and the Dialog are built against the application's main activity, not the
        // fragment's host from getActivity.
        Activity window = FlexMlsApplication.getInstance().getMainActivity();

        LayoutInflater inflater = window.getLayoutInflater();
        View contentView = inflater.inflate(R.layout.dialog_save_with_name, null);
        editText = (EditText) contentView.findViewById(R.id.name_edit_text);
        // Save is enabled only while the field holds at least one character; the watcher reads
        // saveTextView, which is assigned on the next line before any typing can happen.
        addTextListener(editText);
        saveTextView = (TextView) contentView.findViewById(R.id.save);

        // Must run after saveTextView is assigned, because it sets the label and the click handler
        // on that view.
        customizeForMode(mode);

        final TextView cancelTextView = (TextView) contentView.findViewById(R.id.cancel);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        Dialog dialog = new Dialog(window, R.style.Theme_Flexmls_Dialog);
        dialog.setTitle(title);
        dialog.setContentView(contentView);

        return dialog;
    }

    private void addTextListener(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Length counts raw characters, so a name made only of spaces enables Save;
                // COLLECTION mode trims the name later, while FILTER_SAVE_AS sends the text as
                // typed.
                if (editable.length() > 0) {
                    saveTextView.setEnabled(true);
                } else {
                    saveTextView.setEnabled(false);
                }
            }
        });
    }


    private void customizeForMode(Mode mode) {
        switch (mode) {
            // Relabels Save as Next, then falls through so it gets the same click handler as the
            // other two modes.
            case PORTAL_FILTER_SAVE_AS:
                saveTextView.setText(getString(R.string.next));
                // Intentionally no break;
            case COLLECTION:
            case FILTER_SAVE_AS:
                saveTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveClicked();
                    }
                });
                break;
            // Reached only by a mode with no case above; all three current constants have one, so
            // this branch only logs if Mode gains a constant, and then Save gets no handler.
            default:
                Log.e(LOG_TAG, String.format("Invalid Mode: %s", mode));
                break;
        }
    }

    /**
     * Sends one asynchronous request chosen by the mode; each callback closes the dialog, and only
     * success also shows the toast. In this class PORTAL_FILTER_SAVE_AS reaches the default branch
     * and only logs; the method is protected and can be overridden.
     */
    protected void saveClicked() {
        switch (mode) {
            case COLLECTION:
                // The name is trimmed through UiUtil.trim and goes into the cart request together
                // with the listing ids.
                ListingCartsRequest listingCartsRequest =
                        new ListingCartsRequest(UiUtil.trim(editText), listingIds);
                // A contact id sends the new cart to the contact endpoint along with that id;
                // otherwise the plain createCart endpoint is used.
                if (contactId != null) {
                    CallExecutor.getInstance().executeCall(
                            new BaseCallback<SparkResponse<ListingCart>>(
                                    FlexMlsServiceFactory.instance().getEmissaryApiService().createCartForContact(
                                            listingCartsRequest.getSparkRequest(), contactId)) {
                                @Override
                                protected void doHandleResult(SparkResponse<ListingCart> result) {
                                    success(mode);
                                }

                                @Override
                                protected void callFailed(Throwable ex) {
                                    failure();
                                }
                            });
                } else {
                    CallExecutor.getInstance().executeCall(
                            new BaseCallback<SparkResponse<ListingCart>>(
                                    FlexMlsServiceFactory.instance().getEmissaryApiService().createCart(listingCartsRequest.getSparkRequest())
                            ) {
                                @Override
                                protected void doHandleResult(SparkResponse<ListingCart> result) {
                                    success(mode);
                                }

                                @Override
                                protected void callFailed(Throwable ex) {
                                    failure();
                                }
                            });
                }
                break;
            case FILTER_SAVE_AS:
                // The second argument is an empty string, the name is the untrimmed text, and the
                // tag may be null when the two-argument factory was used.
                final SparkRequest request = SavedSearchRequest.create(editText.getText().toString(), "", filter, savedSearchTag);
                CallExecutor.getInstance().executeCall(
                        new BaseCallback<SparkResponse<SavedSearch>>(
                                FlexMlsServiceFactory.instance().getEmissaryApiService().saveSearch(request)
                        ) {
                            @Override
                            protected void doHandleResult(SparkResponse<SavedSearch> result) {
                                success(mode);
                            }

                            @Override
                            protected void callFailed(Throwable ex) {
                                failure();
                            }
                        });
                break;
            default:
                Log.e(LOG_TAG, "This mode is not supported");
        }
    }

    @Override
    public void dismiss() {
        // Every close path goes through here: cancel, success and failure. A reply that comes
        // after Cancel finds the dialog closed already.
        if (getActivity() == null) return;
        UiUtil.showKeyboard(getActivity(), editText, 0, false);
        super.dismiss();
    }

    /**
     * Closes the dialog, then shows a toast by string resource id for the mode, e.g.
     * R.string.save_search_success for FILTER_SAVE_AS.
     */
    private void success (Mode mode) {
        dismiss();
        UiUtil.showToast(mode.getSaveSuccessNotice());
    }

    /**
     * Only closes the dialog and shows no message; it is protected, so a subclass can add
     * handling.
     */
    protected void failure () {
        dismiss();
    }



    /**
     * Each constant maps to a dialog title and a success-toast resource; because the mode is
     * persisted by ordinal, the order of the constants matters.
     */
    public enum Mode {
        COLLECTION,
        FILTER_SAVE_AS,
        PORTAL_FILTER_SAVE_AS,
        ;

        /**
         * Needs the main activity to be available to resolve the string; the empty default is
         * unreachable while every constant has a case.
         */
        public String getSaveDialogTitle() {
            Activity mainActivity = FlexMlsApplication.getInstance().getMainActivity();
            switch (this) {
                case COLLECTION:
                    return mainActivity.getString(R.string.save_collection);
                case FILTER_SAVE_AS:
                    return mainActivity.getString(R.string.save_search);
                case PORTAL_FILTER_SAVE_AS:
                    return mainActivity.getString(R.string.save_portal_search);
                default:
                    return "";
            }
        }

        /**
         * Returns a string resource id, not text; -1 is returned only for a constant without a
         * case.
         */
        public int getSaveSuccessNotice() {
            switch (this) {
                case COLLECTION:
                    return R.string.save_collection_success;
                case FILTER_SAVE_AS:
                    return R.string.save_search_success;
                case PORTAL_FILTER_SAVE_AS:
                    return R.string.save_portal_search_success;
                default:
                    return -1;
            }
        }
    }


}
