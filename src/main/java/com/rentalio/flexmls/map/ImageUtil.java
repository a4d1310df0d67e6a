/*
 * Builds map marker bitmaps. An icon is either decoded and scaled from a raster resource or drawn
 * from a drawable onto a blank bitmap. getIconWithText then centers white, shadowed text on it.
 * fromView separately renders a laid-out view into a bitmap of the view's measured size.
 */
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
import android.view.View;
import android.view.ViewGroup;

public class ImageUtil {

	public static final int MARKER_SIZE = 48;
	public static final int MARKER_TEXT_SIZE = 24;
	public static final int MARKER_SHADOW_OFFSET = 2;

	@SuppressWarnings("unused")
	public static Bitmap fromRaster(Resources resources, final int mapIcon, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;
		Bitmap bitmap = BitmapFactory.decodeResource(resources, mapIcon, options);
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	@SuppressWarnings("unused")
	public static Bitmap fromVector(Resources resources, final int mapIcon, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Drawable drawable = resources.getDrawable(mapIcon);
		// Insets the drawable by 4 pixels on each side, so a 48-pixel marker draws its icon in a
		// 40x40 area from 4 to 44.
		drawable.setBounds(4, 4, width - 4, height - 4);
		drawable.draw(canvas);
		return bitmap;
	}

	public static Bitmap fromView(Context context, View view) {
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		view.measure(metrics.widthPixels, metrics.heightPixels);
		view.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
		view.buildDrawingCache();

		// The bitmap uses the measured size, not the screen size that was passed to layout.
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	public static Bitmap drawText(Resources resources, Bitmap canvasBitmap, String text, float textSize) {
		Canvas canvas = new Canvas(canvasBitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		// Integer division gives 2 / 2 = 1, so the shadow has radius 1 and is shifted down 1
		// pixel.
		paint.setShadowLayer(MARKER_SHADOW_OFFSET / 2, 0, MARKER_SHADOW_OFFSET / 2, Color.DKGRAY);
		// A size of zero or less keeps Paint's default text size.
		if (textSize > 0) {
			paint.setTextSize(textSize);
		}
		// text center (up to x,y center.
		paint.setTextAlign(Paint.Align.CENTER);
		// With center alignment x is the middle of the text, moved left by the 2-pixel shadow
		// offset.
		int xPos = (canvas.getWidth() / 2) - MARKER_SHADOW_OFFSET;
		// ascent is negative, so subtracting descent + ascent and halving puts the baseline where
		// the glyphs sit vertically centered.
		int yPos = (int) ((canvas.getHeight() - (paint.descent() + paint.ascent())) / 2);
		canvas.drawText(text, xPos, yPos, paint);
		return canvasBitmap;
	}

	public static Bitmap getIconWithText(
			Resources resources, final boolean asBitmap, final int mapIcon, int size, String text) {
		Bitmap iconBaseImage = asBitmap ? fromRaster(resources, mapIcon, size, size)
				: fromVector(resources, mapIcon, size, size);
		// Text longer than two characters shrinks by integer division: "123" gives 48 / 3 = 16,
		// "12345" gives 9. Shorter text uses 24.
		float textSize = text.length() > 2 ? MARKER_SIZE / text.length() : 24;
		return drawText(resources, iconBaseImage, text, textSize);
	}

}
