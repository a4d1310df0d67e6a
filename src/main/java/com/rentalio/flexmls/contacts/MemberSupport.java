/*
 * Drives the searchable member list. It builds an account query filter from the user type, the
 * signed-in account's MLS ids and the search words, fetches pages of 25 through CallExecutor, and
 * passes the results to the base list support. In a MembersFragment opened to pick members or
 * offices, a row tap toggles selection in that fragment, and save posts the selection as a
 * GetAgentEvent and dismisses the fragment. Any other tap opens a MemberContactDetailsFragment for
 * the account.
 */
package com.rentalio.flexmls.contacts;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ProgressBar;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.AccountInfo;
import com.rentalio.flexmls.api.AccountMeta;
import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.common.MemberContactDetailsFragment;
import com.rentalio.flexmls.events.GetAgentEvent;
import com.rentalio.flexmls.ui.AbstractSearchableListSupport;
import com.rentalio.flexmls.util.FragmentResultListener;
import com.rentalio.flexmls.util.GeneralUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

class MemberSupport extends AbstractSearchableListSupport<AccountInfo> {

    private static final String LOG_TAG = GeneralUtil.logTagForClass(MemberSupport.class);

    /**
     * Search text of the previous fetch; a different text restarts paging at page 1.
     */
    private String oldSearchString;

    MemberSupport(Fragment parent, boolean twoPane, ArrayAdapter<AccountInfo> listAdapter) {
        super(parent, twoPane, listAdapter);
    }

    @Override
    protected void doFetchData(final String searchString) {
        getProgressBar().setVisibility(View.VISIBLE);
        // Read before oldSearchString is overwritten below; on the first fetch it is null, so any
        // search counts as new.
        final boolean loadDifferentQuery = !searchString.equals(oldSearchString);
        final Map<String, String> filter = new HashMap<>(4); // 4 = initial capacity
        // default to standard 'get member' request
        String userType = "Member";
        // Office accounts are queried only when the parent MembersFragment was opened with
        // GET_OFFICE; every other case uses Member.
        if (parent instanceof MembersFragment) {
            MembersFragment membersFragment = (MembersFragment) parent;
            FragmentResultListener.RequestCode requestCode = membersFragment.getRequestCode();
            if (FragmentResultListener.RequestCode.GET_OFFICE == requestCode) {
                userType = "Office";
            }
        }
        String filterString = String.format("UserType Eq '%s'", userType);
        AccountMeta meta = FlexMlsApplication.getInstance().getDataManager().getAccountMeta();
        // The MLS restriction is added only when account metadata is loaded and lists at least one
        // MLS.
        if (meta != null && !meta.getMls().isEmpty()) {
            int i = 0;
            String[] mlsIds = new String[meta.getMls().size()];
            for (AccountMeta.Mls mls : meta.getMls()) {
                mlsIds[i++] = mls.getId();
            }
            filterString += String.format(" %s %s ", "AND", ApiUtil.getInstance().mlsIdEquals(mlsIds));
        }

        if (!searchString.isEmpty()) {
            String[] words = searchString.split(" ");

            // A single word matches anywhere in the name ('*word*'). Several words must each match
            // as a prefix, joined with And; for example "ann lee" gives And (Name Eq 'ann*' And
            // Name Eq 'lee*') before escaping.
            if (words.length == 1) {
                filterString += String.format(" And Name Eq '*%s*'", ApiUtil.escapeFilterValue(searchString));
            } else {
                StringBuilder stringBuilder = new StringBuilder(" And (");
                int wordCount = 0;
                for (String word : words) {
                    // The counter puts And between terms but never before the first.
                    if (wordCount++ >= 1) {
                        stringBuilder.append(" And ");
                    }
                    stringBuilder.append("Name Eq '").append(ApiUtil.escapeFilterValue(word)).append("*'");
                }
                stringBuilder.append(")");
                filterString += stringBuilder.toString();
            }
        }

        // A new search text asks for page 1; repeating the same text asks for the page the base
        // class targets.
        filter.put("_page", String.valueOf(loadDifferentQuery ? 1 : getTargetPage()));
        filter.put("_pagination", "1");
        filter.put("_filter", filterString);
        filter.put("_limit", String.valueOf(25));

        oldSearchString = searchString;
        CallExecutor.getInstance().executeCall(
                new BaseCallback<SparkResponse<AccountInfo>>(
                        FlexMlsServiceFactory.instance().getEmissaryApiService().getAccounts(filter)) {
                    @Override
                    protected void doHandleResult(SparkResponse<AccountInfo> result) {
                        dataRetrieved(result.getResponseData().getResults(),
                                result.getResponseData().getPagination());
                    }

                    @Override
                    protected void callFailed(Throwable t) {
                        // On failure retrievalFinished is called with no data delivered.
                        retrievalFinished();
                    }
                }
        );
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In selection mode the row's check mark decides the toggle: a checked row is removed from
        // the fragment's selection by id, and an unchecked one is added.
        if (this.parent instanceof MembersFragment) {
            MembersFragment membersFragment = (MembersFragment) this.parent;
            FragmentResultListener.RequestCode requestCode = membersFragment.getRequestCode();
            if (FragmentResultListener.RequestCode.GET_MEMBER == requestCode || FragmentResultListener.RequestCode.GET_OFFICE == requestCode) {
                AccountInfo accountInfo = (AccountInfo) listView.getItemAtPosition(position);
                CheckedTextView body = view.findViewById(R.id.name);
                if (body.isChecked()) {
                    membersFragment.removeSelectedAccount(accountInfo.getId());
                    body.setChecked(false);
                } else {
                    membersFragment.addSelectedAccount(accountInfo);
                    body.setChecked(true);
                }
                return;
            }
        }
        // Reached for other request codes or when the parent is not a MembersFragment.
        showDetail(listAdapter.getItem(position));
    }

    @Override
    protected void showDetail(AccountInfo listItem) {
        final Bundle args = new Bundle();
        args.putString("account_id", listItem.getId());
        // Details are opened by account id alone, with null passed as the first argument.
        MemberContactDetailsFragment.newInstance(null, listItem.getId()).show(getParent().getFragmentManager());
    }

    @Override
    protected String[] getRecipient(AccountInfo listItem) {
        return new String[]{listItem.getId(), listItem.getName()};
    }

    /**
     * Requires the parent to be a MembersFragment that is also a DialogFragment; it posts the
     * request code with the current selection, then dismisses.
     */
    public void save() {
        MembersFragment membersFragment = (MembersFragment) this.parent;
        FragmentResultListener.RequestCode requestCode = membersFragment.getRequestCode();
        GetAgentEvent event = new GetAgentEvent(requestCode, membersFragment.getSelectedAccounts());
        EventBus.getDefault().post(event);
        ((DialogFragment) parent).dismiss();
    }
}
