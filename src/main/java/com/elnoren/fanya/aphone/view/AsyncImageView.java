package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fanzhou.util.ActivityUtils;

/**
 * An image view that loads its picture from a URL, showing the default until then.
 */
public class AsyncImageView extends ImageView {

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        ActivityUtils.loadImage(getContext(), url, this);
    }

    public void setImageUrl(String url, int defaultRes) {
        ActivityUtils.loadImage(getContext(), url, this, defaultRes);
    }
}
