package com.elnoren.mobile.live;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.study.account.model.Account;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.Http;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the state of the live being watched: the one player shared by the live screens, whether it
 * plays, the video size. It sends the viewer's heartbeat and asks the backend for the live's
 * status, telling the listeners on the main thread.
 */
public class LiveManager {

    /** Reported when the status could not be had; the listener changes nothing but asks again. */
    public static final int STATUS_UNKNOWN = 3856;

    private static final LiveManager instance = new LiveManager();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<LivePlayerListener> playerListeners = new ArrayList<>();
    private final List<LiveStatusListener> statusListeners = new ArrayList<>();
    private final List<HeartbeatListener> heartbeatListeners = new ArrayList<>();

    private KSYMediaPlayer player;
    private boolean playing;
    private boolean paused;
    private boolean destroyed;
    private boolean prepared;
    private boolean playRequested;
    private int videoWidth;
    private int videoHeight;

    public static LiveManager getInstance() {
        return instance;
    }

    /**
     * Makes the player if there is none yet. A screen calls it when it opens.
     */
    public void init(Context context) {
        destroyed = false;
        if (player != null) {
            return;
        }
        player = new KSYMediaPlayer.Builder(context.getApplicationContext()).build();
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                for (LivePlayerListener listener : new ArrayList<>(playerListeners)) {
                    listener.onPrepared();
                }
            }
        });
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                for (LivePlayerListener listener : new ArrayList<>(playerListeners)) {
                    if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        listener.onBufferStart();
                    } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        listener.onBufferEnd();
                    } else if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        listener.onLoadingEnd();
                    }
                }
                return false;
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                for (LivePlayerListener listener : new ArrayList<>(playerListeners)) {
                    listener.onError(what, extra);
                }
                return true;
            }
        });
        player.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
                for (LivePlayerListener listener : new ArrayList<>(playerListeners)) {
                    listener.onVideoSizeChanged(mp, sarNum, sarDen, width, height);
                }
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                for (LivePlayerListener listener : new ArrayList<>(playerListeners)) {
                    listener.onCompletion();
                }
            }
        });
    }

    public boolean hasPlayer() {
        return player != null;
    }

    public KSYMediaPlayer getPlayer() {
        return player;
    }

    /**
     * Gives the player the stream's address and tells the listeners that loading starts. A source
     * the player refuses is reported as an I/O error.
     */
    public void setDataSource(String url) {
        if (player == null) {
            return;
        }
        try {
            player.setDataSource(url);
        } catch (IOException e) {
            e.printStackTrace();
            for (LivePlayerListener listener : new ArrayList<>(playerListeners)) {
                listener.onError(-1004, 0);
            }
            return;
        }
        for (LivePlayerListener listener : new ArrayList<>(playerListeners)) {
            listener.onLoadingStart();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public void setPlayRequested(boolean playRequested) {
        this.playRequested = playRequested;
    }

    /**
     * A stream was asked for but never got prepared (the network went away meanwhile).
     */
    public boolean needsReset() {
        return playRequested && !prepared;
    }

    /**
     * Set when the screen that used the player is destroyed; init clears it.
     */
    public void setDestroyed(boolean destroyed) {
        this.destroyed = destroyed;
    }

    /**
     * The player is to be released once its screen is destroyed and no other one listens to it.
     */
    public boolean shouldRelease() {
        return destroyed && playerListeners.isEmpty();
    }

    /**
     * Releases the player and forgets the live's state and every listener.
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        playing = false;
        paused = false;
        prepared = false;
        playRequested = false;
        videoWidth = 0;
        videoHeight = 0;
        playerListeners.clear();
        statusListeners.clear();
        heartbeatListeners.clear();
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void addPlayerListener(LivePlayerListener listener) {
        if (!playerListeners.contains(listener)) {
            playerListeners.add(listener);
        }
    }

    public void removePlayerListener(LivePlayerListener listener) {
        playerListeners.remove(listener);
    }

    public void addLiveStatusListener(LiveStatusListener listener) {
        if (!statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public void addHeartbeatListener(HeartbeatListener listener) {
        if (!heartbeatListeners.contains(listener)) {
            heartbeatListeners.add(listener);
        }
    }

    public void removeLiveStatusListener(LiveStatusListener listener) {
        statusListeners.remove(listener);
    }

    public void removeHeartbeatListener(HeartbeatListener listener) {
        heartbeatListeners.remove(listener);
    }

    /**
     * Tells the backend that the account watches the stream. The listeners hear of it once the
     * request is done, answered or not, so a lost beat does not end the beating.
     */
    public void sendHeartbeat(Account account, String streamName, String vdoid, String courseId) {
        final Map<String, String> form = new LinkedHashMap<>();
        form.put("uid", account.getUid());
        form.put("puid", account.getPuid());
        form.put("streamName", streamName);
        form.put("vdoid", vdoid);
        form.put("courseId", courseId);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DataLoader.load(ApiUrls.getLiveHeartbeatUrl(), form);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (HeartbeatListener listener : new ArrayList<>(heartbeatListeners)) {
                            listener.onHeartbeat();
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks the backend for the stream's status; a failed request or an answer without a status
     * gives STATUS_UNKNOWN.
     */
    public void queryLiveStatus(final String streamName, final String vdoid) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int status = STATUS_UNKNOWN;
                try {
                    JSONObject json = new JSONObject(Http.get(ApiUrls.getLiveStatusUrl(streamName, vdoid)));
                    status = json.optInt("status", STATUS_UNKNOWN);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final int result = status;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (LiveStatusListener listener : new ArrayList<>(statusListeners)) {
                            listener.onLiveStatus(streamName, result);
                        }
                    }
                });
            }
        });
    }

    /** A live is being watched or hosted now. */
    public static boolean isLiving() {
        return getInstance().hasPlayer() && getInstance().isPlaying();
    }

    public static void showLivingTip(Context context) {
        com.fanzhou.util.ToastUtil.showToast(context, "正在直播中，请稍后再试");
    }
}
