/*
 * Shows decoded video on a TextureView and, in onMeasure, fits the view to the video's display
 * aspect within the space it is given. The inner VideoSurface is what the view hands to players:
 * binding wraps the current SurfaceTexture in a Surface that is created once and reused. The
 * texture listener methods keep the texture field up to date and pass each creation, size change
 * and destruction on to the registered callbacks. Size, sample aspect and rotation setters store
 * their values and ask for a new layout.
 */
package com.elnoren.mobile.widget.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.elnoren.mobile.widget.media.render.VideoSurface;
import com.elnoren.mobile.widget.media.render.VideoSurfaceCallback;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Shows a video on a TextureView, sized to the video's aspect (with its sample aspect and
 * rotation) within the space it gets; tells its callbacks about the surface.
 */
public class TextureRenderView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Callbacks that are told about the surface; each event loops over a copy, so a callback may
     * add or remove itself while being told.
     */
    private final List<VideoSurfaceCallback> callbacks = new ArrayList<>();
    /**
     * Not null only between onSurfaceTextureAvailable and onSurfaceTextureDestroyed.
     */
    private SurfaceTexture texture;
    private int videoWidth, videoHeight, sarNum, sarDen, rotation;
    /**
     * Made at the first bind after the texture arrives and reused by later binds, then released
     * and cleared when the texture is destroyed.
     */
    private Surface boundSurface;

    public TextureRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    private final VideoSurface surface = new VideoSurface() {
        @Override
        public View getRenderView() {
            return TextureRenderView.this;
        }

        @Override
        public void bindToMediaPlayer(IMediaPlayer player) {
            // A new Surface is made only once per texture; without a texture the player gets null,
            // which detaches it from any surface.
            if (texture != null && boundSurface == null) {
                boundSurface = new Surface(texture);
            }
            player.setSurface(texture == null ? null : boundSurface);
        }
    };

    /**
     * Only fitting within the view (0) is known.
     */
    public void setAspectRatio(int aspectRatio) {
        requestLayout();
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    public void setVideoSampleAspectRatio(int num, int den) {
        sarNum = num;
        sarDen = den;
        requestLayout();
    }

    public void setVideoRotation(int degrees) {
        rotation = degrees;
        // Rotates the view itself; onMeasure swaps width and height for 90 and 270 so the rotated
        // picture still fits.
        setRotation(degrees);
        requestLayout();
    }

    /**
     * A texture takes any size at once, so playback need not wait for a resize.
     */
    public boolean shouldWaitForResize() {
        return false;
    }

    /**
     * A callback added after the texture exists is told at once, using the view's current size, so
     * it does not wait for an event that has already passed.
     */
    public void addRenderCallback(VideoSurfaceCallback callback) {
        callbacks.add(callback);
        if (texture != null) {
            callback.onSurfaceCreated(surface, getWidth(), getHeight());
        }
    }

    public void removeRenderCallback(VideoSurfaceCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the video size only when the parent puts no limit on the view; otherwise the size
        // comes from the measure spec.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // Display aspect is width times the sample ratio, divided by height; 720 by 576 with a
            // 16:15 sample ratio gives 768 over 576, about 1.33. A missing or non-positive sample
            // ratio counts as 1.
            float aspect = (float) videoWidth * (sarNum > 0 && sarDen > 0 ? (float) sarNum / sarDen : 1f) / videoHeight;
            if (rotation == 90 || rotation == 270) {
                int bound = width;
                width = height;
                height = bound;
            }
            // Fits inside the box; 1080 by 1920 with aspect 1.78 keeps width 1080 and sets height
            // 607. At rotation 90 the box becomes 1920 by 1080, which fits exactly, and the
            // rotated view then shows it upright.
            if (width / aspect <= height) {
                height = (int) (width / aspect);
            } else {
                width = (int) (height * aspect);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        texture = surfaceTexture;
        for (VideoSurfaceCallback callback : new ArrayList<>(callbacks)) {
            callback.onSurfaceCreated(surface, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        for (VideoSurfaceCallback callback : new ArrayList<>(callbacks)) {
            // Passes 0 as the format because a texture has no pixel format to report.
            callback.onSurfaceChanged(surface, 0, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Cleared before the callbacks run, so a bind made from within them hands the player null
        // and not a dying surface.
        texture = null;
        for (VideoSurfaceCallback callback : new ArrayList<>(callbacks)) {
            callback.onSurfaceDestroyed(surface);
        }
        // Released only after every callback has been told, so players can let go of the surface
        // first.
        if (boundSurface != null) {
            boundSurface.release();
            boundSurface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself; no frames are
        // drawn into it after this.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
