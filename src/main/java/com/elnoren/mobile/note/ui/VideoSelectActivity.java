/*
 * Lets the user pick one video from the device's media store and returns its file path to the
 * caller. Once storage permission is granted, the store is queried for every video, newest first,
 * and the results fill the list. Tapping a row checks the size cap, then either returns the path
 * at once or sends it through CompressActivity first. The footer row opens FolderPickerActivity
 * instead, and both that result and the compression result come back through onActivityResult into
 * the same returnVideoPath call.
 */
package com.elnoren.mobile.note.ui;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.AudioItem;
import com.elnoren.bookshelf.imports.FileImportTask;
import com.elnoren.library.app.ActivityStarter;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.MessageBox;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.task.NoteTaskManager;
import com.elnoren.upload.entity.UploadFileInfo;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.ArrayList;

public class VideoSelectActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Request codes for startActivityForResult; onActivityResult does not tell them apart.
     */
    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_COMPRESS = 100;


    private View titleBar;
    private ListView listView;
    private View footerView;
    private View loadingView;
    private TextView loadingText;
    private View noListTip;
    private TextView titleText;
    private Button leftButton;
    private Button rightButton;

    /**
     * Backs the adapter, so changes here show up only after notifyDataSetChanged.
     */
    private ArrayList<File> files;
    /**
     * A snapshot of the loaded list that containsFile searches.
     */
    private ArrayList<File> allFiles;
    private ArrayList<File> selectedFiles;
    private VideoSelectAdapter adapter;
    private Context context;
    private FileImportTask fileImportTask;
    private boolean isSelectMode = false;
    private int mediaType;

    /**
     * Both default to true and are overridden by the launch intent's "compress" and
     * "limitVideoSize" extras.
     */
    private boolean compressVideo = true;
    private boolean limitVideoSize = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_video_file_select);
        compressVideo = getIntent().getBooleanExtra("compress", true);
        limitVideoSize = getIntent().getBooleanExtra("limitVideoSize", true);
        initViews();
        // The list is built only inside the permission callback, so the three lists and the
        // adapter stay null until permission is granted.
        new RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(this::onPermissionResult);
    }

    /**
     * On denial the user is shown a message and the screen closes without setting a result.
     */
    private void onPermissionResult(Boolean granted) throws Exception {
        if (granted) {
            setupList();
        } else {
            MessageBox.show(this, R.string.fz_permission_write_external_storage);
            finish();
        }
    }

    private void setupList() {
        mediaType = UploadFileInfo.audioType;
        files = new ArrayList<>();
        allFiles = new ArrayList<>();
        selectedFiles = new ArrayList<>();
        adapter = new VideoSelectAdapter(files, this);
        listView.setAdapter(adapter);
        // The query below runs synchronously on this thread, so no loading state is shown while it
        // runs.
        loadingView.setVisibility(View.GONE);
        loadVideoFiles();
        NoteTaskManager.getInstance(this).execute(null);
    }

    /**
     * Clears and refills all three lists from the media store, then adds the footer and refreshes
     * the adapter.
     */
    private void loadVideoFiles() {
        ContentResolver resolver = context.getContentResolver();
        files.clear();
        allFiles.clear();
        selectedFiles.clear();
        if (context != null) {
            //MediaStore.Video.Media.EXTERNAL_CONTENT_URI 指向外部存储
            Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
                    MediaStore.Video.Media.DATE_MODIFIED + " desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // 视频的路径
                    String path = cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    File file = new File(path);
                    files.add(file);
                }
                cursor.close();
            }
        }

        // Copied after the loop so allFiles matches files exactly at the time of loading.
        allFiles.addAll(files);
        // The footer is added as a list row with no data item, so getItemAtPosition returns null
        // for it.
        listView.addFooterView(footerView);
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        // Inflated with a null parent because it is attached later through addFooterView.
        footerView = getLayoutInflater().inflate(R.layout.video_list_footer, null);
        titleBar = findViewById(R.id.viewTitleBar);
        listView = (ListView) findViewById(R.id.lv);
        loadingView = findViewById(R.id.pbWait);
        loadingText = (TextView) findViewById(R.id.tvLoading);
        noListTip = findViewById(R.id.vg_no_list_tip);
        titleText = (TextView) findViewById(R.id.tvTitle);
        leftButton = (Button) findViewById(R.id.btnLeft);
        rightButton = (Button) findViewById(R.id.btnRight);
        titleText.setText("相册视频");
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        rightButton.setText(getString(R.string.comment_done));
        // The done button stays hidden and unclickable, so a selection is made only by tapping a
        // row.
        rightButton.setClickable(false);
        rightButton.setTextColor(getResources().getColor(R.color.normal_gray));
        listView.setOnItemClickListener(this);
        footerView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back button cancels without returning a path.
        if (v == leftButton) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v == footerView) {
            openFolderPicker();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result, whether from compression or the folder picker, is read the same way: its
        // "videoPath" extra is passed on to this screen's caller.
        if (resultCode == RESULT_OK) {
            String path = data.getStringExtra("videoPath");
            returnVideoPath(path);
        }
    }

    /**
     * Looks up the audio row whose _data column equals the given path and copies its fields into
     * an AudioItem. Only the first matching row is used, and it returns null when the query fails
     * or nothing matches.
     */
    public AudioItem queryAudioItem(Context context, String audioPath) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_data=?",
                new String[]{audioPath}, null);
        AudioItem item = null;
        if (cursor == null) {
            return null;
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                item = new AudioItem();
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                // The media store's "<unknown>" placeholder artist is swapped for a Chinese label
                // meaning "unknown artist".
                if ("<unknown>".equals(artist)) {
                    artist = "未知艺术家";
                }
                String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                String url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                item.setTitle(title);
                item.setArrtist(artist);
                item.setAlbum(album);
                item.setSize(size);
                item.setUrl(url);
                item.setDuration(duration);
                item.setName(name);
                item.setId(id);
            }
            cursor.close();
        }
        return item;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The cast-and-null check also covers the footer row, which has no data item, and paths
        // that no longer point to a regular file.
        File file = (File) listView.getItemAtPosition(position);
        if (file == null || !file.isFile()) {
            return;
        }

        long videoLength = file.length();
        // The cap is 1024 × 1024 × 200 = 209,715,200 bytes. For example, a 150 MB file passes and
        // a 250 MB file is rejected with a toast.
        if (limitVideoSize && videoLength > (1024 * 1024 * 200)) {
            ToastUtil.showToast(this, "视频文件需要小于200M");
            return;
        }

        // With compression on, the path goes to CompressActivity, and the final path arrives later
        // in onActivityResult.
        if (compressVideo) {
            Intent intent = new Intent(this, CompressActivity.class);
            intent.putExtra("video_path", file.getPath());
            startActivityForResult(intent, REQUEST_COMPRESS);
        } else {
            returnVideoPath(file.getPath());
        }
    }

    /**
     * Returns the path under the "video_uri" extra with RESULT_OK and closes the screen.
     */
    private void returnVideoPath(String path) {
        Intent data = new Intent();
        data.putExtra("video_uri", path);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Started with no extras; its OK result is handled in onActivityResult like a compression
     * result.
     */
    public void openFolderPicker() {
        ActivityStarter.startForResult(this, FolderPickerActivity.class, null, REQUEST_PICK);
    }

    /**
     * Compares by path string, so two different File objects for the same path count as a match.
     * It is a linear scan over allFiles.
     */
    public boolean containsFile(File file) {
        for (File item : allFiles) {
            if (StringUtils3.isEqual(file.getPath(), item.getPath())) {
                return true;
            }
        }
        return false;
    }
}
