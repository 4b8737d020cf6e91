/*
 * Plays back a recorded voice note. It loads the note through a NotePresenter, either by note id
 * or, when the judgeClass extra is set, by class and person ids. The presenter builds the player
 * and the item list, and the player's callbacks drive the play/pause buttons, seek bar and time
 * labels. The NoteView callbacks run in a chain: onNoteLoaded calls initPlayer,
 * onPlayerStateChanged asks for the items, and onPlayerLoaded sets playerReady. Most user actions
 * are gated by noteStatus and playerReady, and by RecorderService's static recording flags, so a
 * note being recorded is sent to RecorderEditorActivity instead. Timestamped quick comments are
 * kept in the comments list, posted to the server and shown in an embedded WebViewFragment;
 * sharing, deleting, re-merging, re-uploading and editing are offered through dialogs and a popup
 * menu, with results returned to the caller through setResult.
 */
package com.selnevio.recordereditor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.core.views.components.BottomSheetDialog;
import com.selnevio.core.views.components.LoadingDialog;
import com.selnevio.core.xutils.HttpClient2;
import com.selnevio.core.xutils.common.Callback;
import com.selnevio.core.xutils.http.HttpRequest;
import com.selnevio.files.ShareHelper;
import com.selnevio.playerUtils.PlayerUtils;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.model.NoteModel;
import com.selnevio.recordereditor.activity.presenter.NotePresenter;
import com.selnevio.recordereditor.activity.presenter.NotePresenterImpl;
import com.selnevio.recordereditor.activity.view.INoteDetailView;
import com.selnevio.recordereditor.activity.view.NoteView;
import com.selnevio.recordereditor.adapter.VoiceNoteItemAdapter;
import com.selnevio.recordereditor.entity.ElnorenPair;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.selnevio.recordereditor.fragment.WebViewFragment;
import com.selnevio.recordereditor.callback.NoteItemActionListener;
import com.selnevio.recordereditor.widget.CenterSmoothScroller;
import com.selnevio.recordereditor.service.RecorderIntentService;
import com.selnevio.recordereditor.service.RecorderService;
import com.selnevio.recordereditor.service.UploadService;
import com.android.common.utils.CommonUtils;
import com.selnevio.utils.TimeFormatter;
import com.selnevio.utils.UrlCodec;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.kareluo.ui.OptionMenuView;

/**
 * 语音播放页面
 */
@Route(path = "/recordereditor/activity/PlayerActivity")
public class PlayerActivity extends BaseActivity implements View.OnClickListener, NoteView, NoteItemActionListener {

