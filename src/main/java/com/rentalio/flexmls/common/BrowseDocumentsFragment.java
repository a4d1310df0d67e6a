/*
 * Shows the documents attached to one listing in a dialog and starts a download of whichever one
 * the user taps. newInstance puts the title and listing id into the arguments. onCreate reads them
 * back from the bundle returned by getArgs, and onSaveInstanceState writes them out again so a
 * recreated dialog keeps them. onCreateView inflates the layout, sets the toolbar title, shows a
 * progress dialog and starts an asynchronous fetch. The fetch callback swaps in the fetched
 * document list and appends one row plus a divider per document to rootView, then hides the
 * progress dialog.
 */
package com.rentalio.flexmls.common;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.ListingDocument;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.ui.BaseDialog;
import com.rentalio.flexmls.ui.ProgressBarDialog;
import com.rentalio.flexmls.util.IntentHelper;
import com.rentalio.flexmls.util.MimeType;

import java.util.LinkedList;
import java.util.List;

/**
 * A dialog allowing downloading a listing document
 */
public class BrowseDocumentsFragment extends BaseDialog {

    /**
     * Both display and hide must use this same tag so that the hide calls find the progress dialog
     * shown in onCreateView.
     */
    private static final String PROGRESSBAR_TAG = "browse_documents_progressbar";
    
    private String title;
    private String listingId;
    /**
     * The document list is never saved in instance state, so every onCreateView fetches it again.
     */
    private List<ListingDocument> listingDocuments;
    
    private ViewGroup rootView;
    private LayoutInflater inflater;

    /**
     * Static creation of this Fragment as a Dialog
     * 
     * @param title the title of the fragment
     * @param listingId the listingId whose document list should be fetched
     * @return a new Instance of a BrowseDocumentsFragment
     */
    public static BrowseDocumentsFragment newInstance(String title, String listingId) {
        
        // These keys must match the ones read in onCreate and written in onSaveInstanceState.
        Bundle args = new Bundle();
        
        args.putString("title", title);
        args.putString("listing_id", listingId);
        
        BrowseDocumentsFragment f = new BrowseDocumentsFragment();
        f.setArguments(args);
        
        return f;
    }
    
    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(BaseDialog.STYLE_NO_TITLE, R.style.Theme_Flexmls);

        // This starts as a non-null empty list and is replaced wholesale when the fetch returns.
        listingDocuments = new LinkedList<ListingDocument>();

        Bundle args = getArgs(savedInstanceState);
        
        // If no bundle is available, title and listingId stay null, so the toolbar gets a null
        // title and the fetch is made with a null id.
        if (args != null) {
            title = args.getString("title");
            listingId = args.getString("listing_id");
        }
        
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("title", title);
        outState.putString("listing_id", listingId);

    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // so we don't need to pass this around everywhere
        this.inflater = inflater;
        // The view is not attached here (attachToRoot is false), because the fragment framework
        // attaches the view that onCreateView returns.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_browse_documents, container, false);

        initToolbar(rootView);
        
        // The progress dialog is hidden again by the fetch callback, whether the call succeeds or
        // fails.
        ProgressBarDialog.display(getFragmentManager(), PROGRESSBAR_TAG);

        // The fetch starts only once rootView and inflater exist, because the result handler
        // inflates rows into rootView.
        fetchDocuments();

        return rootView;
    
    }

    private void initToolbar(View rootView) {
        
        // get the toolbar
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        
        // Tapping the toolbar's navigation icon closes the whole dialog.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() { 
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        toolbar.setTitle(title);

    }
            
    /*
     * Constructs the views to represent the fields
     */
    private void initDocumentFields() {
        
        // Rows are appended in the order the results arrived, each followed by a divider.
        for (final ListingDocument document : listingDocuments) {
            
            TextView documentFieldView = (TextView) inflater.inflate(R.layout.list_item, rootView, false);

            String uri = document.getUri();
            // The extension is taken after the last dot, so "plan.pdf" gives "pdf". If there is no
            // dot, lastIndexOf returns -1 and the whole uri becomes the extension. The checks
            // below are case-sensitive, so "PDF" falls through to the default icon.
            String ext = uri.substring(uri.lastIndexOf(".") + 1);
            // This generic document icon is kept for any extension other than exactly "pdf" or
            // "doc".
            int imgId = R.drawable.icon_listing_more_info_documents;
            MimeType.HTML.getMimeString();
            
            if (ext.equals("pdf")) {
                imgId = R.drawable.icon_listing_documents_pdf;
                MimeType.PDF.getMimeString();
            } else if (ext.equals("doc")) {
                imgId = R.drawable.icon_listing_documents_doc;
                MimeType.DOC.getMimeString();
            }
            
            Drawable img = getResources().getDrawable(imgId);
            
            // The icon goes on the left of the text, sized to the drawable's intrinsic bounds.
            documentFieldView.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
            documentFieldView.setText(document.getName());
            
            documentFieldView.setOnClickListener(new View.OnClickListener() { 

                @Override
                public void onClick(View v) {
                    // Each listener captures its own final document, so a tap downloads that row's
                    // uri.
                    IntentHelper.downloadDocument(getActivity(), document.getUri());
                }
            });
            
            // actually add field view to root
            rootView.addView(documentFieldView);
            // add the divider
            inflater.inflate(R.layout.divider_horizontal, rootView, true);

        }
        
        // Hiding the progress dialog here covers callers that build the rows directly; the fetch
        // callback also hides it afterwards.
        ProgressBarDialog.hide(getFragmentManager(), PROGRESSBAR_TAG);

    }

    private void fetchDocuments() {
        
        CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<ListingDocument>>(FlexMlsServiceFactory.instance().getEmissaryApiService().getListingDocuments(listingId)) {
            
            @Override
            protected void doHandleResult(SparkResponse<ListingDocument> sparkResponse) {
                
                // This returns before touching any views or the progress dialog when the hosting
                // activity is gone or finishing.
                if (getActivity() == null || getActivity().isFinishing()) return;
                
                // This replaces the empty list created in onCreate with the fetched results.
                listingDocuments = sparkResponse.getResponseData().getResults();
                
                initDocumentFields();
                
                done();
                
            }

            @Override
            protected void callFailed(Throwable throwable) {
                // On failure no rows are added, and only the progress dialog is dismissed.
                done();
            }

            private void done() {
                ProgressBarDialog.hide(getFragmentManager(), PROGRESSBAR_TAG);
            }

        });
        
    }

}
