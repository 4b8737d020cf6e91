/*
 * An overlay bar with back, message and action labels that handles all touches itself. Every touch
 * is taken from the child views, and when the finger lifts, the layout checks whether the point
 * lies inside the back label or the action label and calls the listener. The action label's
 * current text is looked up in a fixed table to get a ToastAction code. So the text passed to
 * setOperateText decides which code onOperate receives.
 */
package com.elnoren.mobile.rklive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.HashMap;
import java.util.Map;

class RkToastLayout extends RelativeLayout {

    private TextView backView;
    private TextView contentView;
    private TextView operateView;

    private ToastListener listener;
    /**
     * The keys are the exact label texts. The action label must show one of them for onOperate to
     * get a code.
     */
    private static final Map<String, Integer> operateCodes = new HashMap<>(3);

    static {
        operateCodes.put("重新加载", RkToastLayout.ToastAction.RELOAD);
        operateCodes.put("继续观看", RkToastLayout.ToastAction.CONTINUE);
        operateCodes.put("关闭", RkToastLayout.ToastAction.CLOSE);
    }

    public RkToastLayout(Context context) {
        super(context);
        init();
    }

    public RkToastLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RkToastLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The background is set before inflating, and the inflated layout is added as children of
        // this view.
        setBackgroundColor(getContext().getResources().getColor(R.color.color_cc_bg_toolbar));
        LayoutInflater.from(getContext()).inflate(R.layout.view_rk_toast_layout, this);
        backView = (TextView) findViewById(R.id.back);
        contentView = (TextView) findViewById(R.id.content);
        operateView = (TextView) findViewById(R.id.operate);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends every gesture to this view's onTouchEvent, so the child labels
        // never get touches of their own.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float y = event.getY();
            // Compares against the label's left, top, right and bottom, which are relative to its
            // parent. Points on an edge count as inside.
            if (x >= backView.getLeft() && x <= backView.getRight() && y >= backView.getTop() && y <= backView.getBottom()) {
                if (listener != null) {
                    listener.onBack();
                }
            }
            // Tested separately from the back check, so a point inside both bounds would call both
            // callbacks.
            if (x >= operateView.getLeft() && x <= operateView.getRight() && y >= operateView.getTop() && y <= operateView.getBottom()) {
                if (listener != null) {
                    String operate = operateView.getText().toString();
                    listener.onOperate(operateCodes.get(operate));
                }
            }
        }
        // Every event is consumed, including the down event, so the up event of the same gesture
        // is delivered here.
        return true;
    }

    /**
     * 设置Toast内容
     */
    public RkToastLayout setContent(CharSequence content) {
        // Returns this so calls can be chained with setOperateText.
        contentView.setText(content);
        return this;
    }

    public RkToastLayout setContent(int resId) {
        contentView.setText(resId);
        return this;
    }

    /**
     * 设置操作名称
     */
    public RkToastLayout setOperateText(CharSequence text) {
        operateView.setText(text);
        return this;
    }

    public RkToastLayout setOperateText(int resId) {
        operateView.setText(resId);
        return this;
    }

    public void setListener(ToastListener listener) {
        this.listener = listener;
    }

    public interface ToastListener {
        void onBack();

        void onOperate(int action);
    }

    /**
     * Codes passed to onOperate; operateCodes maps each label text to one of them.
     */
    static final class ToastAction {
        static final int RELOAD = 1;
        static final int CONTINUE = 2;
        static final int CLOSE = 3;
    }
}
