/*
 * Shows a chooser that sends the given listing ids either to the personal add-to-cart dialog or to
 * the portal action dialog with the add-to-collection action. newInstance puts the ids in the
 * arguments and onCreate reads them back. Each of the three rows closes the dialog after its
 * action.
 */
package com.rentalio.flexmls.listingactions;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.common.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * This class supports the portal or personal choice dialog.
 */
public class PersonalOrPortalDialogFragment extends DialogFragment {

  private List<String> listingIds;

  /**
   * The ids travel as an ArrayList argument, which the fragment reads back in onCreate.
   */
  public static PersonalOrPortalDialogFragment newInstance(ArrayList<String> listingIds) {
    PersonalOrPortalDialogFragment dFrag = new PersonalOrPortalDialogFragment();
    Bundle args = new Bundle();
    args.putStringArrayList("listing_ids", listingIds);
    dFrag.setArguments(args);
    return dFrag;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    listingIds = getArguments().getStringArrayList("listing_ids");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The application's main activity supplies the inflater and the dialog context; it must be
    // non-null here, as it is used directly.
    Activity activity = FlexMlsApplication.getInstance().getMainActivity();

    LayoutInflater inflater = activity.getLayoutInflater();
    View rootView = inflater.inflate(R.layout.personal_or_portal_dialog, null);

    TextView addToPersonalCollectionTV = (TextView) rootView.findViewById(R.id.add_to_personal_collection);
    addToPersonalCollectionTV.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Personal path: open the add-to-cart dialog for the same ids with a null second argument,
        // then close this one.
        DialogHelper.getInstance().showAddToCartDialog(listingIds, null);
        dismiss();
      }
    });

    TextView addToPortalCollectionTV = (TextView) rootView.findViewById(R.id.add_to_portal_collection);
    addToPortalCollectionTV.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Portal path: a fixed action key, the same kind of value the listing actions dialog
        // passes from its cart rows.
        DialogHelper.getInstance().showPortalActionDialog(listingIds, "portal_action_add_to_collection");
        dismiss();
      }
    });

    TextView cancelTextView = (TextView) rootView.findViewById(R.id.cancel);
    cancelTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });

    // The title feature is dropped before setContentView, as Android requires window features to
    // be requested first.
    Dialog dialog = new Dialog(activity, R.style.Theme_Flexmls_Dialog);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(rootView);

    return dialog;
  }

}
