package com.rentalio.flexmls.map;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

public class ImageUtils {

    public static final int MARKER_SIZE = 48;
    public static final int MARKER_TEXT_SIZE = 24;
    public static final int MARKER_SHADOW_OFFSET = 2;

    public static Bitmap fromRaster(Resources resources, int resourceId, int width, int height) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap bmp = BitmapFactory.decodeResource(resources, resourceId, options);
        return Bitmap.createScaledBitmap(bmp, width, height, true);
    }

    /**
     * Converts a vector resource to {@link Bitmap}.
     *
     * @param resources app package resources
     * @param resourceId vector resource id
     * @param width new bitmap width
     * @param height new bitmap height
     * @return result bitmap
     */
    public static Bitmap fromVector(Resources resources, int resourceId, int width, int height) {

        // Insets the drawable 4 px on every side. Example: at 48 px it draws in a 40 × 40 area.
        final int padding = 4;
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Drawable drawable = resources.getDrawable(resourceId);

        drawable.setBounds(padding, padding, width - padding, height - padding);
        drawable.draw(canvas);

        return bmp;
    }

    /**
     * Creates a bitmap image representation of the provided view.
     *
     * @param context activity used to read the display size
     * @param view to be converted
     * @return the new image as {@link Bitmap} object
     */
    public static Bitmap fromView(Context context, View view) {

        DisplayMetrics metrics = new DisplayMetrics();
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        view.measure(metrics.widthPixels, metrics.heightPixels);
        view.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        view.buildDrawingCache();

        // The bitmap takes the measured size, so measure must run before this.
        Bitmap bitmap = Bitmap.createBitmap(
                view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    public static Bitmap drawText(Resources resources, Bitmap bitmap, String txt, float size) {

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(1f, 0f, 1f, Color.DKGRAY);
        // A size of 0 or less keeps the Paint's default text size.
        if (size > 0) {
            paint.setTextSize(size);
        }
        paint.setTextAlign(Paint.Align.CENTER);

        // Compute the text's baseline and draw it:
        int xPos = (canvas.getWidth() / 2) - MARKER_SHADOW_OFFSET;
        int yPos = (int) ((canvas.getHeight() - (paint.descent() + paint.ascent())) / 2);
        canvas.drawText(txt, xPos, yPos, paint);

        return bitmap;
    }

    public static Bitmap getIconWithText(
            Resources resources, boolean isRaster, int id, int size, String text) {

        Bitmap markerIcon = isRaster ? fromRaster(resources, id, size, size) :
                fromVector(resources, id, size, size);
        // Longer texts are shrunk so they fit inside the marker
        float textSize = text.length() > 2 ?
                MARKER_SIZE / text.length() : MARKER_TEXT_SIZE;
        markerIcon = drawText(resources, markerIcon, text, textSize);

        return markerIcon;
    }
}
