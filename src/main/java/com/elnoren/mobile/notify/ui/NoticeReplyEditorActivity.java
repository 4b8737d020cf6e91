/*
 * Sets up the reply editor for a notice and builds the requests it submits. onCreate reads the
 * launch bundle through parseArgs, which needs a notice and derives the draft key from its id.
 * Only then does it open the current user's draft store and call openEditor, which packs hints,
 * prior text and images into a bundle for startEditor. getSubmitUrl picks the edit or add
 * endpoint, attachRedPacket links a red packet to the posted reply, and chooseWebAttachment opens
 * a web tool after a login check.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.View;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.dao.ReplyDraftDao;
import com.elnoren.mobile.live.LiveStatusChecker;
import com.elnoren.mobile.login.LoginChecker;
import com.elnoren.mobile.note.RedpacketAttchResult;
import com.elnoren.mobile.note.ui.BaseReplyEditorActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.ImageItem;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.task.DataLoaderTask;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.util.StringUtils3;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeReplyEditorActivity extends BaseReplyEditorActivity {
    private String replyTypeStr;
    private NoticeInfo notice;
    private int inputType;
    private int canChooseOriginalImg;

    protected View container;
    protected LoaderManager loaderManager;
    protected ReplyDraftDao replyDao;

    /**
     * Passed to the editor as imageMaxCount, which caps the picked images at 9.
     */
    private int maxImageCount = 9;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loaderManager = getSupportLoaderManager();
        // Without a notice the method stops here, so container, replyDao and the editor are never
        // set up.
        if (!parseArgs(getIntent().getBundleExtra("args"))) {
            return;
        }

        container = findViewById(R.id.container);
        // Drafts are stored per user, keyed by the current account's uid.
        replyDao = ReplyDraftDao.getInstance(this, AccountManager.getInstance().getAccount().getUid());

        openEditor();
    }

    private void openEditor() {
        Bundle bundle = new Bundle();
        bundle.putInt("inputType", inputType);
        bundle.putInt(CommonConstants.KEY_NOTE_TYPE, noteType);
        bundle.putInt("imageMaxCount", maxImageCount);
        // Edit mode seeds the editor from the reply being edited and skips the draft cache. A new
        // reply takes its prior text and images from the cache instead.
        if (isEditMode()) {
            bundle.putString("hintText", String.format(getString(R.string.topic_reply_note_edit), editingReply.getCreater_name()));
            bundle.putString("historyText", editingReply.getContent());
            if (replyTarget == null) {
                bundle.putBoolean("isFromMain", true);
            }
            // Existing images are marked as coming from the server and carry only their URL.
            List<TopicImage> images = editingReply.getImg_data();
            if (images != null && !images.isEmpty()) {
                ArrayList<ImageItem> imageItems = new ArrayList<>();
                for (TopicImage image : images) {
                    ImageItem imageItem = new ImageItem();
                    imageItem.setFromServer(true);
                    imageItem.setImgUrl(image.getImgUrl());
                    imageItems.add(imageItem);
                }
                bundle.putParcelableArrayList("historyImages", imageItems);
            }
        } else {
            if (replyTarget == null) {
                bundle.putString("hintText", getDefaultHint());
                bundle.putBoolean("isFromMain", true);
            } else {
                //回复评论
                bundle.putString("hintText", getString(R.string.topic_review) + replyTarget.getCreater_name());
            }
            fillFromCache(bundle);
        }
        // Applied in both modes, after the keys set by each branch.
        bundle.putInt("canChooseOriginalImg", canChooseOriginalImg);
        startEditor(bundle);
    }

    private void fillFromCache(Bundle bundle) {
        // Without a draft key there is nothing to restore. parseArgs sets the key to notice_ plus
        // the notice id, so id 42 gives notice_42.
        if (StringUtils3.isBlank(draftKey)) {
            return;
        }
        Map<String, String> map = replyDao.getDraft(draftKey);
        if (map != null) {
            // The stored text goes in first, so it is kept even if the image list below fails to
            // parse.
            bundle.putString("historyText", map.get("replyContent"));
            String images = map.get("images");
            if (!StringUtils3.isEmpty(images)) {
                try {
                    ArrayList<ImageItem> imageItems = new ArrayList<>();
                    // The images entry holds a JSON array of strings. Blank entries are skipped,
                    // URL entries become server images, and any other entry is taken as a local
                    // file path. For example, one URL and one local path give two items, and only
                    // the first is marked as from the server. A parse error is printed and leaves
                    // the bundle without historyImages.
                    List<String> list = (List<String>) JsonHelper.getInstance().fromJson(images, new TypeToken<List<String>>() {
                    }.getType());
                    if (list != null && !list.isEmpty()) {
                        for (String url : list) {
                            if (StringUtils3.isEmpty(url)) {
                                continue;
                            }
                            ImageItem imageItem = new ImageItem();
                            if (StringUtils3.isUrl(url)) {
                                imageItem.setFromServer(true);
                                imageItem.setImgUrl(url);
                            } else {
                                imageItem.setImagePath(url);
                            }
                            imageItems.add(imageItem);
                        }
                        // Adds the key only when at least one usable entry remains.
                        if (!imageItems.isEmpty()) {
                            bundle.putParcelableArrayList("historyImages", imageItems);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected boolean parseArgs(Bundle bundle) {
        super.parseArgs(bundle);

        inputType = bundle.getInt("inputType");
        notice = bundle.getParcelable("noticeInfo");
        // Uses the default type label when the bundle has no typeStr.
        replyTypeStr = bundle.getString("typeStr", "评论");
        canChooseOriginalImg = bundle.getInt("canChooseOriginalImg");
        //笔记相关类型
        noteType = CommonConstants.NOTE_TYPE_NOTICE;
        // Returns true only when a notice is present. onCreate relies on this to decide whether to
        // open the editor.
        if (notice != null) {
            draftKey = "notice_" + notice.getId();
            return true;
        }
        return false;
    }

    @Override
    protected String getSubmitUrl() {
        String url = "";

        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
        // Generated only while still null, so repeated submit URLs from this instance carry the
        // same uuid.
        if (uuid == null) {
            uuid = UUID.randomUUID();
        }

        // Edit mode targets the reply being edited and always sends maxW, even when it is 0. A new
        // reply sends the notice id and its idCode as sid. It adds maxW only above 0, flagInfo
        // only when non-empty, and replyId only when answering another reply.
        if (isEditMode()) {
            paramsList.add(new BasicNameValuePair("replyId", editingReply.getId() + ""));
            paramsList.add(new BasicNameValuePair("uid", String.valueOf(AccountManager.getInstance().getAccount().getUid())));
            paramsList.add(new BasicNameValuePair("maxW", maxWidth + ""));
            paramsList.add(new BasicNameValuePair("puid", AccountManager.getInstance().getAccount().getPuid()));
            url = ApiUrls.getEditReplyUrl(paramsList);
        } else {
            paramsList.add(new BasicNameValuePair("noticeId", String.valueOf(notice.getId())));
            paramsList.add(new BasicNameValuePair("sid", notice.getIdCode()));
            paramsList.add(new BasicNameValuePair("uid", String.valueOf(AccountManager.getInstance().getAccount().getUid())));
            paramsList.add(new BasicNameValuePair("puid", AccountManager.getInstance().getAccount().getPuid()));
            if (maxWidth > 0) {
                paramsList.add(new BasicNameValuePair("maxW", maxWidth + ""));
            }
            if (!StringUtils3.isEmpty(flagInfo)) {
                paramsList.add(new BasicNameValuePair("flagInfo", flagInfo));
            }
            if (replyTarget != null) {
                paramsList.add(new BasicNameValuePair("replyId", replyTarget.getId() + ""));
            }
            paramsList.add(new BasicNameValuePair("uuid", uuid.toString()));
            url = ApiUrls.getAddReplyUrl(paramsList);
        }
        return url;
    }

    @Override
    protected String getDefaultHint() {
        return getString(R.string.topic_review);
    }

    @Override
    protected String getExtraText() {
        return "";
    }

    @Override
    protected void attachRedPacket(AttRedPacket exist, ReplyResult replyResult) {
        RedPaperParam param = new RedPaperParam();
        // The notice describes the red packet through its id and derived title, and the sid3/name3
        // pair ties the packet to the reply just posted.
        param.setSid("" + notice.getId());
        param.setName(buildTitle(notice));
        param.setStype("8");
        param.setSid3("" + replyResult.getReplyId());
        param.setName3(replyResult.getUpdateText());
        // Sends a one-element JSON array whose object pairs the packet id with the parameters
        // serialized as a JSON string. It is posted as redpacketAttach on the activity's executor.
        JSONArray array = new JSONArray();
        try {
            JSONObject o = new JSONObject();
            o.put("id", exist.getId());
            o.put("attachs", JsonHelper.getInstance()
                    .toJson(param));
            array.put(o);
            String url = ApiUrls.getRedPacketAttachUrl();
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("redpacketAttach", array.toString()));
            // The callback overrides nothing, so the response is not acted on here.
            new DataLoaderTask<>(getApplicationContext(), url, params, RedpacketAttchResult.class, new TaskCallback() {
            }).executeOnExecutor(executor, new String[0]);
        } catch (JSONException e) {
            // If building the JSON fails, the request is never sent.
            e.printStackTrace();
        }

    }

    /**
     * Picks a label in this order: the title, then the content, then images, then attachments,
     * then the default notices string.
     */
    private String buildTitle(NoticeInfo notice) {
        String title = notice.getTitle();
        if (!TextUtils.isEmpty(title)) return title;
        if (!TextUtils.isEmpty(notice.getContent())) {
            // Content longer than 30 characters is cut to its first 28 plus an ellipsis. A
            // 40-character text gives 31 characters, while a 30-character text is returned whole.
            if (notice.getContent().length() > 30) {
                return notice.getContent().substring(0, 28) + "...";
            }
            return notice.getContent();
        }
        if (notice.getImgs() != null && notice.getImgs().size() > 0) {
            return "[图片]";
        }

        if (notice.getList_attachment() != null && !notice.getList_attachment().isEmpty()) {
            // Any attachment without a red packet gives the attachment label. The red packet label
            // is used only when every attachment carries a red packet.
            for (Attachment attachment : notice.getList_attachment()) {
                if (attachment.getAtt_red_packet() == null) {
                    return "[附件]";
                }
            }
            return "[红包]";
        }
        return getString(R.string.something_xuexitong_notices);
    }

    @Override
    protected void onAttachmentsSelected(List<Attachment> attachmentList) {
    }

    @Override
    protected void chooseWebAttachment() {
        ensureLoginThenJump();
    }

    private void ensureLoginThenJump() {
        // Opening the web tool waits for a confirmed login, and the callback then runs
        // openWebAppViewer.
        LoginChecker.check(this, new LoginChecker.Callback() {
            @Override
            public void onLoggedIn() {
                openWebAppViewer();
            }
        });
    }

    private void openWebAppViewer() {
        // While a live session is active, the tool is not opened and a tip is shown instead.
        if (LiveStatusChecker.isLiving()) {
            LiveStatusChecker.showLivingTip(this);
        } else {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls.getAttachmentToolUrl(this, 3));
            params.setUseClientTool(1);
            Intent intent = new Intent(this, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            // The tool's result comes back to this activity under request code 65512.
            startActivityForResult(intent, 65512);
        }
    }
}
