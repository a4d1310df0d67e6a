/*
 * Builds a drawable that is a solid color overlay with a transparent round hole placed relative to
 * one screen corner. The bitmap is half the display size in each dimension, so offsets and circle
 * size are halved before dp conversion to match. Callers share one instance through getInstance,
 * and every call reuses the single eraser paint made in the constructor.
 */
package com.rentalio.flexmls.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;

public class SpotlightFactory
{
    public static enum ReferenceCorner
    {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }

    /**
     * Created lazily on the first getInstance call, without locking.
     */
    private static SpotlightFactory theInstance = null;

    public static SpotlightFactory getInstance()
    {
        if (null == theInstance)
        {
            theInstance = new SpotlightFactory();
        }
        return theInstance;
    }

    /**
     * MULTIPLY gives alpha Sa*Da and color Sc*Dc; with a fully transparent source both are zero,
     * so pixels under the circle become transparent, and antialiasing softens its edge.
     */
    protected final Paint eraserPaint;

    public SpotlightFactory()
    {
        final Xfermode eraser = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
        eraserPaint = new Paint();
        eraserPaint.setColor(0x00ffffff);
        eraserPaint.setAlpha(0x00);
        eraserPaint.setXfermode(eraser);
        eraserPaint.setAntiAlias(true);
    }

    public Drawable createSpotlightBackground(Activity activity, ReferenceCorner corner, Point offsetFromCorner, int sizeInDp, int color)
    {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // A 1080x1920 pixel display gives a 540x960 bitmap.
        final int bitmapHeight = metrics.heightPixels / 2;
        final int bitmapWidth = metrics.widthPixels / 2;

        final Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // The bitmap is cleared to transparent, then filled with the caller's color, whose alpha
        // carries into the overlay.
        bitmap.eraseColor(Color.TRANSPARENT);

        canvas.drawColor(color);
        // There is no default case, and a null corner throws NullPointerException. For right and
        // bottom corners the offset is subtracted from the bitmap width or height, so TOP_RIGHT
        // with offset (40, 30) on a 540-wide bitmap centers the hole at x = 540 - dpToPx(20), y =
        // dpToPx(15); odd dp values truncate, so 45 becomes 22.
        switch (corner) {
            case TOP_LEFT:
                // Offsets and size are halved before dp conversion to match the half-size bitmap.
                // sizeInDp is a diameter: 48dp gives a radius of dpToPx(12) on the half-size bitmap.
                canvas.drawCircle(UiUtil.dpToPx(offsetFromCorner.x / 2), UiUtil.dpToPx(offsetFromCorner.y / 2), UiUtil.dpToPx(sizeInDp / 4), eraserPaint);
                break;

            case TOP_RIGHT:
                canvas.drawCircle(bitmapWidth - UiUtil.dpToPx(offsetFromCorner.x / 2), UiUtil.dpToPx(offsetFromCorner.y / 2), UiUtil.dpToPx(sizeInDp / 4), eraserPaint);
                break;

            case BOTTOM_LEFT:
                canvas.drawCircle(UiUtil.dpToPx(offsetFromCorner.x / 2), bitmapHeight - UiUtil.dpToPx(offsetFromCorner.y / 2), UiUtil.dpToPx(sizeInDp / 4), eraserPaint);
                break;

            case BOTTOM_RIGHT:
                canvas.drawCircle(bitmapWidth - UiUtil.dpToPx(offsetFromCorner.x / 2), bitmapHeight - UiUtil.dpToPx(offsetFromCorner.y / 2), UiUtil.dpToPx(sizeInDp / 4), eraserPaint);
                break;
        }

        Paint copyPaint = new Paint();
        copyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        canvas.drawBitmap(bitmap, 0, 0, copyPaint);

        // Wrapping the bitmap with the activity's resources gives the drawable the display
        // density.
        return new BitmapDrawable(activity.getResources(), bitmap);
    }
}
