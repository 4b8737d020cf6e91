/*
 * Runs a drawing note that records voice and can be broadcast live under a sync code, built on
 * DrawNoteActivity and its presenter. onCreate takes one of two paths. It either restores a note
 * whose intent carries hasError, or it plays a countdown whose completion resumes a passed-in
 * voice map or starts a new recorder. The sync button and clock stay unclickable until one of
 * those paths has run. Toolbar clicks open popup menus that start or stop syncing, share the sync
 * link or open management. The presenter answers through updateLayout, onTimeUpdate, the loading
 * and event callbacks and onRecordFilesSaved, while onActivityResult feeds results from other
 * screens back into the presenter and the board.
 */
package com.selnevio.recordereditor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.view.menu.MenuBuilder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.selnevio.common.NoteHost;
import com.selnevio.files.ShareHelper;
import com.selnevio.core.views.GuideView;
import com.selnevio.core.views.components.BottomSheetDialog;
import com.selnevio.core.views.components.LoadingDialog;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.model.DrawNoteModelImpl;
import com.selnevio.recordereditor.callback.RecorderCallback;
import com.selnevio.recordereditor.fragment.TipsDialogFragment;
import com.selnevio.recordereditor.service.RecorderService;
import com.selnevio.utils.TimeFormatter;
import com.selnevio.utils.ViewAnimUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.Map;

import me.kareluo.ui.OptionMenuView;
import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.PopupMenuView;

/**
 * Function:同步演示笔记
 */
@Route(path = "/recordereditor/activity/SyncDrawBoardActivity")
public class SyncDrawBoardActivity extends DrawNoteActivity implements NoteHost {
    private static String TAG = SyncDrawBoardActivity.class.getSimpleName();

    /**
     * Popup for the sync toolbar button before syncing starts; initOptionMenu builds it in
     * onCreate, so it exists by the time that button becomes clickable.
     */
    private PopupMenuView menuPopup;
    /**
     * Popup shown while syncing. It stays null until the first IS_SYNCING layout update calls
     * showMoreMenu, and it is built only once, so its first item keeps the sync code current at
     * that moment.
     */
    private PopupMenuView moreMenuPopup;
    private BottomSheetDialog shareDialog;
    private BottomSheetDialog exitDialog;
    private LoadingDialog loadingDialog;
    private TextView timeJumpView;
    private RelativeLayout countTimerLayout;
    private Button countTimerButton;
    private LinearLayout timeLayout;
    /**
     * Voice map passed in through the intent. A non-empty map means an existing recording is
     * resumed after the countdown instead of a new recorder being initialised.
     */
    private Map<String,Object> voiceMap;
    private Bitmap bitmap = null;
    public static final int REQUEST_SYNC = 101;
    public static final int REQUEST_EXIT = 102;
    private GuideView guideView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sync_draw_board;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        findViewById(R.id.top_menu_to_sync).setOnClickListener(this);
        // setOnClickListener makes a view clickable, so setClickable(false) must follow it; clicks
        // stay disabled until the restore or the countdown has set up the recorder.
        findViewById(R.id.top_menu_to_sync).setClickable(false);
        findViewById(R.id.top_menu_sync_moremenu).setOnClickListener(this);

