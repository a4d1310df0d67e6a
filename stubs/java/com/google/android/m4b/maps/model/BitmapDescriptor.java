// Stand-in for the maps SDK's BitmapDescriptor: a marker image, either a bitmap or a drawable
// resource that is only loaded when the map first draws it.
package com.google.android.m4b.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final int resourceId;
    private Drawable drawable;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** The image as a drawable at its own size; read by the stand-in map when it draws. */
    public Drawable getDrawable(Context context) {
        if (drawable == null) {
            drawable = bitmap != null
                    ? new BitmapDrawable(context.getResources(), bitmap)
                    : context.getDrawable(resourceId);
        }
        return drawable;
    }
}
