/*
 * Plays a video named by the "url" extra in a VideoView with standard media controls, and shows a
 * loading dialog until the player is prepared or reports an error. A source containing "http" is
 * set as a URI and anything else as a file path. It broadcasts ACTION_ACTIVITY_RESUME on each
 * resume, and when destroyed it dismisses the dialog and suspends the view.
 */
package com.selnevio.recordereditor.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.selnevio.core.views.components.LoadingDialog;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.service.RecorderService;

/**
 * 视屏播放
 */
@Route(path = "/recordereditor/activity/PlayVideoActivity")
public class PlayVideoActivity extends BaseActivity {

    private VideoView videoView;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        findViewById(R.id.top_menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With no focused view the keyboard is left alone.
        View view = getCurrentFocus();
        if (view != null) {// 隐藏软键盘
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        videoView = (VideoView) findViewById(R.id.videoView);
        loadingDialog = new LoadingDialog(this);
        // Either the prepared listener or the error listener below dismisses this dialog.
        loadingDialog.show();
        playVideo(getIntent().getStringExtra("url"));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                loadingDialog.dismiss();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                loadingDialog.dismiss();
                Toast.makeText(PlayVideoActivity.this, getString(R.string.audio_play_error), Toast.LENGTH_LONG).show();
                // Returning false leaves the error unhandled, so VideoView's own default error
                // handling also runs.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent resumeIntent = new Intent();
        resumeIntent.setAction(RecorderService.ACTION_ACTIVITY_RESUME);
        sendBroadcast(resumeIntent);
    }

    private void playVideo(String url) {
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        // A url containing "http" anywhere is parsed as a URI and any other string is used as a
        // local path; the extra must be non-null.
        if (url.contains("http")) {
            videoView.setVideoURI(Uri.parse(url));
        } else {
            videoView.setVideoPath(url);
        }
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //释放系统资源
        if (loadingDialog != null) {
            // Dismissed here too, in case the video never reached the prepared or error callback.
            loadingDialog.dismiss();
        }
        if (videoView != null) {
            videoView.suspend();
        }
    }
}
