/*
 * Lets the user pick chapters of a course and returns the picks to the caller. The chapter
 * loader's loading listener fetches the course through DiscussApi, and the delivered course fills
 * the ListView from chapterList and sets the title. selectedChapters is the single selection
 * state: the adapter reads it through selectionListener, the toolbar can select or clear all of
 * it, and checking or unchecking a layer-1 chapter cascades to all of its descendants. The done
 * action acts only when at least one chapter is picked; it passes the course and selection to the
 * shared picker listener and to setResult, then finishes.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.elnoren.fanya.common.ApiResultHelper;
import com.elnoren.fanya.common.api.DiscussApi;
import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataLoader;
import com.fanzhou.loader.Result;
import com.fanzhou.util.ActivityUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 课程章节选择器
 */
public class CourseChapterSelectorActivity extends BaseActivity {
    /**
     * Loader id for the chapter request; it is destroyed and re-created on each load or retry.
     */
    private static final int loadChaptersId = 0x7901;

    private Course course;
    private Clazz clazz;
    /**
     * chapters backs the adapter, while selectedChapters holds the picks. Toggling a row changes
     * only selectedChapters.
     */
    private ArrayList<Knowledge> chapters = new ArrayList<Knowledge>();
    private ChapterAdapter adapter;
    /**
     * This Handler is created while the activity is constructed, so it posts resultCallback's work
     * to the main thread.
     */
    private Handler handler = new Handler();
    private View reloadView;
    private CToolbar toolbar;

    private View loadingView;
    private ListView chapterListView;
    private ArrayList<Knowledge> selectedChapters = new ArrayList<Knowledge>();

    /* CToolbar 操作回调 */
    private CToolbar.OnActionClickListener actionListener =
            new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(View view) {
            // Done does nothing with an empty selection, even though the button stays visible.
            if (view == toolbar.getRightAction()) {
                if (selectedChapters.size() > 0) {
                    confirmSelection();
                }
            } else if (view == toolbar.getLeftAction2()) {
                // Toggle: if everything is picked, clear it all; otherwise replace the selection
                // with a copy of every loaded chapter.
                if (isAllSelected()) {
                    selectedChapters.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    selectedChapters.clear();
                    selectedChapters.addAll(getChapters());
                    adapter.notifyDataSetChanged();
                }
                updateActionButtons();
            } else if (view == toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };

    /* 章节选中回调 */
    private ChapterAdapter.ChapterSelectionListener selectionListener =
            new ChapterAdapter.ChapterSelectionListener() {
        @Override
        public boolean isChecked(Knowledge chapter) {
            // The adapter asks this for each row; contains matches by Knowledge.equals.
            return selectedChapters.contains(chapter);
        }

        @Override
        public void onCheckedChanged(boolean isChecked, Knowledge chapter) {
            if (isChecked) {
                selectedChapters.add(chapter);
                // Only layer-1 chapters cascade to their children; a deeper chapter is toggled on
                // its own.
                if (chapter.layer == 1) {
                    if (!selectedChapters.isEmpty()) {
                        selectChildren(chapter);
                    }
                    adapter.notifyDataSetChanged();
                }
            } else {
                // The children are removed recursively before the parent itself is removed.
                if (chapter.layer == 1) {
                    deselectChildren(chapter);
                }
                selectedChapters.remove(chapter);
            }
            adapter.notifyDataSetChanged();
            updateActionButtons();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_selector);
        // The caller must pass "course", because loadChapters reads course.id. "clazz" is
        // optional.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            course = (Course) args.get("course");
            clazz = (Clazz) args.get("clazz");
        }
        initViews();
        loadChapters();
    }

