/*
 * Builds a screen-covering drawable filled with a given color, with a transparent circular hole at
 * a chosen point. The bitmap is half the display size in pixels. The color fills it first, then
 * the shared eraser paint clears a circle placed relative to one of four corners. The singleton
 * holds only that paint, so one instance serves every call.
 */
package com.rentalio.flexmls.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;

public class SpotlightFactory {

	/* The singleton instance of this class */
	private static SpotlightFactory theInstance = null;
	/**
	 * Under MULTIPLY the result alpha is source alpha times destination alpha, so drawing with
	 * this zero-alpha paint leaves fully transparent pixels wherever the circle covers.
	 */
	protected final Paint eraserPaint;
	
	/**
	 * Get's the singleton instance of this class
	 * @return The instance of this class
	 */
	public static SpotlightFactory getInstance() {
		if (theInstance == null) {
			theInstance = new SpotlightFactory();
		}
		return theInstance;
	}
	
	public static enum ReferenceCorner { TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT };
	
	public SpotlightFactory() {
		PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
		eraserPaint = new Paint();
		eraserPaint.setColor(0xFFFFFF);
		eraserPaint.setAlpha(0x00);
		eraserPaint.setXfermode(xfermode);
		eraserPaint.setAntiAlias(true);
	}
	
	/**
	 * Creates a half-resolution background filled with the given color, with a circle
	 * drawn with the eraser paint at the given point, measured from the given corner.
	 */
	public Drawable createSpotlightBackground(Activity activity, ReferenceCorner refCorner, Point pointNearCornerDp, int radiusDp, int backgroundColor) {
		Display d = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics matrics = new DisplayMetrics();
		d.getMetrics(matrics);
		final int SCALE_REDUCTION_FACTOR = 2;
		// Example: a 1080x1920 display gives a 540x960 bitmap.
		int bitmapHeight = matrics.heightPixels / SCALE_REDUCTION_FACTOR;
		int bitmapWidth = matrics.widthPixels / SCALE_REDUCTION_FACTOR;

		Bitmap b = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		int smallerDimOffset;
		if (bitmapWidth > bitmapHeight){
			smallerDimOffset = bitmapHeight / 2;
		} else {
			smallerDimOffset = bitmapWidth / 2;
		}
		b.eraseColor(0x00000000);

		c.drawColor(backgroundColor);
		switch (refCorner) {
			case TOP_LEFT: 
				// Each coordinate and the radius are halved in dp with integer division before
				// GeneralUtil.dpToPx, so odd values lose a half: 51 dp becomes 25.
				c.drawCircle(GeneralUtil.dpToPx(pointNearCornerDp.x / SCALE_REDUCTION_FACTOR), GeneralUtil.dpToPx(pointNearCornerDp.y / SCALE_REDUCTION_FACTOR), GeneralUtil.dpToPx(radiusDp / SCALE_REDUCTION_FACTOR), eraserPaint);
				break;
			case TOP_RIGHT:
				// Right and bottom corners measure inward from the bitmap edge. With width 540 and
				// an offset that converts to 60, the center sits at x 480.
				int widthAdjusted = bitmapWidth - GeneralUtil.dpToPx(pointNearCornerDp.x / SCALE_REDUCTION_FACTOR);
				c.drawCircle(widthAdjusted , GeneralUtil.dpToPx(pointNearCornerDp.y / SCALE_REDUCTION_FACTOR), GeneralUtil.dpToPx(radiusDp / SCALE_REDUCTION_FACTOR), eraserPaint);
				break;
			case BOTTOM_LEFT:
				int heightAdjusted = bitmapHeight - GeneralUtil.dpToPx(pointNearCornerDp.y / SCALE_REDUCTION_FACTOR);
				c.drawCircle(GeneralUtil.dpToPx(pointNearCornerDp.x / SCALE_REDUCTION_FACTOR), heightAdjusted, GeneralUtil.dpToPx(radiusDp / SCALE_REDUCTION_FACTOR), eraserPaint);
				break;
			case BOTTOM_RIGHT:
				int heightAdj = bitmapHeight - GeneralUtil.dpToPx(pointNearCornerDp.y / SCALE_REDUCTION_FACTOR);
				int widthAdj = bitmapWidth - GeneralUtil.dpToPx(pointNearCornerDp.x / SCALE_REDUCTION_FACTOR);
				c.drawCircle(widthAdj, heightAdj, GeneralUtil.dpToPx(radiusDp / SCALE_REDUCTION_FACTOR), eraserPaint);
				break;
			default:
				break;
		}

		Paint copyPaint = new Paint();
		copyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		c.drawBitmap(b, 0, 0, copyPaint);


		// The drawable is built with the activity's resources so it takes their display density.
		return new BitmapDrawable(activity.getResources(), b);
	}

}
