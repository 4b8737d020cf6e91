/*
 * Screen for attaching notes to a recording. A presenter loads saved phrases and a template, which
 * appear as selectable tags, and the CommentTemplateView methods here are what it can call to
 * update the screen. Submit gathers the selected template tags, the selected phrase tags and any
 * typed text into PHRASE VoiceNoteItems, serializes them to JSON and returns them with RESULT_OK.
 * Five note buttons hand fixed note types to the presenter. The word-management screen (request
 * 3001) and the template picker (request 3002) report back through onActivityResult, which reloads
 * phrases or rebuilds the template.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.core.views.components.LoadingDialog;
import com.selnevio.core.views.components.TagContainerLayout;
import com.selnevio.core.views.components.TagView;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.model.CommentModel;
import com.selnevio.recordereditor.activity.presenter.CommentPresenter;
import com.selnevio.recordereditor.activity.presenter.CommentPresenterImpl;
import com.selnevio.recordereditor.activity.view.CommentTemplateView;
import com.selnevio.recordereditor.adapter.PhraseAdapter;
import com.selnevio.recordereditor.entity.PhraseBean;
import com.selnevio.recordereditor.entity.VoiceNoteItem;
import com.selnevio.recordereditor.service.RecorderService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@Route(path = "/recordereditor/activity/CommentActivityBa")
public class CommentActivityBa extends BaseActivity implements CommentTemplateView {
    private CommentPresenter presenter;
    public static final String TAG = "CommentActivity";
    private LinearLayout templateContainer;
    private LoadingDialog loadingDialog;
    private TagContainerLayout tagContainer;
    private PhraseAdapter.InputItem adapter;
    private EditText commentInput;
    private Button addButton;
    private TextView exportNumView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_page_layout_ba);
        tagContainer = (TagContainerLayout) findViewById(R.id.tag_list);

        commentInput = (EditText) findViewById(R.id.add_comment_et);
        templateContainer = (LinearLayout) findViewById(R.id.template_container);

        // The presenter gets a weak reference to the activity and the launching intent before
        // loadData, so loading can read the caller's extras.
        presenter = new CommentPresenterImpl(this, new CommentModel());
        presenter.init(new WeakReference<Activity>(this), getIntent());
        presenter.loadData();
        exportNumView = (TextView) findViewById(R.id.export_num);

        addButton = (Button) findViewById(R.id.comment_add_btn);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.addComment(commentInput.getText().toString());
            }
        });

        presenter.attachView(this);
        // Keeps the soft keyboard hidden when the screen opens, even though the input field is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        findViewById(R.id.comment_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommentActivityBa.this.finish();
            }
        });

        // This and the next four buttons each pass one fixed type to addNote: KEYPOINT, FAVOUR,
        // UNFAVOUR, DOUBT and TASK.
        findViewById(R.id.comment_bz_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.addNote(VoiceNoteItem.Type.KEYPOINT);
            }
        });

        findViewById(R.id.comment_dz_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.addNote(VoiceNoteItem.Type.FAVOUR);
            }
        });

        findViewById(R.id.comment_bzt_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.addNote(VoiceNoteItem.Type.UNFAVOUR);
            }
        });

        findViewById(R.id.comment_yw_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.addNote(VoiceNoteItem.Type.DOUBT);
            }
        });

        findViewById(R.id.comment_task_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.addNote(VoiceNoteItem.Type.TASK);
            }
        });

        findViewById(R.id.switch_template).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommentActivityBa.this, CommentTemplateActivity.class);
                // Request code 3002 is matched in onActivityResult to apply the chosen template.
                startActivityForResult(intent, 3002);
            }
        });

        findViewById(R.id.top_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order of the result: template selections first, then phrase tags, then the typed
                // text, each becoming one item.
                List<String> tags = collectTagTexts(templateContainer);

                tags.addAll(tagContainer.getSelectedTagViewText());

                String inputContent = commentInput.getText().toString();
                // Empty input adds nothing, so submitting with no selections returns an empty JSON
                // list.
                if (!TextUtils.isEmpty(inputContent)) {
                    tags.add(inputContent);
                }

                List<VoiceNoteItem> result = new ArrayList();
                for (String tg : tags) {
                    VoiceNoteItem item = new VoiceNoteItem();
                    // A random UUID with its hyphens removed, giving a 32-character hex id per
                    // item.
                    item.setId(UUID.randomUUID().toString().replaceAll("-", ""));
                    item.setFileContent(tg);
                    item.setFileType(VoiceNoteItem.Type.PHRASE);
                    result.add(item);
                }

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The same key returnResult uses, so the caller reads both result paths the same
                // way.
                bundle.putString("1103",
                        JSON.toJSONString(result));
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                CommentActivityBa.this.finish();
            }
        });

        findViewById(R.id.comment_manage_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommentActivityBa.this, WordManageActivity.class);
                // Request code 3001 makes onActivityResult reload the phrases.
                startActivityForResult(intent, 3001);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled sub-screens change nothing here.
        if (resultCode == RESULT_OK) {
            if (requestCode == 3001) { //词汇管理页返回
                presenter.loadData();
            }

            if (requestCode == 3002) { //模版套用页返回
                // The template arrives as a JSON string: key_info holds the display name and
                // content_value the object used to build tags.
                JSONObject object =
                        JSON.parseObject(data.getStringExtra("SELECTED_TEMPLATE"));

                TextView templateText = (TextView) findViewById(R.id.template_name);
                templateText.setText(object.getString("key_info"));

                // Old template views are removed first so the new template's tags replace them
                // instead of stacking.
                templateContainer.removeAllViews();
                presenter.fillTemplate(this, templateContainer,
                        object.getJSONObject("content_value"));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent();
        intent.setAction(RecorderService.ACTION_ACTIVITY_RESUME);
        // Sent on every resume, including returns from the sub-screens.
        sendBroadcast(intent);
    }

    /**
     * Walks the view tree depth first: nested LinearLayouts are searched recursively, each
     * TagContainerLayout adds its selected texts, and other views are skipped. For example, a row
     * holding two tag containers contributes the first container's selections, then the second's.
     */
    private List<String> collectTagTexts(ViewGroup group) {
        List<String> list = new ArrayList<>();

        for (int i = 0; i < group.getChildCount(); i++) {
            View itm = group.getChildAt(i);
            if (itm instanceof LinearLayout) {
                list.addAll(collectTagTexts((LinearLayout) itm));
            } else if (itm instanceof TagContainerLayout) {
                list.addAll(((TagContainerLayout) itm).getSelectedTagViewText());
            }
        }

        return list;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishes without setting a result, so the caller receives no notes; the key event is
            // still passed on.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setExtraLayoutVisible(boolean visible) {
        // The two extra rows are always shown or hidden together.
        LinearLayout layoutTwo = (LinearLayout) findViewById(R.id.comment_layout_two);
        LinearLayout layoutThree = (LinearLayout) findViewById(R.id.comment_layout_three);

        if (!visible) {
            layoutTwo.setVisibility(View.GONE);
            layoutThree.setVisibility(View.GONE);
        } else {
            layoutTwo.setVisibility(View.VISIBLE);
            layoutThree.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showPhrases(List<PhraseBean> phrases) {
        // Clearing and restyling first means a reload, such as after word management, replaces the
        // phrase tags rather than appending to them.
        tagContainer.removeAllTags();
        tagContainer.setBackgroundColor(getResources().getColor(R.color.white));
        tagContainer.setBorderWidth(0.0f);
        tagContainer.setBorderColor(getResources().getColor(R.color.trans_white));
        tagContainer.setTagTextSize(getResources().getDimension(R.dimen.font_leve6_size));

        List<String> phraseTexts = new ArrayList<>();
        for (PhraseBean item : phrases) {
            phraseTexts.add(item.getContent());
        }

        tagContainer.setIsTagViewClickable(true);
        tagContainer.setIsTagViewSelectable(true);
        tagContainer.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                TagView tagView = tagContainer.getTagView(position);
                // Tapping toggles selection, and only selected tags are collected on submit.
                if (tagView.getIsViewSelected()) {
                    tagView.deselectView();
                } else {
                    tagView.selectView();
                }
            }

            @Override
            public void onTagLongClick(int position) {

            }

            @Override
            public void onTagSelected(int position, String text) {

            }

            @Override
            public void onTagDeleted(int position, String text) {

            }
        });

        tagContainer.setTags(phraseTexts);
    }

    @Override
    public void showLoading() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        // The null check makes repeated hide calls harmless.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onCommentAdded(String content) {
        // New text goes to the front and is preselected so it is included on submit; the input is
        // then cleared.
        tagContainer.addTag(content, 0);
        tagContainer.getTagView(0).selectView();
        commentInput.setText("");
    }

    @Override
    public void showTemplate(String key, JSONObject value) {
        TextView tagText = (TextView) findViewById(R.id.template_name);
        tagText.setText(key);

        // The presenter builds the template's tag views into templateContainer, where
        // collectTagTexts later finds them.
        presenter.fillTemplate(this, templateContainer, value);
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void returnResult(VoiceNoteItem item) {
        // Reuses the launching intent and its extras, and wraps the single item in a one-element
        // JSON list.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        List<VoiceNoteItem> note = new ArrayList<>();
        note.add(item);
        bundle.putString("1103",
                JSON.toJSONString(note));
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
