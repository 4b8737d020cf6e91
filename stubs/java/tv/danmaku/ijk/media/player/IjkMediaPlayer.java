/*
 * Plain stand-in for the ijkplayer native video player (not served; it decodes with native code).
 * It decodes nothing: it checks that the file is there, takes the length and size the platform's
 * metadata reader gives (0 when it gives none), reports prepared on the main thread and keeps the
 * play position by the clock while started. A network address is taken as it is; a missing
 * file is reported through the error listener.
 */
package tv.danmaku.ijk.media.player;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String path;
    private boolean prepared;
    private boolean playing;
    private long position;
    private long startedAt;
    private long duration;
    private int width;
    private int height;
    private OnPreparedListener onPrepared;
    private OnErrorListener onError;
    private OnVideoSizeChangedListener onSizeChanged;
    private OnSeekCompleteListener onSeekComplete;

    @Override
    public void setDataSource(String path) throws IOException {
        this.path = path;
    }

    /**
     * The headers would go with each request for a network source; nothing is fetched here.
     */
    public void setDataSource(String path, java.util.Map<String, String> headers) throws IOException {
        setDataSource(path);
    }

    @Override
    public void prepareAsync() {
        final String preparing = path;
        // Preparing runs on the main thread here and reads only file metadata, where the library
        // opens and decodes the stream.
        mainHandler.post(() -> {
            if (preparing == null || !preparing.equals(path)) {
                return;
            }
            if (!path.startsWith("http") && !new File(path).isFile()) {
                if (onError != null) {
                    onError.onError(this, 1, -1004);
                }
                return;
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                width = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            } catch (RuntimeException e) {
                duration = 0;
            }
            prepared = true;
            if (onSizeChanged != null && width > 0) {
                onSizeChanged.onVideoSizeChanged(this, width, height, 1, 1);
            }
            if (onPrepared != null) {
                onPrepared.onPrepared(this);
            }
        });
    }

    private static long parse(String value) {
        return value == null ? 0 : Long.parseLong(value);
    }

    @Override
    public void start() {
        if (prepared && !playing) {
            playing = true;
            startedAt = SystemClock.uptimeMillis();
        }
    }

    @Override
    public void pause() {
        position = getCurrentPosition();
        playing = false;
    }

    @Override
    public void stop() {
        pause();
    }

    @Override
    public void reset() {
        pause();
        path = null;
        prepared = false;
        position = 0;
    }

    @Override
    public void release() {
        reset();
        onPrepared = null;
        onError = null;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void seekTo(long msec) {
        position = msec;
        startedAt = SystemClock.uptimeMillis();
        if (onSeekComplete != null) {
            mainHandler.post(() -> onSeekComplete.onSeekComplete(this));
        }
    }

    @Override
    public long getCurrentPosition() {
        long at = playing ? position + SystemClock.uptimeMillis() - startedAt : position;
        return duration > 0 ? Math.min(at, duration) : at;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public int getVideoWidth() {
        return width;
    }

    @Override
    public int getVideoHeight() {
        return height;
    }

    @Override
    public int getVideoSarNum() {
        // The ratio is fixed at square pixels here; the library reports the stream's own sample
        // aspect ratio.
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    /**
     * No picture is ever drawn: the display and the surface are ignored here, where the library
     * renders decoded frames into them.
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    /**
     * The audio stream type and keeping the screen on are both ignored here.
     */
    @Override
    public void setAudioStreamType(int streamType) {
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    /**
     * The completion, buffering and info listeners are dropped here, so none is ever called, even
     * when the clock passes the end. The library reports each of them.
     */
    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekComplete = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onSizeChanged = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
    }
}
