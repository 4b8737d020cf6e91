/*
 * Hosts the comment screen for a recorded note, where the user picks quick phrases, types custom
 * text or taps one of five mark buttons. In view mode (`viewMode` true), each comment or mark is
 * posted to the note server at once. It is also appended to `exportedComments`, a list of
 * time/text pairs that is returned to the caller or turned into an export page. Otherwise the
 * activity packs the choice into a JSON list of `VoiceNoteItem` objects, sets it as the result
 * under the key "1103" and finishes. When `syncClassFlag` is set, most choices are also mirrored
 * to a live class discussion through `sendDiscuss`. The user's quick-phrase list is fetched into
 * `phraseList` and drawn both as a flow-laid recycler and as selectable tags.
 */
package com.selnevio.recordereditor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.core.views.components.LoadingDialog;
import com.selnevio.core.views.components.NoScrollRecyclerView;
import com.selnevio.core.views.components.TagContainerLayout;
import com.selnevio.core.views.components.TagView;
import com.selnevio.core.xutils.common.Callback;
import com.selnevio.core.xutils.http.RequestParams;
import com.selnevio.core.xutils.x;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.adapter.PhraseAdapter;
import com.selnevio.recordereditor.entity.ElnorenPair;
import com.selnevio.recordereditor.entity.PhraseBean;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.selnevio.utils.TimeFormatter;
import com.xiaofeng.flowlayoutmanager.Alignment;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registers the activity under this route path, so the router library can open it by path string
 * rather than by class reference.
 */
@Route(path = "/recordereditor/activity/CommentActivity")
public class CommentActivity extends BaseActivity {
    public static final String TAG = "CommentActivity";
    /**
     * Recycler and adapter for the full quick-phrase list backed by `phraseList`; tapping a phrase
     * toggles it into or out of `selectedItems`.
     */
    private NoScrollRecyclerView commentRecycler;
    private PhraseAdapter commentAdapter;


    /**
     * Recycler for the phrases chosen so far, backed by `selectedItems` and laid out as a
     * left-aligned flow.
     */
    private NoScrollRecyclerView selectedRecycler;
    private PhraseAdapter selectedAdapter;
    private FlowLayoutManager selectedLayoutManager;

    /**
     * Raw list mixing `PhraseBean` entries with one `PhraseAdapter.InputItem`; after
     * `initRecyclers` the input item sits at the last index, and every insert goes before it.
     */
    private List selectedItems = new ArrayList<>();
    /**
     * The single editable "custom phrase" cell; its content is kept in step with typing by
     * `onInputChanged` and read by the submit button.
     */
    private PhraseAdapter.InputItem inputItem;

    private String userId;
    private String noteId;
    /**
     * Time string handed in by the caller; `TimeFormatter.toTimestamp` turns it into the
     * `operatetime` of server requests, and it is also the first half of each exported pair.
     */
    private String currentTime;
    private String noteTitle;

