package com.elnoren.mobile.fanya.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A joystick: dragging from its centre reports the direction, releasing it reports the centre.
 */
public class RockerView extends View {

    public enum DirectionMode {
        DIRECTION_4, DIRECTION_8
    }

    public enum Direction {
        DIRECTION_LEFT, DIRECTION_RIGHT, DIRECTION_UP, DIRECTION_DOWN,
        DIRECTION_UP_LEFT, DIRECTION_UP_RIGHT, DIRECTION_DOWN_LEFT, DIRECTION_DOWN_RIGHT, DIRECTION_CENTER
    }

    private DirectionMode mode = DirectionMode.DIRECTION_8;
    private RockerListener listener;
    private Direction last;

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDirectionMode(DirectionMode mode, RockerListener listener) {
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last = null;
                listener.onStart();
                break;
            case MotionEvent.ACTION_MOVE:
                Direction direction = directionOf(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f);
                if (direction != last) {
                    last = direction;
                    listener.onDirection(direction);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onDirection(Direction.DIRECTION_CENTER);
                listener.onStop();
                break;
        }
        return true;
    }

    private Direction directionOf(float dx, float dy) {
        if (Math.hypot(dx, dy) < Math.min(getWidth(), getHeight()) / 6f) {
            return Direction.DIRECTION_CENTER;
        }
        // angle clockwise from the right, 0..360 (y grows downwards)
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
        if (mode == DirectionMode.DIRECTION_4) {
            int sector = (int) (((angle + 45) % 360) / 90);
            return new Direction[]{Direction.DIRECTION_RIGHT, Direction.DIRECTION_DOWN, Direction.DIRECTION_LEFT, Direction.DIRECTION_UP}[sector];
        }
        int sector = (int) (((angle + 22.5) % 360) / 45);
        return new Direction[]{Direction.DIRECTION_RIGHT, Direction.DIRECTION_DOWN_RIGHT, Direction.DIRECTION_DOWN,
                Direction.DIRECTION_DOWN_LEFT, Direction.DIRECTION_LEFT, Direction.DIRECTION_UP_LEFT,
                Direction.DIRECTION_UP, Direction.DIRECTION_UP_RIGHT}[sector];
    }

    public interface RockerListener {
        void onStart();

        void onDirection(Direction direction);

        void onStop();
    }
}
