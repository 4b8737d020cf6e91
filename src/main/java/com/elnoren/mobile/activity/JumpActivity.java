/*
 * Receives view intents for deep links and shared files, opens the screen they point to, and
 * finishes itself without an exit animation. onCreate marks the app as launching from a link, and
 * onDestroy clears that mark. handleIncomingIntent sends third-party login links to the login
 * flow; for other links it waits for auto-login when the account needs it, then dispatchLaunch
 * starts the target from buildViewIntent, above the main tab screen if the app is not running.
 * Share-back links are parsed by parseQueryParams and mapped by type; file and content URIs open
 * the cloud save screen.
 */
package com.elnoren.mobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.AppActivityManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.account.ThirdPartyLoginActivity;
import com.elnoren.mobile.app.AppInitializer;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.clouddisk.ui.CloudDetailsActivity;
import com.elnoren.mobile.clouddisk.ui.OtherCloudSaveActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.branch.GroupBranchIntents;
import com.elnoren.mobile.group.branch.TopicBranchManager;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.live.RequestLiveParamsActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.meeting.MeetingIntentFactory;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.study.account.DeepLinkChecker;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AccountReadyListener;
import com.fanzhou.util.StringUtils3;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JumpActivity extends BaseActivity {

    /**
     * Schemes compared in buildViewIntent; SHARE_BACK_SCHEME also gives the prefix stripped before
     * query parsing.
     */
    public static final String STUDY_SCHEME = "cxstudy";
    public static final String FILE_SCHEME = "file";
    public static final String CONTENT_SCHEME = "content";
    private static final int REQUEST_CODE = 0x6680;
    public static final String SHARE_BACK_SCHEME = "chaoxingshareback";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so the flag already holds during base setup.
        AppInitializer.getInstance().setLaunchingFromLink(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jump);
        handleIncomingIntent();
    }

    private void handleIncomingIntent() {
        try {
            if (DeepLinkChecker.isThirdPartyLoginUri(getIntent().getData())) {
                // When login is needed, every open activity is closed and a new stack starts with
                // the login screen under ThirdPartyLoginActivity, so the third-party flow runs
                // first. A logged-in user gets the main screen only if the app was not running;
                // otherwise this activity just closes.
                if (AccountManager.getInstance().needsLogin()) {
                    AppActivityManager.getInstance().finishAll();
                    Intent intent = new Intent(this, ThirdPartyLoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(getIntent().getData());
                    startActivities(new Intent[]{createLoginIntent(), intent});
                } else if (!AppInitializer.getInstance().isAppRunning()) {
                    startActivity(createMainTabIntent());
                }
                finish();
                return;
            }
            // 未登录
            if (AccountManager.getInstance().needsLogin()) {
                AccountManager.getInstance().tryAutoLogin(this, new AccountReadyListener() {
                    @Override
                    public void onComplete() {
                        dispatchLaunch();
                    }
                });
            } else {
                dispatchLaunch();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Builds the launch stack: the main screen first when the app is not running, then the link
     * target as a new task. For a note link with the app closed this gives main then note, so
     * backing out of the note lands on main. With the app running and no target the list is empty,
     * and the package's launch intent is started instead if one exists.
     */
    private void dispatchLaunch() {
        // 是否启动主界面
        List<Intent> intentList = new ArrayList<>();
        if (!AppInitializer.getInstance().isAppRunning()) {
            intentList.add(createMainTabIntent());
        }
        Intent intent = buildViewIntent();
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentList.add(intent);
        }
        if (!intentList.isEmpty()) {
            startActivities(intentList.toArray(new Intent[intentList.size()]));
        } else {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launchIntent != null) {
                startActivity(launchIntent);
            }
        }
        finish();
    }

    private Intent createLoginIntent() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private Intent createMainTabIntent() {
        Intent intent = new Intent(this, MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private Intent buildViewIntent() {
        // Only ACTION_VIEW intents with data carry a target; anything else yields null, and
        // dispatch falls back to the main screen or the launch intent.
        if (!StringUtils3.isEqual(getIntent().getAction(), Intent.ACTION_VIEW)) {
            return null;
        }
        Uri uri = getIntent().getData();
        if (uri == null) {
            return null;
        }
        String uriStr = uri.toString();
        String scheme = uri.getScheme();
        if (!StringUtils3.isEmpty(uriStr) && !StringUtils3.isEmpty(scheme)) {
            if (StringUtils3.isEqual(scheme, SHARE_BACK_SCHEME)) {
                return buildShareBackIntent(uriStr);
            } else if (StringUtils3.isEqual(scheme, STUDY_SCHEME)) {
            } else if (StringUtils3.isEqual(scheme, FILE_SCHEME) || StringUtils3.isEqual(scheme, CONTENT_SCHEME)) {
                // File URIs pass only their path, content URIs the whole URI string.
                return buildOtherCloudSaveIntent(StringUtils3.isEqual(scheme, FILE_SCHEME) ? uri.getPath() : uriStr);
            }
        }
        return null;
    }

    private Intent buildShareBackIntent(String uriStr) {
        Intent intent = null;
        // Drops the scheme and the two slashes so the rest is read as the query: SHARE_BACK_SCHEME
        // followed by ://sharebacktype=3&cid=abc yields sharebacktype 3 and cid abc, and opens
        // note abc.
        Map<String, String> params = parseQueryParams(uriStr.substring((SHARE_BACK_SCHEME + "://").length()));
        // A null map, from a decoding failure, or an empty one gives no target.
        if (params != null && !params.isEmpty()) {
            String type = params.get("sharebacktype");
            if (StringUtils3.isEmpty(type)) return null;
            switch (type) {
                case "1":
                case "7": {
                    String url = params.get("url");
                    if (!StringUtils3.isEmpty(url)) {
                        if (!url.startsWith("http")) {
                            url = "http://" + url;
                        }
                        WebViewerParams webViewerParams = new WebViewerParams();
                        webViewerParams.setTitle(params.get("title"));
                        webViewerParams.setUrl(url);
                        webViewerParams.setUseClientTool(1);
                        intent = new Intent(this, WebAppViewerActivity.class);
                        intent.putExtra("webViewerParams", webViewerParams);
                    }
                    break;
                }
                case "2": {
                    String groupId = params.get("groupId");
                    String topicId = params.get("topicId");
                    String scircleId = params.get("s_circleId");
                    String sTopicId = params.get("s_topicId");
                    if (!StringUtils3.isEmpty(groupId)
                            && !StringUtils3.isEmpty(topicId)) {
                        Topic topic = new Topic();
                        // Long.parseLong throws on a non-numeric topic id, as Integer.parseInt
                        // does for the notice id below.
                        topic.setId(Long.parseLong(topicId));
                        Group group = new Group();
                        group.setId("" + groupId);
                        TopicArgsBean topicArgs = new TopicArgsBean(group, topic, 2);
                        topicArgs.setS_circleId(scircleId);
                        topicArgs.setS_topicId(sTopicId);
                        // The topic arguments, including both s_ ids, are saved through
                        // TopicBranchManager before the intent is built.
                        TopicBranchManager.getInstance().saveTopicArgs(this, topicArgs);
                        Bundle bundle = new Bundle();
                        bundle.putInt("from", 2);
                        bundle.putString("groupId", groupId);
                        bundle.putString("s_topicId", sTopicId);
                        bundle.putString("s_circleId", scircleId);
                        bundle.putLong("topicId", Long.parseLong(topicId));
                        intent = new Intent(this, TopicBodyActivity.class);
                        intent.putExtra("args", bundle);
                    }
                    break;
                }
                case "3": {
                    String noteCid = params.get("cid");
                    String noteScid = params.get("s_noteId");
                    if (!StringUtils3.isEmpty(noteCid)) {
                        intent = new Intent(this, ShowNoteActivity.class);
                        intent.putExtra("noteId", noteCid);
                        intent.putExtra("s_noteId", noteScid);
                    }
                    break;
                }
                case "4": {
                    String noticeId = params.get("noticeId");
                    String noticeScid = params.get("s_noticeId");
                    if (!StringUtils3.isEmpty(noticeId)) {
                        intent = new Intent(this, NoticeBodyActivity.class);
                        intent.putExtra("noticeId", Integer.parseInt(noticeId));
                        intent.putExtra("s_noticeId", noticeScid);
                    }
                    break;
                }
                case "6": {
                    String groupId = params.get("groupId");
                    if (!StringUtils3.isEmpty(groupId)) {
                        intent = GroupBranchIntents.createGroupIntent(this, groupId, null, null);
                    }
                    break;
                }
                case "8": {
                    String livingName = params.get("streamName");
                    String livingExtend = params.get("vdoid");
                    if (!StringUtils3.isEmpty(livingName) && !StringUtils3.isEmpty(livingExtend)) {
                        intent = new Intent(this, RequestLiveParamsActivity.class);
                        intent.putExtra("streamName", livingName);
                        intent.putExtra("vdoid", livingExtend);
                    }
                    break;
                }
                case "9": {
                    String chatGroupId = params.get("chatGroupId");
                    // A blank chat group id gives no target.
                    if (StringUtils3.isBlank(chatGroupId)) {
                        return null;
                    }
                    intent = new Intent(this, ChattingActivity.class);
                    intent.putExtra("imGroupName", chatGroupId);
                    break;
                }
                case "10":
                    // Meeting parameters are passed as found, possibly null, and the factory's
                    // result is returned as is.
                    intent = MeetingIntentFactory.createMeetingIntent(this, params.get("id"), params.get("incode"), params.get("transmitUrl"));
                    break;
                case "11": {
                    intent = buildCloudDetailsIntent(params.get("residOrObjectid"), params.get("name"));
                    break;
                }
            }
        }
        return intent;
    }

    /**
     * Packs the id and name as extras alongside a fixed from value and an explicit null cloudFile
     * entry.
     */
    private Intent buildCloudDetailsIntent(String id, String name) {
        Intent intent = new Intent(this, CloudDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("residOrObjectid", id);
        bundle.putString("name", name);
        bundle.putInt("from", 13107);
        bundle.putParcelable("cloudFile", null);
        intent.putExtras(bundle);
        return intent;
    }

    private Intent buildOtherCloudSaveIntent(String path) {
        // A blank path yields no target.
        if (StringUtils3.isBlank(path)) return null;
        // The save screen reads the file from the viewed link itself.
        Intent intent = new Intent(Intent.ACTION_VIEW, getIntent().getData(), this, OtherCloudSaveActivity.class);
        intent.putExtra("filePath", path);
        return intent;
    }

    /**
     * Splits on & and takes the key before the first = and the URL-decoded value after it; pieces
     * without a value are dropped, so a=1&b=&c gives only a=1, and t=x%20y gives t as x y.
     * Insertion order is kept. A malformed escape makes URLDecoder throw, and the whole result
     * becomes null.
     */
    private Map<String, String> parseQueryParams(String queryParams) {
        Map<String, String> params = null;
        try {
            params = new LinkedHashMap<>();
            if (!StringUtils3.isEmpty(queryParams)) {
                String[] tempParam = queryParams.split("&");
                if (tempParam != null) {
                    for (String str : tempParam) {
                        int pos = str.indexOf("=");
                        String key = pos > 0 ? str.substring(0, pos) : str;
                        String value = null;
                        // ++pos runs only when an = was found past the start, moving past it; a
                        // piece ending in = then has no value left.
                        if (pos > 0 && str.length() > ++pos) {
                            value = URLDecoder.decode(str.substring(pos), "UTF-8");
                        }
                        if (!StringUtils3.isEmpty(key) && !StringUtils3.isEmpty(value)) {
                            params.put(key, value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            params = null;
            e.printStackTrace();
        }
        return params;
    }

    @Override
    protected void onDestroy() {
        // Clears the launching-from-link flag set in onCreate.
        AppInitializer.getInstance().setLaunchingFromLink(false);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Each finish, including those after dispatching, skips the exit animation so the pass
        // through this screen is not seen.
        overridePendingTransition(0, 0);
    }
}
