/*
 * Plays a screen-share RTSP stream full screen inside a TextureView, with the player's lifetime
 * tied to the view's surface: a new player starts when the surface becomes available and stops
 * when it is destroyed or the activity is destroyed. Player events reach a ResultReceiver that
 * records the video size, triggers frame capture, or closes the screen on one specific error code.
 * On every resume the camera permission is requested and, once granted, a background thread checks
 * the stream with a verify URL; a failed check shows a dialog that can only end the screen.
 * Network changes away from the target Wi-Fi show a dialog offering to exit or open Wi-Fi
 * settings, and the back key is swallowed.
 */
package com.elnoren.mobile.intelligentclassroom;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.fanzhou.util.Http;
import com.fanzhou.util.ToastUtil;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.easydarwin.video.EasyPlayerClient;
import org.json.JSONObject;

public class ShareScreenActivity extends BaseIcActivity {

    public static final String TYPE_EXTRA = "type";

    public static final String RTSP_URL_EXTRA = "share_screen_rtsp_url";

    public static final String RTSP_IP_EXTRA = "share_screen_rtsp_ip";

    /**
     * Created on the main thread when the activity is constructed, so posts from the verification
     * thread run on the UI thread.
     */
    private final Handler handler = new Handler();

    private ResultReceiver resultReceiver;

    private String rtspUrl;

    private String rtspIp;

    private int channel;

