/*
 * Base for a two-state portal action bound to a view. It holds the view id, string resources for
 * the off and on titles, an action name and a color for each state. Subclasses set up the view in
 * setupView and report completion through done, which forwards a result Bundle and a success flag
 * to the listener.
 */
package com.rentalio.flexmls.listingactions;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ListingCart;
import com.rentalio.flexmls.filter.ResultsOrigin;
import com.rentalio.flexmls.util.TaskListener;

import java.util.List;

public abstract class BasePortalAction {
    protected final int viewId;
    private final int offTitleId;
    private final int onTitleId;
    public final String action;
    private int onColorId;
    /**
     * The off color starts as text_gray and can be replaced with setOffColorId, while the on color
     * is fixed by the constructor.
     */
    private int offColorId = R.color.text_gray;

    public BasePortalAction(int viewId, int offTitleId, int onTitleId, String action,
                            int onColorId) {
        this.viewId = viewId;
        this.offTitleId = offTitleId;
        this.onTitleId = onTitleId;
        this.action = action;
        this.onColorId = onColorId;
    }

    public String getOffTitle(FragmentActivity activity) {
        return activity.getString(offTitleId);
    }

    public String getOnTitle(FragmentActivity activity) {
        return  activity.getString(onTitleId);
    }

    /**
     * Sets up the action's view; 'done' reports to the given TaskListener
     * when the action is finished.
     */
    public abstract void setupView(List<String> listingIds,
                                   ListingCart cart,
                                   FragmentActivity activity,
                                   View selectedPropertyActions,
                                   TaskListener<Bundle> taskListener,
                                   ResultsOrigin resultsOrigin);

    /**
     * A null listener is allowed and simply gets no report.
     */
    protected void done(TaskListener<Bundle> taskListener, Bundle result,
                        boolean success){
        if (taskListener != null) {
            taskListener.finish(success, result);
        }
    }

    public int getOffColorId() {
        return offColorId;
    }

    public void setOffColorId(int offColorId) {
        this.offColorId = offColorId;
    }

    protected int getOnColorId() {
        return this.onColorId;
    }
}
