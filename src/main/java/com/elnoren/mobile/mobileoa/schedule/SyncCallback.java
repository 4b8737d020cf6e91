/*
 * Reports success or failure of one asynchronous schedule sync request.
 */
package com.elnoren.mobile.mobileoa.schedule;

public interface SyncCallback {

    void onSuccess();

    void onFailure();
}
