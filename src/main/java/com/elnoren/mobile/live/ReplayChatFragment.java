package com.elnoren.mobile.live;

/**
 * The danmaku of a replay whose live had a chat room (type 3), stamped with the replay's time.
 */
public class ReplayChatFragment extends DanmakuFragment {

    /**
     * The replay's time for a danmaku, in seconds as text.
     */
    public interface DanMuTimeProvider {
        String getDanMuTime();
    }

    public void setDanMuTimeProvider(final DanMuTimeProvider provider) {
        setTimeProvider(provider::getDanMuTime);
    }
}
