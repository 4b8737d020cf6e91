/*
 * Plain stand-in for the RongKe cloud SDK (a multi-party audio/video meeting SDK), which is not
 * served here: the camera that films the user.
 */
package com.rongkecloud.multiVoice;

public enum RKMeetingCameraDevice {
    CAMERA_FRONT,
    CAMERA_REAR
}
