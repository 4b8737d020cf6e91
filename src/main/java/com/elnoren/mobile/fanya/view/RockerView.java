/*
 * Draws a joystick and turns touch gestures into listener calls. A press calls onStart, every move
 * places the knob through moveKnob, and lifting or cancelling recentres it and calls onStop.
 * moveKnob clamps the knob to the base and asks directionOf for the current direction. It calls
 * onDirection only when that differs from lastDirection, so listeners hear changes rather than
 * each move. setDirectionMode sets the mode and the listener together; the default is eight
 * directions with no listener.
 */
package com.elnoren.mobile.fanya.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A joystick: a round base with a knob the finger drags. It reports the direction the knob points
 * to (four or eight of them), and the centre while the knob is near the middle.
 */
public class RockerView extends View {

    public enum DirectionMode {
        DIRECTION_4,
        DIRECTION_8
    }

    public enum Direction {
        DIRECTION_UP,
        DIRECTION_DOWN,
        DIRECTION_LEFT,
        DIRECTION_RIGHT,
        DIRECTION_UP_LEFT,
        DIRECTION_UP_RIGHT,
        DIRECTION_DOWN_LEFT,
        DIRECTION_DOWN_RIGHT,
        DIRECTION_CENTER
    }

    public interface RockerListener {
        void onStart();

        void onDirection(Direction direction);

        void onStop();
    }

    private final Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DirectionMode directionMode = DirectionMode.DIRECTION_8;
    private RockerListener listener;
    private Direction lastDirection = Direction.DIRECTION_CENTER;
    /**
     * -1 in knobX and knobY means no finger is down, and onDraw then draws the knob at the centre.
     */
    private float knobX = -1;
    private float knobY = -1;

    public RockerView(Context context) {
        this(context, null);
    }

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        basePaint.setColor(Color.argb(0x66, 0xff, 0xff, 0xff));
        knobPaint.setColor(Color.WHITE);
    }

    public void setDirectionMode(DirectionMode mode, RockerListener listener) {
        this.directionMode = mode;
        this.listener = listener;
    }

    private float radius() {
        // Half the shorter side, so the base fits a view that is not square: 200 by 120 gives 60.
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        canvas.drawCircle(cx, cy, r, basePaint);
        // The knob's radius is a third of the base's, the same distance directionOf treats as the
        // centre.
        canvas.drawCircle(knobX < 0 ? cx : knobX, knobY < 0 ? cy : knobY, r / 3, knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reset here so that a press starting near the middle reports nothing until it
                // leaves the centre zone, even if the last gesture ended pointing elsewhere.
                lastDirection = Direction.DIRECTION_CENTER;
                if (listener != null) {
                    listener.onStart();
                }
                moveKnob(event.getX(), event.getY());
                // Returning true on the press is what keeps the later moves and the lift coming to
                // this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                moveKnob(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                knobX = -1;
                knobY = -1;
                invalidate();
                if (listener != null) {
                    listener.onStop();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveKnob(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        double distance = Math.hypot(dx, dy);
        float r = radius();
        // The knob stays inside the base.
        if (distance > r && distance > 0) {
            // Scales the offset back onto the rim. In a 200 by 200 view (r 100), a touch at (300,
            // 100) has dx 200, dy 0 and distance 200, so the knob sits at (200, 100).
            knobX = (float) (getWidth() / 2f + dx * r / distance);
            knobY = (float) (getHeight() / 2f + dy * r / distance);
        } else {
            knobX = x;
            knobY = y;
        }
        invalidate();
        // Uses the raw offset rather than the clamped one; clamping keeps the angle, so the
        // direction is the same.
        Direction direction = directionOf(dx, dy, distance, r);
        if (direction != lastDirection) {
            lastDirection = direction;
            if (listener != null) {
                listener.onDirection(direction);
            }
        }
    }

    /**
     * The direction of an offset from the centre; within a third of the radius it is the centre.
     */
    Direction directionOf(float dx, float dy, double distance, float r) {
        if (distance < r / 3) {
            return Direction.DIRECTION_CENTER;
        }
        // Angle in degrees counter-clockwise from the right, screen y growing downwards.
        double angle = Math.toDegrees(Math.atan2(-dy, dx));
        // atan2 gives -180 to 180, and this folds it into 0 to 360; for example, -90 (straight
        // down) becomes 270.
        if (angle < 0) {
            angle += 360;
        }
        if (directionMode == DirectionMode.DIRECTION_4) {
            // Each of the four directions spans 90 degrees centred on an axis. Exactly 45 counts
            // as up, and 315 or more falls through to right.
            if (angle >= 45 && angle < 135) {
                return Direction.DIRECTION_UP;
            } else if (angle >= 135 && angle < 225) {
                return Direction.DIRECTION_LEFT;
            } else if (angle >= 225 && angle < 315) {
                return Direction.DIRECTION_DOWN;
            }
            return Direction.DIRECTION_RIGHT;
        }
        Direction[] sectors = {Direction.DIRECTION_RIGHT, Direction.DIRECTION_UP_RIGHT, Direction.DIRECTION_UP,
                Direction.DIRECTION_UP_LEFT, Direction.DIRECTION_LEFT, Direction.DIRECTION_DOWN_LEFT,
                Direction.DIRECTION_DOWN, Direction.DIRECTION_DOWN_RIGHT};
        // Shifting by 22.5 centres each 45-degree sector on its direction, and the modulo wraps
        // the top. 350 gives 372.5, then 12.5, which is index 0 (right); without the modulo the
        // index would be 8. 45 gives 67.5, which is index 1 (up-right).
        return sectors[(int) (((angle + 22.5) % 360) / 45)];
    }
}
