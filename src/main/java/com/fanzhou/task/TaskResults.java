package com.fanzhou.task;

import android.content.Context;

import com.fanzhou.R;
import com.fanzhou.to.TDataList;

/**
 * Failed task results.
 */
public class TaskResults {

    /**
     * Result 0 with the given message, or, without one, the network error's text.
     */
    public static <T> TDataList<T> createErrorResult(Context context, Exception e, String message) {
        TDataList<T> result = new TDataList<>();
        result.setResult(0);
        if (message == null && e != null) {
            message = context.getString(R.string.exception_network_error);
        }
        result.setErrorMsg(message);
        return result;
    }
}
