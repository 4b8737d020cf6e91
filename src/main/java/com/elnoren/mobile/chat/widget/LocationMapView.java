/*
 * Shows the selected-location icon as its image and can also return the same drawable as a Bitmap.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elnoren.mobile.R;

/**
 * The pin over the map's centre.
 */
public class LocationMapView extends ImageView {

    public LocationMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.icon_sel_location);
    }

    /**
     * Decodes the drawable again on each call, so every caller gets a new Bitmap.
     */
    public Bitmap getIconBitmap() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.icon_sel_location);
    }
}