    private int pendingCount; // 申请添加中短语数量，用于确定添加完成后finish
    private LoadingDialog loadingDialog;
    // 以下是批注功能相关
    private TextView exportNumText;
    /**
     * Pairs of (time string, comment text) collected in view mode; they are sent back as a
     * parcelable list on exit, so the caller can pass them in again on the next launch.
     */
    private List exportedComments = new ArrayList<>();
    private LinearLayout submitLayout;
    /**
     * Chooses between two behaviours: post each comment right away and stay open, or return one
     * result to the caller and finish.
     */
    private boolean viewMode = false;
    private SharedPreferences prefs;
    private TagContainerLayout tagContainer;
    private EditText commentEditText;
    private Button addButton;
    private String classId;
    /**
     * When true, marks and phrases are also posted to the class discussion endpoint, keyed by
     * `syncCode`.
     */
    private boolean syncClassFlag = false;
    private String syncCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_page);
        // Private preferences that supply the logged-in user id and the display name used in
        // exports and discussion posts.
        prefs = getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
        viewMode = getIntent().getBooleanExtra("viewMode", false);
        currentTime = getIntent().getStringExtra("currentTime");
        noteTitle = getIntent().getStringExtra("noteTitle");
        noteId = getIntent().getStringExtra("noteId");
        classId = getIntent().getStringExtra("classId");
        tagContainer = findViewById(R.id.tag_list);
        submitLayout = findViewById(R.id.top_submit_btn);
        syncClassFlag = getIntent().getBooleanExtra("isSyncClass", false);
        syncCode = getIntent().getStringExtra("syncCode");
        LinearLayout secondLayout = findViewById(R.id.comment_layout_two);
        LinearLayout thirdLayout = findViewById(R.id.comment_layout_three);
        exportNumText = findViewById(R.id.export_num);
        // Restores comments exported earlier from the launching intent; a missing extra falls back
        // to an empty list, so the counter starts at 0 and later `size()` and `add` calls have a
        // list to work on.
        exportedComments = (List) getIntent().getSerializableExtra("EXPORT_COMMENT_LIST");
        if (exportedComments == null) {
            exportedComments = new ArrayList();
        }
        exportNumText.setText(exportedComments.size() + "");
        commentEditText = findViewById(R.id.add_comment_et);
        addButton = findViewById(R.id.comment_add_btn);
        // An absent id becomes an empty string, which is still sent as the `userid` parameter of
        // every request.
        userId = prefs.getString("login_user_id", "");
        loadPhrases(userId);

        Bundle extras = getIntent().getExtras();
        if (!viewMode) {
            secondLayout.setVisibility(View.GONE);
            thirdLayout.setVisibility(View.GONE);
        } else {
            secondLayout.setVisibility(View.GONE);
            thirdLayout.setVisibility(View.GONE);
        }
        // Shown by the top submit action and dismissed only once its last `addComment` response
        // has come back.
        loadingDialog = new LoadingDialog(this);
        initRecyclers();
        // The typed text goes through `addPhrase`, which checks length and duplicates before any
        // request is sent.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 用户主动编辑添加短语，则将短语加入常用短语（加至首位）
                addPhrase(userId, new PhraseBean(commentEditText.getText().toString()));

            }
        });


        View backBtn = findViewById(R.id.comment_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller gets a result only in view mode with at least one exported comment;
                // otherwise the activity finishes without calling `setResult`.
                if (exportedComments != null && exportedComments.size() > 0 && viewMode) {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("EXPORT_COMMENT_LIST", (ArrayList<? extends Parcelable>) exportedComments);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
        Button exportBtn = findViewById(R.id.comment_export_btn);
        exportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds an HTML-like text from `exportedComments`, a JSON envelope around it, and
                // opens a web page with the envelope in the query string.
                StringBuffer exportBuffer = new StringBuffer();
                JSONObject exportJson = new JSONObject();
                String currentTime = null;
                // Consecutive pairs with the same time share one "@time" header. For example,
                // [(t1,a),(t1,b),(t2,c)] gives "@t1<br/>#a<br/>#b<br/>@t2<br/>#c<br/>". The local
                // `currentTime` starts as null, so the first pair always gets a header.
                for (int i = 0; i < exportedComments.size(); i++) {
                    ElnorenPair item = (ElnorenPair) exportedComments.get(i);
                    if (item.first.equals(currentTime)) {
                        exportBuffer.append("#");
                        exportBuffer.append(item.second);
                        exportBuffer.append("<br/>");
                    } else {
                        exportBuffer.append("@").append(item.first).append("<br/>").append("#").append(item.second).append
                                ("<br/>");
                    }
                    currentTime = item.first;
                }

                // The whole text goes in as a single element of the `comments` array, alongside
                // the title, note id, sender name and a fixed `notetype` of 4.
                JSONArray notecomments = new JSONArray();
                notecomments.add(exportBuffer.toString());
                exportJson.put("comments", notecomments);
                exportJson.put("title", noteTitle);
                exportJson.put("noteId", noteId);
                exportJson.put("from", prefs.getString("login_user_personal_name", ""));
                exportJson.put("notetype", 4);

                // Base64 with DEFAULT flags inserts line breaks, and `Uri.encode` percent-escapes
                // them along with '+', '/' and '=' so the value survives as one query parameter.
                String enComments = Uri.encode(Base64.encodeToString(exportJson.toJSONString().getBytes(), Base64.DEFAULT));
                Intent intent = new Intent(CommentActivity.this, WebPageActivity.class);
                intent.putExtra("title", noteTitle);
                intent.putExtra("url", "http://notes.example/addNote?comments=" + enComments);
                startActivity(intent);

            }

        });
        // Mark button with flag 3. In view mode it records the highlight text and posts the mark;
        // otherwise it returns one KEYPOINT item and finishes.
        View bzBtn = findViewById(R.id.comment_bz_btn);
        bzBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewMode) {
                    ElnorenPair comment = new ElnorenPair(currentTime, getString(R.string.comment_highlight));
                    exportedComments.add(comment);
                    exportNumText.setText(exportedComments.size() + "");
                    sendPraise(3);
                } else {
                    if (syncClassFlag) {
                        sendDiscuss(null, 3);
                    }
                    // Reuses the launching intent and its extras as the result, so every incoming
                    // extra goes back to the caller along with the new "1103" entry.
                    Intent intent = getIntent();
                    Bundle extras = intent.getExtras();
                    VoiceNoteItem item = new VoiceNoteItem();
                    item.setFileType(VoiceNoteItem.Type.KEYPOINT);
                    List<VoiceNoteItem> intentNoteItems = new ArrayList<>();
                    intentNoteItems.add(item);
                    // The result is a JSON array holding exactly one item with only its type set;
                    // no content or time is filled in.
                    extras.putString("1103", JSON.toJSONString(intentNoteItems));
                    intent.putExtras(extras);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        // Same flow as the mark button above, with flag 1 and a FAVOUR item.
        View dzBtn = findViewById(R.id.comment_dz_btn);
        dzBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewMode) {
                    ElnorenPair comment = new ElnorenPair(currentTime, getString(R.string.comment_compliment));
                    exportedComments.add(comment);
                    exportNumText.setText(exportedComments.size() + "");
                    sendPraise(1);
                } else {
                    if (syncClassFlag) {
                        sendDiscuss(null, 1);
                    }
                    Intent intent = getIntent();
                    Bundle extras = intent.getExtras();
                    VoiceNoteItem item = new VoiceNoteItem();
                    item.setFileType(VoiceNoteItem.Type.FAVOUR);
                    List<VoiceNoteItem> intentNoteItems = new ArrayList<>();
                    intentNoteItems.add(item);
                    extras.putString("1103", JSON.toJSONString(intentNoteItems));
                    intent.putExtras(extras);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        // Same flow with flag 2 and an UNFAVOUR item.
        View bztBtn = findViewById(R.id.comment_bzt_btn);
        bztBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewMode) {
                    ElnorenPair comment = new ElnorenPair(currentTime, getString(R.string.comment_step));
                    exportedComments.add(comment);
                    exportNumText.setText(exportedComments.size() + "");
                    sendPraise(2);
                } else {
                    if (syncClassFlag) {
                        sendDiscuss(null, 2);
                    }
                    Intent intent = getIntent();
                    Bundle extras = intent.getExtras();
                    VoiceNoteItem item = new VoiceNoteItem();
                    item.setFileType(VoiceNoteItem.Type.UNFAVOUR);
                    List<VoiceNoteItem> intentNoteItems = new ArrayList<>();
                    intentNoteItems.add(item);
                    extras.putString("1103", JSON.toJSONString(intentNoteItems));
                    intent.putExtras(extras);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        // Same flow with flag 4 and a DOUBT item.
        View ywBtn = findViewById(R.id.comment_yw_btn);
        ywBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewMode) {
                    ElnorenPair comment = new ElnorenPair(currentTime, getString(R.string.comment_question));
                    exportedComments.add(comment);
                    exportNumText.setText(exportedComments.size() + "");
                    sendPraise(4);
                } else {
                    if (syncClassFlag) {
                        sendDiscuss(null, 4);
                    }
                    Intent intent = getIntent();
                    Bundle extras = intent.getExtras();
                    VoiceNoteItem item = new VoiceNoteItem();
                    item.setFileType(VoiceNoteItem.Type.DOUBT);
                    List<VoiceNoteItem> intentNoteItems = new ArrayList<>();
                    intentNoteItems.add(item);
                    extras.putString("1103", JSON.toJSONString(intentNoteItems));
                    intent.putExtras(extras);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // Same flow with flag 5 and a TASK item.
        View taskBtn = findViewById(R.id.comment_task_btn);
        taskBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (viewMode) {
                    ElnorenPair comment = new ElnorenPair(currentTime, getString(R.string.comment_task));
                    exportedComments.add(comment);
                    exportNumText.setText(exportedComments.size() + "");
                    sendPraise(5);
                } else {
                    if (syncClassFlag) {
                        sendDiscuss(null, 5);
                    }
                    Intent intent = getIntent();
                    Bundle extras = intent.getExtras();
                    VoiceNoteItem item = new VoiceNoteItem();
                    item.setFileType(VoiceNoteItem.Type.TASK);
                    List<VoiceNoteItem> intentNoteItems = new ArrayList<>();
                    intentNoteItems.add(item);
                    extras.putString("1103", JSON.toJSONString(intentNoteItems));
                    intent.putExtras(extras);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        // Request code 3001 is matched in `onActivityResult`, which reloads the phrase list after
        // the word manager returns RESULT_OK.
        View manageBtn = findViewById(R.id.comment_manage_btn);
        manageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommentActivity.this, WordManageActivity.class);
                CommentActivity.this.startActivityForResult(intent, 3001);
            }
        });
        // Top submit action: each selected tag, plus the bottom edit text if it is not empty,
        // becomes one exported pair and one `addComment` request. The screen closes from the
        // callback of the last response.
        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.show();

                String contentText = commentEditText.getText().toString();
                List<String> listString1 = tagContainer.getSelectedTagViewText();
                if (!TextUtils.isEmpty(contentText)) {
                    //底部输入框的点评
                    listString1.add(contentText);
                }
                // Set before any request is sent, so every response can count it down. For
                // example, two selected tags plus typed text gives 3, and the activity finishes on
                // the third response.
                pendingCount = listString1.size();
                if (pendingCount != 0) {
                    for (String strItem : listString1) {
                        ElnorenPair comment = new ElnorenPair(currentTime, strItem);
                        exportedComments.add(comment);
                        addComment(strItem);
                    }
                } else {
                    // With nothing to send, it returns the exports (in view mode) and closes at
                    // once, without waiting for any request.
                    if (exportedComments != null && exportedComments.size() > 0 && viewMode) {
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra("EXPORT_COMMENT_LIST", (ArrayList<? extends Parcelable>) exportedComments);
                        setResult(RESULT_OK, intent);
                    }
                    loadingDialog.dismiss();
                    CommentActivity.this.finish();
                }
            }
        });
        // Submit for the recycler-based selection; it checks the custom input first, then either
        // posts comments (view mode) or returns note items.
        Button submitBtn = (Button) findViewById(R.id.comment_submit_btn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String customPhrase = inputItem.getContent();
                // Custom phrases longer than 100 characters are rejected, the same limit
                // `addPhrase` uses.
                if (customPhrase != null && customPhrase.length() > 100) {
                    Toast.makeText(CommentActivity.this, getString(R.string.comment_limit_text), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Exact, case-sensitive content match against the loaded quick phrases. A
                // duplicate custom phrase blocks the whole submit, not only that phrase.
                for (int i = 0; i < phraseList.size(); i++) {

                    if (phraseList.get(i).getContent().equals(customPhrase)) {
                        Toast.makeText(CommentActivity.this, getString(R.string.comment_repeatable), Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }

                }

                // An empty input is refused only when it is the sole entry, meaning no phrase is
                // selected; with phrases selected, the empty input is skipped later.
                if (TextUtils.isEmpty(customPhrase)) {
                    if (selectedItems.size() == 1) {
                        Toast.makeText(CommentActivity.this, getString(R.string.comment_is_not_null), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                if (viewMode) {
                    // Called for its side effect: `buildNoteItems` runs `addPhrase` for selected
                    // phrases missing from `phraseList` and for non-blank custom text.
                    List<VoiceNoteItem> itemList = buildNoteItems(userId);
                    for (int i = 0; i < selectedItems.size(); i++) {
                        if (selectedItems.get(i) instanceof PhraseBean) {
                            ElnorenPair comment = new ElnorenPair(currentTime, ((PhraseBean) selectedItems.get(i)).getContent
                                    ());
                            exportedComments.add(comment);
                            addComment(((PhraseBean) selectedItems.get(i)).getContent());
                        }
                        // The input cell is exported only when it holds text, which keeps blank
                        // comments off the server.
                        if (selectedItems.get(i) instanceof PhraseAdapter.InputItem && !TextUtils.isEmpty(inputItem.getContent())) {
                            ElnorenPair comment = new ElnorenPair(currentTime, inputItem.getContent());
                            exportedComments.add(comment);
                            addComment(inputItem.getContent());
                        }
                    }
                    // Restores the invariant that `selectedItems` holds just the now empty input
                    // cell, so the user can keep commenting on the same screen.
                    selectedItems.clear();
                    inputItem.setContent("");
                    selectedItems.add(inputItem);

                    // Clears the selected flag on every quick phrase so the list no longer shows
                    // them as chosen after the refresh.
                    for (int i = 0; i < phraseList.size(); i++) {
                        PhraseBean bean = phraseList.get(i);
                        bean.setSelected(false);
                        phraseList.set(i, bean);
                    }
                    commentAdapter.notifyDataSetChanged();
                    selectedAdapter.notifyDataSetChanged();
                } else {
                    // Mirrors each chosen phrase and non-empty custom text to the class discussion
                    // as a plain comment (type -1) before returning.
                    for (int i = 0; i < selectedItems.size(); i++) {
                        if (selectedItems.get(i) instanceof PhraseBean) {
                            if (syncClassFlag) {
                                sendDiscuss(((PhraseBean) (selectedItems.get(i))).getContent(), -1);
                            }
                        }
                        if (selectedItems.get(i) instanceof PhraseAdapter.InputItem && !TextUtils.isEmpty(inputItem.getContent())) {
                            if (syncClassFlag) {
                                sendDiscuss(inputItem.getContent(), -1);
                            }
                        }
                    }
                    // The returned "1103" extra lists one PHRASE item per chosen phrase and per
                    // non-blank custom text, in selection order.
                    List<VoiceNoteItem> itemList = buildNoteItems(userId);
                    Intent intent = new Intent();
                    Bundle extras = new Bundle();
                    VoiceNoteItem mark = new VoiceNoteItem();
                    mark.setFileType(VoiceNoteItem.Type.DOUBT);
                    extras.putString("1103", JSON.toJSONString(itemList));
                    intent.putExtras(extras);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });


        // Gives initial focus to the back button rather than to a text field.
        backBtn.requestFocus();
    }

    /**
     * Walks the view tree depth-first, descending into nested `LinearLayout`s and collecting the
     * selected texts of every `TagContainerLayout` found, in child order.
     */
    private List<String> getSelectedTags(ViewGroup layout) {
        List<String> tagsList = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View view = layout.getChildAt(i);
            if (view instanceof LinearLayout) {
                tagsList.addAll(getSelectedTags((LinearLayout) view));
            } else if (view instanceof TagContainerLayout) {
                tagsList.addAll(((TagContainerLayout) view).getSelectedTagViewText());
            }
        }
        return tagsList;
    }

    /**
     * Only the phrase-manager request (3001) with RESULT_OK triggers a reload; other results and
     * cancellations leave the list as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 3001) {
            loadPhrases(userId);
        }
    }


    /**
     * The back key gets the same result handling as the on-screen back button, then the event
     * still goes to the superclass handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exportedComments != null && exportedComments.size() > 0 && viewMode) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("EXPORT_COMMENT_LIST", (ArrayList<? extends Parcelable>) exportedComments);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Wires both recyclers. The input cell must be created from `selectedAdapter` (an inner-class
     * instance) and appended last, because every later insert uses index `size() - 1`.
     */
    private void initRecyclers() {
        // 常用短语列表
        commentRecycler = (NoScrollRecyclerView) findViewById(R.id.commont_list);
        FlowLayoutManager commentLayoutManager = new FlowLayoutManager();
        commentLayoutManager.setAlignment(Alignment.LEFT);
        commentLayoutManager.setAutoMeasureEnabled(true);
        commentRecycler.setLayoutManager(commentLayoutManager);
        commentRecycler.setNestedScrollingEnabled(false);
        // The full-list adapter; its remove, create and input callbacks do nothing, since only
        // taps on phrases matter here.
        commentAdapter = new PhraseAdapter(this, phraseList, true, new PhraseAdapter.ItemListener() {
            @Override
            public void onItemClick(View item) {
                //批注底部短语选择框。
                int position = (int) item.getTag();
                PhraseBean bean = phraseList.get(position);
                if (bean.isSelected()) {
                    bean.setSelected(false);
                    selectedItems.remove(bean);
                } else {
                    bean.setSelected(true);
                    // Inserting at `size() - 1` keeps the input cell last. For example, [A, input]
                    // plus a tap on B gives [A, B, input].
                    selectedItems.add(selectedItems.size() - 1, bean);
                }
                phraseList.set(position, bean);
                commentAdapter.notifyDataSetChanged();
                selectedAdapter.notifyDataSetChanged();
                // Scrolls to the last position, which is the input cell, so it stays in view as
                // phrases are added.
                selectedRecycler.smoothScrollToPosition(selectedItems.size() - 1);
            }

            @Override
            public void onRemoveLast() {

            }

            @Override
            public void onPhraseCreated(String phrase) {
            }

            @Override
            public void onInputChanged(String inputText) {
            }
        });
        // Change animations are turned off with zero duration, so toggling a phrase's selected
        // state redraws it in place without a cross-fade.
        commentRecycler.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator) commentRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        commentRecycler.getItemAnimator().setChangeDuration(0);
        commentRecycler.setAdapter(commentAdapter);

        // 已选短语列表，末项为自定义短语输入栏
        selectedRecycler = (NoScrollRecyclerView) findViewById(R.id.selected_list);
        selectedLayoutManager = new FlowLayoutManager();
        selectedLayoutManager.setAlignment(Alignment.LEFT);
        selectedLayoutManager.setAutoMeasureEnabled(true);
        selectedRecycler.setLayoutManager(selectedLayoutManager);
        selectedRecycler.setNestedScrollingEnabled(false);
        // Selected-phrase adapter; taps do nothing, but it reports backspace on the empty input,
        // new phrases entered, and text edits.
        selectedAdapter = new PhraseAdapter(this, selectedItems, false, new PhraseAdapter.ItemListener() {
            @Override
            public void onItemClick(View item) {
            }

            @Override
            public void onRemoveLast() {
                // Removes the phrase just before the input cell. For example, [A, B, input] has
                // size 3, so index 1 (B) goes. With only the input left (size 1) nothing happens.
                if (selectedItems.size() > 1) {
                    PhraseBean removeItem = (PhraseBean) selectedItems.get(selectedItems.size() - 2);
                    for (int i = 0; i < phraseList.size(); i++) {
                        PhraseBean listItem = phraseList.get(i);
                        // Matching is by phrase id, and the removed bean, now unselected, replaces
                        // the list entry so the full list redraws that one row.
                        if (listItem.getPhraseid().equals(removeItem.getPhraseid())) {
                            removeItem.setSelected(false);
                            phraseList.set(i, removeItem);
                            commentAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                    selectedItems.remove(selectedItems.size() - 2);
                    selectedAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPhraseCreated(String phrase) {
                // A phrase typed into the input becomes a selected bean placed before the input,
                // the input is cleared, and the phrase is also saved as a quick phrase.
                PhraseBean newRecord = new PhraseBean(phrase);
                newRecord.setSelected(true);
                selectedItems.add(selectedItems.size() - 1, newRecord);
                inputItem.setContent("");
                selectedItems.set(selectedItems.size() - 1, inputItem);
                selectedAdapter.notifyDataSetChanged();
                addPhrase(userId, newRecord); // 新建的短语同时加入常用短语
            }

            @Override
            public void onInputChanged(String inputText) {
                // Keeps `inputItem` in step with every edit, so the submit checks read the current
                // text.
                inputItem.setContent(inputText);
                selectedItems.set(selectedItems.size() - 1, inputItem);
            }
        });
        // The input cell is added after the adapter is built and before the adapter is attached to
        // the recycler.
        inputItem = selectedAdapter.new InputItem(); // “自定义短语”的输入栏
        selectedItems.add(inputItem);
        selectedRecycler.setAdapter(selectedAdapter);
    }

    /**
     * Quick phrases from the server, newest additions at index 0; shared by both adapters' logic,
     * the tag container and the duplicate checks.
     */
    private List<PhraseBean> phraseList = new ArrayList<>();

    /**
     * Fetches the user's quick phrases with a GET and, on a true status, replaces `phraseList` and
     * rebuilds the tag view.
     */
    private void loadPhrases(String userid) {
        RequestParams request = new RequestParams("http://notes.example/newnote/selectquickphrase"); // 获取用户常用短语
        request.addQueryStringParameter("userid", userid);

        Log.i(TAG, request.toString());
        x.http().get(request, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            private void handleResponse(String result) {
                JSONObject jsonObj = JSON.parseObject(result);
                JSONArray dataPhrases = jsonObj.getJSONArray("data");
                // With a false status the current list and tags stay unchanged; with a true status
                // and an empty or missing data array both are cleared.
                if (jsonObj.getBoolean("statu")) {
                    if (dataPhrases != null && dataPhrases.size() > 0) {
                        phraseList.clear();
                        List<PhraseBean> beans = JSON.parseArray(dataPhrases.toJSONString(), PhraseBean.class);
                        for (PhraseBean bean : beans) {
                            // Entries with empty content are dropped, so duplicate checks can call
                            // `getContent().equals` on every kept entry.
                            if (!TextUtils.isEmpty(bean.getContent())) {
                                phraseList.add(bean);
                            }
                        }
                        showPhraseTags(phraseList);
                        commentAdapter.notifyDataSetChanged();
                    } else {
                        phraseList.clear();
                        showPhraseTags(phraseList);
                        commentAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network error is only logged; the list keeps whatever it held before.
                Log.e(TAG, ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                Log.i(TAG, "Get user's phrases end.");
            }
        });
    }

    /**
     * Rebuilds the tag container from the given phrases, in list order. Selected tags are later
     * read by the top submit action through `getSelectedTagViewText`.
     */
    public void showPhraseTags(List<PhraseBean> phraseBeans) {
        tagContainer.removeAllTags();

        tagContainer.setBackgroundColor(getResources().getColor(R.color.white));
        tagContainer.setBorderWidth(0);
        tagContainer.setBorderColor(getResources().getColor(R.color.trans_white));
        tagContainer.setTagTextSize(getResources().getDimension(R.dimen.font_leve6_size));
        List<String> tags = new ArrayList<>();
        for (PhraseBean bean : phraseBeans) {
            tags.add(bean.getContent());
        }
        tagContainer.setIsTagViewClickable(true);
        tagContainer.setIsTagViewSelectable(true);
        // A tap toggles a tag's selection; the other tag gestures are ignored.
        tagContainer.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                TagView tagView = tagContainer.getTagView(position);
                if (tagView.getIsViewSelected()) {
                    tagView.deselectView();
                } else {
                    tagView.selectView();
                }
            }

            @Override
            public void onTagCrossClick(int position) {

            }

            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onSelectedTagDrag(int position, String text) {

            }

        });
        // Styling and listeners are set before the tags, so the new tag views pick them up.
        tagContainer.setTags(tags);
    }

    /**
     * Turns the current selection into PHRASE note items, one per `PhraseBean` and one for the
     * input cell when its trimmed text is not empty. For example, [A, input "hi"] gives two items.
     */
    private List<VoiceNoteItem> buildNoteItems(String userId) {
        // 遍历短语选择列表，将下列短语包含信息封装进记录对象集合中
        List<VoiceNoteItem> items = new ArrayList<>();
        VoiceNoteItem item;
        if (selectedItems != null && selectedItems.size() > 0) {
            for (Object record : selectedItems) {
                if (record instanceof PhraseBean) {
                    PhraseBean realRecord = ((PhraseBean) record);
                    // Selected beans that `phraseList.contains` does not report are sent to
                    // `addPhrase`, which still runs its own length and duplicate checks.
                    if (!phraseList.contains(record)) { // 不在常用短语中的短语需要保存
                        addPhrase(userId, realRecord);
                    }

                    item = new VoiceNoteItem();
                    item.setFileType(VoiceNoteItem.Type.PHRASE);
                    item.setFileContent(realRecord.getContent());
                    items.add(item);
                } else if (record instanceof PhraseAdapter.InputItem) {
                    PhraseAdapter.InputItem realRecord = ((PhraseAdapter.InputItem) record);
                    // Text made only of spaces counts as empty, so no item or phrase is created
                    // for it.
                    if (realRecord.getContent() != null && !TextUtils.isEmpty(realRecord.getContent().trim())) {
                        PhraseBean phraseBean = new PhraseBean(realRecord.getContent());
                        addPhrase(userId, phraseBean);
                        item = new VoiceNoteItem();
                        item.setFileType(VoiceNoteItem.Type.PHRASE);
                        item.setFileContent(realRecord.getContent());
                        items.add(item);
                    }
                }
            }
        }
        return items;
    }


    /**
     * Posts one comment for the note at the caller's time and counts down `pendingCount`; the last
     * response closes the screen.
     */
    private void addComment(String comment) {
        RequestParams request = new RequestParams("http://notes.example/newnote/addrecordnotecomment");
        request.addParameter("noteid", noteId);
        request.addParameter("userid", userId);
        request.addParameter("comment", comment);
        // The time string is converted to a numeric timestamp for the `operatetime` field.
        long learnTime = TimeFormatter.toTimestamp(currentTime);
        request.addParameter("operatetime", learnTime);
        Log.i(TAG, request.toString());
        x.http().post(request, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            private void handleResponse(String result) {
                // Runs on both success and error, so a failed post still counts toward finishing.
                pendingCount--;
                if (pendingCount == 0) {
                    if (exportedComments != null && exportedComments.size() > 0 && viewMode) {
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra("EXPORT_COMMENT_LIST", (ArrayList<? extends Parcelable>) exportedComments);
                        setResult(RESULT_OK, intent);
                    }
                    loadingDialog.dismiss();
                    CommentActivity.this.finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, ex.toString());
                // Passing null reuses the countdown path, which never reads the response text.
                handleResponse(null);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                Log.i(TAG, "Add one phrases request end.");
            }
        });
    }

    /**
     * 赞，踩，标记重点等
     *
     * @param flag 1：赞，2：踩 ，3：标记重点，4：疑问，5：待办
     */
    private void sendPraise(int flag) {
        // Marks are mirrored to the class discussion before the note server request, using the
        // same flag value.
        if (syncClassFlag) {
            sendDiscuss(null, flag);
        }
        // The request carries the note id, user id, the flag as `operatetype` and the note time;
        // the screen stays open afterwards.
        RequestParams request = new RequestParams("http://notes.example/newnote/addrecordnotepraise");
        request.addParameter("noteid", noteId);
        request.addParameter("userid", userId);
        request.addParameter("operatetype", flag);
        long learnTime = TimeFormatter.toTimestamp(currentTime);
        request.addParameter("operatetime", learnTime);
        Log.e(TAG, request.toString());
        x.http().post(request, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            // Any reply that reaches `onSuccess` shows the success toast; the body is logged but
            // not parsed.
            private void handleResponse(String result) {
                Log.e("onSuccess", result);
                Toast.makeText(CommentActivity.this, getString(R.string.comment_mark_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, ex.toString());
                // Network failures show a failure toast, and the exported pair added before the
                // call is kept.
                Toast.makeText(CommentActivity.this, getString(R.string.comment_mark_failed), Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                Log.i(TAG, "Add one phrases request end.");
            }
        });
    }

    //发送课堂讨论。
    private void sendDiscuss(String comment, int type) {
        //-1保存，1：赞，2：踩 ，3：标记重点，4：疑问，5：待办
        RequestParams request = new RequestParams("http://notes.example/logserver/realtimediscuss");
        // Posts to the real-time discussion with the sync code, user, display name and the current
        // wall-clock time in milliseconds.
        request.addParameter("synccode", syncCode);
        request.addParameter("userid", userId);
        request.addParameter("username", prefs.getString("login_user_personal_name", ""));
        request.addParameter("createtime", new Date().getTime());
        request.addParameter("comment", comment);
        // Exactly one of the five flags is 1 for types 1 to 5. For example, type 3 sets `sign`=1
        // and the rest 0; type -1 sets all five to 0 and relies on `comment`.
        request.addParameter("sign", type == 3 ? 1 : 0);
        request.addParameter("like", type == 1 ? 1 : 0);
        request.addParameter("unlike", type == 2 ? 1 : 0);
        request.addParameter("doubt", type == 4 ? 1 : 0);
        request.addParameter("task", type == 5 ? 1 : 0);
        Log.e(TAG, request.toString());
        x.http().post(request, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            private void handleResponse(String result) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                Log.i(TAG, "Add one phrases request end.");
            }
        });
    }

    // 未成功添加时，不会加入phraseList中。
    private void addPhrase(String userid, PhraseBean bean) {
        // Validates and saves one quick phrase for the user; on success it becomes the first entry
        // in both the tag container and the list.
        String phrase = bean.getContent();
        if (phrase != null && phrase.length() > 100) {
            Toast.makeText(this, getString(R.string.comment_limit_text), Toast.LENGTH_SHORT).show();
            return;
        }

        // An exact content match with any loaded phrase stops the save and shows the duplicate
        // toast.
        for (int i = 0; i < phraseList.size(); i++) {

            if (phraseList.get(i).getContent().equals(phrase)) {
                Toast.makeText(this, getString(R.string.comment_repeatable), Toast.LENGTH_SHORT).show();
                return;
            }

        }

        // Empty content is refused only when `selectedItems` holds just the input cell; otherwise
        // it is still posted.
        if (TextUtils.isEmpty(phrase)) {
            if (selectedItems.size() == 1) {
                Toast.makeText(this, getString(R.string.comment_is_not_null), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        RequestParams request = new RequestParams("http://notes.example/newnote/addquickphrase");
        request.addParameter("userid", userid);
        request.addParameter("content", bean.getContent());
        Log.i(TAG, request.toString());
        x.http().post(request, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            private void handleResponse(String result) {
                Log.i(TAG, "Add phrases by userid:" + result);
                JSONObject jsonObj = JSON.parseObject(result);
                // A false status only shows a toast naming the phrase; the list and tags are not
                // touched.
                if (!jsonObj.getBoolean("statu")) {
                    String failedStr = getString(R.string.comment_save_failed);
                    Toast.makeText(CommentActivity.this, getString(R.string.comment_short_phrases) + "：[" + bean.getContent
                            () + "] " + failedStr, Toast.LENGTH_SHORT).show();
                } else {
                    // 添加标签到布局中
                    tagContainer.addTag(bean.getContent(), 0);
                    // 清空输入框
                    commentEditText.setText("");
                    // Inserting at 0 in both `phraseList` and `commentAdapter` keeps list
                    // positions in step with the tags added at index 0.
                    phraseList.add(0, bean);
                    commentAdapter.notifyItemInserted(0);
                    // The new tag is selected at once, so the next top submit includes it as a
                    // comment.
                    tagContainer.getTagView(0).selectView();
                }
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, ex.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                Log.i(TAG, "Add one phrases request end.");
            }
        });
    }


}
