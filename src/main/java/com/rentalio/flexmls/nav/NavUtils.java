/*
 * Puts a spinner of search templates into the action bar as a custom view and passes the user's
 * choice to a TemplateSelectionListener. The spinner lists templates without their fields; on a
 * real change of selection, the full template is fetched by id and handed to the listener. The
 * action bar comes from NavManager, so init must have run and must have found an action bar.
 */
package com.rentalio.flexmls.nav;

import android.app.ActionBar;
import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.SearchTemplate;

import java.util.List;

public class NavUtils {

    public static void buildSpinnerMenuOption(final Context context, final MenuInflater inflater, final Menu menu,
                                              final TemplateSelectionListener templateSelectionListener,
                                              SearchTemplate initialTemplate) {
        // Each call replaces the action bar's custom view and turns on its display.
        ActionBar bar = NavManager.instance().getActionBar();

        // Inflate the custom view
        bar.setCustomView(R.layout.menu_custom_results_view);
        bar.setDisplayShowCustomEnabled(true);

        List<SearchTemplate> searchTemplates = FlexMlsApplication.getInstance().getDataManager()
                .getSearchTemplatesWithoutFields();

        // indexOf matches with equals and gives -1 when initialTemplate is not in the list.
        int indexOfInitialTemplate = searchTemplates.indexOf(initialTemplate);

        // Find the spinner in the custom view
        final Spinner spinner = (Spinner) bar.getCustomView().findViewById(R.id.template_spinner);

        // Apply the adapter to the spinner
        ArrayAdapter<SearchTemplate> spinnerArrayAdapter = new ArrayAdapter<SearchTemplate>(context,
                android.R.layout.simple_spinner_item,
                searchTemplates);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        // The selection is set before the listener is attached, and the listener reads the
        // spinner's position when it is created.
        spinner.setSelection(indexOfInitialTemplate);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Save the last used selection
            int lastSelectedItemPosition = spinner.getSelectedItemPosition();

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long arg3) {
                // Calls that come with a null view are skipped.
                if (view != null) {
                    // Make sure that the position changes, so that setSelection doesn't trigger this action again
                    if (position != lastSelectedItemPosition) {
                        lastSelectedItemPosition = position;
                        SearchTemplate searchTemplateWithoutFields = (SearchTemplate) adapterView
                                .getItemAtPosition(position);

                        // In order to show the template we need to use the one with the fields
                        SearchTemplate searchTemplateWithFields = FlexMlsApplication.getInstance().getDataManager().
                                getSearchTemplate(searchTemplateWithoutFields.getId());

                        // Runs only for a new position, which keeps a repeat of the last choice
                        // from notifying the listener again.
                        templateSelectionListener.onTemplateSelected(searchTemplateWithFields);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // Do nothing
            }
        });
    }

    /**
     * Receives the full template, including its fields, each time the user picks a different
     * entry.
     */
    public interface TemplateSelectionListener {
        public void onTemplateSelected(SearchTemplate searchTemplate);
    }
}
