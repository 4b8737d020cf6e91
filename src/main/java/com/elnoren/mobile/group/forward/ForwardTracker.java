package com.elnoren.mobile.group.forward;

import com.elnoren.library.app.AppActivityManager;
import com.elnoren.mobile.forward.ForwardParams;
import com.umeng.analytics.MobclickAgent;

/**
 * Counts which forward target (1 notebook, 2 group, 3 chat ... 16 reader) was picked for which
 * source type, as an analytics event "forward_<sourceType>_<target>".
 */
public class ForwardTracker {

    private static final ForwardTracker instance = new ForwardTracker();

    public static ForwardTracker getInstance() {
        return instance;
    }

    public void track(ForwardParams params, int target) {
        int sourceType = params == null ? 0 : params.getSourceType();
        MobclickAgent.onEvent(AppActivityManager.getInstance().getApplication(), "forward_" + sourceType + "_" + target);
    }
}
