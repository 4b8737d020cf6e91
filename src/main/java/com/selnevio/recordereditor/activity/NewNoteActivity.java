/*
 * Runs a rich-text note editor as an HTML page inside a WebView and drives it entirely through
 * JavaScript commands and bridge messages. Toolbar buttons, dialogs and activity results turn into
 * named commands sent through presenter.callJs. The page answers through
 * NativeBridge.postNotification: clipboard, link, embedded-object and exit messages are handled
 * here, and the rest go to the presenter, which reports back through INewNoteView callbacks such
 * as updateFormat, updateRange and onSelectionChanged. Several toggles take two steps: a click
 * sets a request flag and asks for the current format, and updateFormat then picks the command.
 * While isExiting is set, every bridge message goes to handleWebMessage, and during recording
 * discardRecording decides whether the finished file is uploaded or deleted.
 */
package com.selnevio.recordereditor.activity;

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
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.recorder.RecordCallback;
import com.selnevio.camerarecorder.PortrateActivity;
import com.selnevio.core.views.components.BottomSheetDialog;
import com.selnevio.core.views.components.BullsView;
import com.selnevio.core.views.components.LoadingDialog;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.model.NoteModel;
import com.selnevio.recordereditor.activity.model.RecordFileEvent;
import com.selnevio.recordereditor.activity.presenter.NotePresenter;
import com.selnevio.recordereditor.activity.presenter.NotePresenterImpl;
import com.selnevio.recordereditor.activity.view.INewNoteView;
import com.selnevio.recordereditor.activity.view.INoteDetailView;
import com.selnevio.recordereditor.fragment.LinkDialogFragment;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.utils.UrlCodec;
import com.selnevio.utils.SoftKeyboardUtil;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * Routed screen for creating a note. It serves as the presenter's view, the click listener for
 * every toolbar and sheet button, the recorder's callback and the link dialog's submit listener,
 * so most behavior runs through onClick and the callbacks below.
 */