    //播放按钮
    private ImageView playButton;
    //暂停按钮
    private View pauseButton;
    /**
     * Created in onCreate only after the check for a note that is being recorded, and set to null
     * in onDestroy. Callbacks that may arrive after destruction check it for null before using it.
     */
    private NotePresenter presenter;
    private TextView unusedTipView;
    //返回按钮
    private View topMenuBack;
    //下一秒
    private ImageView nextSecondsIcon;
    //上一秒
    private ImageView prevSecondsIcon;
    //音频快进和快退进度条
    private SeekBar playerSeekBar;
    //当前播放时间
    private TextView curPlayTime;
    //音频的总长度
    private TextView totalPlayTime;
    /**
     * Set from the loaded NoteInfo only when its abstract is non-empty, so an earlier value
     * survives a reload that returns none. When present, loadCommentPage sends it under the "from"
     * key in place of the user name.
     */
    private String abstractText;
    //语音条目列表控件
    private RecyclerView noteList;
    /**
     * Bound to noteItems below. Any structural change to that list must be followed by a notify
     * call on this adapter, as refreshItem and onItemsMerged do.
     */
    private VoiceNoteItemAdapter noteAdapter;
    private TextView titleView;
    /**
     * The list obtained from the presenter in initNoteList and handed to the adapter.
     * onItemsMerged removes entries from it in place, and fetchCoverResults edits its items.
     */
    private List<VoiceNoteItem> noteItems;
    /**
     * The layout manager left attached to noteList, because initNoteList sets it last.
     * scrollToPosition drives its smooth scroller through this manager.
     */
    private LinearLayoutManager listLayoutManager;
    //同步按钮
    private View syncLayout;
    //同步滚动选中状态图标
    private ImageView syncIcon;
    /**
     * Built only when the custom share sheet is shown. Each button handler checks it for null
     * before dismissing it.
     */
    private BottomSheetDialog shareDialog;
    /**
     * Shared by the delete, play-while-recording and recording-state dialogs, so opening one
     * replaces the reference to another. onDestroy dismisses whichever dialog was assigned last.
     */
    private AlertDialog confirmDialog;
    /**
     * Read from the "local" intent extra and passed to the presenter as the local flag, except
     * when loadNote is called with override set, which sends false instead.
     */
    private boolean localNote = false;
    private View moreButton;
    private me.kareluo.ui.PopupMenuView optionMenu;
    /**
     * Starts as the intent extra. onNoteLoaded replaces it with the id of the note actually
     * loaded, which matters when the note was looked up by class and person ids.
     */
    private String noteId;
    //标记是否来自于课堂
    private boolean judgeClass;
    /**
     * Opens the same preferences file as loginPrefs. The login user id and name are read from it.
     */
    private SharedPreferences userPrefs;
    private String classId;
    private String personId;
    private View refreshButton;
    private LoadingDialog loadingDialog;
    private View noDataLayout;
    //add note comment
    private ImageView commentIcon;
    //评论个数
    private TextView commentCountView;
    //评论列表
    private List comments = new ArrayList();
    //评论返回标识
    public static int requestCodeMain = 2005;
    /**
     * Together with requestCodeComment, decides which returning requests may resume playback in
     * onActivityResult.
     */
    public static int requestCodeAlt = 2005;
    /**
     * Request code for CommentActivity. An OK result from it replaces the comments list and
     * toggles the comment panel.
     */
    public static int requestCodeComment = 2006;
    //返回结果
    public static final int resultCodeBack = 2;
    /**
     * Holds either the merge prompt or the upload prompt, since showUploadDialog reuses this
     * field. onDestroy dismisses whichever it holds.
     */
    private AlertDialog mergeDialog;
    private String noteType;
    /**
     * At most one instance is kept: loadCommentPage destroys the previous one before creating its
     * replacement, and clearComments drops it. While it is non-null, the back control calls its
     * goBack instead of finishing.
     */
    private WebViewFragment commentFragment;
    private FrameLayout webViewContainer;
    /**
     * Opens the same preferences file as userPrefs. loadCommentPage and praise read the user id
     * and name from it.
     */
    private SharedPreferences loginPrefs;
    private TextView thumbsUpView;
    private TextView keyView;
    private TextView doubtView;
    private LinearLayout fastCommentLayout;
    private LinearLayout addCommentLayout;
    private LinearLayout fastOptionLayout;
    private RelativeLayout webLayout;
    /**
     * Filled from comments whenever the comment panel is opened; an empty list is used in place of
     * null.
     */
    private List commentList;
    /**
     * Chosen in showShareDialog from whether noteType is empty, then passed unchanged to every
     * shareNote call.
     */
    private String shareType = null;
    private String unusedText = null;
    private String noteTitle = null;
    /**
     * Copied from NoteInfo.getStatu in onNoteLoaded and 0 until then. Value 0 blocks the playback
     * controls, 4 triggers the upload prompt, and sharing, copying the link and comments all
     * require 2.
     */
    private int noteStatus = 0;
    /**
     * Set to true only in onPlayerLoaded and never reset. Together with noteStatus it guards
     * playback, seeking, item taps and the edit menu item.
     */
    private boolean playerReady = false; //播放器状态
    /**
     * Set when the add-comment button paused a playing note, so that an OK result from
     * CommentActivity restarts playback. It is cleared once used.
     */
    private boolean pendingPauseRestore = false;
    //返回键是否按下
    private boolean backPressed;
    //编辑模式
    private boolean editMode;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //停止播放
        if (noteStatus != 0 && playerReady) {
            // Reached only after onPlayerLoaded with a non-zero status, so presenter exists here
            // even when onCreate returned early for a note being recorded. The buttons are swapped
            // by hand to match the paused state.
            if (presenter.getModel().getPlayer().getStatus() == PlayerUtils.Status.PLAYING) {
                presenter.getModel().getPlayer().pause(PlayerActivity.this);
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 语音笔记分享
     */
    private void showShareDialog() {
        // A non-empty noteType selects the default share type string, while an empty or null one
        // selects play_share_chars. The result is kept in shareType for the handlers below.
        if (!TextUtils.isEmpty(noteType)) {
            shareType = getString(R.string.play_share_type_default);
        } else {
            shareType = getString(R.string.play_share_chars);
        }
        // These locals shadow the personId field taken from the intent, so sharing uses the
        // logged-in user from preferences. They and shareUrl are captured by the anonymous
        // listeners below and must stay effectively final.
        String personId = userPrefs.getString("login_user_id", "");
        String userPersonName = userPrefs.getString("login_user_personal_name", "");
        //语音所在的位置
        int curTime = (int) (TimeFormatter.toTimestamp(curPlayTime.getText().toString()) / 1000);
        // The link carries the note id, Base64-encoded with DEFAULT flags and then passed through
        // UrlCodec.encode. It also carries the current position: the curPlayTime text converted by
        // TimeFormatter.toTimestamp and divided by 1000 with truncation. The copy-link menu item
        // builds the same link, so both places must change together.
        String encodeNoteId = Base64.encodeToString(noteId.getBytes(), Base64.DEFAULT);
        encodeNoteId = UrlCodec.encode(encodeNoteId);
        String shareUrl = "http://notes.example/viewRecordNote/" + encodeNoteId + "?duration=" + curTime;
        // Only when the app's package name equals this hard-coded one does the custom bottom sheet
        // appear. Any other package hands sharing straight to the presenter with no platform
        // chosen.
        if ("com.elnoren.lubo".equals(getPackageName())) {
            //highlight:分享框是自定义的
            View rootView = LayoutInflater.from(this)
                    .inflate(R.layout.dialog_bottm_share_layout, null);
            // The sheet is kept in shareDialog so that each button handler below can close it
            // after acting.
            shareDialog = new BottomSheetDialog(this, rootView, true, true);
            shareDialog.show();
            View sendWXBtn = rootView.findViewById(R.id.wechat_btn_share);
            View sendQQBtn = rootView.findViewById(R.id.qq_btn_share);
            View sendWXCircleBtn = rootView.findViewById(R.id.wechat_circle_btn_share);
            View cancelBtn = rootView.findViewById(R.id.cancel_btn);
            View moreShareBtn = rootView.findViewById(R.id.more_btn_share);
            // The three platform buttons differ only in the SHARE_MEDIA value they pass. Each one
            // shares and closes the sheet only while presenter is non-null; otherwise the sheet
            // stays open.
            sendWXBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (presenter != null) {
                        presenter.shareNote(PlayerActivity.this, noteId, noteTitle, shareType, personId,
                                userPersonName, SHARE_MEDIA.WEIXIN, shareUrl,
                                getString(R.string.play_share_chars), noteType);
                        if (shareDialog != null) {
                            shareDialog.dismiss();
                        }
                    }
                }
            });

            sendQQBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (presenter != null) {
                        presenter.shareNote(PlayerActivity.this, noteId, noteTitle, shareType, personId,
                                userPersonName, SHARE_MEDIA.QQ, shareUrl,
                                getString(R.string.play_share_chars), noteType);
                        if (shareDialog != null) {
                            shareDialog.dismiss();
                        }
                    }
                }
            });

            sendWXCircleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (presenter != null) {
                        presenter.shareNote(PlayerActivity.this, noteId, noteTitle, shareType, personId,
                                userPersonName, SHARE_MEDIA.WEIXIN_CIRCLE, shareUrl,
                                getString(R.string.play_share_chars), noteType);
                        if (shareDialog != null) {
                            shareDialog.dismiss();
                        }
                    }
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareDialog != null) {
                        shareDialog.dismiss();
                    }
                }
            });
            // Bypasses the presenter and offers the bare share link as plain text through
            // ShareHelper's shareBySystem, then closes the sheet.
            moreShareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ShareHelper.Builder(PlayerActivity.this)
                            .setContentType("text/plain")
                            .setTextContent(shareUrl)
                            .setTitle(getString(R.string.play_share_platform))
                            .build().shareBySystem();
                    if (shareDialog != null) {
                        shareDialog.dismiss();
                    }
                }
            });
        } else {
            // Passes the same arguments the custom sheet would, except that the media is null.
            if (presenter != null) {
                presenter.shareNote(this, noteId, noteTitle, shareType, personId, userPersonName, null,
                        shareUrl, getString(R.string.play_share_chars), noteType);
            }
        }
    }

    /**
     * 删除语音dialog
     */
    private void showDeleteDialog() {
        // The buttons that get listeners come from this rootView. A second copy of the same layout
        // is inflated for setView but receives no listeners.
        View rootView = LayoutInflater.from(this)
                .inflate(R.layout.confirm_info_layout, null);
        TextView confirmTv = (TextView) rootView.findViewById(R.id.confirm_tv);
        confirmTv.setText(getString(R.string.play_delete_tips));

        confirmDialog = new AlertDialog.Builder(this, R.style.ios_dialog).setCancelable(true).create();
        confirmDialog.setView(getLayoutInflater().inflate(R.layout.confirm_info_layout, null));
        confirmDialog.show();
        // Called after show, once the dialog window exists. It swaps rootView in as the content,
        // so the buttons found below are the ones on screen.
        confirmDialog.setContentView(rootView);
        View cancelBtn = rootView.findViewById(R.id.dialog_cancel_btn);
        View okBtn = rootView.findViewById(R.id.dialog_ok_btn);
        TextView okTV = (TextView) rootView.findViewById(R.id.dialog_ok_tv);
        okTV.setText(getString(R.string.play_delete));

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
            }
        });
        // The dialog closes whether or not presenter was still there to request the deletion.
        // Success is reported back through onDeleteResult, which returns to the caller.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.deleteNote(PlayerActivity.this, noteId);
                }
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
            }
        });
    }

    /**
     * 合并语音dialog
     */
    private void showMergeDialog() {
        View rootView = LayoutInflater.from(this)
                .inflate(R.layout.confirm_info_layout, null);
        TextView confirmTv = (TextView) rootView.findViewById(R.id.confirm_tv);
        confirmTv.setText(getString(R.string.play_need_merge_again));

        // Stored in mergeDialog, the same field showUploadDialog uses, so onDestroy can dismiss
        // whichever prompt was opened last.
        mergeDialog = new AlertDialog.Builder(this, R.style.ios_dialog).setCancelable(true).create();
        mergeDialog.setView(getLayoutInflater().inflate(R.layout.confirm_info_layout, null));
        mergeDialog.show();
        mergeDialog.setContentView(rootView);
        View cancelBtn = rootView.findViewById(R.id.dialog_cancel_btn);
        View okBtn = rootView.findViewById(R.id.dialog_ok_btn);
        TextView okTV = (TextView) rootView.findViewById(R.id.dialog_ok_tv);
        okTV.setText(getString(R.string.play_merge_again));
        TextView cancelTV = (TextView) rootView.findViewById(R.id.dialog_cancel_tv);
        cancelTV.setText(getString(R.string.play_cancel));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mergeDialog != null) {
                    mergeDialog.dismiss();
                }
            }
        });

        // Confirming passes the note id, the presenter's record file path and its merge data to
        // RecorderIntentService.merge, then closes the player without waiting.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mergeDialog != null) {
                    mergeDialog.dismiss();
                }
                //highlight:合并语音文件
                RecorderIntentService.merge(PlayerActivity.this, noteId, presenter.getRecordFilePath(), presenter.getMergeData());
                finish();
            }
        });
    }

    /**
     * 上传语音dialog
     */
    private void showUploadDialog() {
        View rootView = LayoutInflater.from(this)
                .inflate(R.layout.confirm_info_layout, null);
        TextView confirmTv = (TextView) rootView.findViewById(R.id.confirm_tv);
        confirmTv.setText(getString(R.string.play_need_upload_again));

        // Reuses the mergeDialog field, so only one of the merge and upload prompts is tracked at
        // a time.
        mergeDialog = new AlertDialog.Builder(this, R.style.ios_dialog).setCancelable(true).create();
        mergeDialog.setView(getLayoutInflater().inflate(R.layout.confirm_info_layout, null));
        mergeDialog.show();
        mergeDialog.setContentView(rootView);
        View cancelBtn = rootView.findViewById(R.id.dialog_cancel_btn);
        View okBtn = rootView.findViewById(R.id.dialog_ok_btn);
        TextView okTV = (TextView) rootView.findViewById(R.id.dialog_ok_tv);
        okTV.setText(getString(R.string.play_upload_again));
        TextView cancelTV = (TextView) rootView.findViewById(R.id.dialog_cancel_tv);
        cancelTV.setText(getString(R.string.play_cancel));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mergeDialog != null) {
                    mergeDialog.dismiss();
                }
            }
        });

        // Confirming starts UploadService for this note id and closes the player without waiting
        // for the upload.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mergeDialog != null) {
                    mergeDialog.dismiss();
                }
                //highlight:上传语音
                UploadService.startUpload(PlayerActivity.this, noteId);
                finish();
            }
        });
    }

    /**
     * 录音中播放提示dialog
     */
    private void showPauseTipDialog() {
        // Returns early while any dialog held in confirmDialog is showing, including the delete
        // prompt. This keeps repeated taps on play during a recording from stacking prompts.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        View rootView = LayoutInflater.from(this)
                .inflate(R.layout.confirm_info_layout, null);
        ((TextView) rootView.findViewById(R.id.dialog_title)).setText(getString(R.string.play_tips));
        TextView confirmTv = (TextView) rootView.findViewById(R.id.confirm_tv);
        confirmTv.setText(getString(R.string.play_recording_pause_tips));

        // Unlike the other prompts in this activity, this one is built without the ios_dialog
        // style.
        confirmDialog = new AlertDialog.Builder(this).setCancelable(true).create();
        confirmDialog.setView(getLayoutInflater().inflate(R.layout.confirm_info_layout, null));
        confirmDialog.show();
        confirmDialog.setContentView(rootView);
        View cancelBtn = rootView.findViewById(R.id.dialog_cancel_btn);
        View okBtn = rootView.findViewById(R.id.dialog_ok_btn);

        TextView okTV = (TextView) rootView.findViewById(R.id.dialog_ok_tv);
        okTV.setText(getString(R.string.note_detail_dialog_confirm));
        TextView cancelTV = (TextView) rootView.findViewById(R.id.dialog_cancel_tv);
        cancelTV.setText(getString(R.string.play_cancel));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
            }
        });

        // Confirming plays anyway. The buttons switch only if play reports success.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
                //重新播放语音
                if (presenter.getModel().getPlayer().play(PlayerActivity.this)) {
                    playButton.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    //录音中不能去同步页，录音中可以退出播放页
    private void showRecordingDialog() {
        // The message and button labels depend on RecorderService.isRecording at the moment the
        // dialog opens. The click handlers read the flag again when tapped, so they follow its
        // current value if recording stops while the dialog is open.
        View rootView = LayoutInflater.from(this)
                .inflate(R.layout.confirm_info_layout, null);
        TextView confirmTv = (TextView) rootView.findViewById(R.id.confirm_tv);

        //录音中
        if (RecorderService.isRecording) {
            confirmTv.setText(getString(R.string.play_recording_pause_tips1));
        } else {
            confirmTv.setText(getString(R.string.play_recording_pause_tips2));

        }

        confirmDialog = new AlertDialog.Builder(this, R.style.ios_dialog).setCancelable(true).create();
        confirmDialog.setView(getLayoutInflater().inflate(R.layout.confirm_info_layout, null));
        confirmDialog.show();
        confirmDialog.setContentView(rootView);
        // Applied after show, so the back key cannot close this prompt and the user must pick one
        // of the two buttons.
        confirmDialog.setCancelable(false);
        View cancelBtn = rootView.findViewById(R.id.dialog_cancel_btn);
        View okBtn = rootView.findViewById(R.id.dialog_ok_btn);
        if (RecorderService.isRecording) {
            TextView okTV = (TextView) rootView.findViewById(R.id.dialog_ok_tv);
            okTV.setText(getString(R.string.play_confirm));
            TextView cancelTV = (TextView) rootView.findViewById(R.id.dialog_cancel_tv);
            cancelTV.setText(getString(R.string.play_cancel));
        } else {
            TextView okTV = (TextView) rootView.findViewById(R.id.dialog_ok_tv);
            okTV.setText(getString(R.string.play_continue));
            TextView cancelTV = (TextView) rootView.findViewById(R.id.dialog_cancel_tv);
            cancelTV.setText(getString(R.string.play_abandon));
        }
        // Cancel has two meanings. When nothing is recording, the note is discarded through the
        // presenter; while recording, the player just closes.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
                if (!RecorderService.isRecording) {
                    //放弃继续语音
                    if (presenter != null) {
                        presenter.discardNote(new WeakReference<Context>(PlayerActivity.this), noteId);
                    }
                } else {
                    finish();
                }
            }
        });

        // Continue also has two meanings. When nothing is recording, the note reopens in
        // RecorderEditorActivity with hasError true under request code 2001, and an OK reply
        // finishes this activity in onActivityResult; while recording, the player just closes.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
                if (!RecorderService.isRecording) {
                    //继续语音
                    Intent intent = new Intent(PlayerActivity.this, RecorderEditorActivity.class);
                    intent.putExtra("noteId", noteId);
                    intent.putExtra("local", true);
                    intent.putExtra("hasError", true);
                    PlayerActivity.this.startActivityForResult(intent, 2001);
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    @SuppressLint("RestrictedApi")
    //highlight:OnCreate(),设置界面和绑定布局，从activity_player.xml中获取
    protected void onCreate(Bundle savedInstanceState) {
        //编辑模式
        editMode = getIntent().getBooleanExtra("edit", false);
        // The NoDisplay theme must be applied before super.onCreate and setContentView create the
        // window. In edit mode the activity never shows itself and only forwards to the editor
        // once onPlayerLoaded runs.
        if (editMode) {
            //NoDisplay主题，这个主题会使当前Activity的界面不可见
            setTheme(R.style.NoDisplay);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // Read before the recording check, so userPrefs is set even on the early-return path.
        userPrefs = getSharedPreferences("elnoren_userinfo_share_prefrence", 0);
        Intent intent = getIntent();
        classId = intent.getStringExtra("classId");
        personId = intent.getStringExtra("personId");
        noteId = intent.getStringExtra("noteId");
        noteType = intent.getStringExtra("noteType");
        localNote = intent.getBooleanExtra("local", false);
        //正在录音的笔记，直接进入录音编辑页
        if (noteId != null && noteId.equals(RecorderService.recordingNoteId)) {
            // A note that RecorderService is recording right now goes to the editor with
            // needRestore. This activity closes before presenter or any view is set up, and later
            // lifecycle callbacks depend on their guards for that case.
            Intent editorIntent = new Intent(PlayerActivity.this, RecorderEditorActivity.class);
            editorIntent.putExtra("noteId", noteId);
            editorIntent.putExtra("local", true);
            editorIntent.putExtra("hasError", false);
            editorIntent.putExtra("needRestore", true);
            PlayerActivity.this.startActivity(editorIntent);
            finish();
            return;
        }
        //初始化NotePresenter
        presenter = new NotePresenterImpl(this, new NoteModel());
        // Edit mode hides the header, playback bar and item list. The presenter created just
        // before this must exist before initNoteList asks it for items.
        if (editMode) {
            findViewById(R.id.top_menu).setVisibility(View.GONE);
            findViewById(R.id.fl_play).setVisibility(View.GONE);
            findViewById(R.id.note_item_list).setVisibility(View.GONE);
        }
        // The order matters. Views must be bound before loadNote can trigger callbacks, and
        // loadNote sets judgeClass, which setupMoreMenu reads.
        initTopViews();
        initNoteList();
        //加载指定的笔记，覆盖或者是加载新的语音笔记
        loadNote(false);
        // Needs judgeClass from loadNote, and noteId must be non-null unless judgeClass is set. It
        // runs again from onNoteLoaded once the loaded note's id is known.
        setupMoreMenu();
        // The comment-panel views are bound last. In the shown code only clicks, onActivityResult
        // and comment callbacks use them, not onNoteLoaded or the player callbacks.
        bindViews();
    }


    /**
     * Binds the comment panel and the quick-reaction controls. loginPrefs opens the same
     * preferences file as userPrefs.
     */
    private void bindViews() {
        webLayout = (RelativeLayout) findViewById(R.id.rl_webview);
        addCommentLayout = (LinearLayout) findViewById(R.id.ll_add_comment);
        addCommentLayout.setOnClickListener(this);
        fastCommentLayout = (LinearLayout) findViewById(R.id.ll_fast_add_comment);
        fastCommentLayout.setOnClickListener(this);
        fastOptionLayout = (LinearLayout) findViewById(R.id.ll_fast_option);
        webViewContainer = (FrameLayout) findViewById(R.id.fl_webview);
        thumbsUpView = (TextView) findViewById(R.id.tv_thumbs_up);
        thumbsUpView.setOnClickListener(this);
        keyView = (TextView) findViewById(R.id.tv_key);
        keyView.setOnClickListener(this);
        doubtView = (TextView) findViewById(R.id.tv_doubt);
        doubtView.setOnClickListener(this);
        loginPrefs = getSharedPreferences("elnoren_userinfo_share_prefrence", 0);
    }

    //初始化视图
    private void initTopViews() {
        //评论的布局
        findViewById(R.id.comment_layout).setOnClickListener(this);
        topMenuBack = findViewById(R.id.top_menu_back);
        topMenuBack.setOnClickListener(this);

        Intent intent = getIntent();
        // The initial title comes from the intent. onNoteLoaded later replaces it with the loaded
        // note's title.
        noteTitle = intent.getStringExtra("title");
        titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText(noteTitle);
        //上一秒点击
        prevSecondsIcon = (ImageView) findViewById(R.id.prev_seconds_icon);
        prevSecondsIcon.setOnClickListener(this);
        // Controls start in the 7b7b7b tint. The failure paths and disablePlayControls switch them
        // to 999999, and onPlayerLoaded restores 7b7b7b.
        prevSecondsIcon.setColorFilter(getResources().getColor(R.color.color_7b7b7b));
        //下一秒点击
        nextSecondsIcon = (ImageView) findViewById(R.id.next_seconds_icon);
        nextSecondsIcon.setColorFilter(getResources().getColor(R.color.color_7b7b7b));
        nextSecondsIcon.setOnClickListener(this);

        noDataLayout = findViewById(R.id.no_data_layout);
        refreshButton = findViewById(R.id.refresh_btn);
        refreshButton.setOnClickListener(this);
        moreButton = findViewById(R.id.top_menu_more);
        moreButton.setOnClickListener(this);

        playButton = (ImageView) findViewById(R.id.play_btn);
        playButton.setOnClickListener(this);
        pauseButton = findViewById(R.id.pause_btn);
        pauseButton.setOnClickListener(this);

        syncLayout = findViewById(R.id.sync_layout);
        syncLayout.setOnClickListener(this);
        syncIcon = (ImageView) findViewById(R.id.sync_layout_image);
        //播放进度条
        playerSeekBar = (SeekBar) findViewById(R.id.player_duration);
        // Only user drags act on the player. Progress set from code, as in seekToTime,
        // onPlayTimeChanged and onPlayerStopped, arrives with fromUser false and is ignored.
        playerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //值被手动改变
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    //设置播放进度
                    if (noteStatus != 0 && playerReady) {
                        // The raw progress value goes to seekToPercent. Before the player is ready
                        // the bar still moves, but only a toast is shown.
                        if(presenter != null){
                            presenter.getModel().getPlayer().seekToPercent(progress);
                        }
                    } else {
                        Toast.makeText(PlayerActivity.this, getString(R.string.play_loading_video_tips), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            //开始滑动
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        curPlayTime = (TextView) findViewById(R.id.cur_play_time);
        totalPlayTime = (TextView) findViewById(R.id.total_play_time);
        commentIcon = (ImageView) findViewById(R.id.iv_comment);
        commentCountView = (TextView) findViewById(R.id.tv_comment_num);
    }

    //设置更多菜单
    @SuppressLint("RestrictedApi")
    private void setupMoreMenu() {
        String user_id = userPrefs.getString("login_user_id", "");
        String userId = getIntent().getStringExtra("writer");

        // Owner entries are offered only for non-class notes whose writer extra equals the
        // logged-in user id, or whose noteId starts with "voice_". A null writer extra simply
        // fails the equals check.
        boolean isShow = false;
        if (!judgeClass) {
            if (user_id.equals(userId) || noteId.startsWith("voice_")) {
                isShow = true;
            }
        }
        // Each call builds a new PopupMenuView. The second call from onNoteLoaded therefore
        // rebuilds the menu for the note actually loaded.
        optionMenu = new me.kareluo.ui.PopupMenuView(this, R.layout.bubble_pop_menu_item);
        // The package name picks the resource pair: menu and menu_others for the matching package,
        // menu_study and menu_others_study otherwise. isShow then chooses within the pair.
        if ("com.elnoren.lubo".equals(getPackageName())) {
            optionMenu.inflate(isShow ? R.menu.menu : R.menu.menu_others, new MenuBuilder(this));
        } else {
            optionMenu.inflate(isShow ? R.menu.menu_study : R.menu.menu_others_study, new MenuBuilder(this));
        }
        optionMenu.setOrientation(LinearLayout.VERTICAL);

        optionMenu.setOnMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
            @Override
            public boolean onOptionMenuClick(int position, me.kareluo.ui.OptionMenu item) {
                // Edit is throttled by CommonUtils.isFastClick, then checked in this order: player
                // ready, status not 0, status not 4, no active recording. The first failing check
                // shows its toast and consumes the click.
                if (item.getId() == R.id.menu_edit) {
                    if (!CommonUtils.isFastClick()) {
                        if (!playerReady) {
                            Toast.makeText(PlayerActivity.this, getString(R.string.play_loading_video_tips), Toast.LENGTH_SHORT).show();
                            return true;
                        } else if (noteStatus == 0) {
                            Toast.makeText(PlayerActivity.this, getString(R.string.play_loading_video_tips1), Toast.LENGTH_SHORT).show();
                            return true;
                        } else if (noteStatus == 4) {
                            Toast.makeText(PlayerActivity.this, getString(R.string.play_loading_video_tips2), Toast.LENGTH_SHORT).show();
                            return true;
                        } else if (RecorderService.isRecording) {
                            Toast.makeText(PlayerActivity.this, getString(R.string.play_loading_video_tips3), Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        // The editor receives the total length parsed from totalPlayTime as
                        // mediaTime and is started for request 2001. Playback is paused and the
                        // play button shown before leaving.
                        Intent intent = new Intent(PlayerActivity.this, RecorderEditorActivity.class);
                        intent.putExtra("noteId", noteId);
                        intent.putExtra("local", true);
                        intent.putExtra("mediaTime", TimeFormatter.toTimestamp(totalPlayTime.getText().toString()));
                        Log.e("PlayerActivity", noteId + "----" + TimeFormatter.toTimestamp(totalPlayTime.getText().toString()));
                        PlayerActivity.this.startActivityForResult(intent, 2001);
                        if (presenter != null) {
                            presenter.getModel().getPlayer().pause(PlayerActivity.this);
                        }
                        playButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.GONE);
                    }
                } else if (item.getId() == R.id.menu_delete) {
                    showDeleteDialog();
                } else if (item.getId() == R.id.menu_copy_link) {
                    // Copying needs status 2. It builds the same link as showShareDialog, with the
                    // current position truncated to the duration parameter, and puts it on the
                    // clipboard as plain text.
                    if (noteStatus != 2) {
                        Toast.makeText(PlayerActivity.this, getString(R.string.play_loading_video_tips4), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    int curTime = (int) (TimeFormatter.toTimestamp(curPlayTime.getText().toString()) / 1000);
                    String encodeNoteId = Base64.encodeToString(noteId.getBytes(), Base64.DEFAULT);
                    encodeNoteId = UrlCodec.encode(encodeNoteId);

                    String url = "http://notes.example/viewRecordNote/" + encodeNoteId + "?duration=" + curTime;
                    cmb.setPrimaryClip(ClipData.newPlainText("text", url));
                    Toast.makeText(PlayerActivity.this, getString(R.string.play_copy_success), Toast.LENGTH_SHORT).show();
                } else {
                    // Every other menu item is treated as share. It needs status 2 and a non-empty
                    // title before showShareDialog opens.
                    if (noteStatus != 2) {
                        Toast.makeText(PlayerActivity.this, getString(R.string.play_loading_video_tips5), Toast.LENGTH_SHORT).show();

                        return true;
                    }
                    if (TextUtils.isEmpty(noteTitle)) {
                        Toast.makeText(PlayerActivity.this, getString(R.string.play_loading_video_tips6), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    showShareDialog();
                }
                // Returning true marks the click as handled, the same as in the rejected cases
                // above.
                return true;
            }
        });
    }

    private void initNoteList() {
        noteList = (RecyclerView) findViewById(R.id.note_item_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(PlayerActivity.this);
        noteList.setLayoutManager(mLayoutManager);
        // The adapter is given the presenter's item list directly, in VIEW status, with this
        // activity as its action listener.
        noteItems = presenter.getNoteItems();
        noteAdapter = new VoiceNoteItemAdapter(this, noteItems, VoiceNoteItemAdapter.Status.VIEW, true, this);
        noteList.setItemAnimator(new DefaultItemAnimator());
        noteList.setAdapter(noteAdapter);
        // This second layout manager replaces the one set above and is the one kept in
        // listLayoutManager for scrollToPosition.
        listLayoutManager = new LinearLayoutManager(PlayerActivity.this);
        noteList.setLayoutManager(listLayoutManager);
    }

    /**
     * 加载指定的笔记，覆盖或者是加载新的语音笔记
     *
     * @param override 为true时不加载本地笔记
     */
    private void loadNote(boolean override) {
        Intent intent = getIntent();
        // judgeClass is read here rather than in onCreate, and setupMoreMenu depends on it being
        // set first.
        judgeClass = intent.getBooleanExtra("judgeClass", false);
        // A class note is looked up by classId and personId, and override has no effect on that
        // path. Otherwise the note is looked up by noteId, and override forces the local flag to
        // false; the refresh button passes true, so localNote is ignored there.
        if (judgeClass) {
            if (presenter != null) {
                presenter.loadClassNote(PlayerActivity.this, classId, personId);
            }
        } else {
            if (presenter != null) {
                presenter.loadNote(this, noteId, override ? false : localNote, noteType);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded to the share library first, for every request and result code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request 2001 is the editor. Its OK result goes back to this activity's caller with
            // the returned noteId, isDelete false and needCombine, then the player closes; without
            // data it just closes.
            if (requestCode == 2001) {
                if (data != null) {
                    String noteId = data.getStringExtra("noteId");
                    boolean needCombine = data.getBooleanExtra("needCombine", false);
                    setResult(RESULT_OK, getIntent().putExtra("noteId", noteId).putExtra("isDelete", false).putExtra("needCombine", needCombine));
                    finish();
                } else {
                    finish();
                }
            }
            // For the CommentActivity result, playback paused by the add-comment button resumes
            // first. The returned pairs then replace comments, and the counter turns red with the
            // new size.
            if (requestCode == requestCodeComment) {
                //恢复之前的播放状态
                if (pendingPauseRestore) {
                    if (presenter.getModel().getPlayer().play(PlayerActivity.this)) {
                        playButton.setVisibility(View.GONE);
                        pauseButton.setVisibility(View.VISIBLE);
                    }
                    pendingPauseRestore = false;
                }
                if (data != null) {
                    List<ElnorenPair> pairs = data.getParcelableArrayListExtra("EXPORT_COMMENT_LIST");
                    this.comments = pairs;
                    commentIcon.setColorFilter(getResources().getColor(R.color.color_dd4141));
                    commentCountView.setText("" + comments.size());
                    commentCountView.setTextColor(getResources().getColor(R.color.color_dd4141));
                    // Toggles the comment panel against the item list in the same way the
                    // comment-layout click does. Opening the panel rebuilds the page from the
                    // returned comments.
                    if (webLayout.getVisibility() == View.VISIBLE) {
                        webLayout.setVisibility(View.GONE);
                        noteList.setVisibility(View.VISIBLE);
                    } else {
                        webLayout.setVisibility(View.VISIBLE);
                        noteList.setVisibility(View.GONE);
                        commentList = (ArrayList) this.comments;
                        if (commentList == null) {
                            commentList = new ArrayList<>();
                        }
                        loadCommentPage();
                    }
                }
            }
        }
        // Runs for any result code, including a cancelled comment screen. It resumes playback
        // whenever the presenter's resume flag, set by the add-comment click, is true.
        if ((requestCode == requestCodeAlt
                || requestCode == requestCodeComment) && presenter.isResumeAfterComment()) {
            presenter.getModel().getPlayer().play(PlayerActivity.this);
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Release runs before detach, then presenter is nulled. Late callbacks such as the delayed
        // handler in seekToTime and onPlayTimeChanged then find it null and stop.
        if (presenter != null) {
            presenter.release(new WeakReference<Activity>(this));
            presenter.detach(new WeakReference<Activity>(this));
            presenter = null;
        }
        if (mergeDialog != null) {
            mergeDialog.dismiss();
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        super.onDestroy();
        Log.i("PlayerActivity", "onDestroy");
    }

    @Override
    public void onClick(View v) {
        // The branches are independent ifs, not else-ifs. Each view id matches at most one of
        // them, and a guard's return ends the whole method.
        int id = v.getId();
        // The playback controls share one guard: while noteStatus is 0 or the player is not ready,
        // a loading toast is shown and nothing else happens.
        if (id == R.id.pause_btn) {
            //停止播放
            if (noteStatus == 0 || !playerReady) {
                Toast.makeText(this, getString(R.string.play_loading_video_tips), Toast.LENGTH_SHORT).show();
                return;
            }
            presenter.getModel().getPlayer().pause(PlayerActivity.this);
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        }
        // The comment panel opens only for status 2 notes with a ready player. It flips between
        // the web page and the item list.
        if (id == R.id.comment_layout) {
            if (noteStatus == 0 || !playerReady) {
                Toast.makeText(this, getString(R.string.play_loading_video_tips), Toast.LENGTH_SHORT).show();
                return;
            }
            if (noteStatus != 2) {
                Toast.makeText(this, getString(R.string.play_loading_video_tips7), Toast.LENGTH_SHORT).show();
                return;
            }
            if (webLayout.getVisibility() == View.VISIBLE) {
                webLayout.setVisibility(View.GONE);
                noteList.setVisibility(View.VISIBLE);
            } else {
                webLayout.setVisibility(View.VISIBLE);
                noteList.setVisibility(View.GONE);
                commentList = (ArrayList) this.comments;
                if (commentList == null) {
                    commentList = new ArrayList<>();
                }
                loadCommentPage();
            }
        }
        // Quick reactions use operate types 1, 3 and 4 for compliment, highlight and question.
        // Each is stamped with the time shown in curPlayTime, and praise sends the entry just
        // appended.
        if (id == R.id.tv_thumbs_up) {
            ElnorenPair pair = new ElnorenPair(curPlayTime.getText().toString(), getString(R.string.comment_compliment));
            // The pair is added locally before the request is sent. If the request fails, praise
            // removes it again.
            comments.add(pair);
            praise(1);
        }
        if (id == R.id.tv_key) {
            ElnorenPair pair = new ElnorenPair(curPlayTime.getText().toString(), getString(R.string.comment_highlight));
            comments.add(pair);
            praise(3);
        }
        if (id == R.id.tv_doubt) {
            ElnorenPair pair = new ElnorenPair(curPlayTime.getText().toString(), getString(R.string.comment_question));
            comments.add(pair);
            praise(4);
        }
        // If the note is playing, playback is paused and both pendingPauseRestore and the
        // presenter's resume flag are set, so onActivityResult can restart it. The current
        // comments, position, title and note id go to CommentActivity.
        if (id == R.id.ll_add_comment) {
            if (presenter.getModel().getPlayer().getStatus() == PlayerUtils.Status.PLAYING) {
                pendingPauseRestore = true;
                presenter.setResumeAfterComment(true);
                presenter.getModel().getPlayer().pause(PlayerActivity.this);
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
            } else {
                presenter.setResumeAfterComment(false);
            }
            Intent intent = new Intent(this, CommentActivity.class);
            intent.putExtra("viewMode", true);
            intent.putExtra("currentTime", curPlayTime.getText().toString());
            intent.putExtra("noteTitle", titleView.getText().toString());
            intent.putExtra("noteId", noteId);
            intent.putParcelableArrayListExtra("EXPORT_COMMENT_LIST", (ArrayList) comments);
            startActivityForResult(intent, requestCodeComment);
        }
        // INVISIBLE rather than GONE keeps the option row's space in the layout while it is
        // hidden.
        if (id == R.id.ll_fast_add_comment) {
            if (fastOptionLayout.getVisibility() == View.VISIBLE) {
                fastOptionLayout.setVisibility(View.INVISIBLE);
            } else {
                fastOptionLayout.setVisibility(View.VISIBLE);
            }
        }
        // Reloads with override true, so the presenter is sent false as the local flag.
        if (id == R.id.refresh_btn) {
            loadNote(true);
        }
        //语音播放
        if (id == R.id.play_btn) {
            if (noteStatus == 0 || !playerReady) {
                Toast.makeText(this, getString(R.string.play_loading_video_tips), Toast.LENGTH_SHORT).show();
                return;
            }
            // While a recording is running and not paused, play first asks for confirmation.
            // Otherwise the buttons switch only if play reports success.
            if (RecorderService.isRecording && !RecorderService.isPaused) {
                showPauseTipDialog();
            } else {
                //重新播放语音
                if (presenter.getModel().getPlayer().play(PlayerActivity.this)) {
                    playButton.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                }
            }
        }
        // backPressed is set before goBack, so clearComments, if it runs afterwards, finishes with
        // resultCodeBack. With no comment page open, the activity returns resultCodeBack at once.
        if (id == R.id.top_menu_back) {
            backPressed = true;
            if (commentFragment != null) {
                commentFragment.goBack();
            } else {
                setResult(resultCodeBack);
                finish();
            }
        }
        // Both skip controls use the same readiness guard as play and leave the step to the
        // player.
        if (id == R.id.next_seconds_icon) {
            if (noteStatus == 0 || !playerReady) {
                Toast.makeText(this, getString(R.string.play_loading_video_tips), Toast.LENGTH_SHORT).show();
                return;
            }
            presenter.getModel().getPlayer().fastForward();
        }
        if (id == R.id.prev_seconds_icon) {
            if (noteStatus == 0 || !playerReady) {
                Toast.makeText(this, getString(R.string.play_loading_video_tips), Toast.LENGTH_SHORT).show();
                return;
            }
            presenter.getModel().getPlayer().rewind();
        }
        //同步状态
        if (id == R.id.sync_layout) {
            if (noteStatus == 0 || !playerReady) {
                Toast.makeText(this, getString(R.string.play_loading_video_tips), Toast.LENGTH_SHORT).show();
                return;
            }
            // Turning sync on tints the icon blue and scrolls straight to the presenter's playing
            // position. Turning it off only greys the icon.
            if (presenter.isSyncScroll()) {
                syncIcon.setColorFilter(getResources().getColor(R.color.color_999999));
                presenter.setSyncScroll(false);
            } else {
                syncIcon.setColorFilter(getResources().getColor(R.color.color_3399cc));
                presenter.setSyncScroll(true);
                //滚动到当前播放位置
                scrollToPosition(presenter.getPlayingPosition());
            }
        }
        //显示更多菜单
        if (id == R.id.top_menu_more) {
            // The popup is anchored to the more button and shows whatever the last setupMoreMenu
            // call inflated.
            optionMenu.show(moreButton);
        }
    }

    private void loadCommentPage() {
        String preAction = null;
        StringBuffer commentBuffer = new StringBuffer();
        JSONObject dataObject = new JSONObject();
        // Consecutive entries with the same time are grouped under one header. For example,
        // [(00:01,A),(00:01,B),(00:05,C)] gives @00:01<br/>#A<br/>#B<br/>@00:05<br/>#C<br/>. The
        // first entry always gets a header because preAction starts null, and a time that
        // reappears after a different one gets a new header.
        for (int i = 0; i < this.comments.size(); i++) {
            ElnorenPair pair = (ElnorenPair) this.comments.get(i);
            //如果这个时间与上一条一样的话
            if (pair.first.equals(preAction)) {
                commentBuffer.append("#").append(pair.second).append("<br/>");
            } else {
                commentBuffer.append("@").append(pair.first).append("<br/>");
                commentBuffer.append("#").append(pair.second).append("<br/>");
            }
            preAction = pair.first;
        }
        // The whole text goes into a one-element array under "comments". It sits alongside the
        // title, noteId, the user's name as "from", notetype 4, hideNav and the localized title
        // label.
        JSONArray contentArray = new JSONArray();
        contentArray.add(commentBuffer.toString());
        dataObject.put("comments", contentArray);
        dataObject.put("title", titleView.getText().toString());
        dataObject.put("noteId", noteId);
        dataObject.put("from", loginPrefs.getString("login_user_personal_name", ""));
        dataObject.put("notetype", 4);
        dataObject.put("hideNav", true);
        dataObject.put("setTitleLanguage", getString(R.string.summary_title));
        // This second put replaces "from" with the note's abstract whenever one was loaded.
        if (!TextUtils.isEmpty(abstractText))
            dataObject.put("from", abstractText);
        String dataContent = dataObject.toJSONString();
        // The JSON is Base64-encoded and then escaped with Uri.encode, so it can travel as the
        // comments query value.
        String encodeContent = Base64.encodeToString(dataContent.getBytes(), Base64.DEFAULT);
        String urlString = "http://notes.example/addNote?comments=" + Uri.encode(encodeContent);
        String personId = loginPrefs.getString("login_user_id", "");
        String userName = loginPrefs.getString("login_user_personal_name", "");
        // The previous fragment is destroyed by a direct onDestroy call before a new one replaces
        // it in fl_webview. The fragment manager commits the replace transaction asynchronously.
        if (commentFragment != null) {
            commentFragment.onDestroy();
            commentFragment = null;
        }
        commentFragment = WebViewFragment.newInstance(urlString, personId, userName);
        getFragmentManager().beginTransaction().replace(R.id.fl_webview, commentFragment).commit();
    }

    /**
     * Expects the caller to have just appended the entry, and reads it back as the last element of
     * comments. That same object is the one removed in onError. On success, the counter, icon tint
     * and web page are refreshed from the full list.
     */
    private void praise(int id) {
        Object pair = comments.get(comments.size() - 1);
        HttpRequest httpRequest = new HttpRequest("http://notes.example/newnote/addrecordnotepraise");
        httpRequest.addParameter("noteid", (Object) noteId);
        httpRequest.addParameter("userid", (Object) loginPrefs.getString("login_user_id", ""));
        httpRequest.addParameter("operatetype", id);
        // operatetime is the curPlayTime text converted by TimeFormatter.toTimestamp, without the
        // division by 1000 used for share links.
        httpRequest.addParameter("operatetime", TimeFormatter.toTimestamp(curPlayTime.getText().toString()));
        HttpClient2.http().post(httpRequest, new Callback.RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The displayed count is the list size, which already includes the entry added
                // before the request.
                commentIcon.setColorFilter(getResources().getColor(R.color.color_dd4141));
                commentCountView.setText("" + comments.size());
                commentCountView.setTextColor(getResources().getColor(R.color.color_dd4141));
                loadCommentPage();
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                comments.remove(pair);
                Toast.makeText(PlayerActivity.this, getString(R.string.exception_network_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });
    }

    /**
     * 播放暂停，显示播放按钮
     */
    @Override
    public void onPlayPaused() {
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
    }

    /**
     * 移动到指定的页数
     */
    @Override
    public void seekToItem(int position, boolean unnecessary) {
        // Item taps are ignored with a toast until the player is ready. After that, the position
        // and flag go to the presenter unchanged.
        if (noteStatus == 0 || !playerReady) {
            Toast.makeText(this, getString(R.string.play_loading_video_tips), Toast.LENGTH_SHORT).show();
            return;
        }
        presenter.seekToItem(position, unnecessary);
    }

    /**
     * 移动到指定音频时间点
     */
    @Override
    public void seekToTime(long curTime) {
        // The no-argument Handler is bound to the calling thread's looper, and the message is
        // delivered 500 ms later. By then the activity may have been destroyed, which the
        // presenter null check catches.
        Handler handlerTimer = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                long time = (long) msg.obj;
                super.handleMessage(msg);
                if (presenter == null) {
                    return;
                }
                // setProgress from code reaches the seek listener with fromUser false, so it moves
                // the bar without issuing a seek. play is then called whatever the player's
                // current state.
                playerSeekBar.setProgress((int) time);
                presenter.getModel().getPlayer().play(PlayerActivity.this);
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
            }
        };
        Message timer = new Message();
        timer.obj = curTime;
        handlerTimer.sendMessageDelayed(timer, 500);
    }

    /**
     * 滚动到指定的页数
     */
    @Override
    public void scrollToPage(int position) {
        presenter.scrollToPage(new WeakReference<Activity>(this), position);
    }

    /**
     * 加载动画
     */
    @Override
    public void showLoading() {
        // Each call creates a new dialog and overwrites loadingDialog, so hideLoading closes only
        // the most recent one.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
    }

    @Override
    public int getMode() {
        return 0;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * 从服务器或者本地，获取到语音笔记信息
     */
    @Override
    public void onNoteLoaded(NoteInfo noteInfo) {
        Log.e("getNoteDataSuccess", String.valueOf(noteInfo));
        // A null note ends the screen with a toast, after hiding the loading dialog.
        if (noteInfo == null) {
            Toast.makeText(PlayerActivity.this, getString(R.string.play_loading_video_tips8), Toast.LENGTH_SHORT).show();
            hideLoading();
            finish();
            return;
        }

        //当网络判定正在录音的时候
        if (RecorderService.isRecording && RecorderService.recordingClassId != null &&
                RecorderService.recordingClassId.equals(noteInfo.getClassid()) &&
                RecorderService.recordingPersonId != null &&
                RecorderService.recordingPersonId.equals(noteInfo.getUserId()) && "6".equals(noteInfo.getNoteType())) {
            // A type 6 note whose class and user match the recording in progress opens the editor
            // in restore mode instead. It carries this activity's classId and personId.
            Intent editorIntent = new Intent(PlayerActivity.this, RecorderEditorActivity.class);
            editorIntent.putExtra("noteId", noteInfo.getNoteId());
            editorIntent.putExtra("local", true);
            editorIntent.putExtra("hasError", false);//是否有警告
            editorIntent.putExtra("needRestore", true);
            editorIntent.putExtra("classId", classId);
            editorIntent.putExtra("personId", personId);
            PlayerActivity.this.startActivity(editorIntent);
            hideLoading();
            finish();
            return;
        }
        // hasError from the intent decides whether the recording prompt appears alongside the
        // retry view, or instead of creating the player.
        boolean hasError = getIntent().getBooleanExtra("hasError", false);//是否有警告
        //获取控制笔记文件状态
        if (noteInfo != null) {
            noteStatus = noteInfo.getStatu();
        }

        // From here noteId follows the loaded note. For a class note opened without a noteId, this
        // is where it becomes known.
        noteId = noteInfo.getNoteId();
        String abstractText = noteInfo.getAbstractText();
        if (!TextUtils.isEmpty(abstractText)) {
            this.abstractText = abstractText;
        }
        // With no content, the loading tip is hidden, the controls greyed, the retry layout shown
        // and the list hidden. The recording prompt appears first when hasError is set.
        if (noteInfo == null || noteInfo.getContent() == null) {

            //弹出系统提示
            if (hasError) {
                showRecordingDialog();
            }
            //隐藏加载中布局
            findViewById(R.id.loading_tip).setVisibility(View.GONE);
            //播放，快进，快退按钮变灰
            playButton.setColorFilter(getResources().getColor(R.color.color_999999));
            nextSecondsIcon.setColorFilter(getResources().getColor(R.color.color_999999));
            prevSecondsIcon.setColorFilter(getResources().getColor(R.color.color_999999));
            //显示重试界面
            noDataLayout.setVisibility(View.VISIBLE);
            //隐藏语音列表
            noteList.setVisibility(View.GONE);
        } else {
            // The content is parsed as JSON. An empty recordFileUrl together with hasError skips
            // player creation and shows the recording prompt; otherwise initPlayer receives the
            // note and the hasError flag.
            JSONObject contentObject = JSONObject.parseObject(noteInfo.getContent());
            String recordFileUrl = contentObject.getString("recordFileUrl");
            if (TextUtils.isEmpty(recordFileUrl) && hasError) {//没有录音文件且有警告时显示录音提示
                showRecordingDialog();
            } else {
                //接受到了语音笔记
                presenter.initPlayer(new WeakReference<Activity>(this), noteInfo, hasError);
            }
            noteTitle = noteInfo.getTitle();
            titleView.setText(noteTitle);
        }
        // The menu is rebuilt because noteId may now differ from what onCreate saw. In edit mode
        // the loading dialog stays up until onPlayerLoaded decides what to do.
        setupMoreMenu();
        if (!editMode) {
            hideLoading();
        }
    }

    @Override
    public void onNoteLoadFailed(String text) {
        // In edit mode the NoDisplay window has nothing to show, so failure is only a toast and
        // the activity closes. Otherwise the retry layout appears with greyed controls.
        if (editMode) {
            Toast.makeText(PlayerActivity.this, text, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            //加载语音笔记失败
            playButton.setColorFilter(getResources().getColor(R.color.color_999999));
            nextSecondsIcon.setColorFilter(getResources().getColor(R.color.color_999999));
            prevSecondsIcon.setColorFilter(getResources().getColor(R.color.color_999999));
            noDataLayout.setVisibility(View.VISIBLE);
            noteList.setVisibility(View.GONE);
            Toast.makeText(PlayerActivity.this, text, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 获取转译结果
     */
    private void fetchCoverResults() {
        //获取所有的有过转译的taskIndex列表和id列表
        List<String> taskIndexes = new ArrayList<String>();
        // taskIndexes and ids are filled in step, one pair for each item with a non-zero task
        // index, so position i in both lists refers to the same item.
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < noteItems.size(); i++) {
            VoiceNoteItem item = noteItems.get(i);
            int index = item.getTaskIndex();
            if (index != 0) {
                taskIndexes.add("" + index);
                ids.add(item.getId());
            }
        }
        //转换成'1','2'格式的字符串
        String taskidString = taskIndexes.toString();
        // List.toString gives [1, 2], and stripping the brackets leaves "1, 2". The regex then
        // wraps each single-character word in quotes, and removing spaces yields '1','2'. An empty
        // list ends up as an empty string.
        String taskids = taskidString.substring(1, taskidString.length() - 1);
        Pattern p = Pattern.compile("\\b([\\w\\W])\\b");
        Matcher m = p.matcher(taskids);
        taskids = m.replaceAll("'$1'").replaceAll(" ", "");
        HttpRequest request = new HttpRequest("http://notes.example/bstmicro/getcoverresult");
        request.addQueryParameter("userid", userPrefs.getString("login_user_id", ""));
        request.addQueryParameter("taskid", taskids);
        HttpClient2.http().get(request, new Callback.RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {//解析数据
                JSONObject rootObj = JSON.parseObject(result);
                // The response's data entries are matched to ids by position, so the server's
                // answer must follow the order of the taskid list.
                if (rootObj.getBoolean("statu")) {
                    JSONArray data = rootObj.getJSONArray("data");
                    for (int i = 0; i < data.size(); i++) {
                        JSONObject item = (JSONObject) data.get(i);
                        String content = item.getString("content");
                        String status = item.getString("status");
                        // Status 3 stores the text prefixed by the item's task time and a newline,
                        // and status 4 clears the text. Both reset the task index to 0 and clear
                        // tasking. Other statuses leave the item unchanged, and every item
                        // matching the id is updated.
                        if (status.equalsIgnoreCase("3")) {
                            //转译完成
                            String id = ids.get(i);
                            for (int j = 0; j < noteItems.size(); j++) {
                                VoiceNoteItem advancedItem = noteItems.get(j);
                                if (id.equalsIgnoreCase(advancedItem.getId())) {
                                    advancedItem.setFileContent(advancedItem.getTaskTime() + "\n" + content);
                                    advancedItem.setTaskIndex(0);
                                    advancedItem.setTasking(false);
                                }
                            }
                        } else if (status.equalsIgnoreCase("4")) {
                            //取消转译
                            String id = ids.get(i);
                            for (int j = 0; j < noteItems.size(); j++) {
                                VoiceNoteItem advancedItem = noteItems.get(j);
                                if (id.equalsIgnoreCase(advancedItem.getId())) {
                                    advancedItem.setFileContent("");
                                    advancedItem.setTaskIndex(0);
                                    advancedItem.setTasking(false);
                                }
                            }
                        }
                    }
                    // Refreshes the whole list through onItemsMerged, which also strips title and
                    // user items under the one package name.
                    onItemsMerged();
                }
            }

            @Override
            public void onFinished() {
            }

            // Errors leave the items unchanged and show nothing to the user.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });
    }

    /**
     * 删除成功调用
     *
     * @param  isSucess 是否成功
     * @param noteId 笔记ID
     */
    @Override
    public void onDeleteResult(boolean isSucess, String noteId) {
        //highlight:若是删除成功了，返回原来的界面并附上是否删除成功的数据
        if (isSucess) {
            // The result carries the activity's noteId field, not the noteId argument, together
            // with isDelete true.
            setResult(RESULT_OK, getIntent().putExtra("noteId", this.noteId).putExtra("isDelete", true));
            finish();
        } else {
            //删除不成功
            Toast.makeText(PlayerActivity.this, getString(R.string.play_delete_failed), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * 清除评论
     */
    public void clearComments() {
        // Posted to the UI thread, so it can be called from any thread. Both branches grey the
        // counter, reset it to 0 and clear comments. After the back control it also finishes with
        // resultCodeBack; otherwise it hides the web panel and drops the fragment.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (backPressed) {
                    commentIcon.setColorFilter(getResources().getColor(R.color.color_999999));
                    commentCountView.setTextColor(getResources().getColor(R.color.color_999999));
                    commentCountView.setText("0");
                    comments.clear();
                    setResult(resultCodeBack);
                    finish();
                } else {
                    commentIcon.setColorFilter(getResources().getColor(R.color.color_999999));
                    commentCountView.setTextColor(getResources().getColor(R.color.color_999999));
                    commentCountView.setText("0");
                    comments.clear();
                    webLayout.setVisibility(View.GONE);
                    noteList.setVisibility(View.VISIBLE);
                    if (commentFragment != null) {
                        commentFragment.onDestroy();
                        commentFragment = null;
                    }
                }
            }
        });
    }

    /**
     * 刷新指定条目
     */
    @Override
    public void refreshItem(int position) {
        // Rebinds only one row; structural changes to noteItems go through onItemsMerged instead.
        noteAdapter.notifyItemChanged(position);
    }

    /**
     * 完成合并结束
     */
    @Override
    public void onItemsMerged() {
        //删除多余附加项("录音标题:"和"录音内容:")
        if ("com.elnoren.lubo".equals(getPackageName())) {
            // Removing an item shifts later ones left, so i is decremented to re-check the same
            // index. For example, with [TITLE, USER, TEXT] index 0 is checked three times: TITLE
            // is removed, then USER, and TEXT stays.
            for (int i = 0; i < noteItems.size(); i++) {
                VoiceNoteItem item = noteItems.get(i);
                if (item.getFileType() == VoiceNoteItem.Type.TITLE
                        || item.getFileType() == VoiceNoteItem.Type.USER) {
                    noteItems.remove(i);
                    i--;
                }
            }
        }
        // Runs for every package name, so the adapter matches noteItems after any edits made here
        // or by fetchCoverResults.
        noteAdapter.notifyDataSetChanged();
    }

    /**
     * 滚动到指定的位置
     */
    @Override
    public void scrollToPosition(int position) {
        // Drives listLayoutManager, the manager attached to noteList, with a new
        // CenterSmoothScroller aimed at position.
        CenterSmoothScroller scroller = new CenterSmoothScroller(this);
        scroller.setTargetPosition(position);
        listLayoutManager.startSmoothScroll(scroller);
    }

    /**
     * 音频播放状态发生变化
     */
    @Override
    public void onPlayerStateChanged(boolean hasPlayer, String error, String curStatus) {
        // A usable player hides the retry view, shows the list outside edit mode, and asks the
        // presenter for the items with the intent's hasError. Without one only the controls are
        // greyed, and clicks stay blocked by the playerReady guard.
        if (hasPlayer) {
            //加载语音成功
            noDataLayout.setVisibility(View.GONE);
            if (!editMode) {
                noteList.setVisibility(View.VISIBLE);
            }
            presenter.loadNoteItems(new WeakReference<Activity>(this), getIntent().getBooleanExtra("hasError", false));
        } else {
            //获取不到播放器
            playButton.setColorFilter(getResources().getColor(R.color.color_999999));
            nextSecondsIcon.setColorFilter(getResources().getColor(R.color.color_999999));
            prevSecondsIcon.setColorFilter(getResources().getColor(R.color.color_999999));
        }
    }

    @Override
    public void onAttachmentClick(VoiceNoteItem.Type fileType, int attachId, int taskIndex) {
    }

    @Override
    public void onItemClick(VoiceNoteItem advancedItem, int position) {
    }

    @Override
    public void onPlayerStopped() {
        // 播放器停止
        curPlayTime.setText("00:00:00");
        // Shows play and zeroes the bar after the clock text is reset. The seek listener ignores
        // this change because it does not come from the user.
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
        playerSeekBar.setProgress(0);
    }

    /**
     * 当前音频的时间改变了
     */
    @Override
    public void onPlayTimeChanged(long progress, String timeText, int seconds) {
        // The seek bar takes the seconds value, while the presenter receives progress as given.
        curPlayTime.setText(timeText);
        playerSeekBar.setProgress(seconds);
        if (presenter != null) {
            presenter.updatePlayTime(progress);
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {

    }

    @Override
    public void onDrawClick(View seekbar, INoteDetailView.DrawType drawTo) {

    }

    @Override
    public void disablePlayControls() {
        // Only the tint changes. The listeners stay attached and depend on the noteStatus and
        // playerReady guards.
        playButton.setColorFilter(getResources().getColor(R.color.color_999999));
        nextSecondsIcon.setColorFilter(getResources().getColor(R.color.color_999999));
        prevSecondsIcon.setColorFilter(getResources().getColor(R.color.color_999999));
    }

    //初始化异常
    @Override
    public void onInitError() {
        // The merge prompt appears only for status 0 when the recorded file exists on disk. Any
        // exception while opening it is printed and ignored.
        File noteFile = new File(presenter.getRecordFilePath());
        if (noteStatus == 0 && noteFile.exists()) {
            try {
                showMergeDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 播放器加载完毕
     */
    @Override
    public void onPlayerLoaded(String totalTime) {
        // Resets the clock, restores the control tints and sets playerReady, after which the
        // guarded actions start working.
        curPlayTime.setText("00:00:00");
        totalPlayTime.setText(totalTime);
        playButton.setColorFilter(getResources().getColor(R.color.color_7b7b7b));
        nextSecondsIcon.setColorFilter(getResources().getColor(R.color.color_7b7b7b));
        prevSecondsIcon.setColorFilter(getResources().getColor(R.color.color_7b7b7b));
        playerReady = true;
        findViewById(R.id.loading_tip).setVisibility(View.GONE);
        boolean hasError = getIntent().getBooleanExtra("hasError", false);
        // After loading: status 0 without hasError offers a re-merge, status 4 offers upload, and
        // hasError shows the recording prompt. Status 4 together with hasError opens two dialogs.
        if (noteStatus == 0 && !hasError) {  //异常
            showMergeDialog();
        }
        if (noteStatus == 4) { //未上传
            showUploadDialog();
        }
        if (hasError) {
            showRecordingDialog();
        }
        // In edit mode the same checks as the edit menu item run, and each failure closes the
        // invisible activity with a toast. On success the editor opens with edit true for request
        // 2001, whose OK reply closes this activity.
        if (editMode) {
            if (!playerReady) {
                Toast.makeText(this, getString(R.string.play_loading_video_tips), Toast.LENGTH_SHORT).show();
                hideLoading();
                finish();
                return;
            }
            if (noteStatus == 0) { //异常
                Toast.makeText(this, getString(R.string.play_loading_video_tips1), Toast.LENGTH_SHORT).show();
                hideLoading();
                finish();
                return;
            }
            if (noteStatus == 4) { //未上传
                Toast.makeText(this, getString(R.string.play_loading_video_tips2), Toast.LENGTH_SHORT).show();
                hideLoading();
                finish();
                return;
            }
            if (RecorderService.isRecording) { //未结束录音
                Toast.makeText(this, getString(R.string.play_loading_video_tips3), Toast.LENGTH_SHORT).show();
                hideLoading();
                finish();
                return;
            }
            Intent intent = new Intent(this, RecorderEditorActivity.class);
            intent.putExtra("noteId", noteId);
            intent.putExtra("local", true);
            intent.putExtra("edit", true);
            intent.putExtra("mediaTime", TimeFormatter.toTimestamp(totalPlayTime.getText().toString()));
            startActivityForResult(intent, 2001);
            hideLoading();
        }
    }

    /**
     * 修改完成
     */
    @Override
    public void onModifyResult(boolean isSucess, String imagePath) {
        // A successful modification returns noteId with isModify true to the caller and closes. A
        // failure only shows a toast and keeps the player open.
        if (isSucess) {
            setResult(RESULT_OK, getIntent().putExtra("noteId", noteId).putExtra("isModify", true));
            finish();
        } else {
            Toast.makeText(PlayerActivity.this, getString(R.string.play_delete_error_msg_failed), Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onItemSelected(int curPosition, boolean reSelected) {

    }

    @Override
    public void onScaleResult(JSONObject scaleObj, String error) {

    }

    @Override
    public void onItemRemoved(int position) {
    }

    @Override
    public void onItemViewClick(View seekbar, int position) {

    }

    @Override
    public void onVideoClick(boolean userClick, String videoUrl) {

    }

}
