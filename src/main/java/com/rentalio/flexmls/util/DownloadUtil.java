package com.rentalio.flexmls.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.webkit.URLUtil;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.ui.GenericDialog;
import com.flurry.android.FlurryAgent;

import java.io.File;

/**
 * Utility class for downloading files.  For downloading documents,
 * use {@link #getDocumentStorageDir(Context, String)} to retrieve
 * a filesystem location.
 */
public class DownloadUtil {
    private static final String LOG_TAG = GeneralUtil.logTagForClass(DownloadUtil.class);

    private static DownloadUtil theInstance;

    /**
     * Lazily created singleton; synchronized so only one instance is ever made.
     */
    public static synchronized DownloadUtil getInstance() {
        if (theInstance == null) {
            theInstance = new DownloadUtil();
        }
        return theInstance;
    }

    private DownloadUtil() {

    }

    /**
     * To be used for simply downloading a file and allowing the system
     * to handle all options.  The file is enqueued with the system
     * download manager and stored in the app's external downloads directory.
     *
     * @param activity Activity currently on the screen.
     * @param uri The uri address of the file.
     */
    public void downloadUri(FragmentActivity activity, Uri uri) {
        // A null activity is reported to Flurry and nothing is downloaded.
        if (activity == null) {
            FlurryAgent.onError(FlurryUtil.ILLEGAL_ARGUMENT,
                    "illegal argument: null activity in DownloadUtil.downloadUri()", 
                    new IllegalArgumentException("null activity in DownloadUtil.downloadUri()"));
            return;
        }

        // uri must not be null. DownloadManager.Request accepts only http and https and throws for
        // other schemes, so those are rejected here with a dialog instead.
        String scheme = uri.getScheme();
        if (scheme == null ||
                (!scheme.equals("http") && !scheme.equals("https"))) {
            GenericDialog.newInstance(activity.getString(R.string.error_title), 
                    activity.getString(R.string.error_msg_download_invalid_uri)).show(activity.getSupportFragmentManager());
            FlurryAgent.onError(FlurryUtil.ILLEGAL_ARGUMENT,
                    "illegal argument: invalid uri", 
                    new IllegalArgumentException("Can only download HTTP/HTTPS URIs: " + uri));
            return;
        }

        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The last path segment becomes the file name, e.g. ".../docs/report.pdf" gives
        // "report.pdf".
        String datafile = uri.getLastPathSegment();
        if (datafile == null) {
            datafile = URLUtil.guessFileName(uri.toString(), null, null);
        }
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The app's own external files directory, which is removed with the app.
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, datafile);
        // The returned download ID is not kept. Completion arrives as an ACTION_DOWNLOAD_COMPLETE
        // broadcast.
        manager.enqueue(request);
    }

    /**
     * Method to check if external storage is available for writing.
     *
     * @return true if external storage is writeable, false if it is
     * not.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; read-only media return false.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Method to retrieve the storage location based on the filename.
     *
     * @param context Context currently on the screen.
     * @param fileName Name of the file, which should be unique.
     * @return  File The storage directory location for the document.
     */
    public File getDocumentStorageDir(Context context, String fileName) {
        // Location inside the app's external downloads directory.
        File fileLoc = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        // mkdirs() creates fileName itself as a directory. It also returns false when the
        // directory already exists, so the logged error does not always mean a failure.
        if (!fileLoc.mkdirs()) {
            Log.e(LOG_TAG, "Directory not created");
        }

        return fileLoc;
    }

    public interface DownloadCallback {
        /**
         * Called when a download has finished.
         *
         * @param success True if the download was successful, false if it
         *                was not
         * @param downloadLocation The file retrieving the data.
         */
        public void downloadComplete(boolean success, File downloadLocation);
    }
}