@Route(path = "/recordereditor/activity/NewNoteActivity")
public class NewNoteActivity extends BaseActivity implements View.OnClickListener, RecordCallback, INewNoteView,
        LinkDialogFragment.OnSubmitListener {
    /**
     * Prefix of URLs the page navigates to when it signals the native side;
     * shouldOverrideUrlLoading intercepts these URLs instead of loading them.
     */
    public static final String JS_BRIDGE_SCHEME = "jsbridge://";
    /**
     * Marker searched for inside a bridge URL; when it appears, the page is ready to receive
     * setDevice and the note content.
     */
    public static final String NOTIFICATION_READY = "NotificationReady";
    /**
     * Request code for WebPageActivity opened from a link click; its result may carry
     * insertContent, which is pasted into the editor. Being static, it is shared by every instance
     * of this activity.
     */
    private static int webPageRequestCode = 1;
    /**
     * Created lazily by showLoading and set back to null by hideLoading, so each show that follows
     * a hide builds a new dialog.
     */
    LoadingDialog loadingDialog;
    private WebView webView;
    private NotePresenter presenter;
    /**
     * Set when the top back button is tapped. While true, every bridge message goes to
     * handleWebMessage instead of the presenter, so it must be cleared (by cancel in the exit
     * sheet, or after the exit sheet is shown) before editing messages reach the presenter again.
     */
    private boolean isExiting = false;
    private View hideKeyboardView;
    /**
     * Set by the indent button before it asks for the format; updateFormat reads it to choose
     * between indent and outdent and clears it once it acts.
     */
    private boolean indentRequested = false;
    /**
     * Mirrors whether the highlight background is on; the pencil button flips it and every format
     * report overwrites it.
     */
    private boolean highlightOn = false;
    /**
     * Set by the bullet-list button; updateFormat combines it with the current list type to choose
     * the list command, then clears it.
     */
    private boolean bulletListRequested = false;
    /**
     * Armed by the select button; the next onSelectionChanged turns the anchor/focus pair into a
     * setSelection call and clears the flag.
     */
    private boolean selectMode = false;
    private BullsView blackBullsView;
    private BullsView redBullsView;
    private BullsView blueBullsView;
    private TextView indentNumText;
    private ImageView indentImage;
    private RelativeLayout webViewContainer;
    /**
     * Last text the page reported for copy or cut; the same text is put on the system clipboard,
     * which is what the paste button reads.
     */
    private String copiedText;
    /**
     * Tracked by the soft keyboard listener; the hide-keyboard button uses it to choose between
     * closing the keyboard and closing the font panel.
     */
    private boolean keyboardShown = false;
    private ClipboardManager clipboardManager;
    private TextView titleText;
    /**
     * Set through setTitle and forwarded to WebPageActivity; getNoteType fills it with "1" when it
     * is empty.
     */
    private String noteType;
    private RelativeLayout voicePanel;
    private BottomSheetDialog cameraSheet;
    /**
     * Read in onRecordingFinished: true deletes the recorded file and false uploads it. It must be
     * set before stopRecording is called.
     */
    private boolean discardRecording = false;
    private AlertDialog deleteVoiceDialog;
    private BottomSheetDialog exitSheet;

    /**
     * The presenter is created before initWebView because the WebView callbacks use it once the
     * page signals readiness or finishes loading. Registering with EventBus here pairs with
     * unregistering in onDestroy. The keyboard listener keeps the soft keyboard and the font panel
     * from being open at the same time.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_new_note);
        presenter = new NotePresenterImpl(this, new NoteModel());
        EventBus.getDefault().register(this);
        initWebView();
        titleText = (TextView) findViewById(R.id.top_title);
        hideKeyboardView = findViewById(R.id.hide_keyboard);
        hideKeyboardView.setOnClickListener(this);
        webViewContainer = (RelativeLayout) findViewById(R.id.fl_webview);
        indentNumText = (TextView) findViewById(R.id.tv_num_format);
        indentImage = (ImageView) findViewById(R.id.iv_format_right);
        findViewById(R.id.link_btn).setOnClickListener(this);
        findViewById(R.id.board_btn).setOnClickListener(this);
        findViewById(R.id.voice_btn).setOnClickListener(this);
        findViewById(R.id.tv_delete_voice).setOnClickListener(this);
        findViewById(R.id.tv_complete_voice).setOnClickListener(this);
        voicePanel = (RelativeLayout) findViewById(R.id.rl_voice_bg);
        findViewById(R.id.add_source_btn).setOnClickListener(this);
        findViewById(R.id.down_source_btn).setOnClickListener(this);
        findViewById(R.id.source_image_btn).setOnClickListener(this);
        findViewById(R.id.note_source_btn).setOnClickListener(this);
        findViewById(R.id.top_menu_back).setOnClickListener(this);
        findViewById(R.id.font_setting_btn).setOnClickListener(this);
        findViewById(R.id.bold_btn).setOnClickListener(this);
        findViewById(R.id.select_sentence).setOnClickListener(this);
        findViewById(R.id.select_paragraph).setOnClickListener(this);
        findViewById(R.id.cut_btn).setOnClickListener(this);
        findViewById(R.id.copy_btn).setOnClickListener(this);
        findViewById(R.id.paste_btn).setOnClickListener(this);
        findViewById(R.id.undo_btn).setOnClickListener(this);
        findViewById(R.id.redo_btn).setOnClickListener(this);
        findViewById(R.id.eraser_btn).setOnClickListener(this);
        findViewById(R.id.bullet_list_btn).setOnClickListener(this);
        findViewById(R.id.sort_list_btn).setOnClickListener(this);
        findViewById(R.id.pencil_btn).setOnClickListener(this);
        findViewById(R.id.indent_btn).setOnClickListener(this);
        findViewById(R.id.normal_font_size_btn).setOnClickListener(this);
        findViewById(R.id.header1_font_size_btn).setOnClickListener(this);
        findViewById(R.id.header2_font_size_btn).setOnClickListener(this);
        findViewById(R.id.cloud_pan_btn).setOnClickListener(this);
        findViewById(R.id.camera_btn).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
        findViewById(R.id.select_btn).setOnClickListener(this);
        findViewById(R.id.ll_enter).setOnClickListener(this);
        findViewById(R.id.ll_space).setOnClickListener(this);
        findViewById(R.id.ll_delete).setOnClickListener(this);
        // attachActivity and init run only after every view is bound, so anything they reach
        // through this view already exists.
        presenter.attachActivity(this);
        presenter.init(this);
        SoftKeyboardUtil.setListener(this, new SoftKeyboardUtil.OnKeyboardChangeListener() {
            @Override
            public void keyboardShow(int height) {
                // Opening the keyboard closes the font panel, if it is open, through the
                // SHOW_SOFT_KEYBOARD case.
                onToggleView(null, INoteDetailView.DrawType.SHOW_SOFT_KEYBOARD);
                hideKeyboardView.setVisibility(View.VISIBLE);
                keyboardShown = true;
            }

            @Override
            public void keyboardHide(int height) {
                keyboardShown = false;
                // After the keyboard closes, the hide button stays visible only while the font
                // panel is open, because tapping it then closes that panel.
                if (findViewById(R.id.font_pan).getVisibility() == View.GONE) {
                    hideKeyboardView.setVisibility(View.INVISIBLE);
                } else {
                    hideKeyboardView.setVisibility(View.VISIBLE);
                }
            }
        });
        // The three color swatches start with black outlined as the current color; updateFormat
        // later moves the outline to the color under the cursor.
        blackBullsView = findViewById(R.id.bullsView_black);
        blackBullsView.setColors(getResources().getColor(R.color.color_535353), getResources().getColor(R.color.color_535353));
        blackBullsView.setStorkShow(true);
        redBullsView = findViewById(R.id.bullsView_red);
        redBullsView.setColors(getResources().getColor(R.color.color_eb3b27), getResources().getColor(R.color.color_eb3b27));
        redBullsView.setStorkShow(false);
        blueBullsView = findViewById(R.id.bullsView_blue);
        blueBullsView.setColors(getResources().getColor(R.color.color_3b9bff), getResources().getColor(R.color.color_3b9bff));
        blueBullsView.setStorkShow(false);
        blackBullsView.setOnClickListener(this);
        redBullsView.setOnClickListener(this);
        blueBullsView.setOnClickListener(this);
        // Focus goes to the editor so typing can start without a tap.
        webView.requestFocus();
    }


    /**
     * Turns on JavaScript, DOM storage, database and file access, routes navigations through
     * shouldOverrideUrlLoading and loads the bundled editor page from assets. The bridge object is
     * added before loadUrl so the page can reach it from its first script.
     */
    private void initWebView() {
        webView = (WebView) findViewById(R.id.webview);
        String ua = webView.getSettings().getUserAgentString();
        // Appends a marker to the default user agent so the page can tell it is running inside
        // this app.
        webView.getSettings().setUserAgentString(ua + ";PadNotes");
        WebSettings settings = webView.getSettings();
        settings.setSavePassword(false);
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCachePath(this.getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Remote debugging of the page is enabled only when the app is built as debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // The second setWebChromeClient call below replaces this plain client, so only the
        // progress-watching client stays active.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            // Every branch returns true, so the WebView never navigates away from the editor page
            // itself. Bridge URLs trigger the ready handshake. tel: links, imgclick URLs and any
            // scheme other than http, https, ftp or mailto are dropped, and the rest open in
            // WebPageActivity. For example, a mailto: link skips both non-mailto checks and falls
            // into the last branch, so it opens WebPageActivity too.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if (url.startsWith(JS_BRIDGE_SCHEME)) {
                    if (url.contains(NOTIFICATION_READY)) {
                        // setDevice goes out before loadNote, so the page knows the platform
                        // before any content arrives.
                        runJavascript("javascript:jsBridge.setDevice('android')");
                        presenter.loadNote(NewNoteActivity.this, getIntent());
                    }
                    return true;
                } else if (url.startsWith("tel:")) {
                    return true;
                } else if (!url.startsWith("mailto:") && url.startsWith("imgclick")) {
                    return true;
                } else if (!url.startsWith("mailto:") && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme) && !"ftp".equalsIgnoreCase(scheme)) {
                    return true;
                } else {
                    // The note type and editType 2 travel with the URL; the result comes back to
                    // onActivityResult under webPageRequestCode.
                    Intent intent = new Intent(NewNoteActivity.this, WebPageActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("noteType", noteType);
                    intent.putExtra("editType", 2);
                    startActivityForResult(intent, webPageRequestCode);
                    return true;
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            // Once loading reaches 100, the page receives setLan with the localized title string
            // as its only argument.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    JSONArray parames = new JSONArray();
                    parames.add(getString(R.string.title));
                    presenter.callJs("setLan", parames);
                }
            }
        });
        // The page calls this object under the name androidjsbridge, and every call lands in
        // NativeBridge.postNotification.
        webView.addJavascriptInterface(new NativeBridge(), "androidjsbridge");
        webView.loadUrl("file:///android_asset/www/index.html");
    }


    /**
     * Object exposed to the page's JavaScript. The WebView calls its method off the main thread,
     * so all work is moved onto the UI thread before it touches views or the presenter.
     */
    public class NativeBridge {

        /**
         * Dispatches one page message by searching the raw JSON for substrings, so a keyword
         * anywhere in the text, including inside data, selects the branch. Clipboard and
         * link-selection messages stop after their own handling. Every other message, including an
         * object message after its page has opened, goes on to the exit handler or the presenter
         * depending on isExiting.
         */
        @JavascriptInterface
        public void postNotification(final String name, final String json) {
            Log.e("--AndroidBridge--", name + "======" + json);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Copy and cut both deliver the text in "data"; it is kept in copiedText and
                    // set as a plain-text clip with no label.
                    if (json.contains("copyContent") || json.contains("cutContent")) {
                        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        JSONObject jsBean = JSONObject.parseObject(json);
                        copiedText = jsBean.getString("data");
                        android.content.ClipData clipData = android.content.ClipData.newPlainText(null, copiedText);
                        clipboardManager.setPrimaryClip(clipData);
                        return;
                    } else if (json.contains("getSelText")) {
                        // The selected text becomes the link dialog's initial text; when the user
                        // submits, onSubmit sends insertLink.
                        JSONObject jsBean = JSONObject.parseObject(json);
                        String linkText = jsBean.getString("data");
                        LinkDialogFragment linkDialogFragment = LinkDialogFragment.newInstance(linkText);
                        linkDialogFragment.show(getSupportFragmentManager().beginTransaction(), "linkDialogFragment");
                        return;
                    } else if (json.contains("objectId") && json.contains("noteType") && json.contains("suffix") && json.contains("title") && isObjectMessage(json)) {
                        // Handles a tapped embedded note: its view address is built from noteType
                        // and objectId and opened in WebPageActivity together with title, id and
                        // type. A type outside the listed ones leaves url null, and
                        // WebPageActivity is still started with that null url.
                        JSONObject object = JSONObject.parseObject(json);
                        String noteType = object.getString("noteType");
                        String objectId = object.getString("objectId");
                        String title = object.getString("title");
                        String url = null;
                        if ("2".equals(noteType) || "6".equals(noteType)) {
                            // The id is Base64-encoded from its bytes in the platform default
                            // charset. Base64.DEFAULT wraps lines and ends with a newline, and the
                            // result then passes through UrlCodec.encode before it goes into the
                            // path.
                            String baseId = Base64.encodeToString(objectId.getBytes(), Base64.DEFAULT);
                            String ent = UrlCodec.encode(baseId);
                            url = "http://notes.example/viewRecordNote/" + ent;
                        } else if ("7".equals(noteType) || "4".equals(noteType) || "1".equals(noteType) || "3".equals(noteType)) {
                            String baseId = Base64.encodeToString(objectId.getBytes(), Base64.DEFAULT);
                            String ent = UrlCodec.encode(baseId);
                            url = "http://notes.example/viewnote/" + ent;
                            // Type "7" discards the encoded path just built and uses the raw
                            // objectId as the query instead.
                            if(noteType.equalsIgnoreCase("7")){
                                url = "http://notes.example/illustrationNote?" + objectId;
                            }
                        }
                        Intent intent = new Intent(NewNoteActivity.this, WebPageActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", title);
                        intent.putExtra("noteId", objectId);
                        intent.putExtra("noteType", noteType);
                        startActivity(intent);
                    }

                    // No return comes before this point, so an object message that opened a page
                    // is also handed on here.
                    if (isExiting) {
                        handleWebMessage(name, json);
                    } else {
                        presenter.handleJsMessage(NewNoteActivity.this, name, json);
                    }
                }
            });
        }
    }

    /**
     * Parses the message again and confirms that the four names exist as real keys, not only as
     * substrings; returns false when parsing yields null.
     */
    private boolean isObjectMessage(String json) {
        JSONObject object = JSONObject.parseObject(json);
        return object != null && object.containsKey("objectId") && object.containsKey("noteType")
                && object.containsKey("suffix") && object.containsKey("title");
    }

    /**
     * Shows a new photo/video bottom sheet on each call and stores it in cameraSheet. The photo
     * and video rows use this activity's onClick, which dismisses the sheet and clears the field
     * before acting; cancel does the same without acting.
     */
    private void showCameraSheet() {
        View sheetView = LayoutInflater.from(this).inflate(R.layout.dialog_bottm_sheet_layout, null);
        cameraSheet = new BottomSheetDialog(this, sheetView, true, true);
        cameraSheet.show();
        View tackPicView = sheetView.findViewById(R.id.take_pic);
        View tacketVideoView = sheetView.findViewById(R.id.take_video);
        View cancelView = sheetView.findViewById(R.id.cacnel_open_camera);
        tacketVideoView.setOnClickListener(this);
        tackPicView.setOnClickListener(this);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraSheet != null) {
                    cameraSheet.dismiss();
                    cameraSheet = null;
                }
            }
        });
    }

    /**
     * Offers save, exit without saving, or cancel. Save calls saveNote and only closes the sheet,
     * so leaving after a save depends on onFinishWithResult. Exit finishes at once with RESULT_OK.
     * Cancel clears isExiting so bridge messages reach the presenter again.
     */
    private void showExitDialog() {
        View sheetView = LayoutInflater.from(this).inflate(R.layout.dialog_bottm_sync_drawboard_exit, null);
        exitSheet = new BottomSheetDialog(this, sheetView, true, true);
        exitSheet.show();
        View exitView = sheetView.findViewById(R.id.ll_exit);
        View saveView = sheetView.findViewById(R.id.ll_small_save);
        View cancelView = sheetView.findViewById(R.id.ll_cancel);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.saveNote();
                if (exitSheet != null) {
                    exitSheet.dismiss();
                }
            }
        });

        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitSheet != null) {
                    exitSheet.dismiss();
                }
                setResult(RESULT_OK);
                finish();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitSheet != null) {
                    exitSheet.dismiss();
                }
                isExiting = false;
            }
        });
    }

    /**
     * The hardware back key always shows the exit sheet directly, without the getContent check
     * that the top back button performs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Each button is checked with its own if rather than else-if; view ids differ, so a click
     * matches one block. Most blocks send a command to the page through presenter.callJs and,
     * where toolbar state may change, follow it with getFormat so updateFormat can refresh the
     * buttons.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (R.id.ll_enter == id) {
            presenter.callJs("LineFeed", null);
        }

        // A space is inserted as an HTML span through insertPaste.
        if (R.id.ll_space == id) {
            JSONArray params = new JSONArray();
            params.add("<span> </span>");
            presenter.callJs("insertPaste", params);
        }
        if (R.id.ll_delete == id) {
            presenter.callJs("backspace", null);
        }
        // Asks the page for the selected text; the answer arrives as a getSelText message in
        // NativeBridge, which opens the link dialog.
        if (R.id.link_btn == id) {
            presenter.callJs("getSelText", null);
        }

        // The first press arms selectMode and tints the icon. A press while selectMode is already
        // set only greys the icon; the flag itself is cleared in onSelectionChanged.
        if (R.id.select_btn == id) {
            if (selectMode) {
                ImageView iv_selected = findViewById(R.id.iv_selected);
                iv_selected.setColorFilter(getResources().getColor(R.color.color_bababa));
            } else {
                selectMode = true;
                ImageView iv_selected = findViewById(R.id.iv_selected);
                iv_selected.setColorFilter(getResources().getColor(R.color.color_3399cc));
            }
        }

        if (R.id.add_source_btn == id || R.id.down_source_btn == id) {
            presenter.toggleSourcePan(v);
        }
        if (R.id.source_image_btn == id) {
            presenter.pickImage(this);
        }
        // Opens the note picker under request 200 with the stored user id and name (empty strings
        // when absent) and check boxes enabled; the picked notes come back as embedded objects in
        // onActivityResult.
        if (R.id.note_source_btn == id) {
            Intent noteListIntent = new Intent(NewNoteActivity.this, NoteListActivity.class);
            SharedPreferences mSharedPreferences = getSharedPreferences("elnoren_userinfo_share_prefrence", MODE_PRIVATE);
            String userId = mSharedPreferences.getString("login_user_id", "");
            String userName = mSharedPreferences.getString("login_user_personal_name", "");
            noteListIntent.putExtra("userName", userName);
            noteListIntent.putExtra("userId", userId);
            noteListIntent.putExtra("showCheck", true);
            startActivityForResult(noteListIntent, 200);
        }
        // While the voice panel is open, leaving is refused with a toast. Otherwise isExiting is
        // set first, so the page's getContent answer is routed to handleWebMessage, which chooses
        // between the exit sheet and finishing.
        if (R.id.top_menu_back == id) {
            if (voicePanel.getVisibility() == View.VISIBLE) {
                Toast.makeText(this, getString(R.string.new_note_tips2), Toast.LENGTH_LONG).show();
            } else {
                isExiting = true;
                presenter.callJs("getContent", null);
            }
        }

        if (R.id.font_setting_btn == id) {
            presenter.toggleFontSetting(v);
        }

        // The page toggles bold, and the getFormat call that follows refreshes the bold icon.
        if (R.id.bold_btn == id) {
            presenter.callJs("bold", null);
            presenter.callJs("getFormat", null);
        }

        if (R.id.select_sentence == id) {
            presenter.callJs("selectLine", null);
        }

        if (R.id.select_paragraph == id) {
            presenter.callJs("selectParagraph", null);
        }

        if (R.id.cut_btn == id) {
            presenter.callJs("cutContent", null);
        }

        if (R.id.copy_btn == id) {
            presenter.callJs("copyContent", null);
        }

        // Pastes the text of the first clipboard item rather than copiedText, so text copied in
        // other apps works too; an empty clip, a first item without text or an empty string sends
        // nothing.
        if (R.id.paste_btn == id) {
            if (clipboardManager == null) {
                clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            }
            ClipData clip = clipboardManager.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null) {
                String s = clip.getItemAt(0).getText().toString();
                if (!TextUtils.isEmpty(s)) {
                    JSONArray params = new JSONArray();
                    params.add(s);
                    presenter.callJs("insertPaste", params);
                }
            }
        }

        if (R.id.undo_btn == id) {
            presenter.callJs("getFormat", null);
            presenter.callJs("undo", null);
        }

        if (R.id.redo_btn == id) {
            presenter.callJs("getFormat", null);
            presenter.callJs("redo", null);
        }

        if (R.id.eraser_btn == id) {
            presenter.callJs("removeFormater", null);
            presenter.callJs("getFormat", null);
        }

        // Only sets the request flag and asks for the format; updateFormat chooses the list
        // command from the list type currently in effect.
        if (R.id.bullet_list_btn == id) {
            bulletListRequested = true;
            presenter.callJs("getFormat", null);
        }

        if (R.id.sort_list_btn == id) {
            presenter.callJs("formatOrderlist", null);
            presenter.callJs("getFormat", null);
        }

        // As with lists, updateFormat decides the indent change once the current indent level is
        // reported.
        if (R.id.indent_btn == id) {
            indentRequested = true;
            presenter.callJs("getFormat", null);
        }

        // Toggles the highlight locally and sends ["background", value], where value is null to
        // clear or "#ffff00" to set. The icon follows the new state at once, and a later
        // updateFormat may overwrite it.
        if (R.id.pencil_btn == id) {
            JSONArray format = new JSONArray();
            format.add("background");
            if (highlightOn) {
                format.add(null);
                ImageView iv_pencil = findViewById(R.id.iv_pencil);
                iv_pencil.setImageResource(R.mipmap.ic_pencil_default);
                highlightOn = false;
            } else {
                format.add("#ffff00");
                ImageView iv_pencil = findViewById(R.id.iv_pencil);
                iv_pencil.setImageResource(R.mipmap.ic_pencil_select);
                highlightOn = true;
            }
            presenter.callJs("format", format);
        }

        // Header level 0, 1 or 2 is sent as the only setHeader argument; updateFormat then
        // recolors the three size labels.
        if (R.id.normal_font_size_btn == id) {
            JSONArray font = new JSONArray();
            font.add(0);
            presenter.callJs("setHeader", font);
            presenter.callJs("getFormat", null);

        }

        if (R.id.header1_font_size_btn == id) {
            JSONArray font = new JSONArray();
            font.add(1);
            presenter.callJs("setHeader", font);
            presenter.callJs("getFormat", null);
        }

        if (R.id.header2_font_size_btn == id) {
            JSONArray font = new JSONArray();
            font.add(2);
            presenter.callJs("setHeader", font);
            presenter.callJs("getFormat", null);
        }

        // Cloud resources come back under request 1101 and are passed to the presenter.
        if (R.id.cloud_pan_btn == id) {
            Intent intent = new Intent(this, NetResourceActivity.class);
            startActivityForResult(intent, 1101);
        }
        if (R.id.camera_btn == id) {
            showCameraSheet();
        }
        // take_pic and take_video come from the camera sheet's rows, which use this listener; the
        // sheet is closed before the capture starts.
        if (R.id.take_pic == id) {
            if (cameraSheet != null) {
                cameraSheet.dismiss();
                cameraSheet = null;
            }
            presenter.takePicture(this);
        }
        if (R.id.take_video == id) {
            if (cameraSheet != null) {
                cameraSheet.dismiss();
                cameraSheet = null;
            }
            Intent intent = new Intent(NewNoteActivity.this, PortrateActivity.class);
            startActivityForResult(intent, 1122);
        }
        // Saving is refused while the voice panel is showing; otherwise the presenter saves the
        // note.
        if (R.id.save_btn == id) {
            if (cameraSheet != null) {
                cameraSheet.dismiss();
                cameraSheet = null;
            }
            if (voicePanel.getVisibility() == View.VISIBLE) {
                Toast.makeText(this, getString(R.string.new_note_tips1), Toast.LENGTH_LONG).show();
            } else {
                presenter.saveNote();
            }
        }

        // With the keyboard up, this button closes it; with the keyboard down, it closes the font
        // panel instead. In both cases the button then hides itself.
        if (R.id.hide_keyboard == id) {
            if (keyboardShown) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            } else {
                findViewById(R.id.font_pan).setVisibility(View.GONE);
            }
            findViewById(R.id.hide_keyboard).setVisibility(View.INVISIBLE);
        }

        // Each swatch outlines itself, clears the other two and sends ["color", hex] to format;
        // updateFormat keeps the outline in sync afterwards.
        if (R.id.bullsView_black == id) {
            blackBullsView.setStorkShow(true);
            blueBullsView.setStorkShow(false);
            redBullsView.setStorkShow(false);
            JSONArray d = new JSONArray();
            d.add("color");
            d.add("#535353");
            presenter.callJs("format", d);
        }
        if (R.id.bullsView_red == id) {
            blackBullsView.setStorkShow(false);
            blueBullsView.setStorkShow(false);
            redBullsView.setStorkShow(true);
            JSONArray d = new JSONArray();
            d.add("color");
            d.add("#eb3b27");
            presenter.callJs("format", d);
        }
        if (R.id.bullsView_blue == id) {
            blackBullsView.setStorkShow(false);
            blueBullsView.setStorkShow(true);
            redBullsView.setStorkShow(false);
            JSONArray d = new JSONArray();
            d.add("color");
            d.add("#3b9bff");
            presenter.callJs("format", d);
        }
        // A second press while the panel is open only shows a toast. Otherwise the panel is shown
        // and recording starts with this activity as the callback, which receives time updates and
        // the finished file.
        if (R.id.voice_btn == id) {
            //开始录音
            if (voicePanel.getVisibility() == View.VISIBLE) {
                Toast.makeText(this, getString(R.string.new_note_tips), Toast.LENGTH_LONG).show();
            } else {
                voicePanel.setVisibility(View.VISIBLE);
                presenter.startRecording(this, this);
            }
        }
        if (R.id.board_btn == id) {
            Intent intent = new Intent(this, DrawNoteActivity.class);
            intent.putExtra("newBoard", true);
            startActivity(intent);
        }
        // Deletion first asks for confirmation; the confirm button sets discardRecording and then
        // stops recording.
        if (R.id.tv_delete_voice == id) {
            showDeleteVoiceDialog();
        }
        if (R.id.tv_complete_voice == id) {
            //保存
            voicePanel.setVisibility(View.GONE);
            // Clearing the flag before stopRecording makes onRecordingFinished upload the file
            // instead of deleting it.
            discardRecording = false;
            presenter.stopRecording(this);
        }

    }


    /**
     * Runs on the main thread for each RecordFileEvent posted on EventBus and uploads its path
     * with type "1"; recordings that finish through the recorder callback use "2" instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(RecordFileEvent bean){
        String path = bean.getPath();
        presenter.uploadFile(path, "1");
    }

    /**
     * Shows the recorder's formatted elapsed-time text; the raw time value is not used.
     */
    @Override
    public void updateTime(long time, String text) {
        TextView timeTv = findViewById(R.id.time_tv);
        timeTv.setText(text);
    }

    /**
     * Called when recording stops. With discardRecording set, the output file is deleted if it is
     * a regular file; otherwise it is uploaded with type "2".
     */
    @Override
    public void onRecordingFinished(String outPutPath, String time) {
        if (discardRecording) {
            File file = new File(outPutPath);
            if (file.isFile() && file.exists()) {
                file.delete();
            }
        } else {
            presenter.uploadFile(outPutPath, "2");
        }

    }

    /**
     * Builds a confirm dialog for discarding the recording. The layout passed to setView before
     * show is replaced after show by setContentView with sheetView, and only sheetView holds the
     * texts and button listeners.
     */
    private void showDeleteVoiceDialog() {
        View sheetView = LayoutInflater.from(this).inflate(R.layout.confirm_info_layout, null);
        TextView descTv = sheetView.findViewById(R.id.confirm_tv);
        descTv.setText(getString(R.string.play_delete_tips));

        deleteVoiceDialog = new AlertDialog.Builder(this, R.style.ios_dialog).setCancelable(true).create();
        deleteVoiceDialog.setView(getLayoutInflater().inflate(R.layout.confirm_info_layout, null));
        deleteVoiceDialog.show();
        deleteVoiceDialog.setContentView(sheetView);
        View cancelView = sheetView.findViewById(R.id.dialog_cancel_btn);
        View okView = sheetView.findViewById(R.id.dialog_ok_btn);
        TextView okTv = sheetView.findViewById(R.id.dialog_ok_tv);
        okTv.setText(getString(R.string.play_delete));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteVoiceDialog != null) {
                    deleteVoiceDialog.dismiss();
                }
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voicePanel.setVisibility(View.GONE);
                // The flag is set before stopRecording so that onRecordingFinished deletes the
                // file instead of uploading it.
                discardRecording = true;
                presenter.stopRecording(NewNoteActivity.this);
                if (deleteVoiceDialog != null) {
                    deleteVoiceDialog.dismiss();
                }
            }
        });
    }

    /**
     * Routes activity results by request code. Images (3111, 4222) and cloud resources (1101) go
     * to the presenter, picked notes (200) become embedded objects, WebPageActivity content
     * (webPageRequestCode) is pasted, and object results (1190, 1200) are uploaded. Only the
     * 1190/1200 branch checks data for null, and that branch does not require RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 3111 || requestCode == 4222) && resultCode == Activity.RESULT_OK) {
            presenter.handleImageResult(this, data, requestCode);
        }

        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            // Each picked note becomes an object with empty file fields and fileType "9", carrying
            // the note's type, title and id. The id is stored as objectId, the key the bridge
            // checks when the object is tapped.
            List<NoteInfo> selectList = (List<NoteInfo>) data.getSerializableExtra("selectList");
            for (int i = 0; i < selectList.size(); i++) {
                NoteInfo noteInfo = selectList.get(i);
                JSONObject datasBean = new JSONObject();
                datasBean.put("suffix", "");
                datasBean.put("filesize", "");
                datasBean.put("fileName", "");
                datasBean.put("noteType", noteInfo.getNoteType());
                datasBean.put("title", noteInfo.getTitle());
                datasBean.put("objectId", noteInfo.getNoteId());
                datasBean.put("fileType", "9");
                datasBean.put("url", "");
                insertObject(datasBean);
            }
        }

        //网盘
        if (requestCode == 1101 && resultCode == Activity.RESULT_OK) {
            presenter.handleNetResource(this, data);
        }

        // Non-empty insertContent from the web page screen is inserted at the cursor through
        // insertPaste.
        if (requestCode == webPageRequestCode && resultCode == Activity.RESULT_OK) {
            String data1 = data.getStringExtra("insertContent");
            if (!TextUtils.isEmpty(data1)) {
                JSONArray params = new JSONArray();
                params.add(data1);
                presenter.callJs("insertPaste", params);
            }
        }

        if ((requestCode == 1190 || requestCode == 1200) && data != null) {
            String objectData = data.getStringExtra("objectData");
            String localPath = data.getStringExtra("savePath");
            if (null != objectData) {
                JSONObject object = JSON.parseObject(objectData);
                // The saved local path is added to the returned object before the presenter
                // uploads it.
                object.put("localPath", localPath);
                presenter.uploadObject(object);
            }
        }

    }


    /**
     * Puts the result string under "url" in a new object built from the given one and sends it
     * with updateObjectData, so the page can update the object it already holds.
     */
    @Override
    public void onObjectUrlReady(JSONObject object, String result) {
        JSONObject nObject = new JSONObject(object);
        nObject.put("url", result);
        JSONArray params = new JSONArray();
        params.add(nObject);
        presenter.callJs("updateObjectData", params);
    }

    /**
     * Switches the bottom panels, keeping the source panel, the font panel and the soft keyboard
     * apart: opening one closes the others. The toggle cases read the passed view's window token
     * when hiding the keyboard, so callers pass the clicked view there; SHOW_SOFT_KEYBOARD does
     * not use the view and is called with null.
     */
    @Override
    public void onToggleView(final View v, INoteDetailView.DrawType drawType) {
        switch (drawType) {
            // Closing the source panel brings back the tab bar; opening it closes the font panel,
            // hides the tab bar and hides the keyboard.
            case TOGGLE_SOURCE_PAN:
                if (findViewById(R.id.source_pan).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.source_pan).setVisibility(View.GONE);
                    findViewById(R.id.tab_bar_menu).setVisibility(View.VISIBLE);
                    findViewById(R.id.font_pan).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.font_pan).setVisibility(View.GONE);
                    findViewById(R.id.source_pan).setVisibility(View.VISIBLE);
                    findViewById(R.id.tab_bar_menu).setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                break;

            case TOGGLE_FONT_SETTING:
                // Closing the font panel restores the camera, voice and board buttons, hides the
                // enter, space and delete keys, and calls toggleSoftInput so the keyboard returns
                // for typing.
                if (findViewById(R.id.font_pan).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.font_pan).setVisibility(View.GONE);
                    final ImageView ivFont = findViewById(R.id.font_setting_btn_image);
                    ivFont.setColorFilter(null);

                    findViewById(R.id.ll_enter).setVisibility(View.GONE);
                    findViewById(R.id.ll_space).setVisibility(View.GONE);
                    findViewById(R.id.camera_btn).setVisibility(View.VISIBLE);
                    findViewById(R.id.voice_btn).setVisibility(View.VISIBLE);
                    findViewById(R.id.board_btn).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_delete).setVisibility(View.GONE);
                    findViewById(R.id.tab_bar_menu).setVisibility(View.VISIBLE);

                    final InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    // On opening, the keyboard is hidden and the format is requested at once. The
                    // panel and the swapped toolbar appear only after 100 ms, so font_pan stays
                    // GONE during that interval.
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    presenter.callJs("getFormat", null);

                    final Handler handler = new Handler();
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.tab_bar_menu).setVisibility(View.VISIBLE);
                            final ImageView ivFont = findViewById(R.id.font_setting_btn_image);
                            ivFont.setColorFilter(getResources().getColor(R.color.color_3399cc));
                            findViewById(R.id.font_pan).setVisibility(View.VISIBLE);

                            findViewById(R.id.ll_enter).setVisibility(View.VISIBLE);
                            findViewById(R.id.ll_space).setVisibility(View.VISIBLE);
                            findViewById(R.id.camera_btn).setVisibility(View.GONE);
                            findViewById(R.id.voice_btn).setVisibility(View.GONE);
                            findViewById(R.id.board_btn).setVisibility(View.GONE);
                            findViewById(R.id.ll_delete).setVisibility(View.VISIBLE);

                            findViewById(R.id.hide_keyboard).setVisibility(View.INVISIBLE);
                        }
                    };
                    handler.postDelayed(r, 100);

                }
                break;
            // If the keyboard appears while the font panel is open, the font and source panels
            // close and the toolbar returns to its typing layout; with the panel already closed,
            // nothing changes.
            case SHOW_SOFT_KEYBOARD:
                if (findViewById(R.id.font_pan).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.source_pan).setVisibility(View.GONE);
                    findViewById(R.id.font_pan).setVisibility(View.GONE);
                    findViewById(R.id.tab_bar_menu).setVisibility(View.VISIBLE);

                    final ImageView ivFont = findViewById(R.id.font_setting_btn_image);
                    ivFont.setColorFilter(null);
                    findViewById(R.id.ll_enter).setVisibility(View.GONE);
                    findViewById(R.id.ll_space).setVisibility(View.GONE);
                    findViewById(R.id.ll_delete).setVisibility(View.GONE);
                    findViewById(R.id.camera_btn).setVisibility(View.VISIBLE);
                    findViewById(R.id.voice_btn).setVisibility(View.VISIBLE);
                    findViewById(R.id.board_btn).setVisibility(View.VISIBLE);
                }

                break;
            default:
                break;
        }
    }


    /**
     * Sends the image path as the only argument of insertImage.
     */
    @Override
    public void insertImage(String path) {
        JSONArray array = new JSONArray();
        array.add(path);
        presenter.callJs("insertImage", array);
    }

    /**
     * Wraps the object in a one-element array for insertObject; the notes picked in
     * onActivityResult also go through here.
     */
    @Override
    public void insertObject(JSONObject object) {
        JSONArray array = new JSONArray();
        array.add(object);
        presenter.callJs("insertObject", array);
    }

    /**
     * Unregisters from EventBus to match onCreate, then releases the presenter.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        presenter.destroy();
    }

    @Override
    public void onUploadResult(boolean result, String path) {

    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    /**
     * Reuses the loading dialog if one is held; otherwise it creates one.
     */
    @Override
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();

    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Dropping the reference makes the next showLoading create a new dialog.
            loadingDialog = null;
        }
    }

    /**
     * Applies a format report from the page to every toolbar control and completes a pending
     * bullet or indent request, if one is set. A null report only hides the keyboard. Missing keys
     * reset their controls to the default state, so each report describes the whole toolbar.
     */
    @Override
    public void updateFormat(JSONObject format) {
        if (format == null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        }
        if (format != null) {
            Log.e("updateFormater", format.toString());
        }

        if (format != null) {

            // Bold is highlighted only when the key exists and is true.
            if (format.containsKey("bold") && format.getBoolean("bold")) {
                ImageView bold_btn_image = findViewById(R.id.bold_btn_image);
                bold_btn_image.setColorFilter(getResources().getColor(R.color.color_3399cc));
            } else {
                ImageView bold_btn_image = findViewById(R.id.bold_btn_image);
                bold_btn_image.setColorFilter(getResources().getColor(R.color.color_bababa));
            }

            // The pencil state comes from the reported background: exactly "#ffff00", ignoring
            // case, counts as highlighted, and anything else clears highlightOn.
            if (format.containsKey("background") && format.getString("background").equalsIgnoreCase("#ffff00")) {
                highlightOn = true;
                ImageView iv_pencil = findViewById(R.id.iv_pencil);
                iv_pencil.setImageResource(R.mipmap.ic_pencil_select);
            } else {
                highlightOn = false;
                ImageView iv_pencil = findViewById(R.id.iv_pencil);
                iv_pencil.setImageResource(R.mipmap.ic_pencil_default);
            }

            // With a pending bullet request, the list state cycles. No list sends formatBulletlist
            // and shows the dot icon highlighted; bullet sends formatOrderlist and shows the sort
            // icon highlighted; ordered sends formatOrderlist and shows the dot icon grey. Without
            // a request, the icon just reflects the current list type.
            if (format.containsKey("list")) {
                if ("bullet".equals(format.getString("list"))) {
                    if (bulletListRequested) {
                        ImageView bullet_list_btn_image = findViewById(R.id.bullet_list_btn_image);
                        bullet_list_btn_image.setImageResource(R.mipmap.list_sort_icon);
                        bullet_list_btn_image.setColorFilter(getResources().getColor(R.color.color_3399cc));

                        presenter.callJs("formatOrderlist", null);
                        bulletListRequested = false;
                    } else {
                        ImageView bullet_list_btn_image = findViewById(R.id.bullet_list_btn_image);
                        bullet_list_btn_image.setImageResource(R.mipmap.list_dot_icon);
                        bullet_list_btn_image.setColorFilter(getResources().getColor(R.color.color_3399cc));
                    }
                } else if ("ordered".equals(format.getString("list"))) {
                    if (bulletListRequested) {
                        ImageView bullet_list_btn_image = findViewById(R.id.bullet_list_btn_image);
                        bullet_list_btn_image.setImageResource(R.mipmap.list_dot_icon);
                        bullet_list_btn_image.setColorFilter(getResources().getColor(R.color.color_bababa));
                        presenter.callJs("formatOrderlist", null);
                        bulletListRequested = false;
                    } else {
                        ImageView bullet_list_btn_image = findViewById(R.id.bullet_list_btn_image);
                        bullet_list_btn_image.setImageResource(R.mipmap.list_sort_icon);
                        bullet_list_btn_image.setColorFilter(getResources().getColor(R.color.color_3399cc));
                    }
                }
            } else {
                if (bulletListRequested) {
                    ImageView bullet_list_btn_image = findViewById(R.id.bullet_list_btn_image);
                    bullet_list_btn_image.setImageResource(R.mipmap.list_dot_icon);
                    bullet_list_btn_image.setColorFilter(getResources().getColor(R.color.color_3399cc));

                    presenter.callJs("formatBulletlist", null);
                    bulletListRequested = false;
                } else {
                    ImageView bullet_list_btn_image = findViewById(R.id.bullet_list_btn_image);
                    bullet_list_btn_image.setImageResource(R.mipmap.list_dot_icon);
                    bullet_list_btn_image.setColorFilter(getResources().getColor(R.color.color_bababa));
                }
            }


            // Header 1 or 2 highlights its own label, and a missing header highlights the normal
            // label. Any other header value leaves all three labels as they were.
            if (format.containsKey("header")) {
                if (1 == format.getInteger("header")) {
                    TextView header1_font_size_btn_txt = findViewById(R.id.header1_font_size_btn_txt);
                    header1_font_size_btn_txt.setTextColor(getResources().getColor(R.color.color_3399cc));

                    TextView header2_font_size_btn_txt = findViewById(R.id.header2_font_size_btn_txt);
                    header2_font_size_btn_txt.setTextColor(getResources().getColor(R.color.color_bababa));

                    TextView header0_font_size_btn_txt = findViewById(R.id.header0_font_size_btn_txt);
                    header0_font_size_btn_txt.setTextColor(getResources().getColor(R.color.color_bababa));

                } else if (2 == format.getInteger("header")) {
                    TextView header1_font_size_btn_txt = findViewById(R.id.header1_font_size_btn_txt);
                    header1_font_size_btn_txt.setTextColor(getResources().getColor(R.color.color_bababa));

                    TextView header2_font_size_btn_txt = findViewById(R.id.header2_font_size_btn_txt);
                    header2_font_size_btn_txt.setTextColor(getResources().getColor(R.color.color_3399cc));

                    TextView header0_font_size_btn_txt = findViewById(R.id.header0_font_size_btn_txt);
                    header0_font_size_btn_txt.setTextColor(getResources().getColor(R.color.color_bababa));
                }
            } else {
                TextView header1_font_size_btn_txt = findViewById(R.id.header1_font_size_btn_txt);
                header1_font_size_btn_txt.setTextColor(getResources().getColor(R.color.color_bababa));

                TextView header2_font_size_btn_txt = findViewById(R.id.header2_font_size_btn_txt);
                header2_font_size_btn_txt.setTextColor(getResources().getColor(R.color.color_bababa));

                TextView header0_font_size_btn_txt = findViewById(R.id.header0_font_size_btn_txt);
                header0_font_size_btn_txt.setTextColor(getResources().getColor(R.color.color_3399cc));
            }

            // A pending indent request cycles the level 0→1→2→0. With no indent key it sends
            // indent and shows 1; a size of 0 or 1 sends indent and shows size + 1; a size of 2
            // sends outdent twice and hides the number. A size above 2 matches neither branch, so
            // indentRequested stays set until a later report.
            if (format.containsKey("indent")) {
                final int size = format.getInteger("indent");
                if (indentRequested) {
                    if (size == 2) {
                        presenter.callJs("outdent", null);
                        presenter.callJs("outdent", null);

                        indentNumText.setVisibility(View.GONE);
                        indentImage.setColorFilter(getResources().getColor(R.color.color_bababa));
                        indentRequested = false;
                    }

                    if (size < 2) {
                        presenter.callJs("indent", null);
                        indentRequested = false;

                        indentNumText.setText("" + (size + 1));
                        indentImage.setColorFilter(getResources().getColor(R.color.color_3399cc));
                        indentNumText.setVisibility(View.VISIBLE);
                    }

                } else {
                    indentNumText.setText(String.valueOf(size));
                    indentNumText.setVisibility(View.VISIBLE);
                    indentImage.setColorFilter(getResources().getColor(R.color.color_3399cc));
                }
            } else {
                if (indentRequested) {
                    presenter.callJs("indent", null);
                    indentNumText.setText("1");
                    indentNumText.setVisibility(View.VISIBLE);
                    indentImage.setColorFilter(getResources().getColor(R.color.color_3399cc));
                    indentRequested = false;
                } else {
                    indentNumText.setVisibility(View.GONE);
                    indentImage.setColorFilter(getResources().getColor(R.color.color_bababa));

                }

            }

            // The swatch outline follows the reported color; no color, or any color other than the
            // blue and red swatch values, outlines the black swatch.
            if (format.containsKey("color")) {
                String colorStr = format.getString("color");
                if (colorStr.equalsIgnoreCase("#3b9bff")) {
                    blackBullsView.setStorkShow(false);
                    blueBullsView.setStorkShow(true);
                    redBullsView.setStorkShow(false);
                } else if (colorStr.equalsIgnoreCase("#eb3b27")) {
                    blackBullsView.setStorkShow(false);
                    blueBullsView.setStorkShow(false);
                    redBullsView.setStorkShow(true);
                } else {
                    blackBullsView.setStorkShow(true);
                    blueBullsView.setStorkShow(false);
                    redBullsView.setStorkShow(false);
                }
            } else {
                blackBullsView.setStorkShow(true);
                blueBullsView.setStorkShow(false);
                redBullsView.setStorkShow(false);
            }
        }
    }

    /**
     * Finishes with the given intent only when result is true; a false result leaves the editor
     * open.
     */
    @Override
    public void onFinishWithResult(boolean result, Intent intent) {
        if (result) {
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Acts only when the select button has armed selectMode. The two indexes become a start and a
     * length: anchor 12 and focus 5 give start 5 and length 7, while equal indexes give start 0
     * and length 0, not a caret at that index. The flag is cleared before setSelection goes out,
     * and the select icon is greyed.
     */
    @Override
    public void onSelectionChanged(JSONObject anchor, JSONObject focus) {

        if (selectMode) {
            int anchorIndex = anchor.getInteger("index");
            int focusIndex = focus.getInteger("index");
            int start = 0;
            int length = 0;
            if (anchorIndex < focusIndex) {
                start = anchorIndex;
                length = focusIndex - anchorIndex;
            } else if (anchorIndex > focusIndex) {
                start = focusIndex;
                length = anchorIndex - focusIndex;
            } else {
                start = 0;
                length = 0;
            }
            JSONArray datas = new JSONArray();
            datas.add(start);
            datas.add(length);
            selectMode = false;
            presenter.callJs("setSelection", datas);

            ImageView iv_selected = findViewById(R.id.iv_selected);
            iv_selected.setColorFilter(getResources().getColor(R.color.color_bababa));
        }
    }


    /**
     * A range with positive length opens the font panel in its toolbar layout after 100 ms and
     * hides the keyboard; a null range, a missing length or a zero length changes nothing.
     */
    @Override
    public void updateRange(JSONObject range) {
        if (range != null) {
            Log.e("updateRange", range.toString());
            if (range.containsKey("length") && range.getInteger("length") > 0) {

                final Handler handler = new Handler();
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.tab_bar_menu).setVisibility(View.VISIBLE);
                        final ImageView ivFont = findViewById(R.id.font_setting_btn_image);
                        ivFont.setColorFilter(getResources().getColor(R.color.color_3399cc));
                        findViewById(R.id.ll_delete).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_enter).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_space).setVisibility(View.VISIBLE);
                        findViewById(R.id.camera_btn).setVisibility(View.GONE);
                        findViewById(R.id.voice_btn).setVisibility(View.GONE);
                        findViewById(R.id.board_btn).setVisibility(View.GONE);

                        findViewById(R.id.font_pan).setVisibility(View.VISIBLE);


                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                        }
                    }
                };
                handler.postDelayed(r, 100);

            }
        }
    }

    /**
     * Posts the javascript: URL to the WebView's queue, so it runs on the UI thread even when
     * called from another thread, after any work already queued.
     */
    @Override
    public void runJavascript(final String method) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(method);
            }
        });
    }

    /**
     * Stores noteType as well as showing the title; the stored type is sent with link pages and
     * returned by getNoteType.
     */
    @Override
    public void setTitle(String title, String noteType) {
        titleText.setText(title);
        this.noteType = noteType;
    }

    @Override
    public void onStateChanged(boolean result) {

    }


    @Override
    public void onIntEvent(int eventId) {

    }

    @Override
    public void onAudioData(byte[] data, int start, int end) {

    }

    @Override
    public void onProgress(int currentProgress) {

    }

    @Override
    public void onSaved(boolean rusult, String path) {

    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onDismissed() {

    }

    @Override
    public void onNoteSelected(NoteInfo info) {

    }

    /**
     * insertLink takes the URL first and the title second.
     */
    @Override
    public void onSubmit(String title, String url) {
        JSONArray datas = new JSONArray();
        datas.add(url);
        datas.add(title);
        presenter.callJs("insertLink", datas);
    }

    /**
     * A null or empty type is replaced by "1" and stored, so later calls also return "1".
     */
    @Override
    public String getNoteType() {
        if (TextUtils.isEmpty(noteType)) {
            noteType = "1";
        }
        return noteType;
    }

    /**
     * Handles page messages while isExiting is set; the first argument is the notification name
     * and the second is the JSON payload. Only WEB_CLIENT_TO_APP is acted on, and all other
     * messages are dropped while exiting.
     */
    private void handleWebMessage(String json, String data) {
        //接收h5退出消息
        if (json.equalsIgnoreCase("WEB_CLIENT_TO_APP")) {
            try {
                org.json.JSONObject result = new org.json.JSONObject(data);
                org.json.JSONObject dataObject = result.getJSONObject("data");
                // Spaces are removed before the emptiness test, so a title or abstract made only
                // of spaces counts as empty; optString returns an empty string for a missing key.
                String title = dataObject.optString("title").replaceAll(" ", "");
                String abstractText = dataObject.optString("abstracttext").replaceAll(" ", "");
                // Any remaining title or abstract text shows the exit sheet and clears isExiting;
                // an empty note finishes at once with RESULT_OK.
                if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(abstractText)) {
                    showExitDialog();
                    isExiting = false;
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            } catch (JSONException e1) {
                // A malformed payload only prints the stack trace, so isExiting stays set and the
                // activity stays open.
                e1.printStackTrace();
            }
        }
    }
}
