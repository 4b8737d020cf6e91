/*
 * Lets the user browse local storage folder by folder, tick up to a maximum number of files, and
 * hand them to UploadListActivity for upload. After the write-storage permission is granted,
 * initData reads the start path and upload parameters from the launching intent. loadDirectory
 * then scans a folder with a FileImportTask, whose FileLoadTask listener collects the entries and
 * appends them to the shared fileList shown by the adapter. Each finished scan pushes its listing
 * onto dirStack, which onBackPressed pops to return to a parent without scanning again. Selections
 * live in selectedFiles across folders; the toolbar's confirm action sends them on, and a
 * successful upload result is passed back to this activity's caller.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.FileImportTask;
import com.elnoren.bookshelf.imports.ImportConfigBuilder;
import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.core.ResourceHelper;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.library.widget.MessageBox;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.FileListAdapter;
import com.elnoren.mobile.clouddisk.FileSizeFormatter;
import com.fanzhou.task.TaskListener;
import com.fanzhou.util.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import io.reactivex.functions.Consumer;

/**
 * 文件管理器
 */
public class FileManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Request code for UploadListActivity; only a RESULT_OK reply with data under this code is
     * forwarded to the caller in onActivityResult.
     */
    private final static int REQUEST_UPLOAD = 0x8098;
    private View emptyView;
    private View progressView;
    private ListView listView;
    /**
     * Backing list of the adapter; it is cleared when a folder starts loading and refilled either
     * from a finished scan or from the top of dirStack.
     */
    private List<ImportFileInfo> fileList;
    /**
     * Folder whose contents are shown; onBackPressed compares it with the external storage root to
     * decide whether to leave the activity.
     */
    private File currentDir;
    /**
     * The scan currently or last running; startImport and onBackPressed cancel it while it is
     * unfinished.
     */
    private FileImportTask importTask;
    private FileListAdapter adapter;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    /**
     * Holds one listing per completed scan, newest on top, so once a scan ends the top is the
     * listing of currentDir. For example, starting at the storage root and opening one folder
     * leaves two entries; pressing back pops the folder's listing and shows the root's without
     * scanning again.
     */
    private Stack<List<ImportFileInfo>> dirStack;
    private CToolbar toolbar;
    private TextView pathText;
    private TextView sizeText;
    private View topView;
    /**
     * Upper bound on selectedFiles; it is 20 until initData replaces it with the intent's maxCount
     * extra, which also defaults to 20.
     */
    private int maxCount = 20;
    private String destination;
    private int yunPanType = CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal();
    private String folderId;
    private String shareId;
    private int mode;

    /**
     * Selected files across all visited folders; membership follows ImportFileInfo's equals and
     * hashCode.
     */
    private Set<ImportFileInfo> selectedFiles = new HashSet<ImportFileInfo>();
    /**
     * Gives the adapter the check state of each row and receives its checkbox changes.
     */
    private FileListAdapter.FileSelectionListener selectionListener = new FileListAdapter.FileSelectionListener() {
        @Override
        public boolean isSelected(ImportFileInfo file) {
            return selectedFiles.contains(file);
        }

        @Override
        public void onSelectionChanged(boolean checked, ImportFileInfo file) {
            // With the limit at 20 and 20 files already chosen, a further check shows the toast
            // and leaves the set unchanged; notifyDataSetChanged redraws the rows, and isSelected
            // still reports that file as unselected.
            if (checked) {
                //增加多选文件判断
                if (selectedFiles.size() >= maxCount) {
                    ToastUtil.showToast(FileManagerActivity.this, "最多只能选择" + maxCount + "个文件哦");
                    adapter.notifyDataSetChanged();
                } else {
                    selectedFiles.add(file);
                }
            } else {
                selectedFiles.remove(file);
            }
            // Runs after every change, including a refused one, so the toolbar and size text
            // follow the set.
            refreshSelection();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);
        // Views are bound before the permission prompt, so the toolbar and selection display exist
        // whatever the answer.
        initViews();
        RxPermissions rxPermissions = new RxPermissions(this);
        // The data, adapter and first scan are set up only once storage write permission is
        // granted; otherwise a message is shown and the activity closes.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                onPermissionResult(aBoolean);
            }
        });
    }

    private void onPermissionResult(Boolean granted) throws Exception {
        if (granted) {
            initData();
        } else {
            MessageBox.show(this, R.string.fz_permission_write_external_storage);
            finish();
        }
    }

    /**
     * Creates the list, stack and adapter before reading the intent, because loadDirectory clears
     * fileList and notifies the adapter.
     */
    private void initData() {
        initAnimations();
        fileList = new ArrayList<ImportFileInfo>();
        dirStack = new Stack<List<ImportFileInfo>>();
        adapter = new FileListAdapter(this, fileList);
        adapter.setSelectionListener(selectionListener);
        listView.setAdapter(adapter);
        Intent intent = getIntent();
        // Every extra except path and maxCount is only stored here and passed on unchanged to
        // UploadListActivity.
        if (intent != null) {
            String path = intent.getStringExtra("path");
            destination = intent.getStringExtra("destination");
            mode = intent.getIntExtra("mode", 0);
            folderId = intent.getStringExtra("folderId");
            shareId = intent.getStringExtra("shareId");
            maxCount = intent.getIntExtra("maxCount", 20);
            yunPanType = intent.getIntExtra("yunPanType",
                    CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
            // Without a path extra, browsing starts at the external storage root, which is also
            // where back leaves the activity.
            if (path == null) {
                path = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            loadDirectory(new File(path));
        }
    }

    /**
     * Keeps the confirm action in step with selectedFiles: disabled, grey and plain with no
     * selection; otherwise enabled, blue and showing the count, with the summed file length
     * formatted into sizeText.
     */
    private void refreshSelection() {
        if (selectedFiles.isEmpty()) {
            toolbar.getRightAction().setText("确定");
            toolbar.getRightAction().setTextColor(this.getResources().getColor(R.color.gray_b2b2b2));
            toolbar.getRightAction().setEnabled(false);
            sizeText.setText("");
        } else {
            // 显示文件选择个数
            toolbar.getRightAction().setText("确定(" + selectedFiles.size() + ")");
            toolbar.getRightAction().setTextColor(this.getResources().getColor(R.color.elnoren_blue));
            toolbar.getRightAction().setEnabled(true);
            long totalSize = 0;
            // A failure while summing or formatting is only logged, leaving sizeText at its
            // previous value.
            try {
                for (ImportFileInfo file : selectedFiles) {
                    totalSize += file.length();
                }
                String sizeStr = FileSizeFormatter.format(totalSize);
                sizeText.setText(sizeStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.toolBar);
        toolbar.getLeftAction().setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.cl_ic_toolbar_close_left_24dp
                , 0, 0, 0);
        toolbar.getTitleView().setText(getResources().getString(R.string.local_upload));
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.getRightAction().setText(getResources().getString(R.string.positive));
        // Both the close and the confirm actions go to toolbarListener.
        toolbar.setOnActionClickListener(toolbarListener);

        pathText = (TextView) findViewById(R.id.tvPath);
        emptyView = findViewById(R.id.vEmptyFolder);
        listView = (ListView) findViewById(R.id.lvFiles);
        progressView = findViewById(R.id.pbWait);
        sizeText = (TextView) findViewById(R.id.tvSize);
        topView = findViewById(R.id.lltopView);
        listView.setOnItemClickListener(this);
        // Needs toolbar and sizeText found above; with the set still empty, this starts the
        // confirm action disabled.
        refreshSelection();
    }

    /**
     * Loads fade animations from resources by name; their listeners show topView when the fade-in
     * starts and hide it when the fade-out starts.
     */
    private void initAnimations() {
        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), ResourceHelper.getResourceId(this, "anim", "alpha_fade_in"));
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                topView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), ResourceHelper.getResourceId(this, "anim", "alpha_fade_out"));
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                topView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * A new import and a fresh FileLoadTask listener are made for each scan, so each scan collects
     * into its own list; an unfinished earlier scan is cancelled first. The directory path is the
     * only argument, and the config is the builder's default.
     */
    private void startImport(String dir) {
        if (importTask != null && !importTask.isFinished()) {
            importTask.cancel(true);
        }
        importTask = new FileImportTask();
        importTask.setTaskListener(new FileLoadTask());
        ImportConfigBuilder config = new ImportConfigBuilder();
        importTask.setConfig(config.build());
        importTask.execute(new String[]{dir});
    }

    @Override
    public void onBackPressed() {
        // At the external storage root back behaves normally; anywhere else it moves one folder
        // up.
        if (currentDir.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            super.onBackPressed();
        } else {
            if (importTask != null && !importTask.isFinished()) {
                // The current listing is not on the stack yet, so only the scan is dropped.
                importTask.cancel(true);
                progressView.setVisibility(View.GONE);
            } else if (!dirStack.isEmpty()) {
                dirStack.pop();
            }
            emptyView.setVisibility(View.GONE);
            currentDir = currentDir.getParentFile();
            pathText.setText(currentDir.getAbsolutePath());
            // If the parent's listing is on the stack it is shown as is; otherwise, as when
            // browsing started below the root, the parent is scanned and its listing becomes the
            // new stack base.
            if (!dirStack.isEmpty()) {
                fileList.clear();
                fileList.addAll(dirStack.peek());
                adapter.notifyDataSetChanged();
            } else {
                loadDirectory(currentDir);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful upload is passed back to this activity's caller with the same data and the
        // picker closes; any other result keeps the user browsing.
        if (requestCode == REQUEST_UPLOAD && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private String parentPathOf(String path) {
        if (path.equals("/")) {
            return "";
        }
        return path.substring(0, path.lastIndexOf("/") - 1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Folders are opened in place; files are not added to selectedFiles here, only the row's
        // checkbox is flipped.
        ImportFileInfo file = fileList.get(position);
        if (!file.isFile()) {
            loadDirectory(file);
        } else {
            CheckBox cb_selector = (CheckBox) view.findViewById(R.id.cb_selector);
            cb_selector.setChecked(!cb_selector.isChecked());
        }
    }

    /**
     * Clears the visible list at once so the old folder's entries do not stay while the new scan
     * runs; the new entries appear only when the scan finishes.
     */
    private void loadDirectory(File dir) {
        currentDir = dir;
        pathText.setText(currentDir.getAbsolutePath());
        fileList.clear();
        adapter.notifyDataSetChanged();
        startImport(dir.getAbsolutePath());
    }

    private void animateSlide(final View view, boolean show, int offset) {
        if (show) {
            if (view.getVisibility() != View.VISIBLE) {
                Animation slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                        0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, offset, Animation.RELATIVE_TO_SELF, 0.0f);
                slideInAnimation.setDuration(400);
                slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                view.startAnimation(slideInAnimation);
            }
        } else {
            if (view.getVisibility() == View.VISIBLE) {
                Animation slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                        0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, offset);
                slideOutAnimation.setDuration(400);
                slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                view.startAnimation(slideOutAnimation);
            }
        }
    }

    private void animateFade(final View view, boolean show) {
        if (show) {
            if (view.getVisibility() != View.VISIBLE) {
                Animation slideInAnimation = new AlphaAnimation(0.0f, 1.0f);
                slideInAnimation.setDuration(400);
                slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                view.startAnimation(slideInAnimation);
            }
        } else {
            if (view.getVisibility() == View.VISIBLE) {
                Animation slideOutAnimation = new AlphaAnimation(1.0f, 0.0f);
                slideOutAnimation.setDuration(400);
                slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                view.startAnimation(slideOutAnimation);
            }
        }
    }

    /**
     * Listener for one FileImportTask: collects each reported entry and publishes the batch when
     * the scan ends.
     */
    class FileLoadTask extends TaskListener {
        private List<ImportFileInfo> loadedFiles = new ArrayList<ImportFileInfo>();

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            // An empty folder shows emptyView, but its empty listing is still pushed, so each
            // completed scan adds one stack entry and back pops the right one.
            if (loadedFiles.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                fileList.addAll(loadedFiles);
                adapter.notifyDataSetChanged();
            }
            dirStack.push(loadedFiles);
            progressView.setVisibility(View.GONE);
        }

        @Override
        public void onUpdateProgress(Object data) {
            super.onUpdateProgress(data);
            // Null progress values are skipped; others are cast to ImportFileInfo entries.
            if (data != null) {
                ImportFileInfo file = (ImportFileInfo) data;
                loadedFiles.add(file);
            }
        }
    }

    /**
     * Close finishes the activity. Confirm, when anything is selected, copies the set into an
     * ArrayList and starts UploadListActivity with it and the upload parameters from the intent,
     * waiting for its result under REQUEST_UPLOAD.
     */
    private CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(View v) {
            if (v == toolbar.getLeftAction()) {
                finish();
            } else if (v == toolbar.getRightAction()) {
                if (selectedFiles.isEmpty()) {
                    return;
                }
                Intent uploadList = new Intent(FileManagerActivity.this, UploadListActivity.class);
                ArrayList<ImportFileInfo> uploadFiles = new ArrayList<ImportFileInfo>();
                uploadFiles.addAll(selectedFiles);
                Bundle bundle = new Bundle();
                bundle.putSerializable("selectFile", uploadFiles);
                bundle.putInt("mode", mode);
                bundle.putString("destination", destination);
                bundle.putString("folderId", folderId);
                bundle.putString("shareId", shareId);
                bundle.putInt("yunPanType", yunPanType);
                uploadList.putExtras(bundle);
                FileManagerActivity.this.startActivityForResult(uploadList, REQUEST_UPLOAD);
            }
        }
    };


    /**
     * Every close, including the permission refusal and the forwarded upload result, plays the
     * scale-in and slide-out transition named in resources.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(com.elnoren.core.ResourceHelper.getResourceId(this, "anim", "scale_in_left"),
                com.elnoren.core.ResourceHelper.getResourceId(this, "anim", "slide_out_right"));
    }
}
