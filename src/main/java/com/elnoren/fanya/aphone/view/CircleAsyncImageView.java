package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round head picture of a discussion's author.
 */
public class CircleAsyncImageView extends AsyncImageView {

    public CircleAsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
