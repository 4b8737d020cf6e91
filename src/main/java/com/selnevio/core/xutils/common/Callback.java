/*
 * Callback types for the HTTP client: CommonCallback receives one outcome and then onFinished,
 * ProgressCallback adds waiting, started and loading events, and Cancelable is what a request
 * returns. Callbacks run on the main thread, except onWaiting, which runs on the caller's thread.
 */
package com.selnevio.core.xutils.common;

/**
 * Callbacks of the HTTP client: results come on the main thread.
 */
public interface Callback {

    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        /**
         * isOnCallback is true when the error was thrown by the callback's own handler.
         */
        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    interface RequestCallback<ResultType> extends CommonCallback<ResultType> {
    }

    interface ProgressCallback<ResultType> extends CommonCallback<ResultType> {
        void onWaiting();

        void onStarted();

        void onLoading(long total, long current, boolean isUploading);
    }

    interface Cancelable {
        void cancel();

        boolean isCancelled();
    }

    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
