/*
 * Plays one audio file at a time through a single MediaPlayer held by a lazily created shared
 * instance, and reports its state and progress to a PlayerListener. load releases any earlier
 * player, prepares the file asynchronously and wires callbacks that move status between the Status
 * values; play, pause and the seek methods then act on that player. A one-second Timer task
 * estimates the position by adding 1000 ms while playing, and posts it through PlayerHandler,
 * which turns it into listener progress calls. The tick and the seek methods both synchronize on
 * the instance while they change position.
 */
package com.selnevio.playerUtils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.callback.PlayerListener;
import com.selnevio.utils.TimeFormatter;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerUtils {
    /**
     * Created by the first getInstance call and then reused; release does not clear it, so the
     * same object serves every later load.
     */
    private static PlayerUtils instance;
    private MediaPlayer mediaPlayer;
    /**
     * The what code for progress messages; handleMessage ignores any other code.
     */
    private static final int MSG_PROGRESS = 1000;
    private PlayerListener listener;
    private Status status = Status.NOT_READY;
    /**
     * Milliseconds. Seeks set it, release and completion reset it to 0, and the timer tick
     * advances it.
     */
    private long position = 0;
    /**
     * Set in onPrepared and 0 until the first file is prepared; seekToPercent, fastForward and the
     * tick's wrap-around are all bounded by it.
     */
    private long duration = 0;
    private Timer timer;
    private Handler handler;
    private TimerTask timerTask;

    public static PlayerUtils getInstance() {
        if (PlayerUtils.instance == null) {
            PlayerUtils.instance = new PlayerUtils();
        }
        return PlayerUtils.instance;
    }

    public long getPosition() {
        return this.position;
    }

    public void load(String file) {
        try {
            // Releasing first stops the old timer and player and sets status to NOT_READY, which
            // the onPrepared check below relies on to reach READY.
            release();
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mediaPlayer.reset();
            this.mediaPlayer.setDataSource(file);
            this.mediaPlayer.prepareAsync();
            this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Only NOT_READY moves to READY, so a late prepare callback cannot overwrite
                    // PLAYING, PAUSE or ERROR.
                    if (status == Status.NOT_READY) {
                        status = Status.READY;
                    }
                    duration = mediaPlayer.getDuration();
                    if (listener != null) {
                        listener.onPrepared(TimeFormatter.format(duration));
                    }
                }
            });
            this.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    status = Status.ERROR;
                    if (listener != null) {
                        listener.onError();
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener.
                    return true;
                }
            });
            this.mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mediaPlayer) {
                    if (listener != null && mediaPlayer != null && mediaPlayer.getDuration() > 0) {
                        // Percent is integer math, e.g. position 30000 of a 120000 ms file gives
                        // 100*30000/120000 = 25.
                        listener.onProgress(position, TimeFormatter.format(position), (int) (100 * position / mediaPlayer.getDuration()));
                    }
                }
            });
            this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Completion acts only while PLAYING: it rewinds to 0 and leaves the player
                    // paused, so the next play starts from the beginning.
                    if (status == Status.PLAYING) {
                        status = Status.PAUSE;
                        position = 0;
                        mediaPlayer.seekTo(0);
                        mediaPlayer.pause();
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                }
            });
            startTimer();
        } catch (Exception e) {
            // A setup failure such as a bad path leaves status at NOT_READY from release, so play
            // shows the "not initialized" toast.
            e.printStackTrace();
            if (listener != null) {
                listener.onError();
            }
        }
    }

    // While playing, advances the position by one second per tick and posts it to the handler
    private void initTimer() {
        // The no-argument Handler binds to the Looper of the thread running load, so progress
        // messages are handled on that thread.
        this.handler = new PlayerHandler(this);
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                if (status == Status.PLAYING) {
                    if (mediaPlayer.isPlaying()) {
                        // Same lock as the synchronized seek methods, so a tick cannot interleave
                        // with a seek.
                        synchronized (PlayerUtils.this) {
                            position += 1000;
                            // Example: duration 65000 and position 65000; the next tick gives
                            // 66000, which exceeds the duration and wraps to 0.
                            if (position > duration) {
                                position = 0;
                            }
                        }
                        Message msg = new Message();
                        msg.what = MSG_PROGRESS;
                        // Boxed as a Long and unboxed again in handleMessage.
                        msg.obj = position;
                        handler.sendMessage(msg);
                    }
                }
            }
        };
        this.timer = new Timer();
    }

    private void startTimer() {
        // Stopping first keeps one timer per load, since each call builds a fresh Timer and task.
        stopTimer();
        initTimer();
        // First run at once, then every 1000 ms.
        this.timer.schedule(this.timerTask, 0, 1000);
    }

    public synchronized void seekToPercent(long per) {
        // Example: duration 200000 and per 25 give 200000*25/100 = 50000 ms.
        position = duration * per / 100;
        mediaPlayer.seekTo((int) position);
    }

    public synchronized void setPosition(long position) {
        this.position = position;
        mediaPlayer.seekTo((int) this.position);
    }

    public long getDuration() {
        return this.duration;
    }

    public Status getStatus() {
        return this.status;
    }

    public synchronized void fastForward() {
        // Clamped at the end: position 195000 of 200000 goes to 200000, not 205000.
        if (position + 10000 <= duration) {
            position += 10000;
        } else {
            position = duration;
        }
        mediaPlayer.seekTo((int) position);
    }

    public synchronized void rewind() {
        // Clamped at the start: position 4000 goes to 0.
        if (position - 10000 >= 0) {
            position -= 10000;
        } else {
            position = 0;
        }
        mediaPlayer.seekTo((int) position);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public boolean play(Context context) {
        if (mediaPlayer != null && status != Status.NOT_READY) {
            if (status == Status.ERROR) {
                Toast.makeText(context, context.getString(R.string.audio_play_error), Toast.LENGTH_SHORT).show();
                return false;
            } else {
                // When already PLAYING nothing restarts, but the call still returns true.
                if (mediaPlayer != null && (status == Status.READY || status == Status.PAUSE)) {
                    mediaPlayer.start();
                    status = Status.PLAYING;
                    // Each start switches the audio mode to normal and routes output to the
                    // speakerphone.
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setSpeakerphoneOn(true);
                }
                return true;
            }
        } else {
            Toast.makeText(context, context.getString(R.string.audio_is_not_initialized), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public void pause(Context context) {
        if (mediaPlayer != null && status != Status.NOT_READY) {
            // Pausing only acts from PLAYING; any other state is left unchanged.
            if (mediaPlayer != null && status == Status.PLAYING) {
                mediaPlayer.pause();
                status = Status.PAUSE;
            }
        }
    }

    public void release() {
        stopTimer();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // play refuses until a new load has been prepared.
        status = Status.NOT_READY;
        position = 0;
    }

    public PlayerListener getListener() {
        return listener;
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    class PlayerHandler extends Handler {
        private final WeakReference<PlayerUtils> playerUtils;

        public PlayerHandler(PlayerUtils playerUtils) {
            this.playerUtils = new WeakReference<>(playerUtils);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped once the player object has been collected.
            PlayerUtils playerUtils = this.playerUtils.get();
            if (playerUtils != null) {
                switch (msg.what) {
                    case MSG_PROGRESS:
                        long pos = (long) msg.obj;
                        if (listener != null && mediaPlayer != null && mediaPlayer.getDuration() > 0) {
                            listener.onProgress(pos, TimeFormatter.format(pos), (int) (100 * pos / mediaPlayer.getDuration()));
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * NOT_READY is set by release, READY by onPrepared, PLAYING by play, PAUSE by pause or
     * completion, and ERROR by the error listener.
     */
    public enum Status {
        // 未初始化 准备好了 开始播放 暂停 错误
        NOT_READY, READY, PLAYING, PAUSE, ERROR
    }
}
