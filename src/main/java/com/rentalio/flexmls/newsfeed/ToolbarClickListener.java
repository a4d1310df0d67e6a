/*
 * Switches the news feed between its summary and gallery lists. Each toolbar button click is
 * mapped to a view type, the matching button is marked selected, and only that type's swipe
 * container is shown.
 */
package com.rentalio.flexmls.newsfeed;

import android.view.View;
import android.widget.ImageView;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.results.SearchResultsViewType;

class ToolbarClickListener implements View.OnClickListener {
    private View rootView;
    private ImageView listButton;
    private ImageView galleryButton;

    ToolbarClickListener(View rootView) {
        this.rootView = rootView;
        this.listButton = (ImageView) rootView.findViewById(R.id.summary_button);
        this.galleryButton = (ImageView) rootView.findViewById(R.id.gallery_button);
        // Registers itself on both buttons, so constructing it is enough to wire the toggle.
        this.listButton.setOnClickListener(this);
        this.galleryButton.setOnClickListener(this);
    }

    void showView(SearchResultsViewType viewType) {
        listButton.setSelected(SearchResultsViewType.SUMMARY.equals(viewType));
        galleryButton.setSelected(SearchResultsViewType.GALLERY.equals(viewType));
        View resultsList = rootView.findViewById(R.id.results_list_layout);
        View summarySwipe = rootView.findViewById(R.id.summary_swipe_layout);
        View gallerySwipe = rootView.findViewById(R.id.gallery_swipe_layout);
        // Any other view type leaves the layouts untouched, though both buttons above end up
        // deselected.
        switch (viewType) {
            case SUMMARY:
                resultsList.setVisibility(View.VISIBLE);
                summarySwipe.setVisibility(View.VISIBLE);
                gallerySwipe.setVisibility(View.GONE);
                break;
            case GALLERY:
                resultsList.setVisibility(View.VISIBLE);
                summarySwipe.setVisibility(View.GONE);
                gallerySwipe.setVisibility(View.VISIBLE);
                break;
            default:
        }
    }

    @Override
    public void onClick(final View v) {
        // Clicks from any other view fall back to summary mode.
        SearchResultsViewType resultsViewType = SearchResultsViewType.SUMMARY;
        switch (v.getId()) {
            case R.id.gallery_button:
                resultsViewType = SearchResultsViewType.GALLERY;
                break;
            case R.id.summary_button:
                resultsViewType = SearchResultsViewType.SUMMARY;
                break;
            default:
        }
        showView(resultsViewType);
    }
}
