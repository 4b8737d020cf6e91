/*
 * Lays out a horizontal bar of five views in a fixed order: back action, second left action,
 * title, right action, second right action. The title takes whatever width the visible actions
 * leave, so it stays between them. All four actions report taps through one listener that receives
 * the tapped view, which a screen compares with the getters to tell the actions apart.
 * showPopupMenu lists text items in a dialog and hands back the text of the tapped item.
 */
package com.elnoren.library.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.library.menu.MenuPopup;
import com.elnoren.mobile.R;

import java.util.List;

/**
 * The screens' title bar: a back action on the left, the title, and an optional action on the
 * right.
 */
public class CToolbar extends LinearLayout {

    private final ActionView leftAction;
    private final ActionView leftAction2;
    private final TextView titleView;
    private final ActionView rightAction;
    private final ActionView rightAction2;
    private OnActionClickListener onActionClickListener;

    public CToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The back action is visible from the start with a fixed label. Both second actions start
        // GONE, so they take no space until setActionText shows them.
        leftAction = new ActionView(context);
        leftAction.setText("返回");
        leftAction2 = new ActionView(context);
        leftAction2.setVisibility(GONE);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        rightAction = new ActionView(context);
        rightAction2 = new ActionView(context);
        rightAction2.setVisibility(GONE);
        addView(leftAction, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(leftAction2, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // A width of 0 with weight 1 gives the title all the space left after the wrap-content
        // actions, and its centered gravity keeps the text in the middle of that space.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(rightAction, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(rightAction2, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at tap time, so the listener may be set or replaced after
                // construction. With no listener set, taps are ignored.
                if (onActionClickListener != null) {
                    onActionClickListener.onActionClick(v);
                }
            }
        };
        leftAction.setOnClickListener(listener);
        leftAction2.setOnClickListener(listener);
        rightAction.setOnClickListener(listener);
        rightAction2.setOnClickListener(listener);
    }

    public ActionView getLeftAction() {
        return leftAction;
    }

    /**
     * A second action beside the back action, hidden until a screen shows it.
     */
    public ActionView getLeftAction2() {
        return leftAction2;
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ActionView getRightAction() {
        return rightAction;
    }

    /**
     * A second action at the right end.
     */
    public ActionView getRightAction2() {
        return rightAction2;
    }

    public void setOnActionClickListener(OnActionClickListener onActionClickListener) {
        this.onActionClickListener = onActionClickListener;
    }

    /**
     * The plus icon of an action that adds.
     */
    public int getIconPlus() {
        // A drawable id meant for ActionView.setActionIcon.
        return R.drawable.ic_toolbar_plus;
    }

    /**
     * The items in a menu; a tap on one hands its text to the listener.
     */
    public void showPopupMenu(View anchor, final List<String> items, final MenuPopup.OnMenuItemClickListener listener) {
        new AlertDialog.Builder(getContext())
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is an index into the array built from items, so items.get(which)
                        // gives the tapped text. Both items and listener must be non-null.
                        listener.onMenuItemClick(items.get(which));
                    }
                })
                .show();
    }

    public interface OnActionClickListener {
        void onActionClick(View v);
    }

    /**
     * An action of the bar: a text that can be tapped.
     */
    public static class ActionView extends TextView {

        public ActionView(Context context) {
            super(context);
        }

        /**
         * Setting the text also makes the view VISIBLE, which is how a hidden second action is
         * revealed.
         */
        public void setActionText(CharSequence text) {
            setText(text);
            setVisibility(VISIBLE);
        }

        /**
         * The icon, with a word beside it.
         */
        public void setActionIcon(int resId) {
            // The icon sits left of the text. Unlike setActionText, this leaves visibility
            // unchanged, so an action that is GONE stays hidden.
            setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
            setText("添加");
        }

        public void setActionText(int resId) {
            // getText keeps any styling in the resource, which a plain string would lose.
            setActionText(getContext().getText(resId));
        }
    }
}
