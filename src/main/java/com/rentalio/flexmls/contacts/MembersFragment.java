/*
 * Full-screen dialog that lists members, either read-only or, when a request code is set, as
 * checkable rows whose picks gather in a map of account id to display name. onCreateView first
 * restores the request code and selection from saved state, because the toolbar title, the Done
 * menu and the row layout are all chosen from the request code. MemberSupport builds the inner
 * list view and handles search, refresh and save. The fragment hands it the adapter and forwards
 * pull-to-refresh, resume and the Done menu item to it. onSaveInstanceState writes back the search
 * text, request code and selection.
 */
package com.rentalio.flexmls.contacts;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.AccountInfo;
import com.rentalio.flexmls.ui.FullScreenDialog;
import com.rentalio.flexmls.util.FragmentResultListener;
import com.rentalio.flexmls.util.GeneralUtil;

import java.util.HashMap;

public class MembersFragment extends FullScreenDialog {

  private static final String LOG_TAG = GeneralUtil.logTagForClass(MembersFragment.class);

  private static final String MEMBER_SEARCH_KEY = "MEMBER_SEARCH_KEY";
  private static final String MEMBER_REQUEST_CODE = "member_request_code";
  private static final String MEMBER_SELECTED_ACCOUNTS = "member_selected_accounts";

  private MemberSupport memberSupport;
  private Toolbar toolbar;
  private FragmentResultListener.RequestCode requestCode;
  /**
   * Account id mapped to display name. It must be non-null before addSelectedAccount or
   * removeSelectedAccount is called.
   */
  private HashMap<String, String> selectedAccounts;
  private SwipeRefreshLayout swipeLayout;

  public FragmentResultListener.RequestCode getRequestCode() {
    return requestCode;
  }

  /**
   * Returns this so it can be chained. It must be called before onCreateView, which reads the code
   * to pick the title, the menu and the row layout.
   */
  public MembersFragment setRequestCode(FragmentResultListener.RequestCode requestCode) {
    this.requestCode = requestCode;
    return this;
  }

  public HashMap<String, String> getSelectedAccounts() {
    return selectedAccounts;
  }

  public MembersFragment setSelectedAccounts(HashMap<String, String> selectedAccounts) {
    this.selectedAccounts = selectedAccounts;
    return this;
  }

  /**
   * Adding an id that is already present overwrites its display name rather than adding a second
   * entry.
   */
  public void addSelectedAccount(AccountInfo account) {
    selectedAccounts.put(account.getId(), account.getDisplayName());
  }

  public void removeSelectedAccount(String accountId) {
    selectedAccounts.remove(accountId);
  }

  public MembersFragment() {

  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // memberSupport is only assigned in onCreateView, so this relies on the view having been
    // created first.
    outState.putString(MEMBER_SEARCH_KEY, memberSupport.getCurrentSearchString());
    if (requestCode != null) {
      // The enum is stored by name and turned back into a constant with valueOf when the view is
      // recreated.
      outState.putString(MEMBER_REQUEST_CODE, requestCode.name());
    }
    if (selectedAccounts != null) {
      outState.putSerializable(MEMBER_SELECTED_ACCOUNTS, selectedAccounts);
    }
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    if (savedInstanceState != null ) {
      if (savedInstanceState.containsKey(MEMBER_REQUEST_CODE)) {
        // Values restored here replace any that were set through the setters before recreation.
        requestCode = FragmentResultListener.RequestCode.valueOf(savedInstanceState.getString(MEMBER_REQUEST_CODE));
      }
      if (savedInstanceState.containsKey(MEMBER_SELECTED_ACCOUNTS)) {
        selectedAccounts =  (HashMap<String, String>) savedInstanceState.getSerializable(MEMBER_SELECTED_ACCOUNTS);
      }
    }

    View root = inflater.inflate(R.layout.fragment_members, container, false);

    initToolbar(root);

    // A null code gives plain rows and a read-only list. Any non-null code gives checkable rows
    // and passes true to MemberSupport.
    int resource = (requestCode == null) ? R.layout.people_list_row : R.layout.people_list_row_checkable;
    MemberRowAdapter memberRowAdapter = new MemberRowAdapter(selectedAccounts, getActivity(), resource);
    memberSupport = new MemberSupport(this, requestCode != null, memberRowAdapter);

    ViewGroup membersRoot = (ViewGroup) root.findViewById(R.id.members_layout);
    View child = memberSupport.createView(inflater, membersRoot);
    membersRoot.addView(child);

    // The saved search text is applied only after createView has built the inner view it belongs
    // to.
    if (savedInstanceState != null) {
      memberSupport.setCurrentSearchString(savedInstanceState.getString(MEMBER_SEARCH_KEY));
    }
    swipeLayout = (SwipeRefreshLayout)membersRoot.findViewById(R.id.swipe_layout);
    swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // The swipe spinner is cleared at once, and memberSupport.refresh does the reload.
        swipeLayout.setRefreshing(false);
        memberSupport.refresh();
      }
    });

    return root;
  }

  @Override
  public void onResume() {
    super.onResume();

    // shown is called on every resume, including after returning from another screen.
    memberSupport.shown();
  }

  private void initToolbar(View root) {
    toolbar = (Toolbar) root.findViewById(R.id.toolbar);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        dismiss();
      }
    });

    int titleResId = R.string.members;
    // Only GET_OFFICE changes the title to offices. Every other code, including null, keeps the
    // members title.
    if (FragmentResultListener.RequestCode.GET_OFFICE == requestCode) {
      titleResId = R.string.offices;
    }

    toolbar.setTitle(titleResId);
    // The Done item exists only in selection mode. Tapping it hands off to memberSupport.save, and
    // any other item is left unhandled.
    if (requestCode != null) {
      toolbar.inflateMenu(R.menu.menu_members);

      toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
          switch (menuItem.getItemId()) {
            case R.id.item_done:
              memberSupport.save();
              return true;
            default:
              return false;
          }
        }
      });
    }
  }
}
