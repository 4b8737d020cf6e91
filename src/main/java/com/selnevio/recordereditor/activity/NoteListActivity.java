/*
 * Shows a user's notes as a paged, pull-to-refresh list, and opens the chosen note in a player,
 * detail or web screen depending on its type. The user id and name must arrive as intent extras;
 * onCreate stores them, registers two local broadcast receivers, starts the permission chain on a
 * worker thread, builds the list and asks NoteManager for page 0. Refresh resets currentPage to 0
 * and load-more raises it, so loadNotes and its callbacks share currentPage, notes and
 * noteAdapter. Recording broadcasts patch single rows in place, while upload broadcasts and some
 * screen results reload the whole list. The same screen also serves as a search-result page or a
 * note picker, chosen by intent extras.
 */
package com.selnevio.recordereditor.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSONArray;
import com.selnevio.core.views.SwipeItemLayout;
import com.selnevio.core.views.pullToRefreshRecyclerView.ItemDividerDecoration;
import com.selnevio.core.views.pullToRefreshRecyclerView.LoadMoreFooter2;
import com.selnevio.core.views.pullToRefreshRecyclerView.PullToRefreshRecyclerView;
import com.selnevio.core.views.pullToRefreshRecyclerView.callback.RefreshListener;
import com.selnevio.core.xutils.HttpClient2.Setup;
import com.selnevio.core.xutils.common.util.Logger;
import com.selnevio.files.AppStorage;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.data.NoteManager;
import com.selnevio.recordereditor.adapter.NoteListAdapter;
import com.selnevio.recordereditor.broadcast.RecordBroadCastReceiver;
import com.selnevio.recordereditor.broadcast.UploadBroadCastReceiver;
import com.selnevio.recordereditor.callback.RecordEventListener;
import com.selnevio.recordereditor.callback.ResponseCallback;
import com.selnevio.recordereditor.widget.CenterSmoothScroller;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.service.RecorderService;
import com.android.common.utils.CommonUtils;
import com.selnevio.utils.ObjectUtils;
import com.selnevio.utils.UrlCodec;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers this screen under a path so the router library can open it by that string as well as
 * by class.
 */
@Route(path = "/recordereditor/activity/NoteListActivity")
public class NoteListActivity extends BaseActivity {
    private static String TAG = "NoteListActivity";
    /**
     * Both storage permissions are requested together under code 10002 when write access is
     * missing.
     */
    private static String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Requested as a pair under 10006 when fine location is missing and again under 10007 when
     * coarse location is missing.
     */
    private static String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Requested under 10003; the camera array below uses 10004.
     */
    private static String[] NETWORK_PERMISSIONS = {
            Manifest.permission.ACCESS_NETWORK_STATE
    };

    private static String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    /**
     * Sent as pageSize with every list request and also given to the list view as its load-more
     * count, so one change here moves both together.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Created in initNoteList over the notes list below; every change to notes in this class is
     * followed by a notify call on this adapter.
     */
    private NoteListAdapter noteAdapter;
    /**
     * Empty-state area with an add button, shown only when the first page of the plain list comes
     * back empty and neither keys nor searchKeyword is set.
     */
    private View addArea;
    private View addButton;
    private IntentFilter uploadFilter;

    /**
     * Built in initNoteList; loadNotes and every response callback change its visibility and
     * loading state, so it must exist before any load starts.
     */
    private PullToRefreshRecyclerView noteList;

    /**
     * Both the pull-down and the scroll-to-bottom listeners go through this object, so paging
     * logic lives in one place: onRefresh loads page 0 and onLoadMore appends.
     */
    private RefreshListener refreshListener;

    private LinearLayoutManager layoutManager;

    private View searchBar;
    private TextView searchHint;
    /**
     * Read from the intent only on the search-result page; stays null on the plain list and is
     * still sent with every list request.
     */
    private String keys;
    /**
     * Sent with every list request and handed on to SearchActivity, so a new search can start from
     * the current keyword.
     */
    private String searchKeyword;

    private IntentFilter recordFilter;
    private RecordBroadCastReceiver recordReceiver;
    private UploadBroadCastReceiver uploadReceiver;

    /**
     * First set in registerUploadReceiver and fetched again before the record receiver is added;
     * both receivers live on it and are removed in onDestroy.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Rows of the list in display order; positions passed back by adapter callbacks index straight
     * into this list.
     */
    private List<NoteInfo> notes = new ArrayList<>();

    private ItemDividerDecoration itemDecoration;

    /**
     * Zero-based page index sent as currentPage; set to 0 by clean loads and by pull-down, raised
     * before each load-more, and lowered again when a load-more request fails.
     */
    protected int currentPage = 0;

    /**
     * Created in onCreate before the first loadNotes and before openPendingNote, both of which
     * call it.
     */
    private NoteManager noteManager;

    private View addEditorButton;

    private View backButton;

    /**
     * Private preferences file that onCreate fills with the logged-in user's id and name.
     */
    private SharedPreferences preferences;

    /**
     * Cache from note id to its last known row index, so progress broadcasts can skip a full scan;
     * entries are checked against the row's id before use and dropped when a note is saved or
     * fails.
     */
    private Map<String, Integer> positionByNoteId = new HashMap<>();

    private boolean isResultPage = false;//true为搜索结果页，false为笔记列表页

