/*
 * Hosts a WebView that loads the URL from the launching Intent and links the page to the note
 * editor and to sharing. Intent extras fill the url, title, note and editType fields that the
 * later handlers read. Two JavaScript bridges carry data back. JsUtils compares the user record
 * stored in the page with the logged-in id in SharedPreferences and re-injects it when it is
 * missing or differs. JSInterface receives the HTML of the user's selection and either returns it
 * to the caller as an activity result or opens NewNoteActivity with it. The overflow menu copies
 * the URL or shares it through the Umeng share panel or a JSON card for ShareManager, depending on
 * the package name.
 */
package com.selnevio.recordereditor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.view.menu.MenuBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSONObject;
import com.elnoren.study.share.api.ShareManager;
import com.selnevio.core.views.components.BottomSheetDialog;
import com.selnevio.files.ShareHelper;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.service.RecorderService;
import com.selnevio.utils.KeyboardHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.text.SimpleDateFormat;
import java.util.Date;

import me.kareluo.ui.OptionMenuView;
import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.PopupMenuView;

import org.json.JSONException;

/**
 * Registered with ARouter under this path so other modules can open it by path; callers supply
 * url, title, noteId, noteType, noteInfo and editType as extras.
 */
@Route(path = "/recordereditor/activity/WebPageActivity")
public class WebPageActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private LinearLayout addToRecorderView;
    private TextView titleView;
    /**
     * Set once in onCreate from the "url" extra and never updated, so the copied link, the share
     * link and the link put into new notes stay the first page even after the user navigates
     * inside the WebView.
     */
    private String url;
    /**
     * Shown in the header and used as the share title; share2 refuses to share while it is empty.
     */
    private String title;
    private String noteId;
    /**
     * Compared as a string. Only "3" enables the selection-to-note flow and, in the checked
     * package, the more button. It is null when the extra is absent.
     */
    private String noteType;
    private NoteInfo noteInfo;
    /**
     * Assigned by showExtractSheet and cleared by onPause, so the sheet's buttons check it for
     * null before dismissing.
     */
    private BottomSheetDialog extractSheet;
    /**
     * Selects what SelectionBridge does with a selection: 2 returns it to the caller and 1 opens a
     * new note. Any other value, including the default 0 when the extra is missing, does nothing.
     */
    private int editType;
    private View moreMenuView;

    /**
     * Private preferences holding login_user_id and login_user_personal_name, read when writing
     * the user into the page, when checking the page's stored user and when sharing.
     */
    private SharedPreferences preferences;

    /**
     * Overwritten by each share2 call with a description string chosen by whether noteType is set;
     * it becomes the share description.
     */
    private String shareType = null;
    private PopupMenuView optionMenu;
    private BottomSheetDialog shareDialog;
    private RelativeLayout rootLayout;
    private ProgressBar progressBar;
    public static int defaultRequestCode = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);

        preferences = getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);

        rootLayout = (RelativeLayout) findViewById(R.id.rl_bg);
        webView = (WebView) findViewById(R.id.webview);
        titleView = (TextView) findViewById(R.id.top_title);
        progressBar = (ProgressBar) findViewById(R.id.progress_webview);

        addToRecorderView = (LinearLayout) findViewById(R.id.top_menu_to_add_recorder_editor);
        addToRecorderView.setOnClickListener(this);

        moreMenuView = findViewById(R.id.top_menu_more);
        moreMenuView.setOnClickListener(this);

        // JavaScript is needed for both bridges and every injected script below. DOM storage backs
        // the localStorage keys that the user-info handshake reads and writes.
        WebSettings settings = webView.getSettings();
        settings.setDatabaseEnabled(true);
        settings.setSavePassword(false);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadWithOverviewMode(true);

        // Downloads are not handled here: the URL is passed to any activity that can view a
        // browsable link.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        // Both bridges are added before the loadUrl at the end of onCreate, because an added
        // interface appears only in pages loaded afterwards. JSInterface carries selections and
        // JsUtils carries the stored user record.
        registerJsInterface();
        webView.addJavascriptInterface(new UserInfoBridge(), "JsUtils");

        // The editor overflow script is run again whenever the soft keyboard opens or closes; the
        // reported height is not used.
        KeyboardHelper.addListener(this, new KeyboardHelper.KeyboardListener() {
            @Override
            public void onKeyboardShown(int height) {
                fitEditorToPage();
            }

            @Override
            public void onKeyboardHidden(int height) {
                fitEditorToPage();
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Switches the WebView to a hardware layer after every finished load, not once.
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                // On note-site pages only, the first load defines a function that reads the stored
                // user record from localStorage and passes it to JsUtils.getUserInfo, and the
                // second load calls it. The order matters because the call needs the definition.
                // UserInfoBridge then decides whether to rewrite the record.
                if (isNoteSite(url)) {
                    webView.loadUrl("javascript:function judgeUserInfo() { var userName= window.localStorage.getItem('elnoren_user_infos');JsUtils.getUserInfo(userName);}");
                    webView.loadUrl("javascript:judgeUserInfo();");
                }
                // Runs on every finished page, including pages off the note site.
                fitEditorToPage();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar hides and at any other value it shows, so it reappears on each
                // new navigation.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    progressBar.setProgress(newProgress);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Page alerts become toasts. Returning true tells the WebView the dialog is
                // handled, so confirm() must be called or the page's alert call stays blocked.
                Toast.makeText(WebPageActivity.this, message, Toast.LENGTH_SHORT).show();
                result.confirm();
                return true;
            }
        });
        // From API 21 mixed content is blocked by default. Compatibility mode lets an HTTPS page
        // load some HTTP subresources.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        noteId = getIntent().getStringExtra("noteId");
        noteType = getIntent().getStringExtra("noteType");
        noteInfo = getIntent().getParcelableExtra("noteInfo");
        editType = getIntent().getIntExtra("editType", 0);

        // In the checked package the more button shows only for noteType "3" and is otherwise
        // INVISIBLE, so it keeps its header space. In other packages it always shows.
        if ("com.elnoren.lubo".equals(this.getPackageName())) {
            if (!TextUtils.isEmpty(noteType) && noteType.equals("3")) {
                moreMenuView.setVisibility(View.VISIBLE);
            } else {
                moreMenuView.setVisibility(View.INVISIBLE);
            }
        } else {
            moreMenuView.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.top_menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // On each finger lift, wait 500 ms for the selection to settle, then ask the page for the
        // selected text. The add-to-note bar shows only when something is selected and noteType is
        // "3". Returning false lets the WebView still handle the touch, so scrolling and selecting
        // keep working.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The Handler is created on the UI thread here, so both the delayed runnable
                    // and evaluateJavascript run on the looper the WebView requires.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            String script = "(function(){return window.getSelection().toString()})()";
                            webView.evaluateJavascript(script, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String selectedText) {
                                    // The result is a quoted JS string, so "" (length 2) means nothing is selected
                                    if (!TextUtils.isEmpty(noteType) && noteType.equalsIgnoreCase("3")) {
                                        // A null or empty result also hides the bar; for example
                                        // "\"abc\"" (length 5) shows it.
                                        if (TextUtils.isEmpty(selectedText) || selectedText.length() == 2) {
                                            addToRecorderView.setVisibility(View.GONE);
                                        } else {
                                            addToRecorderView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            });
                        }
                    }, 500);
                }
                return false;
            }
        });

        titleView.setText(title);
        // Loaded last, after the title, the bridges and both clients are in place, so the first
        // page already sees them.
        webView.loadUrl(url);
        // Builds the popup before any click can reach onClick, which calls optionMenu.show.
        initOptionMenu();
    }

    /**
     * Matches the exact host or any subdomain through a dot-prefixed suffix. For example
     * a.notes.example passes but othernotes.example does not. An empty URL or one without a
     * parseable host returns false.
     */
    private boolean isNoteSite(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl)) {
            return false;
        }
        // Only the app's own note pages get the user; a link out of a note may start anywhere.
        String host = Uri.parse(pageUrl).getHost();
        return host != null && (host.equals("notes.example") || host.endsWith(".notes.example"));
    }

    /**
     * Writes the logged-in id and name into the page's localStorage as a JSON string, under the
     * key the onPageFinished check reads, plus a login time in milliseconds. The work is posted to
     * the UI thread because the caller, UserInfoBridge, runs on a WebView background thread, and a
     * WebView may only be used from the UI thread.
     */
    private void injectUserInfo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both values default to "" when nobody is logged in, giving
                // {"userid":"","realname":""}.
                String userId = preferences.getString("login_user_id", "");
                String userName = preferences.getString("login_user_personal_name", "");

                JSONObject object = new JSONObject();
                object.put("userid", userId);
                object.put("realname", userName);
                // Escape for embedding inside a single-quoted JS string literal
                String escapedJson = object.toJSONString().replace("\\", "\\\\").replace("'", "\\'");
                // Backslashes are doubled before quotes are escaped, so the backslash added for a
                // quote is not doubled again; a value a'b reaches the script as a\'b. Defining
                // prepareUserInfo and calling it are two loads in that order.
                String sb = "javascript:function prepareUserInfo() {" +
                        "window.localStorage.setItem('elnoren_user_infos','" +
                        escapedJson + "');\n" +
                        "window.localStorage.setItem('elnoren_user_login_time',(new Date()).getTime());}";
                webView.loadUrl(sb);
                webView.loadUrl("javascript:prepareUserInfo();");
            }
        });
    }

    /**
     * Only the more button and the add-to-recorder bar use this listener; the back button has its
     * own.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_menu_more) {
            optionMenu.show(moreMenuView);
        } else if (v.getId() == R.id.top_menu_to_add_recorder_editor) {
            // The literal "title" travels through the script and returns as SelectionBridge's
            // title argument, which callback does not read.
            extractSelectedText("title");
        }

    }

    /**
     * Builds a script that clones the current selection range into a detached div and reads its
     * innerHTML, so markup such as bold or links survives. The HTML and the title then go back
     * through JSInterface.callback. The title is spliced into a double-quoted JS literal without
     * escaping, so callers must pass text free of double quotes and backslashes.
     */
    private void extractSelectedText(String title) {
        String script = "(function getSelectedText() {var txt;" +
                "var title = \"" + title + "\";" +
                "if (window.getSelection) {" +
                "var range=window.getSelection().getRangeAt(0);" +
                "var container = window.document.createElement('div');" +
                "container.appendChild(range.cloneContents());" +
                "txt = container.innerHTML;" +
                "} else if (window.document.getSelection) {" +
                "var range=window.getSelection().getRangeAt(0);" +
                "var container = window.document.createElement('div');" +
                "container.appendChild(range.cloneContents());" +
                "txt = container.innerHTML;" +
                "} else if (window.document.selection) {txt = window.document.selection.createRange().text;}" +
                "JSInterface.callback(txt,title);" +
                "})()";
        // evaluateJavascript exists from API 19, and earlier versions run the script as a
        // javascript: URL. The result callback is null because the data returns through the
        // bridge.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.evaluateJavascript("javascript:" + script, null);
        } else {
            webView.loadUrl("javascript:" + script);
        }
    }

    /**
     * This must run before the page loads for JSInterface to exist in it; onCreate calls it before
     * the first loadUrl.
     */
    public void registerJsInterface() {
        webView.addJavascriptInterface(new SelectionBridge(this), "JSInterface");
    }


    /**
     * The target of JSInterface.callback, invoked by the WebView on its own background thread
     * rather than the UI thread.
     */
    private class SelectionBridge {
        WebPageActivity activity;

        SelectionBridge(WebPageActivity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void callback(final String text, final String title) {
            Log.e("callback", text);
            // Only noteType "3" acts on a selection. An empty selection shows a loading-error
            // toast and leaves the page open.
            if (noteType.equalsIgnoreCase("3")) {
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(activity, getString(R.string.recorder_loading_error), Toast.LENGTH_LONG).show();
                } else {
                    // The selection is wrapped under an excerpt heading in a blockquote, followed
                    // by a second heading whose blockquote and div are left open. The class=\"\"
                    // parts keep literal backslashes in the resulting HTML. The snippet goes back
                    // as the insertContent result and the activity finishes.
                    if (editType == 2) {
                        String insertContent = "<div><br></div><div><strong>原文摘录:</strong></div><div class=\\\"\\\"><blockquote>" +
                                text +
                                "</blockquote></div>" +
                                "<div><br></div><div><strong>摘录心得:</strong></div><div class=\\\"\\\"><blockquote>";
                        Intent data = new Intent();
                        data.putExtra("insertContent", insertContent);
                        setResult(RESULT_OK, data);
                        finish();
                    } else if (editType == 1) {
                        final String insertContent = "<div><br></div><div><strong>原文摘录:</strong></div><div class=\\\"\\\"><blockquote>" +
                                text +
                                "</blockquote></div>" +
                                "<div><br></div><div><strong>摘录心得:</strong></div><div class=\\\"\\\"><blockquote>";
                        Intent intent = new Intent(WebPageActivity.this, NewNoteActivity.class);
                        intent.putExtra("noteInfo", (Parcelable) noteInfo);
                        intent.putExtra("insertContent", insertContent);
                        intent.putExtra("noteType", noteType);
                        intent.putExtra("showTitle", true);
                        startActivity(intent);
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Offers the selection to the current note or a new one. Both actions drop the first and last
     * character of text, expecting a quoted string like the one evaluateJavascript returns, so
     * "\"abc\"" becomes abc. Text shorter than two characters makes substring throw.
     */
    private void showExtractSheet(final String text) {
        View sheetView = LayoutInflater.from(this).inflate(R.layout.dialog_bottm_extract_sheet, null);
        extractSheet = new BottomSheetDialog(this, sheetView, true, true);
        extractSheet.show();

        View insertInLocationBtn = sheetView.findViewById(R.id.ll_insert_current);
        View createNewBtn = sheetView.findViewById(R.id.ll_new_note);
        View cancelBtn = sheetView.findViewById(R.id.ll_cancel);

        insertInLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (extractSheet != null) {
                    extractSheet.dismiss();
                }
                // Puts the excerpt in a new NewNoteActivity tied to the current noteInfo, with no
                // closing reflection section, and finishes with RESULT_OK.
                String newText = text.substring(1, text.length() - 1);
                String insertContent = "<div><br></div><div><strong>原文摘录:</strong>" +
                        "</div><div class=\\\"\\\"><blockquote>" +
                        newText +
                        "</blockquote></div>";
                Intent intent = new Intent(WebPageActivity.this, NewNoteActivity.class);
                intent.putExtra("noteInfo", (Parcelable) noteInfo);
                intent.putExtra("insertContent", insertContent);
                intent.putExtra("noteType", noteType);
                intent.putExtra("showTitle", true);
                startActivity(intent);
                setResult(RESULT_OK);
                finish();
            }
        });

        createNewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (extractSheet != null) {
                    extractSheet.dismiss();
                }
                String newText = text.substring(1, text.length() - 1);
                // Starts the new note with an anchor to the url field, then the excerpt. It passes
                // title and no noteInfo.
                String pasteContent = "<a target=\"_blank\" href=\"" + url + "\">原文链接</a>";
                String insertContent = pasteContent + "<div><br></div><div><strong>原文摘录:</strong>" +
                        "</div><div class=\\\"\\\"><blockquote>" +
                        newText +
                        "</blockquote></div>";
                Intent intent = new Intent(WebPageActivity.this, NewNoteActivity.class);
                intent.putExtra("insertContent", insertContent);
                intent.putExtra("noteType", noteType);
                intent.putExtra("title", title);
                intent.putExtra("showTitle", true);
                startActivity(intent);
                setResult(RESULT_OK);
                finish();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (extractSheet != null) {
                    extractSheet.dismiss();
                }
            }
        });

    }

    /**
     * Called from the script that onPageFinished injects, with the value stored in the page, on a
     * WebView background thread. It injects afresh when nothing is stored or when the stored
     * userid differs from the logged-in one. A stored record without userid gives null, and
     * "".equals(null) is false, so it also triggers injection. If parsing yields null, nothing
     * happens.
     */
    public class UserInfoBridge {
        @JavascriptInterface
        public void getUserInfo(String userinfo) {
            if (TextUtils.isEmpty(userinfo)) {
                injectUserInfo();
            } else {
                String userId = preferences.getString("login_user_id", "");

                JSONObject result = JSONObject.parseObject(userinfo);
                if (result != null) {
                    String user_id_local = result.getString("userid");
                    // userId cannot be null here because of the "" default. For example, stored
                    // "42" against a preference of "43" re-injects, while equal ids leave the page
                    // unchanged.
                    if (!userId.equals(user_id_local)) {
                        injectUserInfo();
                    }
                }
            }
        }
    }

    /**
     * MenuBuilder is marked restricted in the support library, hence the lint suppression. It
     * serves only to inflate the menu resource into items for the popup.
     */
    @SuppressLint("RestrictedApi")
    private void initOptionMenu() {
        optionMenu = new PopupMenuView(WebPageActivity.this, R.layout.bubble_pop_menu_item);
        optionMenu.inflate(R.menu.menu_others_study, new MenuBuilder(this));
        optionMenu.setOrientation(LinearLayout.VERTICAL);
        optionMenu.setOnMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
            @Override
            public boolean onOptionMenuClick(int position, OptionMenu item) {
                // Copy link puts the url field on the clipboard; every other item goes to share2.
                // Returning true marks the click handled.
                if (item.getId() == R.id.menu_copy_link) {
                    ClipboardManager myClipboard = (ClipboardManager)
                            getSystemService(Context.CLIPBOARD_SERVICE);
                    myClipboard.setPrimaryClip(
                            ClipData.newPlainText("text", url));
                    Toast.makeText(WebPageActivity.this, getString(R.string.note_detail_copy_success), Toast.LENGTH_SHORT).show();
                } else {
                    share2();
                }
                return true;
            }
        });
    }

    /**
     * Sharing needs a loaded title; while it is empty a toast appears and nothing is shared. The
     * checked package gets a bottom sheet whose three platform buttons call shareToPlatform with
     * WEIXIN, QQ or WEIXIN_CIRCLE, and whose more button shares the URL as plain text through
     * ShareHelper. Other packages go straight to shareToPlatform with a null platform.
     */
    private void share2() {

        if (!TextUtils.isEmpty(noteType)) {
            shareType = getString(R.string.play_share_type_default);
        } else {
            shareType = getString(R.string.play_share_chars);
        }
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(WebPageActivity.this, getString(R.string.note_detail_data_loading), Toast.LENGTH_SHORT).show();
            return;
        }
        // Read once per share2 call and captured as finals by the sheet's click listeners.
        final String userId = preferences.getString("login_user_id", "");
        final String userName = preferences.getString("login_user_personal_name", "");
        if ("com.elnoren.lubo".equals(getPackageName())) {
            View sheetView = LayoutInflater.from(this).inflate(R.layout.dialog_bottm_share_layout, null);
            shareDialog = new BottomSheetDialog(this, sheetView, true, true);
            shareDialog.show();

            View wechatBtn = sheetView.findViewById(R.id.wechat_btn_share);
            View wechatCircleBtn = sheetView.findViewById(R.id.wechat_circle_btn_share);
            View qqBtn = sheetView.findViewById(R.id.qq_btn_share);
            View cancelBtn = sheetView.findViewById(R.id.cancel_btn);
            View moreShareBtn = sheetView.findViewById(R.id.more_btn_share);


            wechatBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareToPlatform(WebPageActivity.this, noteId, title, shareType, userId, userName, SHARE_MEDIA.WEIXIN, url, getString(R.string.note_detail_share_tip), noteType);
                    if (shareDialog != null) {
                        shareDialog.dismiss();
                    }
                }
            });

            qqBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareToPlatform(WebPageActivity.this, noteId, title, shareType, userId, userName, SHARE_MEDIA.QQ, url, getString(R.string.note_detail_share_tip), noteType);
                    if (shareDialog != null) {
                        shareDialog.dismiss();
                    }
                }
            });
            wechatCircleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareToPlatform(WebPageActivity.this, noteId, title, shareType, userId, userName, SHARE_MEDIA.WEIXIN_CIRCLE, url, getString(R.string.note_detail_share_tip), noteType);
                    if (shareDialog != null) {
                        shareDialog.dismiss();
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
            moreShareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareHelper shareHelper = new ShareHelper.Builder(WebPageActivity.this)
                            .setContentType("text/plain")
                            .setTextContent(url)
                            .setTitle(getString(R.string.play_share_platform))
                            .build();
                    shareHelper.share();
                    if (shareDialog != null) {
                        shareDialog.dismiss();
                    }
                }
            });
        } else {
            shareToPlatform(WebPageActivity.this, noteId, title, shareType, userId, userName, null, url, getString(R.string.note_detail_share_tip), noteType);
        }
    }

    /**
     * Hides the body's vertical overflow and makes the first element with class ql-container
     * scroll horizontally, if the page has one. Defining resizeEditor and calling it are two loads
     * in that order. The definition is repeated on every call because a new page loses it.
     */
    private void fitEditorToPage() {
        webView.loadUrl("javascript:function resizeEditor() {" +
                "document.body.style.overflowY='hidden';" +
                "if(document.getElementsByClassName('ql-container').length>0)" +
                "document.getElementsByClassName('ql-container')[0]" +
                ".style.overflowX='scroll';}");
        webView.loadUrl("javascript:resizeEditor();");
    }

    @Override
    public void onPause() {
        super.onPause();
        // The sheet is dismissed and the field nulled when leaving, which is why its buttons check
        // for null.
        if (extractSheet != null && extractSheet.isShowing()) {
            extractSheet.dismiss();
            extractSheet = null;
        }
        // Pauses the WebView's processing while the activity is in the background; onResume
        // reverses it.
        webView.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
        super.onResume();

        // An implicit broadcast with RecorderService's resume action goes out on every resume,
        // including the first.
        Intent intent = new Intent();
        intent.setAction(RecorderService.ACTION_ACTIVITY_RESUME);
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent before destroy(), as destroying a view still in
        // the hierarchy is not allowed. The field is then nulled.
        rootLayout.removeView(webView);
        webView.removeAllViews();
        webView.destroy();
        webView = null;
    }

    /**
     * In the checked package, builds a Umeng web card for shareUrl with the title, a thumbnail
     * chosen by noteType and shareType as the description, and opens the share flow on
     * share_media. Otherwise it assembles a JSON card with att_meeting_note, cardInfo and
     * attachmentType 50 and hands it to ShareManager with 2. Both paths call noteType methods, so
     * noteType must be non-null.
     */
    public void shareToPlatform(Activity mContext, String noteId, String noteTitle, String shareType, String userId, String userName, SHARE_MEDIA share_media, String shareUrl, String shareTip, String noteType) {
        if ("com.elnoren.lubo".equals(mContext.getPackageName())) {
            UMWeb umWeb = new UMWeb(shareUrl);
            umWeb.setTitle(noteTitle);
            UMImage thumb = null;
            // Types "1" to "5" and "7" each have their own thumbnail; any other value, including
            // "6", gets the default one.
            if (noteType.equalsIgnoreCase("1")) {
                thumb = new UMImage(mContext, R.drawable.ic_tybj);
            } else if (noteType.equalsIgnoreCase("2")) {
                thumb = new UMImage(mContext, R.drawable.ic_hybj);
            } else if (noteType.equalsIgnoreCase("3")) {
                thumb = new UMImage(mContext, R.drawable.ic_zlbj);
            } else if (noteType.equalsIgnoreCase("4")) {
                thumb = new UMImage(mContext, R.drawable.ic_plbj);
            } else if (noteType.equalsIgnoreCase("5")) {
                thumb = new UMImage(mContext, R.drawable.ic_ktbj);
            } else if (noteType.equalsIgnoreCase("7")) {
                thumb = new UMImage(mContext, R.drawable.ic_ysbj);

            } else {
                thumb = new UMImage(mContext, R.drawable.ic_default_bj);
            }
            // The thumbnail is encoded as PNG for the share payload.
            thumb.compressFormat = Bitmap.CompressFormat.PNG;
            umWeb.setThumb(thumb);
            umWeb.setDescription(shareType);
            new ShareAction(mContext).setPlatform(share_media)
                    .withMedia(umWeb)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            // An error whose text contains "2008" gets a content-specific failure
                            // message; every other error gets the generic one.
                            if (throwable.toString().contains("2008")) {
                                Toast.makeText(WebPageActivity.this, getString(R.string.play_share_failed_content), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(WebPageActivity.this, getString(R.string.play_share_failed), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {

                        }
                    }).share();
        } else {
            try {
                org.json.JSONObject att_meeting_note = new org.json.JSONObject();
                att_meeting_note.put("abstractText", shareType);
                // The creation time uses the device's default time zone and the pattern
                // year-month-day hour:minute:second.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                att_meeting_note.put("createtime", dateFormat.format(new Date()));
                att_meeting_note.put("noteid", noteId);

                att_meeting_note.put("notetype", noteType);

                att_meeting_note.put("title", noteTitle);

                att_meeting_note.put("userid", userId);
                att_meeting_note.put("username", userName);
                att_meeting_note.put("shareurl", shareUrl);
                org.json.JSONObject cardInfo = new org.json.JSONObject();
                // With org.json, putting null removes the key, so the card goes out with no logo
                // field at all.
                cardInfo.put("logo", null);
                cardInfo.put("title", noteTitle);
                // Falls back to a fixed description when shareType is empty.
                cardInfo.put("content", TextUtils.isEmpty(shareType) ? "欢迎使用会议速记" : shareType);
                // The source line is a fixed prefix, the user's name and the shareTip text joined
                // without separators.
                cardInfo.put("source", "来自" + userName + shareTip);
                cardInfo.put("sourcekey", userName);

                org.json.JSONObject json = new org.json.JSONObject();
                json.put("att_meeting_note", att_meeting_note);
                json.put("cardInfo", cardInfo);
                json.put("attachmentType", 50);
                ShareManager.getInstance().getShareService().share(mContext, json, 2);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
