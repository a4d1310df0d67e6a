/*
 * Main screen that adds crash-report tags for the signed-in user and MLS when it starts, refreshes
 * the selected-listing badge, starts an unread-message count fetch on each resume, and dismisses
 * leftover progress dialogs when it stops. onStart reads the system info and user session from
 * DataManager without null checks, so both must be stored before this activity starts.
 */
package com.rentalio.flexmls;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.crashlytics.android.Crashlytics;
import com.rentalio.flexmls.api.StandardFieldName;
import com.rentalio.flexmls.api.SystemInfo;
import com.rentalio.flexmls.api.UserSession;
import com.rentalio.flexmls.collections.SelectedCollection;
import com.rentalio.flexmls.messages.UnreadMessagesCountFetcher;
import com.rentalio.flexmls.ui.ProgressBarDialog;

import java.util.List;

public class MainActivity extends BaseMainActivity {

    @Override
    protected void onStart() {
        FlexMlsApplication flexMlsApplication = FlexMlsApplication.getInstance();
        // Registers this instance with the application object as the current main activity.
        FlexMlsApplication.getInstance().setMainActivity(this);
        SystemInfo systemInfo = flexMlsApplication.getDataManager().getSystemInfo();
        UserSession userSession = flexMlsApplication.getDataManager().getUserSession();

        Crashlytics.setUserIdentifier(userSession.getId());
        Crashlytics.setUserEmail(userSession.getAccountInfo().getPrimaryEmail());
        Crashlytics.setUserName(userSession.getName());
        Crashlytics.setString(StandardFieldName.MlsId.name(), systemInfo.getMlsId());

        // The pseudo keys are set to empty strings when no pseudo login applies, so values from an
        // earlier session do not stay on later reports.
        if (systemInfo.canPseudo()) {
            Crashlytics.setString("pseudo login name", systemInfo.getPseudo().getLoginName());
            Crashlytics.setString("pseudo name", systemInfo.getPseudo().getName());
        } else {
            Crashlytics.setString("pseudo login name", "");
            Crashlytics.setString("pseudo name", "");
        }

        // The crash keys are set before super.onStart, so anything reported during the base start
        // already carries them.
        super.onStart();

        SelectedCollection.getInstance().updateSelectedListingBadge();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new fetcher is created and started each time the activity resumes.
        UnreadMessagesCountFetcher countFetcher = new UnreadMessagesCountFetcher(this);
        countFetcher.start();
    }

    @Override
    protected void onStop() {
        super.onStop();

        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            List<Fragment> fragments = fm.getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    // After onStop the fragment state may already be saved, and a plain dismiss
                    // can then throw, so dismissAllowingStateLoss is used.
                    if (fragment instanceof ProgressBarDialog) {
                        ((ProgressBarDialog) fragment).dismissAllowingStateLoss();
                    }
                }
            }
        }

    }
}
