/*
 * Builds the "more" panel shown over a replay player and forwards the user's choices to a
 * LiveReplayCallback. setupView inflates one of three layouts, chosen by orientation and
 * WindowStyle, then looks up the shared views and wires their listeners. It must run before
 * setContentSize or setSpeed, because those methods use the views it stores. Clicks, the speed
 * radio group and, where present, the danmaku switch each reach the callback through a
 * null-checked notify path, so events that arrive before setCallback are dropped.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.kyleduo.switchbutton.SwitchButton;

class LiveReplayMoreView extends RelativeLayout implements View.OnClickListener {

    private View closeView;
    private RelativeLayout contentContainer;
    private RadioGroup speedGroup;
    private LiveReplayCallback callback;

    public LiveReplayMoreView(Context context) {
        super(context);
    }

    public LiveReplayMoreView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveReplayMoreView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Landscape always uses the landscape layout; in portrait, NORMAL picks the normal layout and
     * any other style picks the large one. A danmaku switch is looked up only for landscape and
     * LARGE, and a close text view only for portrait, so each layout must contain the ids this
     * method finds for its case.
     */
    void setupView(boolean landscape, WindowStyle style) {
        int layoutId;
        if (landscape) {
            layoutId = R.layout.view_livereplay_more_landscape;
        } else {
            layoutId = style == WindowStyle.NORMAL ?
                    R.layout.view_livereplay_more_protrait_normal :
                    R.layout.view_livereplay_more_protrait_large;
        }
        inflate(getContext(), layoutId, this);

        closeView = findViewById(R.id.close_view);
        contentContainer = (RelativeLayout) findViewById(R.id.content_container);
        speedGroup = (RadioGroup) findViewById(R.id.speed_group);

        if (landscape || style == WindowStyle.LARGE) {
            SwitchButton danmakuSwitch = (SwitchButton) findViewById(R.id.danmaku_switch);
            danmakuSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                    notifyDanmakuChanged(isChecked);
                }
            });
        }
        if (!landscape) {
            TextView closeTv = (TextView) findViewById(R.id.close);
            closeTv.setOnClickListener(this);
        }

        TextView reportTv = (TextView) findViewById(R.id.report);

        closeView.setOnClickListener(this);
        reportTv.setOnClickListener(this);

        speedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Starts at 1.0, so speed2 and any unlisted id, such as -1 when the group is
                // cleared, report normal speed; for example, speed4 gives 1.5.
                float speed = 1.0f;
                if (checkedId == R.id.speed1) {
                    speed = 0.75f;
                } else if (checkedId == R.id.speed3) {
                    speed = 1.25f;
                } else if (checkedId == R.id.speed4) {
                    speed = 1.5f;
                } else if (checkedId == R.id.speed5) {
                    speed = 2.0f;
                }

                if (callback != null) {
                    callback.onSpeedChanged(speed);
                }
            }
        });
    }

    /**
     * The full-size close view and the portrait close text both lead to the same close
     * notification; other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.report) {
            notifyReport();
        } else if (id == R.id.close_view || id == R.id.close) {
            notifyClose();
        }
    }

    /**
     * Resizes only the content container and leaves this view's own size alone; setLayoutParams
     * makes the new width and height take effect on the next layout pass.
     */
    void setContentSize(int width, int height) {
        ViewGroup.LayoutParams lp = contentContainer.getLayoutParams();
        lp.width = width;
        lp.height = height;
        contentContainer.setLayoutParams(lp);
    }

    /**
     * Maps a speed back to its radio button by exact float comparison, so only the five listed
     * values select anything; 1.1f leaves the current choice as it is. RadioGroup.check fires the
     * listener set in setupView when the choice changes, so a changed speed is also reported to
     * the callback. Returns this for chaining.
     */
    LiveReplayMoreView setSpeed(float speed) {
        if (speed == 0.75f) {
            speedGroup.check(R.id.speed1);
        } else if (speed == 1.0f) {
            speedGroup.check(R.id.speed2);
        } else if (speed == 1.25f) {
            speedGroup.check(R.id.speed3);
        } else if (speed == 1.5f) {
            speedGroup.check(R.id.speed4);
        } else if (speed == 2.0f) {
            speedGroup.check(R.id.speed5);
        }
        return this;
    }

    private void notifyDanmakuChanged(boolean on) {
        if (callback != null) {
            callback.onDanmakuSwitched(on);
        }
    }

    private void notifyReport() {
        if (callback != null) {
            callback.onReport();
        }
    }

    private void notifyClose() {
        if (callback != null) {
            callback.onClose();
        }
    }

    public void setCallback(LiveReplayCallback callback) {
        this.callback = callback;
    }
}