    /**
     * Notes checked in picker mode, in the order they were checked; returned to the caller as the
     * selectList extra.
     */
    private List<NoteInfo> selectedNotes = new ArrayList<>();
    private AlertDialog deleteDialog;
    private AlertDialog updateDialog;

    /**
     * 弹出更新提示窗
     */
    private void showUpdateDialog(String versionInfo, String latestVersion, String downloadUrl) {
        // A second version response while the dialog is up is ignored, so dialogs never stack.
        if (updateDialog != null && updateDialog.isShowing()) {
            return;
        }
        View dialogView = LayoutInflater.from(this).inflate(R.layout.confirm_info_layout, null);
        TextView dialogTitleView = (TextView) dialogView.findViewById(R.id.dialog_title);
        dialogTitleView.setText(getString(R.string.fast_note_update_tip));

        TextView contentView = (TextView) dialogView.findViewById(R.id.confirm_tv);
        // The detail text may hold literal backslash-n pairs; they become <br/> because the text
        // is rendered through Html.fromHtml, which ignores plain newlines. For example, "Fix
        // A\nFix B" shows as two lines. A null detail becomes empty so the word null is not
        // printed.
        if (versionInfo != null) {
            versionInfo = versionInfo.replace("\\n", "<br/>");
        } else {
            versionInfo = "";
        }
        // Final text is the detail lines, a break, then the latest-version label followed by the
        // version string.
        contentView.setText(Html.fromHtml(versionInfo + "<br/>" + getString(R.string.fast_note_latest_version_number) + latestVersion));
        // The dialog is shown with a placeholder view and only then given dialogView; an
        // AlertDialog builds its own layout when first shown, which would replace content set
        // earlier.
        updateDialog = new AlertDialog.Builder(this).setCancelable(true).create();
        View thisCopyView = getLayoutInflater().inflate(R.layout.confirm_info_layout, null);
        updateDialog.setView(thisCopyView);
        updateDialog.show();
        updateDialog.setContentView(dialogView);

        View cancelView = dialogView.findViewById(R.id.dialog_cancel_btn);
        View confirmView = dialogView.findViewById(R.id.dialog_ok_btn);
        TextView confirmText = (TextView) dialogView.findViewById(R.id.dialog_ok_tv);
        confirmText.setText(getString(R.string.fast_note_check));
        TextView cancelText = (TextView) dialogView.findViewById(R.id.dialog_cancel_tv);
        cancelText.setText(getString(R.string.fast_note_cancel));
        // Cancel only closes the dialog and leaves the user on the list.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateDialog != null) {
                    updateDialog.dismiss();
                }
            }
        });

        // Confirm closes the dialog and opens the download address from the version response in
        // the in-app web page, titled with the update-info string.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateDialog != null) {
                    updateDialog.dismiss();
                }
                Intent webActivityIntent = new Intent(NoteListActivity.this, WebPageActivity.class);
                webActivityIntent.putExtra("url", downloadUrl);
                webActivityIntent.putExtra("title", NoteListActivity.this.getString(R.string.fast_note_update_info));
                NoteListActivity.this.startActivity(webActivityIntent);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_list);
        Logger.init(AppStorage.getContext()); //日志库初始化
        Setup.init(getApplication()); //网络框架初始化
        // The launching intent's user id and name are written to this file under login_user_id and
        // login_user_personal_name.
        preferences = getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
        searchBar = findViewById(R.id.search_bar);
        searchHint = (TextView) findViewById(R.id.tv_search_hint);
        Intent intent = getIntent();
        String userName = intent.getStringExtra("userName");
        String userId = intent.getStringExtra("userId");
        // Both extras are required. If either is missing the screen toasts and finishes before any
        // receiver is registered, which is why onDestroy checks broadcastManager for null.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userId)) {
            Toast.makeText(this, getString(R.string.fast_note_pass_in_user_info_tip), Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("login_user_id", userId);
        edit.putString("login_user_personal_name", userName);
        // commit() writes synchronously, so the stored user id and name are in place before the
        // rest of onCreate runs.
        edit.commit();
        // The upload receiver goes on first; its callbacks reload the whole list on success and on
        // failure alike.
        registerUploadReceiver();
        // Only note status and note progress actions reach the record receiver.
        recordFilter = new IntentFilter();
        recordFilter.addAction(RecordBroadCastReceiver.ACTION_NOTE_STATUS);
        recordFilter.addAction(RecordBroadCastReceiver.ACTION_NOTE_PROGRESS);

        // Recording events patch rows in place instead of reloading, so scroll position and loaded
        // pages are kept.
        recordReceiver = new RecordBroadCastReceiver(new RecordEventListener() {
            @Override
            public void onRecordEvent(String action, String taskId) {

            }

            @Override
            public void onNoteSaved(String action, String taskId) {
                // Scans notes for the row whose id equals taskId, marks it statu 4, drops its
                // cached position and redraws the list. If no row matches, for example because the
                // note is on a page not yet loaded, nothing changes.
                int position = 0;
                boolean found = false;
                while (position < notes.size() && !found) {
                    if (notes.get(position).getNoteId().equals(taskId)) {
                        found = true;
                        NoteInfo note = notes.get(position);
                        note.setStatu(4);
                        positionByNoteId.remove(taskId);
                        notes.set(position, note);
                        noteAdapter.notifyDataSetChanged();
                        break;
                    } else {
                        position++;
                    }
                }
            }

            @Override
            public void onNoteProgress(String taskId, int percent) {
                // The cache is trusted only if the index is still in range and that row still
                // holds this note; rows shift when a note is inserted at the top or removed.
                if (positionByNoteId.containsKey(taskId) && positionByNoteId.get(taskId) < notes.size() && notes.get(positionByNoteId.get(taskId)).getNoteId().equals(taskId)) {
                    int position = positionByNoteId.get(taskId);
                    if (position < notes.size() && notes.get(position).getCombinePercent() < percent && notes.get(position).getNoteId().equals(taskId)) {
                        NoteInfo note = notes.get(position);
                        note.setCombinePercent(percent);
                        notes.set(position, note);
                        // Only the one row is redrawn, which keeps frequent progress updates
                        // cheap.
                        noteAdapter.notifyItemChanged(position);
                    }
                } else {
                    // Example: the cache says 3, but a note was inserted at the top, so row 3 now
                    // holds another id. The scan finds the note at 4 and caches 4, but only when
                    // the new percent is higher.
                    int position = 0;
                    boolean found = false;
                    while (position < notes.size() && !found) {
                        if (notes.get(position).getNoteId().equals(taskId)) {
                            found = true;
                            NoteInfo note = notes.get(position);
                            if (note.getCombinePercent() < percent) {
                                note.setCombinePercent(percent);
                                notes.set(position, note);
                                positionByNoteId.put(taskId, position);
                                noteAdapter.notifyItemChanged(position);
                            }
                        } else {
                            position++;
                        }

                    }
                }
            }

            @Override
            public void onNoteFailed(String taskId) {
                int position = 0;
                boolean found = false;
                while (position < notes.size() && !found) {
                    if (notes.get(position).getNoteId().equals(taskId)) {
                        found = true;
                        NoteInfo note = notes.get(position);
                        note.setStatu(3);
                        positionByNoteId.remove(taskId);
                        notes.set(position, note);
                        noteAdapter.notifyDataSetChanged();
                        break;
                    } else {
                        position++;
                    }
                }
            }

            @Override
            public void onRecordStart() {

            }

            @Override
            public void onRecordStop() {

            }
        });
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Record events arrive through the local broadcast manager, so only broadcasts sent inside
        // this app reach the receiver.
        broadcastManager.registerReceiver(recordReceiver, recordFilter);

        // Runs on its own thread, so the list setup below is not held up by permission prompts.
        checkPermissions();

        // Must run before loadNotes, since it creates noteList and noteAdapter, which every load
        // callback uses.
        initNoteList();

        addArea = findViewById(R.id.add_area);
        addButton = findViewById(R.id.add_btn);
        // Fast-click guard, then refused with a toast while RecorderService reports a recording;
        // otherwise opens the editor under request code 2001, whose result onActivityResult turns
        // into an insert or a removal.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CommonUtils.isFastClick()){
                    if (RecorderService.isRecording) {
                        Toast.makeText(NoteListActivity.this, NoteListActivity.this.getString(R.string.fast_note_recording_notes_tip), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent activityIntent = new Intent(NoteListActivity.this, RecorderEditorActivity.class);
                        startActivityForResult(activityIntent, 2001);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
            }
        });

        // Must exist before loadNotes and openPendingNote below, which both call it.
        noteManager = new NoteManager(this);
        addEditorButton = findViewById(R.id.top_menu_to_add_recorder_editor);
        // Same flow as the empty-state add button, with a different toast and no slide animation.
        addEditorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CommonUtils.isFastClick()){
                    if (RecorderService.isRecording) {
                        Toast.makeText(NoteListActivity.this, NoteListActivity.this.getString(R.string.fast_note_recording_tip), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent activityIntent = new Intent(NoteListActivity.this, RecorderEditorActivity.class);
                        startActivityForResult(activityIntent, 2001);
                    }
                }
            }
        });

        backButton = findViewById(R.id.top_menu_back);
        // Sends ACTION_RECORD_BACK through the global sendBroadcast, not the local manager, then
        // finishes with result code 101; the back key below does the same.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(RecorderService.ACTION_RECORD_BACK);
                NoteListActivity.this.sendBroadcast(intent);
                setResult(101);
                NoteListActivity.this.finish();
            }
        });

        // Search-result mode: the add button is hidden, the title changes, and the search hint
        // changes to the re-search text, which the search bar click below uses to decide what to
        // do.
        if (getIntent().getBooleanExtra("isResultPage", false)) {
            searchHint.setText(getString(R.string.fast_note_research));
            addEditorButton.setVisibility(View.GONE);
            keys = getIntent().getStringExtra("keys");
            searchKeyword = getIntent().getStringExtra("searchkeyword");
            TextView topTitle = (TextView) findViewById(R.id.top_title);
            topTitle.setText(getString(R.string.fast_note_search_result));
            isResultPage = true;
        }

        // On the result page the hint equals the re-search text, so a tap only closes this screen.
        // Otherwise SearchActivity opens with the current keyword, and this screen also closes if
        // its title is the search-result title.
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchHint.getText().equals(getString(R.string.fast_note_research))) {
                    finish();
                } else {
                    Intent searchIntent = new Intent(NoteListActivity.this, SearchActivity.class);
                    searchIntent.putExtra("searchkeyword", searchKeyword);
                    startActivity(searchIntent);
                    TextView topTitle = (TextView) findViewById(R.id.top_title);
                    if (topTitle.getText().equals(getString(R.string.fast_note_search_result))) {
                        finish();
                    }
                }
            }
        });

        // First load: page 0, replacing the list.
        loadNotes(true, true);
        // The version check and the auto-open of the latest note run only on the plain list, never
        // on a search-result page.
        if (!isResultPage) {
            //检查版本
            if ("com.elnoren.lubo".equals(getPackageName())) {
                // Sends the app's version; a non-empty reply feeds the detail, latestversion and
                // downloadurl fields of its first element to showUpdateDialog. Errors are dropped
                // without any message.
                noteManager.getLatestVersionInfo(ObjectUtils.getAppVersion(NoteListActivity.this), new ResponseCallback<JSONArray>() {
                    @Override
                    public void onSuccess(JSONArray result) {
                        if (result != null && result.size() > 0) {
                            showUpdateDialog(result.getJSONObject(0).getString("detail"), result.getJSONObject(0).getString("latestversion"), result.getJSONObject(0).getString("downloadurl"));
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                    }
                });
            }
            openPendingNote();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setAction(RecorderService.ACTION_RECORD_BACK);
            NoteListActivity.this.sendBroadcast(intent);
            setResult(101);
            NoteListActivity.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(recordReceiver);
            broadcastManager.unregisterReceiver(uploadReceiver);
        }
        super.onDestroy();
    }

    private void openPendingNote() {
        // Called from onCreate on the UI thread, so runOnUiThread runs the block at once rather
        // than queueing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                NoteInfo latestNote = noteManager.getLatestNote();
                // Opens the latest note unless it is the one RecorderService is recording right
                // now. Example: recording x with latest x is skipped; recording x with latest y
                // opens y.
                if (latestNote != null && !(RecorderService.isRecording && RecorderService.currentNoteId != null && RecorderService.currentNoteId.equals(latestNote.getNoteId()))) {
                    openNote(latestNote);
                }
            }
        });
    }

    private void openNote(NoteInfo note) {
        Intent playerIntent = new Intent(NoteListActivity.this, PlayerActivity.class);
        playerIntent.putExtra("noteId", note.getNoteId());
        // local is true for ids starting with voice_, for synced notes, or for any statu other
        // than 2, so only an unsynced statu-2 note without that prefix is sent as non-local. The
        // same rule is used at every player launch in this class.
        playerIntent.putExtra("local", note.getNoteId().startsWith("voice_") || note.isSynced() || note.getStatu() != 2);
        playerIntent.putExtra("title", note.getTitle());
        playerIntent.putExtra("writer", note.getUserId());//userid
        playerIntent.putExtra("noteType", note.getNoteType());
        // Unlike a list tap, which sets hasError only for statu 5, this launch always sets it.
        playerIntent.putExtra("hasError", true);
        startActivityForResult(playerIntent, PlayerActivity.requestCodeMain);
    }


    private void registerUploadReceiver() {
        uploadFilter = new IntentFilter();
        uploadFilter.addAction(UploadBroadCastReceiver.ACTION_UPLOAD_SUCCESS);
        uploadFilter.addAction(UploadBroadCastReceiver.ACTION_UPLOAD_FAILED);

        uploadReceiver = new UploadBroadCastReceiver(new UploadBroadCastReceiver.UploadCallback() {
            @Override
            public void onUploadSuccess(String taskId) {
                // Success and failure both reload page 0 in full; the task id is not used.
                loadNotes(true, true);
            }

            @Override
            public void onUploadFailed(String taskId) {
                loadNotes(true, true);
            }
        });

        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(uploadReceiver, uploadFilter);
    }

    private void initNoteList() {
        // Picker mode: the title changes, search and add are hidden, and a done button appears
        // that returns the checked notes.
        boolean showCheck = getIntent().getBooleanExtra("showCheck", false);
        if (showCheck) {
            ((TextView) findViewById(R.id.top_title)).setText(getString(R.string.fast_note_select_note));
            findViewById(R.id.ll_search_bar).setVisibility(View.GONE);
            findViewById(R.id.top_menu_to_add_recorder_editor).setVisibility(View.GONE);
            findViewById(R.id.ll_select_complete).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_select_complete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With any note checked, the list returns as a Serializable extra with
                    // RESULT_OK. With none, the screen closes without setting a result, so the
                    // caller gets the default canceled result.
                    if (!selectedNotes.isEmpty()) {
                        Intent data = new Intent();
                        data.putExtra("selectList", (Serializable) selectedNotes);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        finish();
                    }
                }
            });
        } else {
            findViewById(R.id.ll_search_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_select_complete).setVisibility(View.GONE);
        }
        noteList = (PullToRefreshRecyclerView) findViewById(R.id.note_list);

        refreshListener = new RefreshListener() {
            @Override
            public void onRefresh() {
                loadNotes(true, true);
            }

            @Override
            public void onLoadMore() {
                loadNotes(false, true);
            }
        };

        // Tap handler for the adapter's view-based callback. The row index comes from the view's
        // tag, and the type picks the target: 2 goes to the player, 7, 4, 1 and 3 go to the detail
        // screen, and any other type to a web page. Unlike the item action listener below, it has
        // no recording check, no type 6 and no edit flag.
        noteAdapter = new NoteListAdapter(this, notes, new NoteListAdapter.ParentCallback() {
            @Override
            public void onItemClick(View view) {
                if (!CommonUtils.isFastClick()) {
                    int position = (Integer) view.getTag();
                    NoteInfo note = notes.get(position);
                    if ("2".equals(note.getNoteType())) {
                        Intent playerIntent = new Intent(NoteListActivity.this, PlayerActivity.class);
                        playerIntent.putExtra("noteId", note.getNoteId());
                        playerIntent.putExtra("local", note.getNoteId().startsWith("voice_") || note.isSynced() || note.getStatu() != 2);
                        playerIntent.putExtra("title", note.getTitle());
                        playerIntent.putExtra("writer", note.getUserId());//userid
                        playerIntent.putExtra("noteType", note.getNoteType());
                        // The error flag is passed only for notes in statu 5.
                        if (note.getStatu() == 5) {
                            playerIntent.putExtra("hasError", true);
                        }
                        startActivityForResult(playerIntent, PlayerActivity.requestCodeMain);
                    } else if ("7".equals(note.getNoteType()) || "4".equals(note.getNoteType()) ||
                            "1".equals(note.getNoteType()) || "3".equals(note.getNoteType())) {
                        Intent playerIntent = new Intent(NoteListActivity.this, NoteDetailActivity.class);
                        playerIntent.putExtra("noteId", note.getNoteId());
                        playerIntent.putExtra("local", note.getNoteId().startsWith("voice_") || note.isSynced() || note.getStatu() != 2);
                        playerIntent.putExtra("title", note.getTitle());
                        playerIntent.putExtra("writer", note.getUserId());//userid
                        playerIntent.putExtra("noteType", note.getNoteType());
                        startActivityForResult(playerIntent, PlayerActivity.requestCodeMain);
                    } else {
                        Intent playerIntent = new Intent(NoteListActivity.this, WebPageActivity.class);
                        // The page address carries the note id, Base64 encoded and then URL
                        // encoded, followed by the note type; this launch is not for a result, so
                        // nothing comes back to refresh the row.
                        playerIntent.putExtra("url", "http://notes.example/transferPage/" + UrlCodec.encode(Base64.encodeToString(note.getNoteId().getBytes(), Base64.DEFAULT)) + "/" + note.getNoteType());
                        playerIntent.putExtra("title", note.getTitle());
                        playerIntent.putExtra("noteType", note.getNoteType());
                        playerIntent.putExtra("noteId", note.getNoteId());
                        startActivity(playerIntent);
                    }
                }
            }
        }, showCheck);

        LoadMoreFooter2 loadMoreFooter = new LoadMoreFooter2(this, noteList.getRecyclerView());
        loadMoreFooter.setLoadingText(getResources().getString(R.string.fast_note_loading));
        loadMoreFooter.setFooterHeight(100);
        // The list is told the page size, matching the pageSize sent in each request.
        noteList.setLoadMoreCount(PAGE_SIZE);
        noteList.setLoadMoreFooter(loadMoreFooter);
        noteList.initLoadMoreFooter();
        noteList.setSwipeEnable(true);
        layoutManager = new LinearLayoutManager(this);
        noteList.setLayoutManager(layoutManager);
        // Swipe touch handling on the RecyclerView, so rows can be swiped sideways to show their
        // actions, such as delete.
        final SwipeItemLayout.SwipeTouchListener stl = new SwipeItemLayout.SwipeTouchListener(this);
        noteList.getRecyclerView().addOnItemTouchListener(stl);

        noteList.setRefreshListListener(refreshListener);
        noteList.setPagingableListener(new PullToRefreshRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page counter is raised before the load-more call, and loadNotes(false, ...)
                // keeps it unless the request fails. After the first page (0), scrolling down asks for page 1 with
                // 20 items.
                currentPage++;
                if (refreshListener != null) {
                    refreshListener.onLoadMore();
                }
            }
        });
        // Pull-down sets the page to 0 before onRefresh; loadNotes(true, ...) also sets it, so
        // both ways of refreshing start from page 0.
        noteList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 0;
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
        // Divider drawn between rows.
        itemDecoration = new ItemDividerDecoration(this, 1);
        noteList.getRecyclerView().addItemDecoration(itemDecoration);

        // Shown by the list when the adapter has no rows.
        View emptyView = View.inflate(this, R.layout.no_data_tip_layout, null);
        noteList.setEmptyView(emptyView);
        noteList.setLoadmoreString(getResources().getString(R.string.loading));
        noteList.setAdapter(noteAdapter);
        noteAdapter.setOnItemCheckListener(new NoteListAdapter.OnItemCheckListener() {
            // Only notes in statu 2 can be picked; any other statu gets a toast asking the user to
            // upload first. A second tap unchecks the note and takes it out of selectedNotes, and
            // only that row is redrawn.
            @Override
            public void onItemChecked(int position) {
                if (notes.get(position).getStatu() != 2) {
                    Toast.makeText(NoteListActivity.this, getString(R.string.note_need_upload), Toast.LENGTH_LONG).show();
                } else {
                    if (notes.get(position).isChecked()) {
                        notes.get(position).setChecked(false);
                        selectedNotes.remove(notes.get(position));
                    } else {
                        notes.get(position).setChecked(true);
                        selectedNotes.add(notes.get(position));
                    }
                    noteAdapter.notifyItemChanged(position);
                }
            }
        });
        noteAdapter.setItemActionListener(new NoteListAdapter.ItemActionListener() {

            // Delete asks for confirmation first; the row goes only after the server removes the
            // note.
            @Override
            public void onDeleteClick(int position) {
                showDeleteDialog(notes.get(position).getNoteId(), position);
            }

            @Override
            public void onItemClick(int position) {
                if (RecorderService.isRecording) {
                    Toast.makeText(NoteListActivity.this, getString(R.string.play_loading_video_tips3), Toast.LENGTH_SHORT).show();
                    noteAdapter.notifyItemChanged(position);
                    return;
                }

                NoteInfo note = notes.get(position);
                // Types 2 and 6 go to the player, and this path, unlike the view-tag handler,
                // always sets the edit flag.
                if ("2".equals(note.getNoteType()) || "6".equals(note.getNoteType())) {
                    Intent playerIntent = new Intent(NoteListActivity.this, PlayerActivity.class);
                    playerIntent.putExtra("noteId", note.getNoteId());
                    playerIntent.putExtra("local", note.getNoteId().startsWith("voice_") || note.isSynced() || note.getStatu() != 2);
                    playerIntent.putExtra("title", note.getTitle());
                    playerIntent.putExtra("writer", note.getUserId());//userid
                    playerIntent.putExtra("noteType", note.getNoteType());
                    playerIntent.putExtra("edit", true);
                    if (note.getStatu() == 5) {
                        playerIntent.putExtra("hasError", true);
                    }
                    startActivityForResult(playerIntent, PlayerActivity.requestCodeMain);
                } else if ("7".equals(note.getNoteType()) || "4".equals(note.getNoteType()) ||
                        "1".equals(note.getNoteType()) || "3".equals(note.getNoteType())) {
                    Intent playerIntent = new Intent(NoteListActivity.this, NoteDetailActivity.class);
                    playerIntent.putExtra("noteId", note.getNoteId());
                    playerIntent.putExtra("local", note.getNoteId().startsWith("voice_") || note.isSynced() || note.getStatu() != 2);
                    playerIntent.putExtra("title", note.getTitle());
                    playerIntent.putExtra("writer", note.getUserId());//userid
                    playerIntent.putExtra("noteType", note.getNoteType());
                    playerIntent.putExtra("edit", true);
                    startActivityForResult(playerIntent, PlayerActivity.requestCodeMain);
                } else {
                    Intent playerIntent = new Intent(NoteListActivity.this, WebPageActivity.class);
                    playerIntent.putExtra("url", "http://notes.example/transferPage/" + UrlCodec.encode(Base64.encodeToString(note.getNoteId().getBytes(), Base64.DEFAULT)) + "/" + note.getNoteType());
                    playerIntent.putExtra("title", note.getTitle());
                    playerIntent.putExtra("noteId", note.getNoteId());
                    playerIntent.putExtra("noteType", note.getNoteType());
                    startActivity(playerIntent);
                }
                // Redraws the tapped row after any launch.
                noteAdapter.notifyItemChanged(position);
            }
        });
    }


    /**
     * On success, the note's audio task and upload tasks are deleted, and then the row holding
     * that note id is removed.
     */
    private void deleteNote(final String noteId, int position) {
        // Uses a fresh NoteManager for this request rather than the field.
        final NoteManager noteManager = new NoteManager(NoteListActivity.this);
        noteManager.removeNote(noteId, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                // Local audio and upload tasks for the note are cleared only after the server
                // confirms the removal.
                noteManager.deleteAudioTask(noteId);
                noteManager.deleteUploadTasks(noteId);
                // The row is found again by id rather than by the passed position, because notes
                // may have been reloaded or shifted while the request was pending.
                for (int i = 0; i < notes.size(); i++) {
                    if (notes.get(i).getNoteId().equals(noteId)) {
                        notes.remove(i);
                        break;
                    }
                }
                noteAdapter.notifyDataSetChanged();
                // The confirm dialog stays open until the server answers, then closes on success
                // and on error alike.
                if (deleteDialog != null) {
                    deleteDialog.dismiss();
                }
            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(NoteListActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                if (deleteDialog != null) {
                    deleteDialog.dismiss();
                }
            }
        });
    }

    private void showDeleteDialog(final String noteId, final int position) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.confirm_info_layout, null);
        TextView contentView = (TextView) dialogView.findViewById(R.id.confirm_tv);
        contentView.setText(NoteListActivity.this.getString(R.string.play_delete_tips));
        // Uses the same show-then-setContentView order as the update dialog, with its own style.
        deleteDialog = new AlertDialog.Builder(this, R.style.ios_dialog).setCancelable(true).create();
        View thisCopyView = getLayoutInflater().inflate(R.layout.confirm_info_layout, null);
        deleteDialog.setView(thisCopyView);
        deleteDialog.show();
        deleteDialog.setContentView(dialogView);

        View cancelView = dialogView.findViewById(R.id.dialog_cancel_btn);
        View confirmView = dialogView.findViewById(R.id.dialog_ok_btn);
        TextView confirmText = (TextView) dialogView.findViewById(R.id.dialog_ok_tv);
        confirmText.setText(NoteListActivity.this.getString(R.string.play_delete));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteDialog != null) {
                    deleteDialog.dismiss();
                }
            }
        });

        // Confirm does not close the dialog itself; deleteNote closes it in both of its callbacks.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteNote(noteId, position);
            }
        });
    }


    /**
     * 加载笔记列表
     */
    private void loadNotes(boolean clean, boolean server) {
        // Visibility is reset at the start of every load, so an earlier empty state does not stay
        // up once rows come back.
        addArea.setVisibility(View.GONE);
        noteList.setVisibility(View.VISIBLE);
        findViewById(R.id.no_search_data_area).setVisibility(View.GONE);

        Map<String, Object> reqParams = new HashMap<>();
        if (clean) {
            currentPage = 0;
        }
        // isRefresh is put only when server is true; every call in this class passes true.
        if (server) {
            reqParams.put("isRefresh", server);

        }
        reqParams.put("currentPage", currentPage);
        reqParams.put("pageSize", PAGE_SIZE);

        // keys and searchKeyword may be null on the plain list, and isSearch tells the request
        // which mode this screen is in.
        reqParams.put("keys", keys);
        reqParams.put("isSearch", isResultPage);
        reqParams.put("searchkeyword", searchKeyword);

        noteManager.loadNoteList(reqParams, new ResponseCallback<List<NoteInfo>>() {
            @Override
            public void onSuccess(List<NoteInfo> result) {
                // Stays true unless a load-more returns nothing.
                boolean hasMore = true;
                // A non-empty clean load replaces the list and a load-more appends to it; an empty
                // result leaves notes as they were.
                if (result != null && result.size() > 0) {
                    if (clean) {
                        notes.clear();
                        NoteListActivity.this.notes.addAll(result);
                    } else {
                        NoteListActivity.this.notes.addAll(result);
                    }
                } else {
                    // An empty load-more ends paging with a toast. Example with 45 notes: page 0
                    // and page 1 add 20 each, page 2 adds 5 with hasMore still true, and the
                    // scroll that asks for page 3 gets nothing and stops paging.
                    if (!clean) {
                        hasMore = false;
                        Toast.makeText(NoteListActivity.this, getString(R.string.fast_note_is_end), Toast.LENGTH_SHORT).show();
                    } else {
                        if (isResultPage) {
                            //搜索结果也是空的
                            findViewById(R.id.no_search_data_area).setVisibility(View.VISIBLE);
                            noteList.setVisibility(View.GONE);
                        } else {
                            // The add area replaces the list only for an empty first page with no
                            // search terms.
                            if (NoteListActivity.this.currentPage == 0 && (TextUtils.isEmpty(keys) && TextUtils.isEmpty(searchKeyword))) {
                                addArea.setVisibility(View.VISIBLE);
                                noteList.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                noteAdapter.notifyDataSetChanged();
                noteList.refreshComplete();
                noteList.loadMoreComplete();
                // Passes hasMore to the list, so an empty load-more stops further paging.
                noteList.setLoadMoreState(hasMore, false);
                noteList.setEnabled(true);
            }

            @Override
            public void onError(String errorMsg) {
                // Takes back the raise done before load-more. Example: page 1 fails, so
                // currentPage goes back to 0 and the next scroll asks for page 1 again.
                if (!clean && NoteListActivity.this.currentPage > 0) {
                    NoteListActivity.this.currentPage--;
                }
                // On the result page a failed request shows the same no-data area as an empty
                // result.
                if (isResultPage) {
                    findViewById(R.id.no_search_data_area).setVisibility(View.VISIBLE);
                    noteList.setVisibility(View.GONE);
                }
                noteList.refreshComplete();
                noteList.loadMoreComplete();
                // Paging stays enabled after an error, so the user can scroll again to retry.
                noteList.setLoadMoreState(true, false);
                noteList.setEnabled(true);
            }
        });
    }

    /**
     * Fetches one note's details and puts it at the top, so the list does not need a full reload;
     * on error it toasts and reloads page 0.
     */
    private void insertNote(String noteId) {
        addArea.setVisibility(View.GONE);
        noteList.setVisibility(View.VISIBLE);

        Map<String, Object> reqParams = new HashMap<>();
        reqParams.put("noteId", noteId);
        noteManager.getNoteDetail(reqParams, new ResponseCallback<NoteInfo>() {
            @Override
            public void onSuccess(NoteInfo note) {
                notes.add(0, note);
                noteAdapter.notifyItemInserted(0);
                noteAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(NoteListActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                loadNotes(true, true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Editor result: scrolls to the top first, then removes the row with this id when
            // isDelete is set or inserts the new note at the top when it is not. An empty id does
            // nothing.
            if (requestCode == 2001 && data != null) {
                CenterSmoothScroller smoothScroller = new CenterSmoothScroller(this);
                smoothScroller.setTargetPosition(0);
                layoutManager.startSmoothScroll(smoothScroller);
                String noteId = data.getStringExtra("noteId");
                boolean delete = data.getBooleanExtra("isDelete", false);
                if (delete) {
                    if (!TextUtils.isEmpty(noteId)) {
                        boolean found = false;
                        int i = 0;
                        while (i < notes.size() && !found) {
                            if (notes.get(i).getNoteId().equals(noteId)) {
                                found = true;
                                notes.remove(i);
                                noteAdapter.notifyDataSetChanged();
                            } else {
                                i++;
                            }
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(noteId)) {
                        insertNote(noteId);
                    }
                }
            }
            // Player and detail result: the matching row is removed when isDelete is set, or reset
            // to statu 0 when needCombine is set, and then the list is redrawn.
            if (requestCode == PlayerActivity.requestCodeMain && data != null) {
                String noteId = data.getStringExtra("noteId");
                boolean delete = data.getBooleanExtra("isDelete", false);
                boolean needCombine = data.getBooleanExtra("needCombine", false);

                if (!TextUtils.isEmpty(noteId)) {
                    boolean found = false;
                    int i = 0;
                    while (i < notes.size() && !found) {
                        if (notes.get(i).getNoteId().equals(noteId)) {
                            found = true;
                            if (delete) {
                                notes.remove(i);
                            } else if (needCombine) {
                                NoteInfo note = notes.get(i);
                                note.setStatu(0);
                                notes.set(i, note);
                            }
                            noteAdapter.notifyDataSetChanged();
                        } else {
                            i++;
                        }
                    }
                }
            }
        } else if (requestCode == PlayerActivity.requestCodeMain && resultCode == 2) {
            loadNotes(true, true);
        }
    }

    /**
     * 检测所需权限
     */
    private void checkPermissions() {
        // Runs on a worker thread, so onCreate goes on while permissions are checked.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // A missing overlay permission opens the overlay settings screen for this
                    // package; the checks below still run, and every re-run of this method repeats
                    // this check.
                    if (!Settings.canDrawOverlays(NoteListActivity.this)) {
                        // This runs on a worker thread, and Toast needs a Looper on the thread
                        // that creates it, so the toast is shown on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(NoteListActivity.this, NoteListActivity.this.getString(R.string.fast_note_open_window_permission), Toast.LENGTH_SHORT).show();
                            }
                        });
                        startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
                    }
                    // Asks for one group at a time, in this order: audio, storage, network,
                    // camera, fine location, coarse location, phone state. Each request returns at
                    // once, and a grant reported in onRequestPermissionsResult runs this method
                    // again to reach the next group. Example: with audio granted and storage
                    // missing, 10002 is requested; once it is granted, the re-run moves on to
                    // network.
                    if (NoteListActivity.this.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 10000);
                        return;
                    }
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(STORAGE_PERMISSIONS, 10002);
                        return;
                    }
                    if (checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(NETWORK_PERMISSIONS, 10003);
                        return;
                    }
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(CAMERA_PERMISSIONS, 10004);
                        return;
                    }

                    if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(LOCATION_PERMISSIONS, 10006);
                        return;
                    }

                    if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(LOCATION_PERMISSIONS, 10007);
                        return;
                    }

                    if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 10005);
                        return;
                    }
                } else {
                    // Before Android 6 permissions are granted at install, so this branch only
                    // toasts for each missing one and requests nothing.
                    if (checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(NoteListActivity.this, NoteListActivity.this.getString(R.string.fast_note_open_recording_permission), Toast.LENGTH_SHORT).show();
                    }
                    if (checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(NoteListActivity.this, NoteListActivity.this.getString(R.string.fast_note_open_read_and_write_permission), Toast.LENGTH_SHORT).show();
                    }
                    if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(NoteListActivity.this, NoteListActivity.this.getString(R.string.fast_note_open_network_permission), Toast.LENGTH_SHORT).show();
                    }
                    if (checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(NoteListActivity.this, NoteListActivity.this.getString(R.string.fast_note_open_camera_permission), Toast.LENGTH_SHORT).show();
                    }
                    if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(NoteListActivity.this, NoteListActivity.this.getString(R.string.fast_note_open_location_permission), Toast.LENGTH_SHORT).show();
                    }
                    if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(NoteListActivity.this, NoteListActivity.this.getString(R.string.fast_note_open_location_permission), Toast.LENGTH_SHORT).show();
                    }
                    if (checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(NoteListActivity.this, NoteListActivity.this.getString(R.string.fast_note_open_phone_permission), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10000:
                if ((grantResults != null) && (grantResults.length > 0) && (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(NoteListActivity.this, getString(R.string.fast_note_open_recording_permission), Toast.LENGTH_SHORT).show();
                } else {
                    checkPermissions();
                }
                break;
            case 10002:
                if ((grantResults != null) && (grantResults.length > 0) && (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(NoteListActivity.this, getString(R.string.fast_note_open_read_and_write_permission), Toast.LENGTH_SHORT).show();
                } else {
                    checkPermissions();
                }
                break;
            case 10003:
                if ((grantResults != null) && (grantResults.length > 0) && (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(NoteListActivity.this, getString(R.string.fast_note_open_network_permission), Toast.LENGTH_SHORT).show();
                } else {
                    checkPermissions();
                }
                break;
            case 10004:
                if ((grantResults != null) && (grantResults.length > 0) && (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(NoteListActivity.this, getString(R.string.fast_note_open_camera_permission), Toast.LENGTH_SHORT).show();
                } else {
                    checkPermissions();
                }
                break;
            case 10005:
                if ((grantResults != null) && (grantResults.length > 0) && (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(NoteListActivity.this, getString(R.string.fast_note_open_phone_permission), Toast.LENGTH_SHORT).show();
                } else {
                    checkPermissions();
                }
                break;
            // Codes 10006 and 10007 both cover location and show the same toast.
            case 10006:
                if ((grantResults != null) && (grantResults.length > 0) && (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(NoteListActivity.this, getString(R.string.fast_note_open_location_permission), Toast.LENGTH_SHORT).show();
                } else {
                    checkPermissions();
                }
                break;
            case 10007:
                if ((grantResults != null) && (grantResults.length > 0) && (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(NoteListActivity.this, getString(R.string.fast_note_open_location_permission), Toast.LENGTH_SHORT).show();
                } else {
                    checkPermissions();
                }
                break;
            // Codes not requested by this class are ignored.
            default:
                break;
        }
    }

}
