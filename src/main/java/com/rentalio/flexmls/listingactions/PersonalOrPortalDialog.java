/*
 * Asks whether listings go into a personal collection or a contact's portal collection, then hands
 * the same ids to the matching chooser. The ids arrive as fragment arguments, are read back in
 * onCreate and are written again on save, so the choice survives recreation. Each of the three
 * buttons closes this dialog first.
 */
package com.rentalio.flexmls.listingactions;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.ui.BaseDialog;

import java.util.ArrayList;

public class PersonalOrPortalDialog extends BaseDialog {

    private ArrayList<String> listingIds;

    /**
     * The list is stored under "listing_ids", the same key that onCreate and onSaveInstanceState
     * use.
     */
    public static PersonalOrPortalDialog newInstance(ArrayList<String> listingIds) {
        PersonalOrPortalDialog dialog = new PersonalOrPortalDialog();

        Bundle args = new Bundle();
        args.putStringArrayList("listing_ids", listingIds);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, listingIds stays null and the choosers receive null.
        Bundle args = getArgs(savedInstanceState);
        if (args != null) {
            listingIds = args.getStringArrayList("listing_ids");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Writing the ids back under the same key lets onCreate restore them after recreation.
        outState.putStringArrayList("listing_ids", listingIds);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is inflated from the application's main activity with no parent view, because
        // its root becomes the dialog's whole content.
        Activity activity = FlexMlsApplication.getInstance().getMainActivity();
        View rootView = activity.getLayoutInflater().inflate(R.layout.dialog_personal_or_portal, null);

        TextView personalTextView = (TextView) rootView.findViewById(R.id.add_to_personal_collection);
        personalTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // A null first argument is passed to CollectionChooser alongside the ids.
                CollectionChooser.newInstance(null, listingIds).show(getFragmentManager());
            }
        });

        TextView portalTextView = (TextView) rootView.findViewById(R.id.add_to_portal_collection);
        portalTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // This tag marks the contact pick as an add-to-collection request; the second
                // argument is left null.
                ContactChooser.newInstance(listingIds, null, "portal_action_add_to_collection").show(getFragmentManager());
            }
        });

        TextView cancelTextView = (TextView) rootView.findViewById(R.id.cancel);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Dialog dialog = new Dialog(activity, R.style.Theme_AppCompat_Light_Dialog);
        // The title bar must be removed before setContentView, or the window feature request
        // fails.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);

        return dialog;
    }
}
