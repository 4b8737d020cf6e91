/*
 * Shows one note, loaded by id through the presenter, and offers edit, delete, copy-link and share
 * actions from a popup menu. In edit mode the screen skips its own views, waits for the note and
 * goes straight to the matching editor, closing itself when that editor returns. Otherwise the
 * header is filled when the note arrives, and the body is drawn in a WebView: a remote page for
 * type "7" notes and a bundled page for other types. The bundled page is fed the note text through
 * JavaScript bridge commands once it signals readiness. Attachment taps come back through a
 * JavaScript interface.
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
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.view.menu.MenuBuilder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.selnevio.files.ShareHelper;
import com.selnevio.core.views.components.BottomSheetDialog;
import com.selnevio.core.views.components.LoadingDialog;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.presenter.INoteDetailPresenter;
import com.selnevio.recordereditor.activity.presenter.NoteDetailPresenter;
import com.selnevio.recordereditor.activity.model.NoteDetailModel;
import com.selnevio.recordereditor.activity.view.INoteDetailView;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.entity.PreviewItem;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.selnevio.utils.TimeUtils;
import com.selnevio.utils.UrlCodec;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.Serializable;
import java.util.ArrayList;

import me.kareluo.ui.OptionMenuView;
import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.PopupMenuView;

/**
 * 笔记详情页面
 */
@Route(path = "/recordereditor/activity/NoteDetailActivity")
public class NoteDetailActivity extends BaseActivity implements View.OnClickListener, INoteDetailView {

    /**
     * Public request code held on the class; the editors and web pages started here all use 2001
     * instead.
     */
    public static int requestCode = 2005;

    /**
     * Scheme prefix the web page navigates to in order to signal this activity; such navigations
     * are intercepted and never loaded.
     */
    public static final String JS_BRIDGE_PREFIX = "jsbridge://";
    /**
     * Marker within a bridge URL meaning the page has finished loading and can accept commands.
     */
    public static final String NOTIFICATION_READY = "NotificationReady";

    private TextView titleView;

    private PopupMenuView optionMenu;

    /**
     * 分享抽屉
     */
    private BottomSheetDialog shareDialog;
    /**
     * Current confirm dialog, shared by the delete and editor-tip dialogs; each show replaces the
     * reference.
     */
    private AlertDialog confirmDialog;

    /**
     * Found only in normal mode, so it stays null in edit mode; the lifecycle callbacks check for
     * that.
     */
    private WebView webView;

    /**
     * Both come from the launching intent; noteType is compared as a string ("7", "3", "4", "1")
     * to choose the editor, page and bridge.
     */
    private String noteId, noteType;
    /**
     * Raw note body, used to tell whether a clicked link belongs to the note itself.
     */
    private String noteContent;

    /**
     * isEditMode is read before super.onCreate because it picks the theme and skips building the
     * viewer.
     */
    private boolean isLocal = false, isEditMode;

    /**
     * Login store; login_user_id here decides menu ownership and is sent with shares.
     */
    private SharedPreferences userPrefs;

    private INoteDetailPresenter presenter;
    private LoadingDialog loadingDialog;

    private View moreButton;

    /**
     * Both start from the intent title (or null) and are replaced by the loaded note's values;
     * sharing refuses to run while noteTitle is empty.
     */
    private String shareAbstract = null, noteTitle = null;

    /**
     * Null until onNoteLoaded succeeds; edit and bridge paths check this before using it.
     */
    private NoteInfo noteInfo = null;

