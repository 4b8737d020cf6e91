/*
 * Editor screen for forwarding content into one or more notebooks. It reads the forward parameters
 * and target notebooks from the launching intent and lets the base forward screen collect the
 * title, text, images and attachments. It then publishes everything through a NotebookPublisher.
 * publishNote builds the form, the source info and one destination entry per selected notebook,
 * then passes the form to the publisher. The callback methods toggle the send button and loading
 * state. On success the screen refreshes notebook data, links the attachments to the created note
 * and finishes with RESULT_OK. The cid-to-uuid map persists across publish attempts and is emptied
 * on failure.
 */
package com.elnoren.mobile.forward;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ui.LiveCallback;
import com.elnoren.mobile.common.ChatModes;
import com.elnoren.mobile.group.ui.ConversationOpener;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteSyncManager;
import com.elnoren.mobile.redpaper.RedPaperNoteHelper;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class ForwardToNotebookEditorActivity extends BaseForwardActivity implements BaseForwardActivity.ForwardCallback, NotebookPublisher.PublishCallback {
    private ForwardParams forwardParams;
    private List<NoteBook> selectedNotebooks;
    /**
     * Menu label to icon resource, filled lazily on the first getAttachMenuItems call.
     */
    private LinkedHashMap<String, Integer> attachMenuItems = new LinkedHashMap<>();
    private NotebookPublisher presenter;
    /**
     * Notebook cid to the uuid sent for it, so repeated publishes for the same cid reuse one uuid
     * until onSubmitFailed clears the map.
     */
    private Map<String, String> cidToUuid = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so forwardParams and selectedNotebooks are
        // already set if the base class's setup calls overridden hooks such as getAttachments.
        Bundle bundle = getIntent().getExtras();
        forwardParams = bundle.getParcelable("forwardParams");
        selectedNotebooks = bundle.getParcelableArrayList("selectedNotebooks");
        super.onCreate(savedInstanceState);
        // The publisher reports back through this activity's callback methods, and the base screen
        // calls publishNote through the registered forward callback.
        presenter = new NotebookPublisher(this);
        presenter.setPublishCallback(this);
        setForwardCallback(this);
    }

    @Override
    protected void initTitle(TextView textView) {
        textView.setText("写笔记");
    }

    @Override
    protected void initConfirmButton(Button button) {
        button.setText(getResources().getString(R.string.topiclist_code_Sure));
        button.setTextColor(Color.parseColor("#0099FF"));
        button.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initEditText(EditText et) {

    }

    @Override
    protected void initEditTextListener(EditText et) {

    }

    @Override
    protected void initExtraViews() {

    }

    @Override
    protected void initExtraListeners() {

    }

    @Override
    protected List<Attachment> getAttachments() {
        // Returns a new list so that edits made by the caller do not touch the list object held by
        // forwardParams; a null attachment list yields an empty list.
        List<Attachment> attachments = forwardParams.getAttachmentList();
        List<Attachment> newAttachments = new ArrayList<>();
        if (attachments != null) {
            newAttachments.addAll(attachments);
        }
        return newAttachments;
    }

    @Override
    protected LinkedHashMap<String, Integer> getAttachMenuItems() {
        // LinkedHashMap keeps insertion order, so the menu shows these eight entries in the order
        // they are put here, and the isEmpty check stops them being added again.
        if (attachMenuItems.isEmpty()) {
            attachMenuItems.put(getString(R.string.attach_note), R.drawable.item_chat_note);
            attachMenuItems.put(getString(R.string.attach_my), R.drawable.item_chat_my);
            attachMenuItems.put(getString(R.string.attach_yun_pan), R.drawable.item_att_file);
            attachMenuItems.put(getString(R.string.attach_qa), R.drawable.item_chat_qa);
            attachMenuItems.put(getString(R.string.attach_red_packet), R.drawable.item_chat_red_packet);
            attachMenuItems.put(getString(R.string.attach_live), R.drawable.item_chat_live);
            attachMenuItems.put(getString(R.string.attach_chat_group), R.drawable.item_chat_chat_group);
            attachMenuItems.put(getString(R.string.attach_grouplist), R.drawable.item_chat_group);
        }
        return attachMenuItems;
    }

    @Override
    protected void openAttachmentChooser() {
        // The chooser is opened with a red paper parameter of stype "4" and the notebook chat
        // mode, and its result arrives under request code 61477.
        Intent intent = new Intent(this, LiveCallback.class);
        RedPaperParam redPaperParam = new RedPaperParam();
        redPaperParam.setStype("4");
        intent.putExtra("attachs", redPaperParam);
        intent.putExtra(ChatModes.EXTRA_MODE, ChatModes.MODE_NOTEBOOK);
        startForResult(intent, 61477);
    }

    @Override
    public void publishNote() {
        // Sending is disabled and loading shown first; every early return must undo both, as the
        // null source-info branch does.
        setSendEnabled(false);
        showLoading();
        FormParams4Notebook notebook = new FormParams4Notebook();
        notebook.setTitle(getInputTitle());
        notebook.setContent(getInputContent());
        notebook.setImages(getSelectedImages());
        // A null source info aborts the publish with a toast before any destination is built.
        SourceInfo sourceInfo = buildSourceInfo(forwardParams, 2);
        if (sourceInfo == null) {
            ToastUtil.showToast(this, "发表失败");
            setSendEnabled(true);
            hideLoading();
            return;
        }
        notebook.setSourceInfo(sourceInfo);
        DestinationInfo4NoteBook destinationInfo4Notebook = new DestinationInfo4NoteBook();
        destinationInfo4Notebook.setSource_type(forwardParams.getSourceType());
        destinationInfo4Notebook.setType(2);
        List<SourceNotebook> sourceNotebooks = new ArrayList<>();
        // One destination entry per selected notebook; a notebook cid of "-1" is rewritten to ""
        // on the NoteBook object itself, so the empty cid is used both here and later in
        // updateNotebooks.
        for (NoteBook notebook1 : selectedNotebooks) {
            SourceNotebook sourceNotebook = new SourceNotebook();
            if ("-1".equals(notebook1.getCid())) {
                notebook1.setCid("");
            }
            sourceNotebook.setNotebookCid(notebook1.getCid());
            // Example: the first publish for cid "" stores a new random uuid; a second publish
            // with no failure in between sends that same uuid again.
            String uuid = cidToUuid.get(notebook1.getCid());
            if (StringUtils3.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                cidToUuid.put(notebook1.getCid(), uuid);
            }
            sourceNotebook.setUuid(uuid);
            sourceNotebooks.add(sourceNotebook);
        }
        destinationInfo4Notebook.setSource_circles(sourceNotebooks);
        notebook.setDestinationInfo(destinationInfo4Notebook);
        presenter.publish(notebook);
    }

    @Override
    public void onSubmitStart() {
        setSendEnabled(false);
        showLoading();
    }

    @Override
    public void onSubmitFailed() {
        // Clearing the map means a retry after a failure sends fresh uuids for every notebook.
        cidToUuid.clear();
        setSendEnabled(true);
        hideLoading();
    }

    @Override
    public void onPublishSuccess(String result) {
        // Notebooks are updated before the response is parsed, so this runs even when the result
        // is not valid JSON.
        new ConversationOpener().updateNotebooks(this, selectedNotebooks);
        try {
            // Only a non-empty data.cid creates a Note carrying the title and current attachments;
            // any parse exception is printed and the activity still finishes below with RESULT_OK.
            JSONObject jsonObject = new JSONObject(result);
            JSONObject dataObj = jsonObject.optJSONObject("data");
            if (dataObj != null) {
                String cid = dataObj.optString("cid");
                if (!StringUtils3.isEmpty(cid)) {
                    Note note = new Note();
                    note.setCid(cid);
                    note.setTitle(getInputTitle());
                    RedPaperNoteHelper.attachToNote(note, getCurrentAttachments());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        NoteSyncManager.getInstance(this).setNeedRefresh(true);
        setResult(RESULT_OK);
        finish();
    }
}
