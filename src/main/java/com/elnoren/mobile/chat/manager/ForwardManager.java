/*
 * Collects chat messages a user selects for forwarding and sends them on, either as their own
 * attachments or bundled into one uploaded record. A process-wide singleton keeps the selection in
 * forwardInfos; addForward and removeForward change it and report its size to the listener, and
 * forward() then sends the whole list. forward() forwards attachment-only selections directly.
 * Selections holding voice messages are first uploaded through uploadVoices, which calls forward()
 * again once all uploads finish. Everything else goes to sendForward, which posts the items and
 * any image files as multipart data and forwards the returned web page together with the other
 * attachments.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.elnoren.core.StringResources;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.attachment.UploadCallback;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.bean.MessageForwardInfo;
import com.elnoren.mobile.chat.bean.MessageForwardItem;
import com.elnoren.mobile.common.ChatModes;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.ContactManager;
import com.fanzhou.cache.CachePathUtil;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.to.TData;
import com.fanzhou.util.Http;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class ForwardManager {
    /**
     * Upper bound on the selection size enforced by addForward.
     */
    public static final int MAX_FORWARD_COUNT = 20;

    /**
     * Created eagerly when the class loads, so every caller shares one selection list, one
     * listener and one executor.
     */
    private static ForwardManager instance = new ForwardManager();

    /**
     * Selected messages in the order they were added; it persists across forward() calls until
     * clear() or removeForward empties it.
     */
    private List<MessageForwardInfo> forwardInfos;
    /**
     * Optional; every notification is guarded by a null check, so no listener is required.
     */
    private ForwardListener listener;
    /**
     * Runs the background voice download in buildItem and the upload in sendForward.
     */
    private Executor executor;

    private ForwardManager() {
        forwardInfos = new ArrayList<>();
        executor = ExecutorProvider.getExecutor();
    }

    public static ForwardManager getInstance() {
        return instance;
    }

    public void setListener(ForwardListener listener) {
        this.listener = listener;
    }

    /**
     * Attachment types 19, 17, 21 and 40 are never forwardable. Type 15 is forwardable only when
     * its course part has type 4 or atype 14. A notice tagged "homework" is not forwardable, and
     * any other non-null attachment is. Forwardable attachments travel as themselves; all other
     * messages are rendered into a MessageForwardItem by buildItem.
     */
    public boolean isForwardable(Attachment attachment) {
        if (attachment == null) return false;
        int type = attachment.getAttachmentType();
        if (type == 19 || type == 17 ||
                type == 21 || type == 40) {
            return false;
        } else if (type == 15) {
            AttChatCourse course = attachment.getAtt_chat_course();
            return course != null && (course.getType() == 4 || course.getAtype() == 14);
        } else if (attachment.getAtt_notice() != null && "homework".equals(attachment.getAtt_notice().getTag())) {
            return false;
        }
        return true;
    }

    /**
     * Clears the selection without notifying the listener.
     */
    public void clear() {
        forwardInfos.clear();
    }

    /**
     * Returns false and reports the limit when the list already holds MAX_FORWARD_COUNT entries.
     * For example, with 20 selected, a 21st call fires onLimitReached(20) and adds nothing. The
     * same msgId is not checked here, so callers use containsMsg to avoid duplicates.
     */
    public boolean addForward(EMMessage emMessage, Attachment attachment) {
        if (forwardInfos.size() == MAX_FORWARD_COUNT) {
            if (listener != null) {
                listener.onLimitReached(MAX_FORWARD_COUNT);
            }
            return false;
        }
        MessageForwardInfo info = buildInfo(emMessage, attachment);
        forwardInfos.add(info);
        if (listener != null) {
            listener.onCountChanged(forwardInfos.size());
        }
        return true;
    }

    /**
     * Forwardable attachments get both the attachment and a text placeholder item. Every other
     * message gets only an item, so its attach stays null and forward() treats it as needing the
     * bundled upload.
     */
    private MessageForwardInfo buildInfo(EMMessage emMessage, Attachment attachment) {
        MessageForwardInfo info = new MessageForwardInfo();
        info.setMsgId(emMessage.getMsgId());
        if (isForwardable(attachment)) {
            info.setAttach(attachment);
            info.setMessageForwardItem(buildAttachmentItem(emMessage, attachment));
        } else {
            info.setMessageForwardItem(buildItem(emMessage, attachment));
        }
        return info;
    }

    /**
     * Type 1 is the text item form; the content is the attachment's label in brackets.
     */
    private MessageForwardItem buildAttachmentItem(EMMessage emMessage, Attachment attachment) {
        MessageForwardItem item = new MessageForwardItem();
        item.setMsgId(emMessage.getMsgId());
        item.setSend_time(emMessage.getMsgTime());
        item.setUid(emMessage.getFrom());
        item.setType(1);
        item.setContent("[" + attachment.getTypeLabel() + "]");
        return item;
    }

    /**
     * Chooses the item type from the message: 2 for an image with its file, 3 for a voice with its
     * file and length, and 1 for text produced by getContentText for everything else.
     */
    private MessageForwardItem buildItem(final EMMessage emMessage, Attachment attachment) {
        final MessageForwardItem item = new MessageForwardItem();
        item.setMsgId(emMessage.getMsgId());
        item.setSend_time(emMessage.getMsgTime());
        item.setUid(emMessage.getFrom());
        if (emMessage.getType() == EMMessage.Type.IMAGE) {
            item.setType(2);
            item.setFile(getImageFile(emMessage));
        } else if (emMessage.getType() == EMMessage.Type.VOICE) {
            item.setType(3);
            File file = getVoiceFile(emMessage);
            item.setFile(file);
            item.setVoiceLength(((EMVoiceMessageBody) emMessage.getBody()).getLength());
            // With no local voice file, the attachment is downloaded in the background and the
            // file is filled in afterwards. The item is returned before that happens, so it may
            // still have no file when forwarded, and uploadVoices then fails.
            if (file == null) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        EMClient.getInstance().chatManager().downloadAttachment(emMessage);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        item.setFile(getVoiceFile(emMessage));
                    }
                }.executeOnExecutor(executor);
            }
        } else {
            item.setType(1);
            item.setContent(getContentText(emMessage, attachment));
        }
        return item;
    }

    /**
     * Looks for an existing image file in a set order: the body's local URL, then the cache file
     * derived from the remote URL, then the local thumbnail. Returns null if none is a regular
     * file, and sendForward then substitutes a default image.
     */
    private File getImageFile(EMMessage emMessage) {
        if (emMessage.getType() != EMMessage.Type.IMAGE) {
            return null;
        }
        EMImageMessageBody body = (EMImageMessageBody) emMessage.getBody();
        if (!TextUtils.isEmpty(body.getLocalUrl())) {
            File file = new File(body.getLocalUrl());
            if (file.isFile()) {
                return file;
            }
        }

        String path = CachePathUtil.getCacheFilePath(body.getRemoteUrl());
        File file = new File(path);
        if (file.isFile()) {
            return file;
        }

        if (!TextUtils.isEmpty(body.thumbnailLocalPath())) {
            file = new File(body.thumbnailLocalPath());
            if (file.isFile()) {
                return file;
            }
        }

        return null;
    }

    /**
     * Only the body's local URL is tried; a null result triggers the background download in
     * buildItem.
     */
    private File getVoiceFile(EMMessage emMessage) {
        if (emMessage.getType() != EMMessage.Type.VOICE) {
            return null;
        }
        EMVoiceMessageBody body = (EMVoiceMessageBody) emMessage.getBody();
        if (!TextUtils.isEmpty(body.getLocalUrl())) {
            File file = new File(body.getLocalUrl());
            if (file.isFile()) {
                return file;
            }
        }

        return null;
    }

    /**
     * Checks in this order: an attached label, the voice label, a call flag set by the
     * "attChatCall" attribute, then the raw text of a text message. Any other case returns an
     * empty string.
     */
    private String getContentText(EMMessage emMessage, Attachment attachment) {
        if (attachment != null) {
            return "[" + attachment.getTypeLabel() + "]";
        }
        if (emMessage.getType() == EMMessage.Type.VOICE) {
            return StringResources.getString(R.string.pcenter_replyme_voice);
        }
        if (emMessage.getBooleanAttribute("attChatCall", false)) {
            return "[" + StringResources.getString(R.string.attach_voice_call) + "]";
        }
        if (emMessage.getType() == EMMessage.Type.TXT) {
            EMTextMessageBody body = (EMTextMessageBody) emMessage.getBody();
            return body.getMessage();
        }
        return "";
    }

    /**
     * Removes only the first entry with the matching msgId and notifies the listener only when
     * something was removed.
     */
    public void removeForward(String msgId) {
        for (int i = 0; i < forwardInfos.size(); i++) {
            if (TextUtils.equals(msgId, forwardInfos.get(i).getMsgId())) {
                forwardInfos.remove(i);
                if (listener != null) {
                    listener.onCountChanged(forwardInfos.size());
                }
                return;
            }
        }
    }

    public boolean containsMsg(String msgId) {
        for (MessageForwardInfo info : forwardInfos) {
            if (TextUtils.equals(msgId, info.getMsgId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits the selection three ways. If every entry has an attachment, the attachments are
     * forwarded directly and onSuccess runs synchronously. If any entry lacks one and holds a
     * voice item, voices are uploaded first. Otherwise the bundle is posted. An empty selection
     * fails with a null message.
     */
    public void forward(final Context context, final EMConversation conversation,
                        final String title, final int sourceType, final int forwardType, final ForwardCallback callback) {
        if (forwardInfos.isEmpty()) {
            if (callback != null) {
                callback.onFailed(null);
            }
            return;
        }
        final ArrayList<Attachment> attachments = new ArrayList<>();
        final List<MessageForwardItem> items = new ArrayList<>();
        List<MessageForwardInfo> voices = new ArrayList<>();
        // Becomes true as soon as one entry lacks an attachment. For example, two forwardable
        // files plus one text message take the sendForward path.
        boolean noneAttach = false;
        for (MessageForwardInfo info : forwardInfos) {
            if (info.getAttach() != null) {
                attachments.add(info.getAttach());
            } else {
                noneAttach = true;
                MessageForwardItem item = info.getMessageForwardItem();
                if (item != null && item.getType() == 3) {
                    voices.add(info);
                }
            }
            // Items are collected for every entry, including those with attachments, because the
            // bundled record describes the whole selection.
            items.add(info.getMessageForwardItem());
        }
        if (!noneAttach) {
            forwardAttachments(context, attachments, sourceType, forwardType);
            if (callback != null) {
                callback.onSuccess(attachments);
            }
            return;
        }
        if (voices.size() > 0) {
            uploadVoices(context, conversation, title, sourceType, forwardType, voices, callback);
            return;
        }
        sendForward(context, conversation, title, sourceType, forwardType, attachments, items, callback);
    }

    /**
     * Each voice item must already have a file before any upload starts, otherwise the call fails
     * at once. Every voice is uploaded as type 26 under its message id, and the sender's contact
     * name, or a fixed fallback, labels the attachment title.
     */
    public void uploadVoices(final Context context, final EMConversation conversation,
                             final String title, final int sourceType, final int forwardType,
                             final List<MessageForwardInfo> voices, final ForwardCallback callback) {
        // Tracks uploads still pending; the success callback removes entries from it, and when it
        // is empty forwarding resumes.
        final List<UploadAttachment> uploads = new ArrayList<>();
        for (MessageForwardInfo voice : voices) {
            MessageForwardItem voiceItem = voice.getMessageForwardItem();
            if (voiceItem == null || voiceItem.getFile() == null) {
                if (callback != null) {
                    callback.onFailed(null);
                }
                return;
            }
        }
        for (int i = 0; i < voices.size(); i++) {
            final MessageForwardInfo info = voices.get(i);
            MessageForwardItem item = info.getMessageForwardItem();
            if (item == null || item.getFile() == null) {
                if (callback != null) {
                    callback.onFailed(null);
                }
                return;
            }
            ContactPersonInfo contact = ContactManager.getInstance(context).getContactByUid(item.getUid());
            String name = contact != null ? contact.getName() : "未命名";
            Attachment attachment = buildVoiceAttachment(item.getFile(), item.getVoiceLength(),
                    name + "的语音消息");
            UploadAttachment uploadAttachment = new UploadAttachment();
            uploadAttachment.setAttachment(attachment);
            uploadAttachment.setAttachmentType(26);
            uploadAttachment.setFrom(ChatModes.FROM_CHAT);
            // The message id links each finished upload back to its MessageForwardInfo in
            // onSuccess.
            uploadAttachment.setId(info.getMsgId());
            uploads.add(uploadAttachment);
            VoiceUploadManager.getInstance(context).upload(uploadAttachment, new UploadCallback() {
                @Override
                public void onStart(UploadAttachment uploadAttachment) {

                }

                @Override
                public void onSuccess(UploadAttachment uploadAttachment) {
                    // Each finished voice gets the uploaded attachment and becomes a text item. On
                    // the next forward() pass it therefore counts as an attachment rather than a
                    // voice, which prevents uploading it again.
                    uploads.remove(uploadAttachment);
                    for (int i = 0; i < voices.size(); i++) {
                        MessageForwardInfo info = voices.get(i);
                        if (TextUtils.equals(info.getMsgId(), uploadAttachment.getId())) {
                            info.setAttach(uploadAttachment.getAttachment());
                            info.getMessageForwardItem().setType(1);
                            info.getMessageForwardItem().setContent("[语音消息]");
                        }
                    }
                    // once every voice is uploaded, forward again with the voices as attachments
                    if (uploads.isEmpty()) {
                        forward(context, conversation, title, sourceType, forwardType, callback);
                    }
                }

                @Override
                public void onError(UploadAttachment uploadAttachment) {
                    if (callback != null) {
                        callback.onFailed(null);
                    }
                }

                @Override
                public void onCancel(UploadAttachment uploadAttachment) {
                    if (callback != null) {
                        callback.onFailed(null);
                    }
                }

                @Override
                public void onProgress(UploadAttachment uploadAttachment, int progress, int total) {

                }
            });
        }
    }

    /**
     * Sorts the items, adds one "files" part per image item in sorted order, and serialises all
     * items as JSON into "trans_info" next to the title. The POST runs on the executor. On success
     * the returned web page becomes an extra attachment forwarded with the others.
     */
    private void sendForward(final Context context,
                             final EMConversation conversation,
                             final String title,
                             final int sourceType, final int forwardType,
                             final ArrayList<Attachment> attachments,
                             final List<MessageForwardItem> items,
                             final ForwardCallback callback) {
        final MultipartEntity entity = new MultipartEntity();
        // Sorting uses MessageForwardItem's own ordering, so the order of the file parts and of
        // trans_info follows it rather than the order of selection.
        Collections.sort(items);
        for (MessageForwardItem forwardItem : items) {
            if (forwardItem.getType() == 2) {
                File file = forwardItem.getFile();
                if (file == null) {
                    file = getDefaultChatImage(context);
                }
                entity.addPart("files", new FileBody(file));
            }
        }
        String transInfo = JsonHelper.getInstance().toJson(items);
        try {
            entity.addPart("trans_info", new StringBody(transInfo, Charset.forName("UTF-8")));
            entity.addPart("title", new StringBody(title, Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The last URL argument is 1 for a group conversation and 0 otherwise.
        final String url = ApiUrls.getForwardMessageUrl(conversation.conversationId(), conversation.getType() == EMConversation.EMConversationType.GroupChat ? 1 : 0);
        new AsyncTask<Void, Void, TData<AttWebPage>>() {
            @Override
            protected TData<AttWebPage> doInBackground(Void... voids) {
                return uploadForward(context, url, entity);
            }

            @Override
            protected void onPostExecute(TData<AttWebPage> data) {
                // Any result other than 1 is a failure, including the result left in place when
                // uploadForward hit a non-200 status or an exception.
                if (data.getResult() != 1) {
                    if (callback != null) {
                        callback.onFailed(data.getErrorMsg());
                    }
                } else {
                    AttWebPage attWebPage = data.getData();
                    Attachment attachment = buildWebAttachment(attWebPage, title);
                    attachments.add(attachment);
                    forwardAttachments(context, attachments, sourceType, forwardType);
                    if (callback != null) {
                        callback.onSuccess(attachments);
                    }
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Type 25 marks the web page attachment. The page's title is set to the forward title, so the
     * shared AttWebPage object is modified.
     */
    private Attachment buildWebAttachment(AttWebPage webPage, String title) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(25);
        attachment.setAtt_web(webPage);
        webPage.setTitle(title);
        return attachment;
    }

    @SuppressWarnings("unchecked")
    public TData<AttWebPage> uploadForward(Context context, String url, MultipartEntity entity) {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        Http.setupRequest(post);
        post.setEntity(entity);
        HttpParams httpParams = client.getParams();
        httpParams.setParameter("http.protocol.content-charset", Charset.forName("UTF-8"));
        HttpProtocolParams.setUserAgent(httpParams, Http.USER_AGENT);
        String cookie = CookieManager.getInstance().getCookie(url);
        post.addHeader("Cookie", cookie);
        post.addHeader("User-agent", Http.USER_AGENT);
        TData<AttWebPage> webPageData = new TData<>();
        try {
            HttpResponse response = client.execute(post);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String responseText = EntityUtils.toString(response.getEntity());
                Type type = new TypeToken<TData<Map<String, String>>>(){}.getType();
                TData<Map<String, String>> data = JsonHelper.getInstance().fromJson(responseText, type);
                webPageData.setResult(data.getResult());
                if (webPageData.getResult() == 1) {
                    Map<String, String> map = data.getData();
                    if (map == null) {
                        webPageData.setResult(0);
                    } else {
                        String linkUrl = map.get("url");
                        if (TextUtils.isEmpty(linkUrl)) {
                            webPageData.setResult(0);
                        } else {
                            AttWebPage webPage = new AttWebPage();
                            webPage.setUrl(linkUrl);
                            webPage.setLogo(map.get("logo"));
                            webPageData.setData(webPage);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return webPageData;
    }

    /**
     * Written once to a fixed cache path and reused afterwards. The quality argument has no effect
     * for PNG. The file is returned even when writing failed, so it may be missing or empty.
     */
    private File getDefaultChatImage(Context context) {
        String path = CachePathUtil.getCacheFilePath("default_chat_image");
        File file = new File(path);
        if (file.isFile()) {
            return file;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_default_chat_image);
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 20, fos);
            fos.flush();
            fos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return file;
    }

    public List<MessageForwardInfo> getForwardInfos() {
        return forwardInfos;
    }

    /**
     * One entry per selected message in selection order; entries with no attachment add null.
     */
    public ArrayList<Attachment> getAttachments() {
        ArrayList<Attachment> attachments = new ArrayList<>();
        for (MessageForwardInfo info : forwardInfos) {
            attachments.add(info.getAttach());
        }
        return attachments;
    }

    /**
     * 分享附件到其他地方
     */
    private void forwardAttachments(Context context, ArrayList<Attachment> attachments, int sourceType, int forwardType) {
        // Does nothing for an empty list, which happens when a bundled forward had no attachments
        // and its upload failed before one was added.
        if (attachments.isEmpty()) return;
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(sourceType);
        // Passes 0 as the second argument and only the source type in SourceData.
        ForwardHelper.forward(context, 0, sourceData, attachments, forwardType);
    }

    /**
     * Returns null when the file is null or missing. The URL and object ids are left empty; only
     * the local path points to the audio. Type 26 matches the type uploadVoices sets on the
     * UploadAttachment.
     */
    public Attachment buildVoiceAttachment(File voiceFile, long length, String name) {
        if (voiceFile == null || !voiceFile.exists()) {
            return null;
        }
        AttVoice voice = new AttVoice();
        voice.setCreateTime(voiceFile.lastModified());
        voice.setFileLength(voiceFile.length());
        voice.setVoiceLength(length);

        voice.setUrl("");
        voice.setObjectId("");
        voice.setObjectId2("");

        voice.setTitleEdited(1);
        voice.setFileTitle(name);
        voice.setLocal_Path(voiceFile.getAbsolutePath());

        Attachment attachment = new Attachment();
        attachment.setAttachmentType(26);
        attachment.setAtt_voice(voice);
        return attachment;
    }

    /**
     * onFailed may receive null when no server message is available, as on every local failure
     * path.
     */
    public interface ForwardCallback {
        void onSuccess(List<Attachment> attachments);

        void onFailed(String errorMsg);
    }

    /**
     * onCountChanged reports the selection size after each add or remove; onLimitReached reports
     * MAX_FORWARD_COUNT when an add is refused.
     */
    public interface ForwardListener {
        void onLimitReached(int limit);

        void onCountChanged(int count);
    }
}
