/*
 * A footer view for a group profile page. It combines a ViewFlipper for the content, loading and
 * no-data states with a quit-group area. setup(Group) decides whether the quit area shows, and
 * showState switches the flipper. The host must call setOptionListener before any tap, because
 * reload and the quit button call the listener without a null check. height stores the footer's
 * first laid-out height.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.fanzhou.util.StringUtils3;

public class FooterGroupProfile extends RelativeLayout {

    /**
     * STATE_CONTENT, STATE_LOADING and STATE_NO_DATA map to flipper children 0 to 2. STATE_ERROR
     * and any other value hide the flipper.
     */
    public static final int STATE_CONTENT = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_NO_DATA = 2;
    public static final int STATE_ERROR = 3;
    // 禁止退群的群组
    private static final String EXEMPT_GROUP_ID = "199315";

    private Context context;
    private View rootView;
    private int height;
    private ViewFlipper viewFlipper;
    private View loadView;
    private View loadingView;
    private View noDataView;
    private View quitView;
    private Button quitButton;
    private OptionListener optionListener;


    public FooterGroupProfile(Context context) {
        this(context, null);
    }

    public FooterGroupProfile(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FooterGroupProfile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The view is inflated without a parent and then added with explicit params: full width
        // and its own height.
        rootView = LayoutInflater.from(context).inflate(R.layout.footer_group_profile, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(rootView, layoutParams);
        bindViews(rootView);

        // Captures the height after the first layout, then removes the listener so later layouts
        // don't overwrite it.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                height = getHeight();
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private void bindViews(View rootView) {
        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.vfLoad);

        loadView = rootView.findViewById(R.id.viewLoad);
        // Tapping the load view retries through reload.
        loadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });

        loadingView = rootView.findViewById(R.id.viewLoading);
        noDataView = rootView.findViewById(R.id.viewNoDataHint);

        quitView = rootView.findViewById(R.id.viewQuit);
        quitButton = (Button) rootView.findViewById(R.id.btnQuit);
        quitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                optionListener.onQuit();
            }
        });
    }

    public void setup(Group group) {

        // A missing auth object is treated as a default GroupAuth.
        GroupAuth auth = group.getGroupAuth();
        if (auth == null) {
            auth = new GroupAuth();
        }

        // The quit area shows only when the join status is 1, the group is not exempt, and auth
        // allows quitting. When dismiss is also 1, the button keeps its layout text; otherwise it
        // is relabelled with the quit-group string.
        if (group.getStatus_join() == 1
				&& !StringUtils3.isEqual(group.getId(), EXEMPT_GROUP_ID) && auth.getQuit() == 1) {
            if(auth.getDismiss() == 1) {
                quitView.setVisibility(View.VISIBLE);
            } else {
                quitButton.setText(context.getString(R.string.something_xuexitong_quitgroups));
                quitView.setVisibility(View.VISIBLE);
            }
        } else {
            quitView.setVisibility(View.GONE);
        }
    }

    public void reload() {
        // The loading view shows first, and the listener is expected to call showState later with
        // the outcome.
        showState(STATE_LOADING);
        optionListener.onReload();
    }

    public void showState(int state) {
        // Made visible first, because the error state may have hidden it earlier.
        viewFlipper.setVisibility(View.VISIBLE);
        if (state == STATE_CONTENT) {
            viewFlipper.setDisplayedChild(0);
        } else if (state == STATE_LOADING) {
            viewFlipper.setDisplayedChild(1);
        } else if (state == STATE_NO_DATA) {
            viewFlipper.setDisplayedChild(2);
        } else {
            viewFlipper.setVisibility(View.GONE);
        }
    }

    public void setOptionListener(OptionListener optionListener) {
        this.optionListener = optionListener;
    }

    public interface OptionListener {
        void onReload();

        void onQuit();
    }

    public void hideQuit(){
        quitView.setVisibility(View.GONE);
    }
}
