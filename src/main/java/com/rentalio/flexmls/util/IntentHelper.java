package com.rentalio.flexmls.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rentalio.flexmls.R;
import com.rentalio.flexmls.c3pi.WebViewActivity;

import java.util.Collections;
import java.util.List;

/**
 * Starts other apps (share, e-mail, messages, maps, phone, store, browser) and the in-app web
 * view. An intent no installed app can handle is dropped.
 */
public class IntentHelper {

    /**
     * Returns false when no app takes the intent.
     */
    private static boolean start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private static Intent textIntent(String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Lists the apps that take plain text, and hands the one picked to listener with success
     * true. Cancelling the list, or having no such app, gives false and null.
     */
    public static void getShareApp(Activity activity, final TaskListener<ResolveInfo> listener) {
        final PackageManager pm = activity.getPackageManager();
        final List<ResolveInfo> apps = pm.queryIntentActivities(textIntent("", ""), 0);
        if (apps.isEmpty()) {
            listener.finish(false, null);
            return;
        }
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
        ArrayAdapter<ResolveInfo> adapter = new ArrayAdapter<ResolveInfo>(activity,
                android.R.layout.select_dialog_item, android.R.id.text1, apps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                ResolveInfo app = getItem(position);
                view.setText(app.loadLabel(pm));
                view.setCompoundDrawablesWithIntrinsicBounds(app.loadIcon(pm), null, null, null);
                return view;
            }
        };
        final boolean[] picked = {false};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.abc_shareactionprovider_share_with)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        picked[0] = true;
                        listener.finish(true, apps.get(which));
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!picked[0]) {
                            listener.finish(false, null);
                        }
                    }
                })
                .show();
    }

    /**
     * Sends subject and text straight to the chosen app.
     */
    public static void share(String subject, String text, ResolveInfo app, Activity activity) {
        Intent intent = textIntent(subject, text);
        if (app != null && app.activityInfo != null) {
            intent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
        }
        start(activity, intent);
    }

    /**
     * Lets the user choose the app in the system chooser.
     */
    public static void shareMessage(String message, String subject, Activity activity) {
        activity.startActivity(Intent.createChooser(textIntent(subject, message), null));
    }

    public static void composeEmail(String[] addresses, String subject, Uri attachment, Activity activity) {
        composeEmailWithBody(activity, addresses, subject, null, attachment);
    }

    public static void composeEmailWithBody(Activity activity, String[] addresses, String subject, String body) {
        composeEmailWithBody(activity, addresses, subject, body, null);
    }

    private static void composeEmailWithBody(Activity activity, String[] addresses, String subject, String body, Uri attachment) {
        // mailto: with no address keeps the chooser to e-mail apps only.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (body != null) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        if (attachment != null) {
            intent.putExtra(Intent.EXTRA_STREAM, attachment);
            intent.setClipData(ClipData.newRawUri("", attachment));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        start(activity, intent);
    }

    /**
     * Opens a text message to phone with message filled in.
     */
    public static void composeMmsMessage(Activity activity, String message, Uri attachment, String phone) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(phone)));
        intent.putExtra("sms_body", message);
        if (attachment != null) {
            intent.putExtra(Intent.EXTRA_STREAM, attachment);
        }
        start(activity, intent);
    }

    public static void composeMmsMessage(String message, Uri attachment, Activity activity, String phone) {
        composeMmsMessage(activity, message, attachment, phone);
    }

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public static void dialPhoneNumber(String phoneNumber, Activity activity) {
        start(activity, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phoneNumber))));
    }

    public static void openUri(Uri uri, Activity activity) {
        start(activity, new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Shows the point in a maps app, with label as the pin's name.
     */
    public static void showMapLocation(Activity activity, String latitude, String longitude, String label) {
        openUri(Uri.parse("geo:0,0?q=" + latitude + "," + longitude + "(" + Uri.encode(label) + ")"), activity);
    }

    public static void showMapLocation(String latitude, String longitude, String label, Activity activity) {
        showMapLocation(activity, latitude, longitude, label);
    }

    /**
     * Asks for driving directions from the current location to the point.
     */
    public static void showMapDirections(Activity activity, String latitude, String longitude, String label) {
        openUri(Uri.parse("https://maps.google.com/maps?daddr=" + latitude + "," + longitude + "(" + Uri.encode(label) + ")"), activity);
    }

    public static void showMapDirections(String latitude, String longitude, String label, Activity activity) {
        showMapDirections(activity, latitude, longitude, label);
    }

    /**
     * Opens this app's store page, or its web page when no store app is installed.
     */
    public static void rateTheApp(Activity activity) {
        String packageName = activity.getPackageName();
        if (!start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)))) {
            start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Opens uri in the in-app web view, with title in its title bar.
     */
    public static void startWebViewActivity(Activity activity, String title, String uri) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("args_key_uri_string", uri);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    /**
     * Hands the document to the system download manager.
     */
    public static void downloadDocument(FragmentActivity activity, String uri) {
        DownloadUtil.getInstance().downloadUri(activity, Uri.parse(uri));
    }
}