    /**
     * Asks for confirmation before deleting; only the OK button reaches the presenter, and the
     * dialog is closed later in onDeleteResult.
     */
    private void showDeleteDialog() {
        View confirmView = LayoutInflater.from(this).inflate(R.layout.confirm_info_layout, null);
        TextView tipsTv = (TextView) confirmView.findViewById(R.id.confirm_tv);
        tipsTv.setText(getString(R.string.note_detail_tips));

        // The builder's view is replaced by confirmView through setContentView after show, so
        // confirmView is the layout whose buttons get listeners.
        confirmDialog = new AlertDialog.Builder(this, R.style.ios_dialog).setCancelable(true).create();
        confirmDialog.setView(getLayoutInflater().inflate(R.layout.confirm_info_layout, null));

        confirmDialog.show();
        confirmDialog.setContentView(confirmView);
        View cancelBtn = confirmView.findViewById(R.id.dialog_cancel_btn);
        View okBtn = confirmView.findViewById(R.id.dialog_ok_btn);
        ((TextView) confirmView.findViewById(R.id.dialog_ok_tv)).setText(getString(R.string.play_delete));

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not dismiss here; onDeleteResult dismisses the dialog whether or not the
                // delete succeeded.
                presenter.deleteNote(NoteDetailActivity.this, noteId);
            }
        });

    }

    /**
     * Single-button notice built like the delete dialog; OK only dismisses it.
     */
    private void showEditorTipDialog() {
        View confirmView = LayoutInflater.from(this).inflate(R.layout.tip_info_layout, null);
        TextView tipsTv = (TextView) confirmView.findViewById(R.id.confirm_tv);
        tipsTv.setText(getString(R.string.note_detail_editor_tips));

        confirmDialog = new AlertDialog.Builder(this, R.style.ios_dialog).setCancelable(true).create();
        confirmDialog.setView(getLayoutInflater().inflate(R.layout.tip_info_layout, null));

        confirmDialog.show();
        confirmDialog.setContentView(confirmView);

        View okBtn = confirmView.findViewById(R.id.dialog_ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
            }
        });
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Read before super.onCreate so the theme can still change.
        isEditMode = getIntent().getBooleanExtra("edit", false);
        if (isEditMode) {
            // A theme must be set before super.onCreate and setContentView for the activity window
            // to use it.
            setTheme(R.style.NoDisplay);
        }
        super.onCreate(savedInstanceState);

        // Layout is chosen by the app's package name, so the same class serves two builds with
        // different screens.
        if ("com.elnoren.lubo".equals(getPackageName())) {
            setContentView(R.layout.activity_note_detail);
        } else {
            setContentView(R.layout.activity_note_detail_old);
        }
        userPrefs = getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);

        noteId = getIntent().getStringExtra("noteId");
        noteType = getIntent().getStringExtra("noteType");
        noteTitle = getIntent().getStringExtra("title");
        isLocal = getIntent().getBooleanExtra("local", false);

        // Edit mode skips initViews, the WebView and the menu; onNoteLoaded then only launches the
        // editor, and onLoadFailed closes the screen.
        if (isEditMode) {
            findViewById(R.id.top_menu).setVisibility(View.GONE);
            presenter = new NoteDetailPresenter(this, new NoteDetailModel());
            loadNote();
            // Returning here leaves titleView and webView null, which is why later code that
            // touches them only runs outside edit mode.
            return;
        }

        // Views must exist before loadNote, since onNoteLoaded writes into titleView.
        initViews();
        presenter = new NoteDetailPresenter(this, new NoteDetailModel());
        loadNote();

        // Type "7" loads a remote page keyed only by the id, so it can start before the note
        // arrives; other types start the WebView from onNoteLoaded.
        if (noteType.equalsIgnoreCase("7")) { // 是漫笔则初始化webview
            initWebView();
        }
        // Built now from intent data and rebuilt in onNoteLoaded after the note is loaded.
        initOptionMenu();

    }

    /**
     * Binds back and more buttons to onClick and shows the intent title until the real one loads.
     */
    private void initViews() {

        findViewById(R.id.top_menu_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.top_title);

        if (noteTitle != null) {
            // Titles longer than 20 characters are cut: a 25-character title shows its first 20
            // plus "...", 23 in all.
            titleView.setText(noteTitle.length() > 20 ? noteTitle.substring(0, 20) + "..." : noteTitle);
        }

        moreButton = findViewById(R.id.top_menu_more);
        moreButton.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webview);
    }

    /**
     * Builds the popup behind the more button; menu contents depend on ownership and on the app's
     * package name.
     */
    @SuppressLint("RestrictedApi")
    private void initOptionMenu() {
        boolean isOwner;
        // Owner when the logged-in id equals the writer extra, or for any id starting with
        // "voice_"; a missing writer extra never matches a login id, so only the prefix can then
        // grant ownership.
        isOwner = userPrefs.getString("login_user_id", "").equals(getIntent().getStringExtra("writer")) || noteId.startsWith("voice_");
        optionMenu = new PopupMenuView(this, R.layout.bubble_pop_menu_item);
        if("com.elnoren.lubo".equals(getPackageName())) {
            optionMenu.inflate(isOwner ? R.menu.menu : R.menu.menu_others, new MenuBuilder(this));
        } else {
            optionMenu.inflate(isOwner ? R.menu.menu_study : R.menu.menu_others_study, new MenuBuilder(this));
        }
        optionMenu.setOrientation(LinearLayout.VERTICAL);
        optionMenu.setOnMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
            @Override
            public boolean onOptionMenuClick(int i, OptionMenu option) {
                // Each menu click returns true; any item other than edit, delete or copy-link
                // falls through to sharing.
                if (option.getId() == R.id.menu_edit) {
                    // 如果是漫笔
                    if (noteType.equalsIgnoreCase("7")) {
                        // Type "7" editing needs the loaded title and user id, so it waits for the
                        // note.
                        if (noteInfo == null) {
                            Toast.makeText(NoteDetailActivity.this, getString(R.string.note_detail_data_loading), Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        // Result code 2001 is checked in onActivityResult, which closes this
                        // screen with RESULT_OK when the editor saves.
                        Intent editDrawIntent = new Intent(getHostActivity(), SyncDrawBoardActivity.class);
                        editDrawIntent.putExtra("noteId", noteId);
                        editDrawIntent.putExtra("title", noteInfo.getTitle());
                        editDrawIntent.putExtra("writer", noteInfo.getUserId());
                        editDrawIntent.putExtra("hasError", true);
                        startActivityForResult(editDrawIntent, 2001);
                    } else {
                        Intent editIntent = new Intent(NoteDetailActivity.this, NewNoteActivity.class);
                        editIntent.putExtra("noteType", noteType);
                        editIntent.putExtra("noteInfo", (Parcelable) noteInfo);
                        editIntent.putExtra("showTitle", true);
                        startActivityForResult(editIntent, 2001);
                    }
                } else if (option.getId() == R.id.menu_delete) {
                    showDeleteDialog();
                } else if(option.getId() == R.id.menu_copy_link) {
                    // Other note types use the view address built from the id: Base64 with flag 0
                    // (DEFAULT), then passed through UrlCodec.encode.
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    String content = "http://notes.example/viewnote/" + UrlCodec.encode(Base64.encodeToString(noteId.getBytes(), 0));
                    // Type "7" links append the raw note id as the query instead of the encoded
                    // id.
                    ClipData clipData = ClipData.newPlainText("text", noteType.equalsIgnoreCase("7") ? "http://notes.example/illustrationNote?" + noteId : content);
                    clipboardManager.setPrimaryClip(clipData);
                    Toast.makeText(NoteDetailActivity.this, getString(R.string.note_detail_copy_success), Toast.LENGTH_SHORT).show();
                } else {
                    // Share items and any id not matched above land here.
                    showShareDialog();
                }
                return true;
            }
        });
    }

    /**
     * Shares through the presenter; in one build a bottom sheet offers three platforms plus the
     * system chooser, in the other the presenter is called directly with no platform.
     */
    private void showShareDialog() {

        //根据noteType，填写不同的分享摘要信息
        if (!TextUtils.isEmpty(noteType)) {
            // A non-empty noteType gets the default summary text; shareAbstract is set here even
            // though onNoteLoaded also fills it.
            shareAbstract = getString(R.string.play_share_type_default);
        } else {
            shareAbstract = getString(R.string.play_share_chars);
        }


        /**
         * 标题为空说明笔记仍在加载，此时不分享
         */
        if (TextUtils.isEmpty(noteTitle)) {
            Toast.makeText(NoteDetailActivity.this, getString(R.string.note_detail_data_loading), Toast.LENGTH_SHORT).show();
            return;
        }

        // Login values are read once here and captured by the button listeners below.
        final String userId = userPrefs.getString("login_user_id", "");
        final String personalName = userPrefs.getString("login_user_personal_name", "");
        // Same address rules as copy-link: encoded view address for most types, raw-id query
        // address for type "7".
        final String shareUrl = "http://notes.example/viewnote/" + UrlCodec.encode(Base64.encodeToString(noteId.getBytes(), 0));
        final String shareContent = noteType.equalsIgnoreCase("7") ? "http://notes.example/illustrationNote?" + noteId : shareUrl;


        // This build shows its own sheet; each platform button dismisses the sheet after handing
        // off to the presenter.
        if ("com.elnoren.lubo".equals(getPackageName())) {
            View shareView = LayoutInflater.from(this).inflate(R.layout.dialog_bottm_share_layout, null);
            shareDialog = new BottomSheetDialog(this, shareView, true, true);
            shareDialog.show();
            View btnWeChat = shareView.findViewById(R.id.wechat_btn_share);
            View btnWeChatCircle = shareView.findViewById(R.id.wechat_circle_btn_share);
            View btnQQ = shareView.findViewById(R.id.qq_btn_share);
            View cancelBtn = shareView.findViewById(R.id.cancel_btn);
            View btnMore = shareView.findViewById(R.id.more_btn_share);

            btnWeChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.shareNote(
                            NoteDetailActivity.this,
                            noteId,
                            NoteDetailActivity.this.noteTitle,
                            NoteDetailActivity.this.shareAbstract,
                            userId,
                            personalName,
                            SHARE_MEDIA.WEIXIN,
                            shareContent,
                            getString(R.string.note_detail_share_tip),
                            noteType
                    );
                    if (shareDialog != null) shareDialog.dismiss();
                }
            });

            btnQQ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.shareNote(
                            NoteDetailActivity.this,
                            noteId,
                            noteTitle,
                            shareAbstract,
                            userId,
                            personalName,
                            SHARE_MEDIA.QQ,
                            shareContent,
                            getString(R.string.note_detail_share_tip),
                            noteType
                    );

                    if (shareDialog != null) shareDialog.dismiss();
                }
            });

            btnWeChatCircle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.shareNote(
                            NoteDetailActivity.this,
                            noteId,
                            noteTitle,
                            shareAbstract,
                            userId,
                            personalName,
                            SHARE_MEDIA.WEIXIN_CIRCLE,
                            shareContent,
                            getString(R.string.note_detail_share_tip),
                            noteType
                    );
                    if (shareDialog != null) shareDialog.dismiss();
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (shareDialog != null) shareDialog.dismiss();
                }
            });

            // Hands the link text to the system share chooser through ShareHelper rather than to
            // the presenter.
            btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new ShareHelper.Builder(NoteDetailActivity.this)
                            .setContentType("text/plain")
                            .setTextContent(shareContent)
                            .setTitle(getString(R.string.play_share_platform))
                            .build()
                            .share();

                    if (shareDialog != null) {
                        shareDialog.dismiss();
                    }
                }
            });
        } else {
            // Other build: the presenter receives a null platform.
            presenter.shareNote(
                    this,
                    noteId,
                    noteTitle,
                    shareAbstract,
                    userId,
                    personalName,
                    null,
                    shareContent,
                    getString(R.string.note_detail_share_tip),
                    noteType);
        }
    }

    /**
     * Configures the WebView, its URL interception and the attachment bridge, then loads a page;
     * called from onCreate for type "7" and from onNoteLoaded for others.
     */
    private void initWebView() {

        // Uses Base64.DEFAULT on the id without UrlCodec; type "7" switches to the transfer page
        // with the encoded id followed by "/7".
        String url = "http://notes.example/viewnote/" + Base64.encodeToString(noteId.getBytes(), Base64.DEFAULT);
        if (!TextUtils.isEmpty(noteType) && noteType.equalsIgnoreCase("7")) {
            url = "http://notes.example/transferPage/" + Base64.encodeToString(noteId.getBytes(), Base64.DEFAULT) + "/" + noteType;
        }

        String ua = webView.getSettings().getUserAgentString();

        WebSettings webSettings = webView.getSettings();
        // Page sees a marker appended to the user agent; non-empty types other than "7" and "4"
        // get an extra "_1" suffix.
        if (!TextUtils.isEmpty(noteType) && !noteType.equalsIgnoreCase("7") && !noteType.equalsIgnoreCase("4")) {
            webView.getSettings().setUserAgentString(ua + ";" + "ElnoRenStudy_" + 1);
        } else {
            webView.getSettings().setUserAgentString(ua + ";" + "ElnoRenStudy");
        }
        webSettings.setAllowContentAccess(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Remote WebView debugging is switched on only when the app itself is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        webView.setWebChromeClient(new WebChromeClient());
        // Decides per navigation: true means this activity handled or swallowed it, false lets the
        // WebView load it.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                String scheme = Uri.parse(url).getScheme();
                // Bridge URLs are always consumed; only the ready notification triggers work.
                if (url.startsWith(JS_BRIDGE_PREFIX)) {
                    if (url.contains(NOTIFICATION_READY)) {
                        // Tells the page it runs on Android before any content command is sent.
                        loadUrl("javascript:jsBridge.setDevice('android')");

                        // If the note has not loaded yet, the ready signal sends no content;
                        // non-"7" pages avoid this because they start only after onNoteLoaded.
                        if (noteInfo != null) {
                            JSONArray args = new JSONArray();
                            String content = noteInfo.getContent();
                            // Content holding a quoted "content" key is parsed as JSON and only
                            // that field is sent: {"content":"<p>hi</p>"} yields args
                            // ["<p>hi</p>"]; other text is sent whole.
                            if(content.contains("\"content\"")){
                                JSONObject json = JSONObject.parseObject(content);
                                if(json.containsKey("content")){
                                    args.add(json.getString("content"));
                                }
                            }else{
                                args.add(content);
                            }
                            // Order matters for the page: switch to view mode, load the content,
                            // then apply the view model with null args.
                            postQuillCommand("toViewNote", args);
                            postQuillCommand("setContent", args);
                            postQuillCommand("setViewModel", null);
                        }
                    }

                    return true;
                } else if (url.startsWith("tel:")) {
                    return true;
                } else if (url.startsWith("mailto:")) {
                    // Mail links are left to the WebView's own loading.
                    return false;
                } else if (url.startsWith("imgclick")) {
                    return true;
                } else {
                    // Web links are opened in this WebView by returning false unless one of the
                    // two rules below applies; any other scheme is swallowed.
                    if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "ftp".equalsIgnoreCase(scheme)) {
                        // A link that appears in the note body of a type "3" note opens
                        // WebPageActivity with edit type 1 and the note, with result 2001 so a
                        // save also closes this screen.
                        if (!TextUtils.isEmpty(noteContent) && noteContent.contains(url) && noteType.equals("3")) {
                            Intent intent = new Intent(NoteDetailActivity.this, WebPageActivity.class);
                            intent.putExtra("title", noteTitle);
                            intent.putExtra("url", url);
                            intent.putExtra("noteId", noteId);
                            intent.putExtra("noteType", noteType);
                            intent.putExtra("editType", 1);//编辑标签
                            intent.putExtra("noteInfo", (Parcelable) noteInfo);
                            startActivityForResult(intent, 2001);
                        } else if(url != null && url.contains("/viewRecordNote/")) {
                            Intent intent = new Intent(NoteDetailActivity.this, WebPageActivity.class);
                            intent.putExtra("title", noteTitle);
                            intent.putExtra("noteType", NoteDetailActivity.this.noteType);
                            intent.putExtra("noteId", NoteDetailActivity.this.noteId);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        } else {
                            // Plain web links load inside this WebView.
                            return false;
                        }
                        return true;
                    } else {
                        return true;
                    }
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            // Page alerts appear as toasts and are confirmed at once, so script waiting on the
            // alert continues.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Toast.makeText(NoteDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                result.confirm();
                return true;
            }
        });

        // The attachment bridge is exposed only to type "1" notes.
        if (!TextUtils.isEmpty(noteType) && noteType.equalsIgnoreCase("1")) {
            webView.addJavascriptInterface(new AndroidJsBridge(), "androidjsbridge");
        }


        // Type "7" shows the remote transfer page; others show the bundled page, which then
        // signals ready through the bridge prefix.
        if (noteType.equalsIgnoreCase("7")) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl("file:///android_asset/www/index.html");
        }
    }

    /**
     * Wraps a command as {"cmd": cmd, "args": args} and sends it as a postQuillCmd event to the
     * page.
     */
    private void postQuillCommand(String cmd, JSONArray args) {
        JSONObject object = new JSONObject();
        object.put("cmd", cmd);
        object.put("args", args);

        triggerJsEvent("postQuillCmd", object.toJSONString());
    }

    /**
     * eventData is inserted unquoted, so it must already be JavaScript (a JSON object here):
     * jsBridge.trigger('postQuillCmd', {"cmd":"setContent",...}).
     */
    private void triggerJsEvent(String eventName, String eventData) {
        String event = String.format("jsBridge.trigger('%s', %s)", eventName, eventData);
        evaluateJs(event);
    }

    private void evaluateJs(String js) {
        loadUrl("javascript:" + js);
    }

    /**
     * Posts to the WebView's queue so it can be called from the URL callback and still run on the
     * view's thread after the current work.
     */
    public void loadUrl(final String url) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    /**
     * Opens an attachment from the page's JSON; without fileType nothing happens, and types not
     * listed below are ignored.
     */
    private void openAttachment(JSONObject attachment) {
        if (attachment == null || !attachment.containsKey("fileType")) {
            return;
        }
        // Numeric fileType is mapped to an item type by PreviewItem.
        VoiceNoteItem.Type type = PreviewItem.translateTypes(attachment.getInteger("fileType"));

        if (type == VoiceNoteItem.Type.IMAGE) {
            ArrayList<String> urls = new ArrayList<>();
            urls.add(attachment.getString("url"));
            Intent intent = new Intent(this, ViewImageActivity.class);
            intent.putStringArrayListExtra("images", urls);
            intent.putExtra("current", 0);
            startActivity(intent);
        } else if (type == VoiceNoteItem.Type.DOCUMENT || type == VoiceNoteItem.Type.OTHER || type == VoiceNoteItem.Type.VOICE) {
            Intent intent = new Intent(this, ViewSourceWebActivity.class);
            intent.putExtra("url", attachment.getString("url"));
            intent.putExtra("title", attachment.getString("title"));
            intent.putExtra("resId", attachment.getString("objectId"));
            startActivity(intent);
        } else if (type == VoiceNoteItem.Type.FOLDER) {
            VoiceNoteItem item = new VoiceNoteItem();
            item.setResId(attachment.getString("objectId"));
            item.setFileName(attachment.getString("title"));
            item.setFileType(VoiceNoteItem.Type.FOLDER);

            Intent intent = new Intent(this, FolderDetailActivity.class);
            intent.putExtra("item", (Serializable) item);
            startActivity(intent);
        } else if (type == VoiceNoteItem.Type.VIDEO) {
            Intent intent = new Intent(NoteDetailActivity.this, PlayVideoActivity.class);
            String url = attachment.getString("url");
            if (TextUtils.isEmpty(url)) {
                Toast.makeText(this, getString(R.string.note_detail_data_loading), Toast.LENGTH_SHORT).show();
            } else {
                intent.putExtra("url", url);
                intent.putExtra("title", attachment.getString("title"));
                intent.putExtra("resId", attachment.getString("objectId"));
                startActivity(intent);
            }
        }
    }

    /**
     * Loads the note by id, passing the local flag and "1"; results arrive in onNoteLoaded or
     * onLoadFailed.
     */
    private void loadNote() {
        presenter.getNoteData(this, noteId, isLocal, "1");
    }

    /**
     * Lets the share library handle its own results first, then handles the 2001 editor and page
     * results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // An editor or page started with 2001 that returned RESULT_OK: pass RESULT_OK up and
        // close.
        if (RESULT_OK == resultCode && 2001 == requestCode) {
            setResult(RESULT_OK, new Intent());
            finish();
        } else if (isEditMode && 2001 == requestCode) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_menu_back) {
            finish();
        }
        if (v.getId() == R.id.top_menu_more) {
            optionMenu.show(moreButton);
        }
    }

    /**
     * Each call makes a new dialog; hideLoading dismisses only the most recent one.
     */
    @Override
    public void showLoading() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
    }

    /**
     * Stores the note and then either forwards to the editor (edit mode) or fills the header,
     * starts the WebView for non-"7" types and rebuilds the menu.
     */
    @Override
    public void onNoteLoaded(final NoteInfo info) {

        Log.e("getNoteDataSuccess", String.valueOf(info));

        // A null note or null content leaves the screen unchanged, but the loading dialog is still
        // hidden.
        if (info != null && info.getContent() != null) {

            // 取当前登陆用户id
            userPrefs.getString("login_user_id", "");

            // 摘要
            this.shareAbstract = info.getAbstractText();
            // 标题
            this.noteTitle = info.getTitle();

            this.noteInfo = info;

            // Same editor launch as the menu's edit item, started automatically.
            if(isEditMode) {
                // 如果是漫笔
                if (noteType.equalsIgnoreCase("7")) {
                    Intent editDrawIntent = new Intent(getHostActivity(), SyncDrawBoardActivity.class);
                    editDrawIntent.putExtra("noteId", noteId);
                    editDrawIntent.putExtra("title", noteInfo.getTitle());
                    editDrawIntent.putExtra("writer", noteInfo.getUserId());
                    editDrawIntent.putExtra("hasError", true);
                    startActivityForResult(editDrawIntent, 2001);
                } else {
                    Intent editIntent = new Intent(this, NewNoteActivity.class);
                    editIntent.putExtra("noteType", noteType);
                    editIntent.putExtra("noteInfo", (Parcelable) noteInfo);
                    editIntent.putExtra("showTitle", true);
                    startActivityForResult(editIntent, 2001);
                }
            } else {

                // Kept for the link check in the WebView's URL handling.
                noteContent = noteInfo.getContent();

                // 标题
                String title = info.getTitle();
                // Same 20-character cut as in initViews.
                titleView.setText(title.length() > 20 ? title.substring(0, 20) + "..." : title);

                // 头像
                ImageView avatarIv = (ImageView) findViewById(R.id.user_avatar);
                // Avatar address is built from the note's user id with a "_50" suffix.
                String avatarUrl = "http://photo.example/p/" + info.getUserId() + "_50";

                // Corner radius passed to Glide's RoundedCorners, in pixels.
                final int radius = 20;
                com.bumptech.glide.request.RequestOptions glideOptions = new com.bumptech.glide.request.RequestOptions();
                glideOptions.transform(new RoundedCorners(radius));
                Glide.with(this)
                        .load(avatarUrl)
                        .apply(glideOptions)
                        .into(avatarIv);
                ((TextView) findViewById(R.id.user_name)).setText(info.getUsername());
                ((TextView) findViewById(R.id.read_count_tv)).setText(getString(R.string.note_detail_reading_num) + info.getReadnum());

                TextView timeTv = (TextView) findViewById(R.id.time_tv);
                // Update time is applied after create time, so it wins when both are present;
                // status 2 times go through TimeUtils.formatTime, others are shown as stored.
                if (!TextUtils.isEmpty(info.getCreateTime())) {
                    if (info.getStatu() == 2) {
                        timeTv.setText(TimeUtils.formatTime(info.getCreateTime()));
                    } else {
                        timeTv.setText(info.getCreateTime());
                    }
                }

                if (!TextUtils.isEmpty(info.getUpdateTime())) {
                    if (info.getStatu() == 2) {
                        timeTv.setText(TimeUtils.formatTime(info.getUpdateTime()));
                    } else {
                        timeTv.setText(info.getUpdateTime());
                    }
                }

                // 标题
                TextView titleTv = (TextView) findViewById(R.id.title_tv);
                // noteTitle is set again so sharing uses the loaded title.
                noteTitle = info.getTitle();
                titleTv.setText(info.getTitle());

                // 如果不是漫笔
                if (!noteType.equalsIgnoreCase("7")) {
                    // Started only now so that the ready signal finds noteInfo already set.
                    initWebView();
                }

                // Rebuilt so the menu reflects the current ownership and package after the note
                // has loaded.
                initOptionMenu();
            }
        }
        // Runs on every path, including the empty-note case above.
        hideLoading();
    }

    /**
     * Outside edit mode failures are ignored here; in edit mode there is no visible screen, so it
     * shows the error and closes.
     */
    @Override
    public void onLoadFailed(String error) {
        if (isEditMode) {
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDrawTypeSelected(View typeBtn, INoteDetailView.DrawType type) {

    }

    @Override
    public void onCountUpdated(int position) {

    }

    @Override
    public void onJsonResult(JSONObject jsonObject, String url) {

    }

    /**
     * Closes the confirm dialog either way; on failure a toast is shown and the screen stays.
     */
    @Override
    public void onDeleteResult(boolean deleted, String message) {
        if (deleted) {
            // Success returns the launching intent with noteId and isDelete=true added, so the
            // caller can drop the note.
            setResult(RESULT_OK, getIntent().putExtra("noteId", noteId).putExtra("isDelete", true));
            finish();
        } else {
            Toast.makeText(this, getString(R.string.note_detail_delete_failed), Toast.LENGTH_SHORT).show();
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

    /**
     * Only failures are reported; success and cancel show nothing.
     */
    @Override
    public void onShareResult(boolean succeed, String message) {
        if (!succeed) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onShareCancelled() {

    }

    @Override
    public void onProgressUpdated(int percent) {

    }

    /**
     * WebView pause and resume follow the activity; the null check covers edit mode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(webView != null) webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(webView != null) webView.onPause();
    }

    /**
     * The WebView is destroyed after the activity's own teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(webView != null) webView.destroy();
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    /**
     * Object registered as "androidjsbridge" for type "1" pages.
     */
    public class AndroidJsBridge {

        /**
         * The channel is only logged; any non-empty content is parsed as an attachment and opened.
         */
        @JavascriptInterface
        public void postNotification(String channel, final String content) {

            Log.e("AndroidBridge--", channel + "=====" + content);

            // JavaScript interface calls arrive off the main thread, so starting activities is
            // moved to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(content)) {
                        JSONObject jsonObject = JSONObject.parseObject(content);
                        openAttachment(jsonObject);
                    }
                }
            });
        }
    }
}
