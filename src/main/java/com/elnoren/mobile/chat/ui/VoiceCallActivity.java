package com.elnoren.mobile.chat.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.MessageBox;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.event.CallHintEvent;
import com.elnoren.mobile.chat.event.ChatFooterListener;
import com.elnoren.mobile.chat.event.LiveCallback;
import com.elnoren.mobile.chat.manager.CallManager.CallingState;
import com.elnoren.mobile.chat.manager.CallStatus;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.floatwindow.permission.FloatWindowPermissionManager;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.widget.CircleImageView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 通话界面
 */
public class VoiceCallActivity extends BaseActivity implements View.OnClickListener {

    private TextView callStateView;
    private TextView nickView;
    private TextView callTimeView;
    private TextView hangupTextView;
    /**
     * isActive tracks whether the screen is resumed. pendingFinish holds a finish requested while
     * paused until the next onResume.
     */
    private boolean isActive = true;
    private boolean pendingFinish = false;

    protected AudioManager audioManager;

    private ImageView refuseButton;//拒绝
    private ImageView answerButton;//接听
    private ImageView hangupButton;//挂断

    private ImageView muteButton;//静音
    private ImageView speakerButton;//扬声器
    private ImageView speakerButton2;
    private RelativeLayout controlLayout;

    private LinearLayout comingCallLayout;
    private LinearLayout hangupCallLayout;
    private ViewGroup handsFreeLayout;

    private CircleImageView avatarView;
    private ImageView shrinkButton;
    private TextView callHintView;

    private VoiceCallManager callManager;

    private Handler handler = new Handler();

