/*
 * Shows a seek bar from 0 to 255 in a dialog and reports the user's drags to a listener as a
 * brightness value. setBrightness moves the bar without reporting, because only changes flagged
 * fromUser reach the listener.
 */
package com.elnoren.reader.pdz.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A bar for the screen brightness, 0..255.
 */
public class BrightnessDialog extends Dialog {

    public interface OnBrightnessChangedListener {
        void onBrightnessChanged(int brightness);
    }

    private final SeekBar seekBar;
    private OnBrightnessChangedListener listener;

    public BrightnessDialog(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText("亮度");
        content.addView(title);
        seekBar = new SeekBar(context);
        seekBar.setMax(255);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The fromUser check stops setBrightness, and setProgress calls made through
                // getSeekBar, from echoing back to the listener.
                if (fromUser && listener != null) listener.onBrightnessChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        content.addView(seekBar);
        setContentView(content);
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    /** An unset (negative) brightness shows the middle. */
    public void setBrightness(int brightness) {
        // A negative value means unset and puts the bar at 128; any value of 0 or more is handed
        // to the bar as given.
        seekBar.setProgress(brightness < 0 ? 128 : brightness);
    }

    public void setOnBrightnessChangedListener(OnBrightnessChangedListener listener) {
        this.listener = listener;
    }
}
