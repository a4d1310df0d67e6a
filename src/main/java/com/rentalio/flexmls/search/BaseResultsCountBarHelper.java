/*
 * Drives a shared results-count bar inside a parent view: a button, its text and an optional
 * progress bar, all looked up once in init. Callers attach the button's action with
 * setOnClickListener and report counts to updateResultsBar, which sets the wording and enables the
 * button.
 */
package com.rentalio.flexmls.search;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.util.GeneralUtil;

import java.text.NumberFormat;

/**
 * Helper class for the results count bar.  Keeps track of updating views and setting callback listener
 * so shared view (i.e. included layout) can have just one place where this type of code occurs.
 */
public class BaseResultsCountBarHelper {

	private static final String LOG_TAG = GeneralUtil.logTagForClass(BaseResultsCountBarHelper.class);

	private Context context;
	private View button;
	protected TextView textView;
	private ProgressBar progressBar;

	public BaseResultsCountBarHelper(final View parent) {
		super();
		init(parent);
	}

	/**
	 * Called from the constructor, so a subclass override runs before that subclass's own field
	 * initializers.
	 */
	protected void init(final View parent) {
		context = parent.getContext();
		button = parent.findViewById(R.id.view_listings_button);
		textView = (TextView) parent.findViewById(R.id.view_listings_text);
		progressBar = (ProgressBar) parent.findViewById(R.id.view_listings_progress_bar);
	}

	public void setOnClickListener(final View.OnClickListener listener) {
		button.setOnClickListener(listener);
	}

	public void setProgressBarVisible(final boolean visible) {
		int visibility = visible ? View.VISIBLE : View.GONE;

		// The progress bar may be missing from the layout, so it is null-checked.
		if (progressBar != null) {
			progressBar.setVisibility(visibility);
		}
	}

	/**
	 * A count of 0 disables the button and 1 uses the singular text. A larger count is grouped for
	 * the locale, for example 12345 becomes "12,345" in a US locale. A negative count leaves the
	 * bar unchanged.
	 */
	public void updateResultsBar(final int numResults) {
		if (numResults == 0) {
			textView.setText(context.getResources().getString(R.string.viewNone));
			button.setEnabled(false);
		} else if (numResults == 1) {
			textView.setText(context.getResources().getString(R.string.viewOne));
			button.setEnabled(true);
		} else if (numResults > 1) {
			String numResultsString = NumberFormat.getInstance().format(numResults);
			textView.setText(String.format(context.getResources().getString(R.string.viewXStringFormat), numResultsString));
			button.setEnabled(true);
		}
	}
}