    private RxPermissions permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // 从保存状态重建时直接关闭
            finish();
            return;
        }
        setContentView(R.layout.activity_voice_call);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        comingCallLayout = (LinearLayout) findViewById(R.id.ll_coming_call);
        hangupCallLayout = (LinearLayout) findViewById(R.id.ll_hangup_call);

        handsFreeLayout = (ViewGroup) findViewById(R.id.vg_handsfree2);

        refuseButton = (ImageView) findViewById(R.id.btn_refuse_call);
        answerButton = (ImageView) findViewById(R.id.btn_answer_call);
        hangupButton = (ImageView) findViewById(R.id.btn_hangup_call);
        hangupTextView = (TextView) findViewById(R.id.tvHangup);

        muteButton = (ImageView) findViewById(R.id.iv_mute);
        speakerButton = (ImageView) findViewById(R.id.iv_handsfree);
        speakerButton2 = (ImageView) findViewById(R.id.iv_handsfree2);

        callStateView = (TextView) findViewById(R.id.tv_call_state);
        nickView = (TextView) findViewById(R.id.tv_nick);
        callTimeView = (TextView) findViewById(R.id.chronometer);
        controlLayout = (RelativeLayout) findViewById(R.id.ll_voice_control);

        avatarView = (CircleImageView) findViewById(R.id.swing_card);
        shrinkButton = (ImageView) findViewById(R.id.iv_shrink);
        callHintView = (TextView) findViewById(R.id.tv_call_hint);

        refuseButton.setOnClickListener(this);
        answerButton.setOnClickListener(this);
        hangupButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        speakerButton.setOnClickListener(this);
        speakerButton2.setOnClickListener(this);
        shrinkButton.setOnClickListener(this);

        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        permissionHelper = new RxPermissions(this);

        // A new call is configured and started, and the UI is drawn only after storage and then
        // audio permissions are granted. A running call is restored from the manager and drawn at
        // once, with no prompts.
        if (!VoiceCallManager.isCallRunning()) {//语音通话是否正在进行
            callManager = VoiceCallManager.getInstance(getApplication());
            String username = getIntent().getStringExtra("username");
            boolean isComingCall = getIntent().getBooleanExtra("isComingCall", false);
            //来电    正在呼叫
            callManager.setCallInfo(username, isComingCall);
            callManager.start();
            // Volume keys drive the music stream until the call reaches IN_CALL, where
            // updateCallView switches to the voice-call stream.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            permissionHelper.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe((granted -> {
                onStoragePermissionResult(granted);
            }));
        } else {
            callManager = VoiceCallManager.getInstance(getApplication());
            // A null event makes updateCallTime read the elapsed time from the manager.
            updateCallTime(null);
            callManager.restoreCall();
            updateSpeakerIcon();
            refreshCallerInfo();
            updateCallView();
        }

        // Registration comes last, so the restore branch draws the current state itself
        // beforehand.
        EventBus.getDefault().register(this);
    }

    /**
     * Record-audio is asked only after storage is granted. Any denial shows a message and closes
     * the screen.
     */
    private void onStoragePermissionResult(Boolean granted) throws Exception {
        if (granted) {
            permissionHelper.request(Manifest.permission.RECORD_AUDIO).subscribe((granted2) -> {
                onRecordAudioPermissionResult(granted2);
            });
        } else {
            MessageBox.show(this, R.string.public_permission_external_storage_failed);
            finish();
        }
    }

    private void onRecordAudioPermissionResult(Boolean granted) throws Exception {
        if (granted) {
            updateSpeakerIcon();
            refreshCallerInfo();
            updateCallView();
        } else {
            MessageBox.show(this, R.string.public_permission_record_audio);
            finish();
        }
    }

    private void refreshCallerInfo() {
        String name = callManager.getNickName();
        String avatarUrl = callManager.getAvatarUrl();
        nickView.setText(name);
        if (!TextUtils.isEmpty(avatarUrl)) {
            ActivityUtils.loadImage(this, avatarUrl, avatarView, R.drawable.default_avatar);
        }
    }

    @Override
    public void onClick(View v) {
        if (CommonUtils.isFastClick(1000)) {
            return;
        }
        int i = v.getId();
        if (i == R.id.btn_refuse_call) {
            // 拒绝通话
            callManager.refuseCall();
        } else if (i == R.id.btn_answer_call) {
            // 应答通话
            callManager.answerCall();
        } else if (i == R.id.btn_hangup_call) {
            //挂断
            callManager.hangupCall();
        } else if (i == R.id.iv_mute) {
            callManager.toggleMute();
            // The icon follows the manager's state after the toggle, not an assumed flip.
            if (!callManager.isMute()) {
                muteButton.setImageResource(R.drawable.icon_mute_normal);
            } else {
                muteButton.setImageResource(R.drawable.icon_mute_on);
            }
        } else if (i == R.id.iv_handsfree || i == R.id.iv_handsfree2) {
            // Both speaker buttons toggle the same manager state, and updateSpeakerIcon keeps
            // their icons in step.
            callManager.toggleSpeaker();
            updateSpeakerIcon();
        } else if (i == R.id.iv_shrink) {
            minimizeCall();
        }
    }

    /**
     * With overlay permission, the floating window is shown and the screen closes. Otherwise
     * permission is requested. A grant closes the screen after 500 ms, or defers that to onResume
     * if the screen is paused then. A refusal closes it at once.
     */
    private void minimizeCall() {
        callManager.minimize(getApplicationContext());
        if (FloatWindowPermissionManager.getInstance().checkPermission(this)) {//检测是否有悬浮窗权限
            // 还要外面显示悬浮窗
            callManager.showFloatWindow();
            finish();
        } else {
            FloatWindowPermissionManager.getInstance().applyPermission(this, new FloatWindowPermissionManager.OnPermissionResultListener() {
                @Override
                public void onResult(boolean grant) {
                    if (grant) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The delayed runnable can outlive the screen, so it does nothing
                                // once finishing.
                                if (ActivityUtils.isFinishing(VoiceCallActivity.this)) {
                                    return;
                                }
                                if (isActive) {
                                    finish();
                                } else {
                                    pendingFinish = true;
                                }
                            }
                        }, 500);
                    } else {
                        finish();
                    }
                }
            });
        }
    }

    private void updateSpeakerIcon() {
        if (!callManager.isSpeakerOn()) {
            // 扬声器关闭
            speakerButton.setImageResource(R.drawable.icon_speaker_normal);
            speakerButton2.setImageResource(R.drawable.icon_speaker_normal);
        } else {
            speakerButton.setImageResource(R.drawable.icon_speaker_on);
            speakerButton2.setImageResource(R.drawable.icon_speaker_on);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the whole task to the background instead of finishing, so the call screen
            // survives.
            moveTaskToBack(true);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            int streamType;
            // Only IN_CALL adjusts the voice-call stream. Every other state, including ringing,
            // adjusts music.
            if (callManager.getCallingState() == CallingState.IN_CALL) {
                // 接通电话过程中，音量调节
                streamType = AudioManager.STREAM_VOICE_CALL;
            } else {
                //非接通电话过程中，音量调节
                streamType = AudioManager.STREAM_MUSIC;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                audioManager.adjustStreamVolume(streamType, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                audioManager.adjustStreamVolume(streamType, AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private static View getRootView(Activity context) {
        return ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallStatus.getInstance().isCalling = false;//语音或视频通话已经挂掉，true为还在通话中
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        // Completes a finish deferred by minimizeCall. The floating window is shown only if
        // overlay permission now holds.
        if (pendingFinish) {
            pendingFinish = false;
            if (FloatWindowPermissionManager.getInstance().checkPermission(this)) {//检测是否有悬浮窗权限
                callManager.showFloatWindow();
            }
            finish();
        }
    }


    /**
     * The event's payload is ignored, and the whole view is redrawn from the manager's current
     * state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCallingStatus(LiveCallback c) {
        updateCallView();
    }

    private void updateCallView() {
        // CONNECTING, CONNECTED and NORMAL show the pre-answer layout, which differs by call
        // direction. End states mostly only toast. The screen closes only on FINISH.
        CallingState callState = callManager.getCallingState();
        if (CallingState.CONNECTING.equals(callState)
                || CallingState.CONNECTED.equals(callState)
                || CallingState.NORMAL.equals(callState)) {
            if (!callManager.isComingCall()) {
                // 等待对方接听
                comingCallLayout.setVisibility(View.GONE);
                hangupCallLayout.setVisibility(View.VISIBLE);
                shrinkButton.setVisibility(View.VISIBLE);
                controlLayout.setVisibility(View.GONE);
                callStateView.setText(R.string.have_connected_with);
            } else {
                // 显示拒绝和接听按钮
                comingCallLayout.setVisibility(View.VISIBLE);
                hangupCallLayout.setVisibility(View.GONE);
                shrinkButton.setVisibility(View.VISIBLE);
                controlLayout.setVisibility(View.GONE);
                callStateView.setText(R.string.have_connected_with_not);
            }
        } else if (CallingState.IN_CALL.equals(callState)) {
            // 正在通话
            comingCallLayout.setVisibility(View.GONE);
            hangupCallLayout.setVisibility(View.VISIBLE);
            shrinkButton.setVisibility(View.VISIBLE);
            controlLayout.setVisibility(View.VISIBLE);
            handsFreeLayout.setVisibility(View.GONE);

            callStateView.setVisibility(View.GONE);
            hangupTextView.setText("挂断");
            callTimeView.setVisibility(View.VISIBLE);
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        } else if (CallingState.UNANSWERED.equals(callState)
                || CallingState.OFFLINE.equals(callState)
                || CallingState.NORESPONSE.equals(callState)) {
            ToastUtil.showToast(this, "聊天已取消");
        } else if (CallingState.REFUESD.equals(callState)) {
            //主动拒绝
            ToastUtil.showToast(this, "已拒绝,通话结束");
        } else if (CallingState.BEREFUESD.equals(callState)) {//被拒
            if (!callManager.isComingCall()) {
                ToastUtil.showToast(this, "对方拒绝了你的语音聊天邀请");
            } else {
                ToastUtil.showToast(this, "对方已挂断");
            }
        } else if (CallingState.DISCONNNECTED.equals(callState)
                || CallingState.ERROR.equals(callState)) {
            ToastUtil.showToast(this, "通话结束");
        } else if (CallingState.FINISH.equals(callState)) {
            finishDelayed();
        } else if (CallingState.CANCED.equals(callState)) {
            if (!callManager.isComingCall()) {
                callStateView.setText(R.string.have_connected_with);
                ToastUtil.showToast(this, "聊天已取消");
            }
        } else if (CallingState.BUSY.equals(callState)) {
            // 对方忙
        } else if (CallingState.OFFLINE.equals(callState)) {
            ToastUtil.showToast(this, "通话已中断");
        }
    }

    private void finishDelayed() {
        // Waits 200 ms, then starts an 800 ms fade on the root layout and finishes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(800);
                findViewById(R.id.root_layout).startAnimation(animation);
                finish();
            }
        }, 200);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCallTime(ChatFooterListener c) {
        String time = "";
        // An event carries the formatted time. Null means the activity is reading it from the
        // manager itself.
        if (c != null) {
            time = c.getTime();
        } else {
            time = callManager.getCallTime();
        }
        callTimeView.setText(time);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCallHint(CallHintEvent c) {
        callHintView.setVisibility(c.getVisibility());
        // Text is set only when shown, so hiding the hint keeps its previous text.
        if (c.getVisibility() == View.VISIBLE) {
            callHintView.setText(c.getHint());
        }
    }
}
