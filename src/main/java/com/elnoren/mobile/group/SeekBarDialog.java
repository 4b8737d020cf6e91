/*
 * Builds an AlertDialog around a label and a SeekBar, mapping a number in [min, max] onto the
 * bar's 0-based progress by subtracting min. setRange, setValue and setOnValueChangeListener must
 * be called before show, because show reads those fields when it builds the views. The label
 * follows the bar while it is dragged, but the listener hears the value only when OK is pressed;
 * Cancel reports nothing.
 */
package com.elnoren.mobile.group;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Picks a whole number in a range with a slider; OK reports it.
 */
public class SeekBarDialog {

    public interface OnValueChangeListener {
        void onValueChanged(int value);
    }

    private int min;
    private int max = 100;
    private int value;
    private OnValueChangeListener listener;

    public void setRange(float min, float max) {
        // The int cast cuts fractions toward zero, so setRange(1.9f, 10.5f) gives min 1 and max
        // 10.
        this.min = (int) min;
        this.max = (int) max;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    public void show(View anchor, Context context, String title) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final TextView valueView = new TextView(context);
        valueView.setText(String.valueOf(value));
        final SeekBar seekBar = new SeekBar(context);
        // The bar runs from 0 to max - min; with min 5 and max 20, progress 0 to 15 stands for 5
        // to 20.
        seekBar.setMax(max - min);
        // With min 5, value 8 becomes progress 3.
        seekBar.setProgress(value - min);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Adds min back so the label shows the chosen number rather than the raw progress.
                valueView.setText(String.valueOf(progress + min));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        layout.addView(valueView);
        layout.addView(seekBar);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        // Reports progress plus min, so progress 3 with min 5 gives 8; nothing is
                        // sent if no listener was set.
                        listener.onValueChanged(seekBar.getProgress() + min);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
