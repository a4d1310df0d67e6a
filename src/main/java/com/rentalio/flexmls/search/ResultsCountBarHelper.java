/*
 * Adds an arrow to the base results-count bar and hides it when there are no results.
 */
package com.rentalio.flexmls.search;

import android.view.View;
import android.widget.ImageView;

import com.rentalio.flexmls.R;

public class ResultsCountBarHelper extends BaseResultsCountBarHelper {

    private ImageView arrow;

    public ResultsCountBarHelper(View resultsBar) {
        super(resultsBar);
    }

    @Override
    protected void init(View resultsBar) {
        super.init(resultsBar);
        // Looked up after super.init has run on the same bar view.
        arrow = (ImageView)resultsBar.findViewById(R.id.view_listings_arrow);
    }

    @Override
    public void updateResultsBar(int resultCount) {
        super.updateResultsBar(resultCount);
        // GONE rather than INVISIBLE, so a zero count frees the arrow's space.
        arrow.setVisibility(resultCount == 0 ? View.GONE : View.VISIBLE);
    }
}
