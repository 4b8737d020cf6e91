/*
 * Carries one flag that tells whether a change in auto clock-in needs a refresh.
 */
package com.elnoren.mobile.wifi;

/**
 * 自动打卡状态变化
 */
public class AutoPunchEvent {
    /**
     * Fixed at construction; readers get it through needRefresh.
     */
    private final boolean refresh;

    public AutoPunchEvent(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean needRefresh() {
        return refresh;
    }
}
