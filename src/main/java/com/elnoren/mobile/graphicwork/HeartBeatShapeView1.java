/*
 * Draws three concentric grey circles centred horizontally near the bottom of the visible window:
 * a filled disc and a thin ring whose size follows a volume level, plus an outer ring that grows
 * and fades. Worker threads started by setLevel and onFinished post a message to the main-thread
 * handler every 5 ms. The handler either steps the level toward its target, grows the outer ring,
 * or, once fadeOut has set fading, shrinks both until the callback fires. updateLayout runs only
 * on grow steps, so the centre and baseRadius stay zero until the first grow message. stop ends
 * both worker loops.
 */
package com.elnoren.mobile.graphicwork;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class HeartBeatShapeView1 extends View {
    public interface FadeCallback {
        void onFinished();
    }

    private static final String TAG = "HeartBeatShapeView1";

    /**
     * Outer ring limit in pixels; it also scales alpha, which is 255 * (300 - radius) / 300, so a
     * ring at radius 150 is drawn with alpha 127.
     */
    private static final int MAX_RADIUS = 300;

    private static final int MSG_ADJUST = 0;
    private static final int MSG_GROW = 1;
    private static final int MSG_FADE = 2;

    /**
     * Each level step adds 3 pixels to the radius of the inner disc and ring.
     */
    private int level;
    private float radius;    // radius of the expanding outer ring
    private float baseRadius;

    /**
     * Set by setLevel; MSG_ADJUST moves level by one per message toward this value.
     */
    private int targetLevel;
    private Thread levelThread;
    private Thread growThread;
    private Paint paint;
    private int alpha;

    private boolean animating;

    private int viewHeight;
    private int viewWidth;
    private float bottomOffset;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_ADJUST:
                    // A dead band of 3 keeps the disc from jittering: with target 20 and level 10,
                    // level climbs to 17 and then holds.
                    if (level < (targetLevel - 3)) {
                        ++level;
                    } else if (level > targetLevel + 3) {
                        --level;
                    }

                    invalidate();
                    break;
                case MSG_GROW:
                    updateLayout();
                    // Past the limit the ring restarts at the inner size, and animating turns
                    // false so the trailing second ring is no longer drawn.
                    if (radius > MAX_RADIUS) {
                        radius = baseRadius;
                        animating = false;
                    }

                    ++radius;
                    alpha = (int) (255 * (MAX_RADIUS - radius) / MAX_RADIUS);
                    invalidate();
                    break;
                case MSG_FADE:
                    // Both worker threads send MSG_FADE while fading, so the shrink runs twice as
                    // fast when both have been started.
                    --radius;
                    --level;

                    alpha = (int) (255 * (MAX_RADIUS - radius) / MAX_RADIUS);
                    // Fires when both values are below baseRadius; level is then zeroed so the
                    // disc returns to its base size.
                    if (radius < baseRadius && level < baseRadius) {
                        callback.onFinished();
                        targetLevel = level = 0;
                    }
                    invalidate();
                    break;
            }
        }
    };

    protected boolean fading;
    /**
     * Read by both worker loops; once true it is never reset, so the threads cannot be restarted
     * on this instance.
     */
    private boolean stopped = false;
    private FadeCallback callback;

    public HeartBeatShapeView1(Context context) {
        this(context, null);
    }

    public HeartBeatShapeView1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeartBeatShapeView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * 更新布局。
     */
    private void updateLayout() {
        Rect outRect = new Rect();
        getWindowVisibleDisplayFrame(outRect);
        final DisplayMetrics display = getResources().getDisplayMetrics();
        final int screenWidth = display.widthPixels;
        final int screenHeight = display.heightPixels;
        // Equals outRect.bottom - outRect.top, the height of the visible window frame.
        viewHeight = screenHeight - outRect.top - (screenHeight - outRect.bottom);
        viewWidth = screenWidth;

        // With density 2 this gives 148.5 + 90 = 238.5 pixels from the bottom, and baseRadius = 90
        // - 15 = 75.
        bottomOffset = (74 * display.density + 0.5f) + (90 * display.density / 2);
        baseRadius = (90 * display.density / 2) - 15f;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Restarts the outer ring at the inner size; the grow thread is created only on the first
     * call.
     */
    public void onFinished() {
        fading = false;
        radius = baseRadius;
        animating = true;
        if (growThread == null) {
            growThread = new Thread() {
                @Override
                public void run() {
                    while (!stopped) {
                        if (fading) {
                            handler.sendEmptyMessage(MSG_FADE);
                        } else {
                            handler.sendEmptyMessage(MSG_GROW);
                        }
                        // A 5 ms pause gives up to about 200 steps per second, one pixel of growth
                        // each.
                        SystemClock.sleep(5);
                    }
                }
            };
            growThread.start();
        }
    }

    /**
     * Only the target is stored here; the level thread created on the first call does the
     * stepping.
     */
    public void setLevel(int level) {
        this.targetLevel = level;
        invalidate();
        if (levelThread == null) {
            levelThread = new Thread() {
                public void run() {
                    while (!stopped) {
                        if (fading) {
                            handler.sendEmptyMessage(MSG_FADE);
                        } else {
                            handler.sendEmptyMessage(MSG_ADJUST);
                        }
                        SystemClock.sleep(5);
                    }
                }
            };
            levelThread.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);

        // With baseRadius 75 and level 10, the disc radius is 105.
        int rl = (int) (baseRadius + level * 3);
        drawFillCircle(canvas, rl);
        drawStrokeRing(canvas, rl);
        // Must run after drawStrokeRing, because the outer ring reuses the stroke style set there.
        drawOuterRing(canvas);
    }

    private void drawOuterRing(Canvas canvas) {
        paint.setColor(Color.argb(alpha, 205, 205, 205));
        paint.setStrokeWidth(6.f);
        canvas.drawCircle(viewWidth / 2, viewHeight - bottomOffset, radius + 1, paint);
        // A second ring trails 20 pixels inside the first while the animation is active.
        if (radius > (baseRadius + 20) && animating) {
            canvas.drawCircle(viewWidth / 2, viewHeight - bottomOffset, radius - 20, paint);
        }
    }

    private void drawStrokeRing(Canvas canvas, int rl) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3.f);
        paint.setColor(Color.rgb(195, 195, 195));
        canvas.drawCircle(viewWidth / 2, viewHeight - bottomOffset, rl + 1, paint);
    }

    private void drawFillCircle(Canvas canvas, int rl) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(221, 221, 221));
        canvas.drawCircle(viewWidth / 2, viewHeight - bottomOffset, rl, paint);
    }

    /**
     * Sends one MSG_FADE at once, so fading starts even if no worker thread is running yet.
     */
    public void fadeOut(FadeCallback callback) {
        this.fading = true;
        this.callback = callback;
        handler.sendEmptyMessage(MSG_FADE);
    }

    /**
     * The worker loops exit at their next check.
     */
    public void stop() {
        stopped = true;
    }

}
