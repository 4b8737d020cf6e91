/*
 * Callback with one method, fired after a label upload, given its sid.
 */
package com.elnoren.mobile.mobileoa.schedule;

public interface LabelCallback {

    void onLabelUploaded(int sid);
}
