package com.selnevio.audio;

/**
 * Stand-in for the recorder SDK's microphone recorder, which needs the device: it only keeps
 * whether it records, and stop ends that.
 */
public class AudioRecorder {
    private boolean recording;

    public void stop() {
        recording = false;
    }
}
