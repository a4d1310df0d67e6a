/*
 * Opens a finished download in whatever app can view its type. When a download-complete broadcast
 * arrives, it looks up the file's URI and MIME type from the system download manager by download
 * id and starts a view activity. If starting that activity throws, it logs a download failure to
 * Flurry and shows an error dialog on the main activity. Notification-click broadcasts are matched
 * but do nothing.
 */
package com.rentalio.flexmls.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.rentalio.flexmls.FlexMlsApplication;
import com.rentalio.flexmls.R;
import com.rentalio.flexmls.api.ApiUtil;

public class DownloadManagerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // Without the id extra there is nothing to look up, so the broadcast is ignored and
            // the 0L default below is never used for a lookup.
            if (!intent.hasExtra(DownloadManager.EXTRA_DOWNLOAD_ID)) {
                return;
            }
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);

            // The URI can be null; the failure message then spells it as the text null.
            Uri uri = downloadManager.getUriForDownloadedFile(referenceId);
            String mime = downloadManager.getMimeTypeForDownloadedFile(referenceId);
            Intent view = new Intent(Intent.ACTION_VIEW);
            view.setDataAndType(uri, mime);
            // The new-task flag is needed because this context is not an activity, and the read
            // grant lets the viewing app open the download's content URI.
            view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                context.startActivity(view);
            } catch (Exception e) {
                //no activity could view the downloaded file
                String message = "Download Failure with URI: " + (uri == null ? "null" : uri.getPath()) + " MIMETYPE: " + mime;
                FlurryUtil.logEvent(FlurryEvent.DOWNLOAD_FAILURE, message);
                ApiUtil.getInstance().showErrorDialog(FlexMlsApplication.getInstance().getMainActivity(), R.string.error_title, R.string.error_unable_to_view_file);
            }
        } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
            //general dismissal/modification of download notification
        }
    }

}
