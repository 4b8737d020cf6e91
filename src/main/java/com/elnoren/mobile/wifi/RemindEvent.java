/*
 * Carries one flag telling whether the reminder settings are read and the red dot is cleared.
 */
package com.elnoren.mobile.wifi;

/**
 * 签到提醒设置已读，清除红点
 */
public class RemindEvent {
    /**
     * Fixed at construction; read through isCleared.
     */
    private final boolean cleared;

    public RemindEvent(boolean cleared) {
        this.cleared = cleared;
    }

    public boolean isCleared() {
        return cleared;
    }
}
