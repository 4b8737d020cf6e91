/*
 * Runs the in-meeting screen for one room. onCreate reads the room, account, invite and link
 * extras and hands them, with the video container and meetingCallback, to the shared
 * MeetingManager. It then asks for camera, microphone and storage permissions. Only when all three
 * are granted does initCloud log in to RKCloud, and only its success callback joins the room.
 * Button taps send mute, camera and speaker requests, while meetingCallback rewrites audioMuted,
 * cameraOff and their icons and labels from server events. The drop button, the back dialog and a
 * state-4 error all leave through leaveMeeting.
 */
package com.elnoren.mobile.meeting;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.rongkecloud.multiVoice.RKCloudMeeting;
import com.rongkecloud.multiVoice.RKCloudMeetingMuteType;
import com.rongkecloud.multiVoice.RKMeetingCameraDevice;
import com.rongkecloud.sdkbase.RKCloud;
import com.rongkecloud.sdkbase.interfaces.InitCallBack;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

public class MeetingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ElnoRenMeeting";

    private RelativeLayout remoteVideoLayout;// 显示视频的view
    private ImageView audioStateImage, handsFreeStateImage, cameraStateImage, cameraChangeImage, minimizeImage, shareIconImage;
    private View switchAudioView, switchHandsFreeView, switchCameraView, switchCameraChangeView, switchMeetingDropView, writeNoteView, shareView, userManageView;
    private TextView inviteCodeView, voiceMuteText, handsFreeMuteText, videoMuteText;
    /**
     * onCreate overwrites each of these five with getStringExtra, which returns null when the
     * extra is absent, so the empty-string defaults do not outlast onCreate.
     */
    private String roomId = "";
    private String uid = "";
    private String inviteCode = "";
    private String password = "";
    private String transmitUrl = "";
    /**
     * cameraOff and audioMuted follow the server: toggleCamera and toggleAudio only send the
     * opposite value. These flags change when meetingCallback reports a result or when
     * leaveMeeting resets them.
     */
    private boolean cameraOff = false; // 关闭摄像头
    private boolean audioMuted = false; // 禁止麦克风
    private boolean rearCamera = false; // 后置摄像头
    /**
     * Starts true, and initViews draws the speaker icon from it before any toggle, so the first
     * toggleHandsFree call disables hands-free.
     */
    private boolean handsFree = true; // 扬声器
    /**
     * Flipped by taps on the video area. It controls only the visibility of the minimize button
     * and the invite-code text.
     */
    public boolean controlsVisible = true; // 控制栏是否显示
    /**
     * In initViews this chooses between the plain share button and the share icon plus the
     * user-management entry. It is also passed to MeetingManager and used when entering the room.
     */
    private boolean managerUser;

    /**
     * Set in onCreate from MeetingManager.getInstance with the application context. leaveMeeting,
     * toggleHandsFree and minimize all go through this reference.
     */
    private MeetingManager meetingManager;
    public RxPermissions permissions;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting);
        SwipeBackHelper.get(this).setSwipeBackEnable(false);
        permissions = new RxPermissions(this);
        roomId = getIntent().getStringExtra("meetingRoomId");
        uid = getIntent().getStringExtra("meetingUid");
        password = getIntent().getStringExtra("meetingPwd");
        inviteCode = getIntent().getStringExtra("mInviteCode");
        transmitUrl = getIntent().getStringExtra("transmitUrl");
        managerUser = getIntent().getBooleanExtra("isManagerUser", false);
        initViews();
        // Keeps the display on while this activity's window is shown, so the screen does not time
        // out during a call with no touch input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // init RKCloudMeeting
        meetingManager = MeetingManager.getInstance(getApplicationContext());
        // All of these setters run before permissions are requested, and joining happens only
        // later in the RKCloud init callback. So the manager already holds the layout, room, link,
        // code, role and listener when enterMeeting is called.
        meetingManager.setVideoLayout(remoteVideoLayout);
        meetingManager.setRoomId(roomId);
        meetingManager.setTransmitUrl(transmitUrl);
        meetingManager.setInviteCode(inviteCode);
        meetingManager.setManagerUser(managerUser);
        meetingManager.setMeetingEventListener(meetingCallback);
        // Collects the Permission results across emissions. The capacity of three matches the
        // three permissions requested below, and every call of the lambda shares this one list.
        final List list = new ArrayList(3);
        // requestEach emits one Permission per requested name, so the subscriber runs three times
        // and checkPermissions decides only on the third call.
        permissions.requestEach(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(permission -> {
                    checkPermissions(list, permission);
                });
    }

    /**
     * Appends one result and, once three have arrived, starts initCloud if every one is granted,
     * or shows a toast for each denied one and finishes. Indexes 0, 1 and 2 are read as camera,
     * microphone and storage, and each toast also checks the name at its index. Example: camera
     * granted, microphone denied, storage granted gives only the record-audio toast, then
     * finish().
     */
    private void checkPermissions(List list, Permission permission) throws Exception {
        list.add(permission);
        if (list.size() == 3) {
            if (((Permission) list.get(0)).granted && ((Permission) list.get(1)).granted && ((Permission) list.get(2)).granted) {
                initCloud(uid,password);
            } else {
                boolean showCameraPermissionDescription = !((Permission) list.get(0)).granted & Manifest.permission.CAMERA.equals(((Permission) list.get(0)).name);
                if (showCameraPermissionDescription) {
                    ToastUtil.showToast(this, R.string.public_permission_camera);
                }
                boolean showAudioPermissionDescription = !((Permission) list.get(1)).granted & Manifest.permission.RECORD_AUDIO.equals(((Permission) list.get(1)).name);
                if (showAudioPermissionDescription) {
                    ToastUtil.showToast(this, R.string.public_permission_record_audio);
                }
                boolean showReadPermissionDescription = !((Permission) list.get(2)).granted & Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(((Permission) list.get(2)).name);
                if (showReadPermissionDescription) {
                    ToastUtil.showToast(this, R.string.public_permission_external_storage_failed);
                }
                // Any denial ends the activity, so the room is never joined without all three
                // permissions.
                finish();
            }
        }
    }

    /**
     * 初始化云平台服务
     */
    private void initCloud(String mUid,String mPassword) {
        if (TextUtils.isEmpty(uid) && TextUtils.isEmpty(password)) {
            Toast.makeText(this, "用户名或密码不能为空", Toast.LENGTH_LONG).show();
            finish();
        }
        // Sets the RKCloud SDK host and port before init, so the login below goes to that server.
        RKCloud.setRootHost("apidev.rongkecloud.com", 443);
        // Login is asynchronous. onSuccess initializes RKCloudMeeting and then joins the room,
        // while onFail closes the screen without a message. Nothing else in this class calls
        // joinMeeting.
        RKCloud.init(this, mUid, mPassword, new InitCallBack() {

            @Override
            public void onSuccess() {
                RKCloudMeeting.init();
                joinMeeting();
            }

            @Override
            public void onFail(int errorCode) {
                finish();
            }
        });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces uid from the mUid extra and, when that is non-empty, uses the same value as the
        // password. This method does not call initCloud, so the new values matter only if
        // initCloud runs again.
        uid = intent.getStringExtra("mUid");
        if(!TextUtils.isEmpty(uid)){
            password = uid;
        }
    }

    /**
     * 初始化页面
     */
    public void initViews() {
        remoteVideoLayout = findViewById(R.id.remote_video_layout);
        audioStateImage = findViewById(R.id.iv_meeting_audio_state);
        handsFreeStateImage = findViewById(R.id.iv_meeting_hands_fraa_state);
        cameraStateImage = findViewById(R.id.iv_meeting_camera_state);
        cameraChangeImage = findViewById(R.id.iv_meeting_camera_change);
        minimizeImage = findViewById(R.id.iv_meeeting_min_size);
        switchAudioView = findViewById(R.id.switch_audio_state);
        switchHandsFreeView = findViewById(R.id.switch_hands_free_state);
        switchCameraView = findViewById(R.id.switch_camera_state);
        switchCameraChangeView = findViewById(R.id.switch_camera_change);
        switchMeetingDropView = findViewById(R.id.switch_meeting_drop);
        writeNoteView = findViewById(R.id.meeting_write_note);
        shareView = findViewById(R.id.meeting_share);
        inviteCodeView = findViewById(R.id.tv_meeting_invite_code);
        userManageView = findViewById(R.id.meeting_user_manage);
        shareIconImage = findViewById(R.id.iv_meeeting_share_icon1);
        voiceMuteText = findViewById(R.id.meeting_voice_mute);
        handsFreeMuteText = findViewById(R.id.meeting_hands_free_mute);
        videoMuteText = findViewById(R.id.meeting_video_mute);

        // Every control routes to this activity's onClick, which dispatches on the view id.
        switchAudioView.setOnClickListener(this);
        switchHandsFreeView.setOnClickListener(this);
        switchCameraView.setOnClickListener(this);
        switchCameraChangeView.setOnClickListener(this);
        switchMeetingDropView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        writeNoteView.setOnClickListener(this);
        minimizeImage.setOnClickListener(this);
        remoteVideoLayout.setOnClickListener(this);
        userManageView.setOnClickListener(this);
        shareIconImage.setOnClickListener(this);

        // Draws the speaker icon from the initial handsFree value. The hands-free label keeps its
        // layout text until the first toggle.
        handsFreeStateImage.setImageResource(handsFree ? R.drawable.meeting_hands_free_down : R.drawable.meeting_hands_free_up);
        // initViews must run after onCreate reads the extras, because it reads inviteCode and
        // managerUser here and below.
        inviteCodeView.setText(StringUtils3.isEmpty(inviteCode) ? "" : inviteCode);
        // Managers get the share icon and the user-management entry, and everyone else gets only
        // the plain share button.
        if (managerUser) {
            shareView.setVisibility(View.GONE);
            shareIconImage.setVisibility(View.VISIBLE);
            userManageView.setVisibility(View.VISIBLE);
        } else {
            shareView.setVisibility(View.VISIBLE);
            shareIconImage.setVisibility(View.GONE);
            userManageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_meeeting_min_size:
                minimize();
                break;
            // Both share controls act the same. Sharing and the note editor both need a non-empty
            // transmitUrl, and otherwise show a short toast instead.
            case R.id.iv_meeeting_share_icon1:
                if (!TextUtils.isEmpty(transmitUrl)) {
                    MeetingIntentFactory.shareMeeting(this, transmitUrl);
                } else {
                    Toast.makeText(this, "链接不合法", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.meeting_share:
                if (!TextUtils.isEmpty(transmitUrl)) {
                    MeetingIntentFactory.shareMeeting(this, transmitUrl);
                } else {
                    Toast.makeText(this, "链接不合法", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.meeting_user_manage:
                openUserManage();
                break;
            case R.id.meeting_write_note:
                if (!TextUtils.isEmpty(transmitUrl)) {
                    MeetingIntentFactory.openWriteNote(this, roomId, transmitUrl);
                } else {
                    Toast.makeText(this, "链接不合法", Toast.LENGTH_SHORT).show();
                }
                break;
            // Taps on the video area itself toggle the overlay controls.
            case R.id.remote_video_layout:
                toggleControls();
                break;
            case R.id.switch_audio_state:
                toggleAudio();
                break;
            case R.id.switch_camera_change:
                switchCamera();
                break;
            case R.id.switch_camera_state:
                toggleCamera();
                break;
            case R.id.switch_hands_free_state:
                toggleHandsFree();
                break;
            case R.id.switch_meeting_drop:
                leaveMeeting();
                break;
            default:
                break;
        }
    }

    /**
     * Opens MeetingManageActivity with no extras. roomId only decides whether the launch happens.
     */
    private void openUserManage() {
        if (TextUtils.isEmpty(roomId)) {
            Toast.makeText(this, "RoomID不能为空", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, MeetingManageActivity.class);
            startActivity(intent);
        }


    }

    // 加入会议
    private void joinMeeting() {
        // Called only from the RKCloud init success callback. An empty room id ends the screen
        // instead of entering the room.
        if (TextUtils.isEmpty(roomId)) {
            Toast.makeText(this, "RoomID不能为空", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            MeetingManager.getInstance(this).enterMeeting(roomId, managerUser);
        }
    }

    // 离开会议
    private void leaveMeeting() {
        // Resets both flags, then calls exitMeeting before finish(). All three exit paths come
        // through here: the drop button, the back dialog and a state-4 error.
        audioMuted = false;
        cameraOff = false;
        meetingManager.exitMeeting();
        finish();
    }

    /**
     * Initialized at declaration, so it already exists when onCreate passes it to MeetingManager.
     * Each handler acts only on the codes it names and ignores the rest.
     */
    MeetingEventListener meetingCallback = new MeetingEventListener() {

        @Override
        public void onMeetingError(int meetingState, int errCode) {
            // Only state 4 is acted on. Every error code in that state ends in leaveMeeting, and
            // only 4006 shows a toast first.
            if (meetingState == 4) {
                if (errCode == 4001) {

                } else if (errCode == 4003) {

                } else if (errCode == 4006) { // 被管理员踢出会议
                    ToastUtil.showToast(MeetingActivity.this, "已被管理员踢出会议，暂时无法进入会议，请稍后再试。");
                }
                leaveMeeting();
            }
        }

        @Override
        public void onMemberStateChanged(String member, int state) {
            // Events for other members are ignored. Only events naming the logged-in RKCloud user
            // update this screen's flags and controls.
            if (StringUtils3.isEqual(RKCloud.getUserName(), member)) {
                if (state == 3) { // 开麦
                    audioMuted = false;
                    audioStateImage.setImageResource(R.drawable.meeting_audio_up);
                    voiceMuteText.setText("静音");
                } else if (state == 4) { // 静音
                    audioMuted = true;
                    audioStateImage.setImageResource(R.drawable.meeting_audio_down);
                    voiceMuteText.setText("取消静音");
                } else if (state == 5) { // 被管理员禁音
                    audioMuted = true;
                    audioStateImage.setImageResource(R.drawable.meeting_audio_down);
                    voiceMuteText.setText("取消静音");
                    ToastUtil.showToast(MeetingActivity.this, "管理员已关闭您的麦克风");
                } else if (state == 6) { // 打开摄像头
                    cameraOff = false;
                    cameraStateImage.setImageResource(R.drawable.meeting_camera_up);
                    videoMuteText.setText("关闭摄像头");
                } else if (state == 7) { // 关闭摄像头
                    cameraOff = true;
                    cameraStateImage.setImageResource(R.drawable.meeting_camera_down);
                    videoMuteText.setText("开启摄像头");
                } else if (state == 8) { // 管理员关闭摄像头
                    cameraOff = true;
                    ToastUtil.showToast(MeetingActivity.this, "管理员已关闭您的摄像头");
                    cameraStateImage.setImageResource(R.drawable.meeting_camera_down);
                    videoMuteText.setText("开启摄像头");
                } else if (state == 9) { //管理员移出出席人
                    // State 9 shows a toast and marks the camera off with its icon. It leaves the
                    // camera label unchanged and does not call leaveMeeting here.
                    ToastUtil.showToast(MeetingActivity.this, "您已被管理员移出会议");
                    cameraOff = true;
                    cameraStateImage.setImageResource(R.drawable.meeting_camera_down);
                }

            }
        }

        @Override
        public void onAllMemberStateChanged(int state) {
            // States 1 and 2 arrive but change nothing. The others set the same flags, icons and
            // labels as the per-member events, add a toast, and apply to this user with no name
            // check.
            if (state == 1) {

            } else if (state == 2) {

            } else if (state == 3) { // 关闭所有人语音
                audioMuted = true;
                audioStateImage.setImageResource(R.drawable.meeting_audio_down);
                voiceMuteText.setText("取消静音");
                ToastUtil.showToast(MeetingActivity.this, "管理员已关闭所有人的麦克风");
            } else if (state == 4) { // 开启所有人语音
                audioMuted = false;
                audioStateImage.setImageResource(R.drawable.meeting_audio_up);
                voiceMuteText.setText("静音");
                ToastUtil.showToast(MeetingActivity.this, "管理员已开启所有人的麦克风");
            } else if (state == 5) { // 关闭所有人视频
                cameraOff = true;
                cameraStateImage.setImageResource(R.drawable.meeting_camera_down);
                videoMuteText.setText("开启摄像头");
                ToastUtil.showToast(MeetingActivity.this, "管理员已关闭所有人的摄像头");
            } else if (state == 6) { // 开启所有人视频
                cameraOff = false;
                cameraStateImage.setImageResource(R.drawable.meeting_camera_up);
                videoMuteText.setText("关闭摄像头");
                ToastUtil.showToast(MeetingActivity.this, "管理员已开启所有人的摄像头");
            }
        }

        @Override
        public void onActionError(int state, int errCode) {
            // Only state 5002 gives feedback, and only for error codes 4005 and 4007. Those toasts
            // are posted through runOnUiThread.
            if (state == 5000) {

            } else if (state == 5001) {

            } else if (state == 5002) {
                if (errCode == 4005) {
                    runOnUiThread(() -> ToastUtil.showToast(MeetingActivity.this, "取消静音失败"));
                } else if (errCode == 4007) {
                    runOnUiThread(() -> ToastUtil.showToast(MeetingActivity.this, "开启视频失败失败"));
                }
            }
        }
    };

    /**
     * 切换麦克风开关
     */
    private void toggleAudio() {
        // Sends a mute request with the opposite of audioMuted for the current user. The flag
        // itself is changed by onMemberStateChanged when the server reports state 3 or 4, which
        // also redraws this icon and label.
        RKCloudMeeting.rkCloudMeetingManager.mute(roomId, !audioMuted, RKCloudMeetingMuteType.MEETING_MUTE_TYPE_AUDIO, RKCloud.getUserName());
        audioStateImage.setImageResource(audioMuted ? R.drawable.meeting_audio_down : R.drawable.meeting_audio_up);
        voiceMuteText.setText(audioMuted ? "取消静音" : "静音");
    }

    /**
     * 切换扬声器开关
     */
    private void toggleHandsFree() {
        // Unlike audio and camera, the speaker state is local. The flag flips first, then the
        // icon, the label (which names the next action) and the MeetingManager call all follow the
        // new value.
        handsFree = !handsFree;
        handsFreeStateImage.setImageResource(handsFree ? R.drawable.meeting_hands_free_down : R.drawable.meeting_hands_free_up);
        handsFreeMuteText.setText(handsFree ? "取消免提" : "免提");
        if (handsFree) {
            meetingManager.enableHandsFree();
        } else {
            meetingManager.disableHandsFree();
        }
    }

    /**
     * 开启/关闭摄像头
     */
    private void toggleCamera() {
        // Requests the opposite of cameraOff. cameraOff is set later by states 6 and 7 in
        // onMemberStateChanged, which redraw the same icon and label.
        RKCloudMeeting.rkCloudMeetingManager.mute(roomId, !cameraOff, RKCloudMeetingMuteType.MEETING_MUTE_TYPE_VIDEO, RKCloud.getUserName());
        cameraStateImage.setImageResource(cameraOff ? R.drawable.meeting_camera_down : R.drawable.meeting_camera_up);
        videoMuteText.setText(cameraOff ? "开启摄像头" : "关闭摄像头");
    }

    /**
     * 切换摄像头
     */
    private void switchCamera() {
        rearCamera = !rearCamera; // 取反操作
        // The flipped flag picks the device: true selects the rear camera and false the front. The
        // icon uses the down image for rear.
        RKCloudMeeting.rkCloudMeetingManager
                .setCamera(rearCamera ? RKMeetingCameraDevice.CAMERA_REAR : RKMeetingCameraDevice.CAMERA_FRONT);
        cameraChangeImage.setImageResource(rearCamera ? R.drawable.meeting_change_camera_down : R.drawable.meeting_change_camera_up);
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never closes the screen directly. Only the confirm button
        // leaves, through leaveMeeting, and the dialog cannot be cancelled except by its buttons.
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage("真的要退出会议吗（>_<）");
        confirmDialog.setCancelable(false);
        confirmDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        confirmDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                leaveMeeting();
            }
        }).show();
    }

    public void toggleControls() {
        controlsVisible = !controlsVisible;
        minimizeImage.setVisibility(controlsVisible ? View.VISIBLE : View.GONE);
        inviteCodeView.setVisibility(controlsVisible ? View.VISIBLE : View.GONE);
    }

    public void minimize() {
        // With overlay permission, the meeting moves to MeetingManager's float window and the
        // activity finishes without calling exitMeeting. Without it, a non-cancelable dialog
        // offers the system settings and the activity stays open.
        if (FloatWindowHelper.canDrawOverlays(MeetingActivity.this)) {
            meetingManager.showFloatWindow(this);
            finish();
        } else {
            final ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setTitle("开启悬浮窗播放");
            confirmDialog.setMessage("体验悬浮窗播放功能，请在系统设置中打开此权限");
            confirmDialog.setCancelable(false);
            confirmDialog.setNegativeButton("暂不开启", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            confirmDialog.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FloatWindowHelper.openPermissionSettings(MeetingActivity.this);
                    dialog.dismiss();
                }
            }).show();
        }
    }

}