    /**
     * Set in onCreate and cleared in onDestroy, giving other code a static handle to the screen
     * only while it exists.
     */
    public static ShareScreenActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_screen);
        SwipeBackHelper.get(this).setSwipeBackEnable(false);
        instance = this;
        initViews();
    }

    private TextureView playerView;
    private EasyPlayerClient player;

    private void initViews() {
        rtspUrl = getIntent().getStringExtra(RTSP_URL_EXTRA);
        rtspIp = getIntent().getStringExtra(RTSP_IP_EXTRA);
        // Fixed at 1 and passed straight to the player's start call.
        channel = 1;
        playerView = findViewById(R.id.player);
        playerView.setKeepScreenOn(true);
        playerView.setOpaque(false);
        // An identity matrix clears any earlier scaling or translation on the view.
        playerView.setTransform(new Matrix());
        playerView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The player needs a real surface, so it starts here rather than in onCreate; each
                // time a surface appears, a fresh player is built.
                startPlayer(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                stopPlayer();
                // Returning true lets the TextureView release the SurfaceTexture once the player
                // has stopped.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

        ImageButton close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitScreen();
            }
        });
        // Backed by a Handler built on the main thread, so these callbacks run on the UI thread
        // and can touch views directly.
        resultReceiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                if (resultCode == 1) {
                    // Code 1 asks for a frame, and code 2 delivers the video dimensions that
                    // captureFrame needs. For codes 3 to 6 the screen closes only when the
                    // bundle's errorcode is -115; other error codes are ignored.
                    captureFrame();
                } else if (resultCode == 2) {
                    videoWidth = resultData.getInt("extra-video-width");
                    videoHeight = resultData.getInt("extra-video-height");
                } else if (resultCode == 3 || resultCode == 6
                        || resultCode == 5 || resultCode == 4) {
                    int errorcode = resultData.getInt("errorcode");
                    if (errorcode == -115) {
                        exitScreen();
                    }
                }
            }
        };
    }


    private int videoWidth, videoHeight;

    private void captureFrame() {
        playerView.post(new Runnable() {
            @Override
            public void run() {
                // Nothing is drawn until a code-2 event has stored a non-zero width and height.
                if (videoWidth == 0 || videoHeight == 0) {
                    return;
                }
                Bitmap bmp = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
                playerView.getBitmap(bmp);
                bmp.recycle();
            }
        });
    }

    private void startPlayer(SurfaceTexture surface) {
        String license = "79393674363536526D343241564B46636F313645634F786A623230755932686862336870626D6375625739696157786C567778576F4E6A773430566863336C4559584A33615735555A57467453584E55614756435A584E30514449774D54686C59584E35";
        // The license string and the receiver are handed to the player, so its events arrive in
        // resultReceiver.
        player = new EasyPlayerClient(this, license, new Surface(surface), resultReceiver);
        try {
            // A start failure is only printed; the screen stays open and shows nothing.
            player.start(rtspUrl, channel, 3, 1, "", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers the case where the activity ends before the surface is destroyed; stopPlayer does
        // nothing when player is already null.
        stopPlayer();
        instance = null;
    }

    private void stopPlayer() {
        if (player != null) {
            player.stop();
            player = null;
        }
    }

    /**
     * Volatile because it is set on the main thread and reset on the worker thread, and it
     * prevents overlapping checks when onResume fires again mid-request.
     */
    private volatile boolean playing = false;

    private void verifyStream(final String url) {
        if (playing) {
            return;
        }
        playing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts false, so every failure path (an exception, a status other than 1, a null
                // entity or stream, bad JSON) ends with the finish dialog.
                final AtomicBoolean authed = new AtomicBoolean();
                String verifyUrl = ApiUrls.getVerifyUrl(url);
                try {
                    Http.fetch(verifyUrl, true, 2000, new Http.ResponseHandler() {
                        @Override
                        public Object handle(int status, HttpEntity entity) {
                            if (status != 1) {
                                return null;
                            }
                            if (entity == null) {
                                return null;
                            }
                            try {
                                InputStream in = entity.getContent();
                                if (in == null) {
                                    return null;
                                }
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                byte[] buff = new byte[1024];
                                int len;
                                while ((len = in.read(buff)) != -1) {
                                    bos.write(buff, 0, len);
                                }
                                String text = bos.toString();
                                JSONObject obj = new JSONObject(text);
                                // optInt gives 0 when "status" is missing, so only an explicit
                                // status of 1 counts as authorised.
                                int code = obj.optInt("status");
                                authed.set(code == 1);
                                return null;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (!authed.get()) {
                        // The dialog must be shown on the UI thread, so it is posted through the
                        // main-thread handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showFinishDialog();
                            }
                        });
                    }
                    // Reset in finally so the next resume can verify again, whatever the outcome.
                    playing = false;
                }
            }
        }).start();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs on every resume, the permission request and stream check repeat each
        // time the screen returns to the foreground.
        requestCameraPermission();
    }

    private void requestCameraPermission() {
        new RxPermissions(this).requestEach(Manifest.permission.CAMERA).subscribe(permission -> {
            onPermissionResult(permission);
        });
    }

    private void onPermissionResult(Permission permission) throws Exception {
        if (permission.granted) {
            // Verification uses the IP extra, not the RTSP URL that the player uses.
            verifyStream(rtspIp);
        } else {
            ToastUtil.showToast(this, R.string.public_permission_camera);
        }
    }

    private void exitScreen() {
        stopPlayer();
        finish();
    }


    public void showFinishDialog() {
        // Skipped while finishing, so no dialog is attached to a closing window.
        if (!isFinishing()) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setTitle(R.string.common_dialog_title);
            dialog.setMessage(R.string.ic_finish);
            dialog.setCancelable(false);
            dialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    exitScreen();
                }
            });
            dialog.show();
        }
    }

    private void showNetworkErrorDialog() {
        if (!isFinishing()) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setTitle(R.string.common_dialog_title);
            dialog.setMessage(R.string.ic_network_interrupt);
            dialog.setCancelable(false);
            // The negative button leaves the screen; the positive one opens Wi-Fi settings and
            // keeps this activity alive underneath.
            dialog.setNegativeButton(R.string.pcenter_contents_button_hint3, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    exitScreen();
                }
            });
            dialog.setPositiveButton(R.string.course_teacher_student_setting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            });
            dialog.show();
        }
    }


    @Override
    protected void onNetworkChanged(boolean isTargetWifi, boolean isMobile) {
        super.onNetworkChanged(isTargetWifi, isMobile);
        // The dialog appears when the device leaves the target Wi-Fi or switches to mobile data.
        if (!isTargetWifi || isMobile) {
            showNetworkErrorDialog();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so it cannot close the screen; every other key returns false without
        // calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }
}
