/*
 * Lets the user pick one comment template from a searchable list and hands it back to the calling
 * screen. onCreate builds the list and a presenter, then runs a first search with the text already
 * in the search box. Each editor action on the box searches again. Results arrive through the
 * CommentTemplateView methods, which refill the shared templates array and refresh the adapter.
 * Pressing OK with a selection saves it through the presenter and finishes with RESULT_OK and the
 * template as JSON. Pressing OK without a selection shows a toast and keeps the screen open.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSONArray;
import com.selnevio.core.views.components.LoadingDialog;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.model.CommentTemplateModel;
import com.selnevio.recordereditor.activity.presenter.CommentTemplatePresenter;
import com.selnevio.recordereditor.activity.presenter.CommentTemplatePresenterImpl;
import com.selnevio.recordereditor.activity.view.CommentTemplateView;
import com.selnevio.recordereditor.adapter.CommentTemplateAdapter;
import com.selnevio.recordereditor.service.RecorderService;

@Route(path = "/recordereditor/activity/CommentTemplateActivity")
public class CommentTemplateActivity extends BaseActivity implements CommentTemplateView {
    private EditText searchWordEdit;
    private RecyclerView templateList;

    private CommentTemplatePresenter presenter;
    /**
     * Created once and afterwards only cleared and refilled, so it stays the same instance that
     * initTemplateList handed to the adapter.
     */
    private JSONArray templates = new JSONArray();
    private CommentTemplateAdapter adapter;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_template);
        searchWordEdit = this.findViewById(R.id.search_word_et);
        //初始化列表
        templateList = this.findViewById(R.id.template_list);
        // The adapter has to exist before any search can reach showTemplates, which calls
        // notifyDataSetChanged on it.
        initTemplateList();
        presenter = new CommentTemplatePresenterImpl(this, new CommentTemplateModel());
        ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchWordEdit.getWindowToken(), 0);
        // The first load uses whatever text the box holds when the screen is created.
        presenter.searchTemplates(searchWordEdit.getText().toString());
        searchWordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                presenter.searchTemplates(searchWordEdit.getText().toString());
                // Returning false leaves the editor action unconsumed, so the keyboard's default
                // handling for that action still runs.
                return false;
            }
        });
        findViewById(R.id.top_menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentTemplateActivity.this.finish();
            }
        });
        findViewById(R.id.top_menu_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //单击确定按钮
                if(adapter.getSelectedTemplate() != null){
                    presenter.saveSelectedTemplate(CommentTemplateActivity.this, adapter.getSelectedTemplate());
                    Intent intent = new Intent();
                    intent.putExtra("SELECTED_TEMPLATE", adapter.getSelectedTemplate().toJSONString());
                    CommentTemplateActivity.this.setResult(Activity.RESULT_OK, intent);
                    CommentTemplateActivity.this.finish();
                }else {
                    Toast.makeText(CommentTemplateActivity.this, CommentTemplateActivity.this.getString(R.string.comment_select_null) , Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 创建一个Intent
        Intent intent = new Intent();
        // Sent with no extras each time this screen comes to the foreground, carrying only the
        // RecorderService resume action.
        intent.setAction(RecorderService.ACTION_ACTIVITY_RESUME);
        sendBroadcast(intent);//sendBroadcast方法的参数就是intent对象
    }

    private void initTemplateList(){
        templateList = findViewById(R.id.template_list);
        adapter = new CommentTemplateAdapter(this, templates);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        templateList.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        templateList.addItemDecoration(itemDecoration);
        templateList.setAdapter(adapter);
    }

    @Override
    public void showLoading() {
        // Each call creates a new dialog; hideLoading dismisses it and drops the reference.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        // The null check makes hideLoading harmless when no dialog is showing or it was already
        // dismissed.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void showTemplates(JSONArray templates) {
        this.templates.clear();
        this.templates.addAll(templates);
        adapter.notifyDataSetChanged();
    }
}
