/*
 * Builds a full-window overlay through its Builder. show stacks the hint view above the custom
 * view in a column, places that column against the target view's window position on the chosen
 * side, and adds the overlay to the activity's decor view. The offset then shifts the placed
 * column. A tap anywhere on the overlay goes to the click listener. hide detaches the overlay and
 * empties it, so the same views can be shown again.
 */
package com.selnevio.core.views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A guide laid over the screen: a shaded cover with a hint view and a custom view beside the
 * target view; a tap on the cover goes to the listener.
 */
public class GuideView extends FrameLayout {
    public enum Direction {
        LEFT, TOP, RIGHT, BOTTOM
    }

    public enum MyShape {
        CIRCULAR, ELLIPSE, RECTANGULAR
    }

    public interface OnGuideClickListener {
        void onGuideClick();
    }

    private final Activity activity;
    private View targetView;
    private View hintView;
    private View customGuideView;
    private int offsetX, offsetY;
    private Direction direction = Direction.BOTTOM;
    private OnGuideClickListener listener;

    private GuideView(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void show() {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        if (hintView != null) {
            column.addView(hintView);
        }
        if (customGuideView != null) {
            column.addView(customGuideView);
        }
        // Without a target the column stays at (0, 0) plus the offset.
        int[] place = new int[2];
        if (targetView != null) {
            // The target must already be laid out, or its position and size read as 0.
            targetView.getLocationInWindow(place);
            // BOTTOM and RIGHT put the column's corner at the target's far edge: a target at (100,
            // 300) that is 50 high gives (100, 350) for BOTTOM.
            if (direction == Direction.BOTTOM) {
                place[1] += targetView.getHeight();
            } else if (direction == Direction.RIGHT) {
                place[0] += targetView.getWidth();
            } else {
                // LEFT and TOP must end the column at the target's near edge, so the column is
                // measured first: a column 80 high puts TOP at (100, 220) for that target.
                column.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                if (direction == Direction.LEFT) {
                    place[0] -= column.getMeasuredWidth();
                } else {
                    place[1] -= column.getMeasuredHeight();
                }
            }
        }
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = place[0] + offsetX;
        params.topMargin = place[1] + offsetY;
        addView(column, params);
        // The listener sits on the cover itself, so taps outside the column count too. Because the
        // cover is clickable, taps don't reach the screen beneath it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGuideClick();
                }
            }
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        // Leaving the decor view first lets show add the overlay again, since a view that has a
        // parent cannot be added elsewhere.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // Emptying the column frees the hint and custom views from it, so a later show can add
        // them to a new column.
        if (getChildCount() > 0) {
            ((ViewGroup) getChildAt(0)).removeAllViews();
        }
        removeAllViews();
    }

    public static class Builder {
        private final GuideView guide;

        private Builder(Activity activity) {
            guide = new GuideView(activity);
        }

        public static Builder newInstance(Activity activity) {
            return new Builder(activity);
        }

        public Builder setTargetView(View view) {
            guide.targetView = view;
            return this;
        }

        public Builder setHintView(View view) {
            guide.hintView = view;
            return this;
        }

        public Builder setCustomGuideView(View view) {
            guide.customGuideView = view;
            return this;
        }

        public Builder setOffset(int x, int y) {
            guide.offsetX = x;
            guide.offsetY = y;
            return this;
        }

        public Builder setDirection(Direction direction) {
            guide.direction = direction;
            return this;
        }

        /**
         * The cover is a plain rectangle whatever the shape.
         */
        public Builder setShape(MyShape shape) {
            return this;
        }

        public Builder setRadius(int radius) {
            return this;
        }

        /**
         * The guide is shown whenever show is called.
         */
        public Builder setShowOnce(boolean once) {
            return this;
        }

        public Builder setBgColor(int color) {
            // Sets the colour of the full-window cover behind the column.
            guide.setBackgroundColor(color);
            return this;
        }

        public Builder setOnGuideClickListener(OnGuideClickListener listener) {
            guide.listener = listener;
            return this;
        }

        public GuideView build() {
            return guide;
        }
    }
}