        timeLayout = (LinearLayout) findViewById(R.id.ll_time);
        timeLayout.setOnClickListener(this);
        // Same ordering as the sync button: the listener is attached first, then clicks are
        // disabled until the recorder is ready.
        timeLayout.setClickable(false);
        countTimerButton = (Button) findViewById(R.id.btnCountTimer);
        timeJumpView = (TextView) findViewById(R.id.tv_time_jump);
        countTimerLayout = (RelativeLayout) findViewById(R.id.rl_count_timer);
        timeJumpView.setOnClickListener(this);
        // getSerializableExtra returns null when the extra is absent, which is why onComplete
        // checks for both null and empty.
        voiceMap = (Map<String,Object>) getIntent().getSerializableExtra("voiceMap");
        //来自手机恢复
        if(getIntent().getBooleanExtra("hasError",false)){
            // Restore path; hideLoading later dismisses this same dialog, and showLoading reuses
            // it, message included.
            loadingDialog = new LoadingDialog(this,getResources().getString(R.string.recorder_data_recovery));
            loadingDialog.show();
            String noteId =  getIntent().getStringExtra("noteId");
            // The activity is passed both as the context and as the callback that receives the
            // restored note, for example through onVoiceMapLoaded.
            presenter.restoreNote(this,noteId,this);
            findViewById(R.id.top_menu_to_sync).setClickable(true);
            timeLayout.setClickable(true);
            // No countdown runs on this path. Hiding the button also stops the fallback branch of
            // onClick from calling skipCountDown.
            countTimerButton.setVisibility(View.GONE);
        }else {
            countTimerLayout.setVisibility(View.VISIBLE);
            ViewAnimUtils.startCountDown(countTimerButton);
            ViewAnimUtils.setCountDownListener(new RecorderCallback() {
                @Override
                public void onComplete() {
                    countTimerLayout.setVisibility(View.GONE);
                    // A voice map with entries resumes the earlier recording; a null or empty one
                    // starts a new recorder.
                    if(voiceMap!=null && !voiceMap.isEmpty()){//并不是首次创建演示
                        presenter.resumeRecorder(SyncDrawBoardActivity.this, SyncDrawBoardActivity.this, voiceMap);
                    }else {
                        //演示初始化
                        Log.e("initRecorder","演示笔记初始化---initRecorder");
                        presenter.initRecorder(SyncDrawBoardActivity.this,SyncDrawBoardActivity.this);
                    }
                    // Clicks are enabled only once the countdown has finished and the recorder has
                    // been resumed or created.
                    findViewById(R.id.top_menu_to_sync).setClickable(true);
                    timeLayout.setClickable(true);
                }
            });
        }
        // Built eagerly so that onClick can call menuPopup.show without a null check.
        initOptionMenu();
        findViewById(R.id.hand_writing_btn).setVisibility(View.VISIBLE);
    }

    @Override
    public void onVoiceMapLoaded(Map map) {
        // Hands the loaded map to the presenter, passing this activity as the context.
        this.presenter.applyVoiceMap(this,map);
    }

    /**
     * Function: 分享菜单弹出
     */
    private void showShareDialog(){

        // The link is the fixed base plus the raw sync code; updateLayout builds the same link for
        // its IS_SYNCING tip.
        String url = "http://203.0.113.10/painting/?"+presenter.getSyncCode();

        // The sheet is shown only when the package name equals this one fixed value. For any other
        // package the method returns without showing anything.
        if ("com.elnoren.lubo".equals(this.getPackageName())){
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_bottm_share_layout, null);
            shareDialog = new BottomSheetDialog(this,view, true, true);
            shareDialog.show();
            View shareToWechat = view.findViewById(R.id.wechat_btn_share);
            View shareToWechatcircle = view.findViewById(R.id.wechat_circle_btn_share);
            View shareToQQ = view.findViewById(R.id.qq_btn_share);
            View shareToCancel = view.findViewById(R.id.cancel_btn);
            View shareToOther = view.findViewById(R.id.more_btn_share);

            // The title and text come from resources once and are captured by the three platform
            // share listeners below.
            final String title = getResources().getString(R.string.play_share_type_8);
            final String text = getResources().getString(R.string.is_living);
            shareToWechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each platform button shares the same text, title and link and differs only
                    // in the SHARE_MEDIA target; the sheet closes even when presenter is null.
                    if(presenter!=null){
                        presenter.share(SyncDrawBoardActivity.this,text,title, SHARE_MEDIA.WEIXIN, url);
                    }
                    if(shareDialog != null){
                        shareDialog.dismiss();
                    }
                }
            });
            shareToQQ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(presenter!=null){
                        presenter.share(SyncDrawBoardActivity.this,text,title, SHARE_MEDIA.QQ, url);
                    }
                    if(shareDialog != null){
                        shareDialog.dismiss();
                    }
                }
            });
            shareToWechatcircle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(presenter!=null){
                        presenter.share(SyncDrawBoardActivity.this,text,title, SHARE_MEDIA.WEIXIN_CIRCLE, url);
                    }
                    if(shareDialog != null){
                        shareDialog.dismiss();
                    }
                }
            });
            shareToCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(shareDialog != null){
                        shareDialog.dismiss();
                    }
                }
            });
            shareToOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //调用其他的分享方式
                    new ShareHelper.Builder(SyncDrawBoardActivity.this)
                            .setContentType("text/plain")          //设置要分享的内容类型
                            .setTextContent(url)            //设置要分享的文本内容
                            .setTitle(getString(R.string.play_share_platform)).build().share();
                    if(shareDialog != null){
                        shareDialog.dismiss();
                    }
                }
            });

        }

    }

    /**
     * Function:退出笔记操作
     */
    private void showExitDialog(){
        // Each call inflates a new sheet with three choices: save a draft, exit or cancel.
        View exitView = LayoutInflater.from(this).inflate(R.layout.dialog_bottm_sync_drawboard_exit, null);
        exitDialog = new BottomSheetDialog(this, exitView, true, true);
        exitDialog.show();
        View ll_exit = exitView.findViewById(R.id.ll_exit);
        View ll_small_save = exitView.findViewById(R.id.ll_small_save);
        View ll_cancel = exitView.findViewById(R.id.ll_cancel);
        ll_small_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving a draft only closes the sheet and leaves the activity open.
                presenter.saveDraft(SyncDrawBoardActivity.this,drawBoardView.getDrawData());
                if(exitDialog != null){
                    exitDialog.dismiss();
                }
            }
        });

        ll_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit tells the presenter first, then finishes with RESULT_OK so the caller can
                // treat the note as closed.
                presenter.exitNote(SyncDrawBoardActivity.this);
                if(exitDialog != null){
                    exitDialog.dismiss();
                }
                setResult(RESULT_OK);
                finish();
            }
        });

        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(exitDialog != null){
                    exitDialog.dismiss();
                }
            }
        });
    }

    /**
     * Function:同步弹出框中的更多菜单
     */
    @SuppressLint("RestrictedApi")
    private void showMoreMenu(){
        // Later calls do nothing, so the first item keeps the sync code read on the first call.
        if (null == moreMenuPopup) {
            moreMenuPopup = new PopupMenuView(this, R.layout.bubble_pop_menu_item);

            String syCode = presenter.getSyncCode();
            //提示当前同步码
            String tips = getResources().getString(R.string.sycode_no, syCode);

            MenuBuilder builder = new MenuBuilder(this);
            moreMenuPopup.inflate(R.menu.menu_sync_drawboard_more, builder);
            moreMenuPopup.setOrientation(LinearLayout.VERTICAL);
            moreMenuPopup.setOnMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
                @Override
                public boolean onOptionMenuClick(int position, OptionMenu item) {
                    // The three ids are checked with separate ifs; since each item has one id, at
                    // most one action runs, and the popup is dismissed in every case.
                    if (item.getId() == R.id.menu_share) {
                        showShareDialog();
                    }
                    if (item.getId() == R.id.menu_exit_sync_drawboard){
                        presenter.stopSync(SyncDrawBoardActivity.this);
                    }
                    if(item.getId() == R.id.menu_manage){
                        onSaveAction(4);
                    }
                    moreMenuPopup.dismiss();
                    return true;
                }
            });
            (moreMenuPopup.getMenuItems().get(0)).setTitle(tips);
        }
    }

    /**
     * Function:初始化菜单栏
     */
    @SuppressLint("RestrictedApi")
    private void initOptionMenu() {
        // Guarded so that repeated calls keep the single popup built here.
        if (null == menuPopup) {
            menuPopup = new PopupMenuView(this, R.layout.bubble_pop_menu_item);
            MenuBuilder builder = new MenuBuilder(this);
            menuPopup.inflate(R.menu.menu_sync_drawboard, builder);
            menuPopup.setOrientation(LinearLayout.VERTICAL);
            menuPopup.setOnMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
                @Override
                public boolean onOptionMenuClick(int position, OptionMenu item) {
                    // Manage calls onSaveAction(4), the same call as the manage item in the
                    // syncing menu.
                    if(item.getId() == R.id.menu_manage){
                        onSaveAction(4);
                    }
                    if(item.getId() == R.id.menu_sync){
                        presenter.startSync(SyncDrawBoardActivity.this);
                    }
                    menuPopup.dismiss();
                    return true;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Ids handled here are consumed; any other click falls through to DrawNoteActivity after
        // the countdown is skipped.
        int i = v.getId();
        if (i == R.id.top_menu_to_sync) {//工具栏菜单
            menuPopup.show(v);
        } else if(i == R.id.top_menu_sync_moremenu){//同步框中更多工具栏菜单
            // moreMenuPopup is created only by showMoreMenu, which runs on the IS_SYNCING layout
            // update.
            moreMenuPopup.show(v);
        }else if (i == R.id.top_menu_back) {//退出笔记
            showExitDialog();

        } else if (i == R.id.tv_time_jump) {//快速跳转按钮
            ViewAnimUtils.skipCountDown(countTimerButton);

        } else if (i == R.id.ll_time) {//暂停笔记录制
            //步骤引导
            showPauseGuide();
            //暂停录音-数据暂存
            presenter.togglePause(this);
        } else {
            // A tap on any other control while the countdown is still visible skips it before the
            // base class handles the tap.
            if (countTimerButton.getVisibility() == View.VISIBLE) {
                ViewAnimUtils.skipCountDown(countTimerButton);
            }
            super.onClick(v);
        }
    }

    /**
     * Function:
     *           步骤引导
     */
    private void showPauseGuide(){
        // A new guide is built on every pause and replaces the guideView field, so hide() in the
        // handlers acts on the latest one.
        ImageView pauseImageView = new ImageView(this);
        pauseImageView.setImageResource(R.drawable.ic_pause_tips);
        pauseImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        ImageView continueImageView = new ImageView(this);
        continueImageView.setImageResource(R.drawable.ic_continue);
        continueImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        continueImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This second toggle undoes the pause from onClick, so continue resumes recording
                // and then closes the overlay.
                presenter.togglePause(SyncDrawBoardActivity.this);
                guideView.hide();
            }
        });
        // Anchored below the clock at offset (0, 80). Because setShowOnce(false) is set, it
        // appears on every pause rather than only the first.
        guideView = GuideView.Builder.newInstance(this)
                .setTargetView(timeLayout)
                .setHintView(pauseImageView)
                .setCustomGuideView(continueImageView)
                .setOffset(0, 80)
                .setDirection(GuideView.Direction.BOTTOM)
                .setShape(GuideView.MyShape.RECTANGULAR)
                .setRadius(10)
                .setShowOnce(false)
                .setBgColor(getResources().getColor(R.color.bg_shadow))
                .setOnGuideClickListener(new GuideView.OnGuideClickListener(){

                    @Override
                    public void onGuideClick() {
                        //暂停笔记录制
                        presenter.togglePause(SyncDrawBoardActivity.this);
                        guideView.hide();
                    }
                })
                .build();
        guideView.show();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Broadcasts RecorderService.ACTION_STOP each time the activity comes back to the
        // foreground.
        Intent stopIntent = new Intent();
        stopIntent.setAction(RecorderService.ACTION_STOP);
        sendBroadcast(stopIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Syncing is stopped on every destroy, whichever exit path was taken, and the countdown
        // animation is cleared if the button exists.
        presenter.stopSync(this);

        if (null != countTimerButton) {
            countTimerButton.clearAnimation();
        }
    }

    /**
     * Function:关闭笔记
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and opens the exit sheet, so the key never finishes the activity
        // directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Function: 改变当前page的layout布局
     * @param type     当前page类型，用于加载不同的layout
     * @param intent   内含所有的数据
     */
    @Override
    public void updateLayout(DrawNoteModelImpl.DrawNoteLayoutType type,final Intent intent) {
        // The base class updates first; only the two sync states add toolbar changes here, and
        // other types get nothing extra.
        super.updateLayout(type, intent);
        switch (type) {
            case IS_SYNCING:
                // Builds the syncing menu on the first IS_SYNCING update, then swaps the sync
                // button for the more-menu button.
                showMoreMenu();
                findViewById(R.id.top_menu_to_sync).setVisibility(View.GONE);
                findViewById(R.id.top_menu_sync_moremenu).setVisibility(View.VISIBLE);

                String syCode = presenter.getSyncCode();
                String url = "http://203.0.113.10/painting/?"+syCode;
                // The tip stacks the live text, the share link and the sync code line, separated
                // by blank lines.
                showTips(getResources().getString(R.string.is_living)+"\n\n"+url+"\n\n"+getResources().getString(R.string.sycode_no, syCode));

                break;
            case STOP_SYNCING:
                findViewById(R.id.top_menu_to_sync).setVisibility(View.VISIBLE);
                findViewById(R.id.top_menu_sync_moremenu).setVisibility(View.GONE);
                // The popup may not exist if syncing stopped before it was ever built.
                if(moreMenuPopup!=null){
                    moreMenuPopup.dismiss();
                }
                break;
        }
    }

    private void showTips(String tips){
        TipsDialogFragment tipsDialogFragment = TipsDialogFragment.newInstance(tips);
        // The dialog is shown through a new fragment transaction under a fixed tag.
        tipsDialogFragment.show(getSupportFragmentManager().beginTransaction(),"tipsDialogFragment");
    }

    /**
     * 设置时钟text
     * @param time    当前时间，达到上限时自动保存
     * @param text    格式化后的时间
     */
    @Override
    public void onTimeUpdate(long time, String text) {
        // Only an exact value of 600000 shows the limit toast and saves a draft, and it skips that
        // tick's clock update. Any other value, including 600001, just sets the clock text.
        if(time == 600000L){
            Toast.makeText(SyncDrawBoardActivity.this,getString(R.string.sync_max_time),Toast.LENGTH_LONG).show();
            //笔记超时-自动保存草稿
            presenter.saveDraft(this,drawBoardView.getDrawData());
        }else {
            ((TextView) findViewById(R.id.time_tv)).setText(text);
        }
    }

    @Override
    public void showLoading() {
        // The dialog is created once and reused, so a dialog made on the restore path keeps its
        // recovery message.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onBooleanEvent(boolean isError) {
        // The flag is ignored: every event finishes the activity with RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onIntentEvent(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void onIntentEventWithCode(Intent intent, int requestCode) {
        startActivityForResult(intent,requestCode);
    }

    @Override
    public void onStringEvent(String event) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Three independent checks follow. Two of them, the create code and the cancelled manage
        // result, run even when resultCode is not RESULT_OK.
        if (RESULT_OK == resultCode) {
            if(data != null && data.hasExtra("voiceMap")){
                //返回时更新数据
                Map<String, Object> map = (Map<String, Object>) data.getSerializableExtra("voiceMap");
                // -1 is passed on when the result has no editPosition.
                int seekValue = data.getIntExtra("editPosition",-1);

                //时间戳
                Number timeStampNumber = 0;
                // Example: a recordTime stored as the string "15000" parses to 15000L, and
                // TimeFormatter shows that on the clock. Without the key the clock and the record
                // time fall back to 0.
                if(map.containsKey("recordTime")){
                    timeStampNumber = Long.parseLong(String.valueOf(map.get("recordTime")));
                }
                //更新时间条
                long timeStamp = timeStampNumber.longValue();
                ((TextView)findViewById(R.id.time_tv)).setText(TimeFormatter.format(timeStamp));
                //同步演示-更新地方
                drawBoardView.loadVoiceMap(map);
                // The board, edit position, optional audio URL and record time are updated
                // together from the same returned map.
                presenter.setEditPosition(seekValue);
                //音频地址
                if(map.containsKey("audioUrl")){
                    presenter.setAudioUrl((String)map.get("audioUrl"));
                }
                //更新时间
                presenter.updateRecordTime(timeStamp);
            }else if(requestCode == SyncDrawBoardManageActivity.requestCode){
                // Runs only for a RESULT_OK manage result with no voiceMap extra; null data sends
                // a null list to refreshNote.
                presenter.refreshNote(SyncDrawBoardActivity.this, data == null ? null : (List<Map>) data.getSerializableExtra("allList"));
            }
        }
        // Checked regardless of request code; the audio URL is cleared before the presenter is
        // told that a new sync was created.
        if(SyncDrawBoardManageActivity.resultCreateCode == resultCode){
            presenter.setAudioUrl(null);
            presenter.onNewSyncCreated();
        }
        // Cancelling the manage screen exits the note and finishes this activity with RESULT_OK.
        if(resultCode == RESULT_CANCELED &&
                requestCode == SyncDrawBoardManageActivity.requestCode){
            presenter.exitNote(SyncDrawBoardActivity.this);
            setResult(RESULT_OK);
            finish();
        }

    }

    @Override
    public void onStatusChanged(boolean status) {

    }

    @Override
    public void onAudioData(byte[] buffer, int offset, int count) {

    }

    @Override
    public void onRecordFilesSaved(String drawBoardPath, String audioPath) {
        // Files are always handed to the presenter first; only in edit mode 4 does the student
        // note edit follow.
        presenter.handleRecordFiles(SyncDrawBoardActivity.this,drawBoardPath,audioPath);
        if(presenter.getEditMode() == 4){
            presenter.editStudentNote(this);
        }
    }

}
