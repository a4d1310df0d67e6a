/*
 * Picasso transformation that crops a bitmap to a circle whose diameter is the shorter side, drawn
 * anti-aliased through a clamped shader; key names it for Picasso's cache.
 */
package com.rentalio.flexmls.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class CircleTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        float radius;
        // The shader starts at the source's origin, so a 300x200 source gives a 200x200 output
        // with radius 100, showing its left 200 columns.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, source.getConfig());
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        final BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        paint.setShader(shader);
        paint.setAntiAlias(true);

        radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);

        source.recycle();

        return output;
    }

    @Override
    public String key() {
        return "circle";
    }
}