    /* 初始化布局 */
    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.titleBar);
        toolbar.setOnActionClickListener(actionListener);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        reloadView = findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
        chapterListView = (ListView) findViewById(R.id.lv_chapter);
        adapter = new ChapterAdapter(this, chapters);
        adapter.setSelectionListener(selectionListener);
        chapterListView.setOnItemClickListener(itemClickListener);
        chapterListView.setAdapter(adapter);
        updateActionButtons();
    }

    private void loadChapters() {
        getLoaderManager().destroyLoader(loadChaptersId);
        Bundle args = new Bundle();
        // The URL template is filled with the course id, the class id (an empty string when there
        // is no clazz) and the current account's puid, in that order.
        String apiUrl = String.format(FanyaApiUrls.getCourseChapterUrl(), course.id, clazz == null ? "" : clazz.id,
                AccountManager.getInstance().getAccount().getPuid());
        args.putString("apiUrl", apiUrl);
        getLoaderManager().initLoader(loadChaptersId, args, new ChapterLoaderCallbacks());
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs from LoadingListener while the loader works. A non-null course from DiscussApi sets
     * status 1 with the course as data; null leaves the Result as it was. resultCallback receives
     * DiscussApi's JSON.
     */
    private void loadCachedCourse(Result result) {
        Course course = DiscussApi.getCourse(this, this.course.id,
                resultCallback);
        if (course != null) {
            result.setStatus(1);
            result.setData(course);
        }
    }

    private void handleChaptersResult(Result result) {
        if (result.getStatus() == 1) {
            // The loaded course replaces the one from the intent, so confirmSelection returns this
            // object.
            course = (Course) result.getData();
            updateTitle();
            chapters.clear();
            chapters.addAll(course.chapterList);
            adapter.notifyDataSetChanged();
            reloadView.setVisibility(View.GONE);
        } else {
            // On failure the reload view appears, and tapping it repeats the whole load.
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadChapters();
                }
            });
        }
    }

    private void updateTitle() {
        toolbar.getTitleView().setText(course.name);
    }

    /**
     * Returns a copy, so adding its items to selectedChapters never touches chapters.
     */
    private ArrayList<Knowledge> getChapters() {
        ArrayList<Knowledge> allChapters = new ArrayList<Knowledge>();
        allChapters.addAll(chapters);
        return allChapters;
    }

    /**
     * The listener comes from a shared picker instance, when one is set. The caller also gets the
     * course and the chosen chapters ("selectedChapters") with RESULT_OK.
     */
    private void confirmSelection() {
        if (CourseKnowledgePicker.getInstance().getListener() != null) {
            CourseKnowledgePicker.getInstance().getListener().onKnowledgeSelected(course, selectedChapters);
        }
        Intent data = new Intent();
        data.putExtra("course", course);
        data.putExtra("selectedChapters", selectedChapters);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * With three picks, the right action reads the comment_done text followed by "(3)" in blue.
     * With none it shows the plain text in grey. Left action 2 only switches between its
     * select-all and cancel labels.
     */
    private void updateActionButtons() {
        if (isAllSelected()) {
            toolbar.getLeftAction2().setText(getString(R.string.public_cancel_select_all));
            toolbar.getLeftAction2().setTextColor(Color.parseColor("#0099FF"));
            toolbar.getLeftAction2().setVisibility(View.VISIBLE);
        } else {
            toolbar.getLeftAction2().setText(getString(R.string.public_select_all));
            toolbar.getLeftAction2().setTextColor(Color.parseColor("#0099FF"));
            toolbar.getLeftAction2().setVisibility(View.VISIBLE);
        }

        if (selectedChapters.size() > 0) {
            toolbar.getRightAction().setText(getString(R.string.comment_done) + "(" + selectedChapters.size() + ")");
            toolbar.getRightAction().setTextColor(Color.parseColor("#0099FF"));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        } else {
            toolbar.getRightAction().setText(getString(R.string.comment_done));
            toolbar.getRightAction().setTextColor(Color.parseColor("#999999"));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Compares sizes, so four chapters loaded and four picked gives true. An empty chapter list
     * gives false, which keeps the "select all" label.
     */
    private boolean isAllSelected() {
        return getChapters().size() > 0 && selectedChapters.size() == getChapters().size();
    }

    private void deselectChildren(Knowledge chapter) {
        for (Knowledge child : chapter.childList) {
            selectedChapters.remove(child);
            if (!child.childList.isEmpty()) {
                deselectChildren(child);
            }
        }
    }

    /**
     * Removing before adding means a descendant that was already picked is not listed twice.
     * Recursion reaches every level below the chapter.
     */
    private void selectChildren(Knowledge chapter) {
        for (Knowledge child : chapter.childList) {
            selectedChapters.remove(child);
            selectedChapters.add(child);
            if (!child.childList.isEmpty()) {
                selectChildren(child);
            }
        }
    }

    private ListView.OnItemClickListener itemClickListener =
            new ListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Flips the row's checkbox if the row has one, then refreshes the list and the
            // toolbar.
            CheckBox cbSelector = (CheckBox) view.findViewById(R.id.cbSelector);
            if (cbSelector != null) {
                cbSelector.setChecked(!cbSelector.isChecked());
            }
            adapter.notifyDataSetChanged();
            updateActionButtons();
        }
    };

    /* 调用API请求结果回调 */
    private DiscussApi.DiscussCallback resultCallback = new DiscussApi.DiscussCallback() {
        @Override
        public void onResult(final JSONObject json, final boolean isSuccess) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (ActivityUtils.isFinishing(
                            CourseChapterSelectorActivity.this)) {
                        return;
                    }
                    ApiResultHelper.handleResult(CourseChapterSelectorActivity.this,
                            json, isSuccess);
                }
            });
        }
    };

    /**
     * Only the chapter loader triggers loadCachedCourse.
     */
    private class LoadingListener implements DataLoader.OnLoadingListener {
        @Override
        public void onLoadingInBackground(DataLoader loader, Result result) {
            if (loader.getId() == loadChaptersId) {
                loadCachedCourse(result);
            }
        }
    }

    private class ChapterLoaderCallbacks implements android.app.LoaderManager.LoaderCallbacks {
        @Override
        public android.content.Loader onCreateLoader(int id, Bundle args) {
            DataLoader dataLoader = new DataLoader(CourseChapterSelectorActivity.this, args);
            dataLoader.setOnLoadingListener(new LoadingListener());
            return dataLoader;
        }

        @Override
        public void onLoadFinished(android.content.Loader loader, Object result) {
            deliverLoadResult(loader, (Result)result);
        }

        @Override
        public void onLoaderReset(android.content.Loader loader) {
        }

        public void deliverLoadResult(android.content.Loader<Result> loader, Result result) {
            loadingView.setVisibility(View.GONE);
            // The finished loader is destroyed, so a retry through loadChapters builds a new one.
            getLoaderManager().destroyLoader(loader.getId());
            handleChaptersResult(result);
        }
    }
}
