package com.elnoren.mobile.notify.db;

/**
 * Columns of the notify history table.
 */
public class NotifyHistoryContract {

    public static class History {
        public static final String[] COLUMNS = {"user_id", "id", "target_type", "json", "update_time", "use_type", "notify_type"};
    }
}
