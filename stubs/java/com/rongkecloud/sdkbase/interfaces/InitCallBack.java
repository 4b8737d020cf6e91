/*
 * Plain stand-in for the RongKe cloud SDK (a multi-party audio/video meeting SDK), which is not
 * served here: the result of RKCloud.init.
 */
package com.rongkecloud.sdkbase.interfaces;

public interface InitCallBack {

    void onSuccess();

    /**
     * @param errorCode why the sign-in failed
     */
    void onFail(int errorCode);
}
