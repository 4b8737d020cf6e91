/*
 * Moves one notice, or a batch described by intent extras, into a chosen folder or back to the
 * root. onCreate reads the intent into shared fields, builds the list with a root header row, and
 * then requests the folders; the parsed folders fill the same list the adapter was given. Picking
 * a folder through the adapter's FolderSelectListener calls moveNoticeToFolder, and tapping the
 * header calls moveNoticeToRoot. On success each sets a result intent, finishes and posts a
 * NoticeMoveEvent. The create button opens NoticeListFolderActivity, and an OK return reloads the
 * folders.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.event.FolderCreatedEvent;
import com.elnoren.mobile.notify.event.NoticeMoveEvent;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.widget.NoticeListMySendHeader;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.task.AsyncTaskCallback;
import com.fanzhou.task.DataTask;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.to.TData;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.Http;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoveNoticeFolderActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, FolderListAdapter.FolderSelectListener {

    private ListView folderListView;
    private View loadingView;
    private TextView loadingText;
    private List<Folders> folders;
    private FolderListAdapter folderAdapter;
    private NoticeInfo notice;
    /**
     * Folder the batch currently sits in, taken from the intent. Id 0 is treated as the root, both
     * for the header colour and for refusing a move to the root.
     */
    private int folderId;
    private NoticeListMySendHeader headerView;
    /**
     * Matched in onActivityResult to recognise the return from the folder-creation screen.
     */
    private static final int REQUEST_CODE_CREATE_FOLDER = 0X0a;
    /**
     * When non-empty, this id is sent to both move requests instead of the notice's own id.
     */
    private String noticeId;
    private String keyword;
    /**
     * Set to 1 when a single notice is passed in, otherwise taken from the intent. It is returned
     * to the caller and carried in the move event.
     */
    private int moveNoticeNumber;
    /**
     * Becomes 1 for a single notice whose isread is 0. For a batch it is copied unchanged from the
     * "eum" extra.
     */
    private int unreadFlag;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.move_notice_folder_layout);
        Intent intent = getIntent();
        // A null intent leaves every field at its default: notice null, folderId 0,
        // moveNoticeNumber 0.
        if (null != intent) {
            notice = intent.getParcelableExtra("noticeInfo");
            folderId = intent.getIntExtra("folderId", 0);
            noticeId = intent.getStringExtra("noticeId");
            keyword = intent.getStringExtra("kw");
            // A parcelled notice means a single move and takes priority over the batch extras.
            if (notice != null) {
                moveNoticeNumber = 1;
                if (notice.getIsread() == 0) {
                    unreadFlag = 1;
                }
            } else {
                moveNoticeNumber = intent.getIntExtra("moveNoticeNumber", 0);
                unreadFlag = intent.getIntExtra("eum", 0);
            }
        }
        // Created before initAdapter, so the adapter receives a non-null list. requestFolders
        // later clears and refills this same instance before notifying the adapter.
        folders = new ArrayList<>();
        // initViews must run first because initAdapter sets the adapter on the ListView found
        // there, and the header is added before the adapter.
        initViews();
        initAdapter();
        loadFolders();
    }

    private void initViews() {
        folderListView = (ListView) findViewById(R.id.listView);
        loadingView = findViewById(R.id.vLoading);
        loadingText = (TextView) findViewById(R.id.tvLoading);
        ImageView createFolderView = (ImageView) findViewById(R.id.ivCreateFolder);
        createFolderView.setVisibility(View.VISIBLE);
        createFolderView.setOnClickListener(this);
        // The overlay text is set once here. The overlay itself is shown only by
        // moveNoticeToFolder.
        loadingText.setText("正在保存，请稍后...");
        findViewById(R.id.btnLeft).setOnClickListener(this);
        folderListView.setOnItemClickListener(this);
        headerView = new NoticeListMySendHeader(this);
        // The root header is grey when the items already sit at the root (folder id 0) and dark
        // otherwise. A single notice's own folder id takes precedence over the folderId extra.
        if (notice != null) {
            if (notice.getFolderId() == 0) {
                headerView.setLabelTextColor(getResources().getColor(R.color.color_808080));
            } else {
                headerView.setLabelTextColor(getResources().getColor(R.color.color_333333));
            }
        } else {
            if (folderId == 0) {
                headerView.setLabelTextColor(getResources().getColor(R.color.color_808080));
            } else {
                headerView.setLabelTextColor(getResources().getColor(R.color.color_333333));
            }
        }
        headerView.initStyle();
        headerView.setLabel(getString(R.string.comment_root_folder));
        headerView.refreshLabel();
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A move into the root is refused with a toast when the items are already there,
                // using the same test as the colour above.
                if (notice != null) {
                    if (notice.getFolderId() == 0) {
                        ToastUtil.showToast(MoveNoticeFolderActivity.this, "同一目录下不能移动");
                    } else {
                        moveNoticeToRoot();
                    }
                } else {
                    if (folderId == 0) {
                        ToastUtil.showToast(MoveNoticeFolderActivity.this, "同一目录下不能移动");
                    } else {
                        moveNoticeToRoot();
                    }
                }
            }
        });
        // The header occupies ListView position 0, so ListView positions are one more than the
        // adapter's indices.
        folderListView.addHeaderView(headerView);
    }

    private void initAdapter() {
        folderAdapter = new FolderListAdapter(this, folders);
        folderListView.setAdapter(folderAdapter);
        // Registers this activity as the adapter's FolderSelectListener. Its moveNoticeToFolder
        // callback performs the move into a folder.
        folderAdapter.setFolderSelectListener(this);
    }

    /**
     * Requests a move with null in the place where moveNoticeToFolder passes the target folder's
     * uuid. The id sent is noticeId when it is non-empty, otherwise the single notice's id. If
     * there is no network or a login is needed, it returns without a request, and no loading
     * overlay is shown.
     */
    private void moveNoticeToRoot() {
        if (!Http.isNetworkAvailable(this)) {
            ToastUtil.showNoNetworkToast(this);
            return;
        }
        if (AccountManager.getInstance().needsLogin()) {
            AccountManager.getInstance().toLogin();
            return;
        }
        String requestURL;
        if (StringUtils3.isEmpty(noticeId)) {
            requestURL = ApiUrls.getMoveNoticeUrl(this, null, "" + notice.getId());
        } else {
            requestURL = ApiUrls.getMoveNoticeUrl(this, null, noticeId);
        }
        // On result 1 it returns folderId and the notice to the caller, finishes, posts a
        // NoticeMoveEvent with the value 4 and shows the server message. Any other result only
        // shows the error message.
        DataTask<TData> dataTask = new DataTask<>(this, requestURL, Folders.class, new TaskCallback() {
            @Override
            public void onPostExecute(Object obj) {
                TData data = (TData) obj;
                if (data.getResult() == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("folderId", folderId);
                    intent.putExtra("noticeInfo", notice);
                    setResult(RESULT_OK, intent);
                    finish();
                    EventBus.getDefault().post(new NoticeMoveEvent(notice, 4));
                    ToastUtil.showToast(MoveNoticeFolderActivity.this, data.getMsg());
                } else {
                    ToastUtil.showToast(MoveNoticeFolderActivity.this, data.getErrorMsg());
                }
            }
        });
        dataTask.execute();
    }

    /**
     * Called from onCreate and again after a folder is created.
     */
    private void loadFolders() {
        requestFolders();
    }

    /**
     * Fetches the folder list as a JSON array string. Network and login checks return early,
     * leaving the list empty. For example, a data string of "[]" adds nothing and still reaches
     * selectCurrentFolder with an empty list.
     */
    private void requestFolders() {
        if (!Http.isNetworkAvailable(this)) {
            ToastUtil.showNoNetworkToast(this);
            return;
        }
        if (AccountManager.getInstance().needsLogin()) {
            AccountManager.getInstance().toLogin();
            return;
        }
        String requestURL = ApiUrls.getNoticeFoldersUrl(this);
        DataTask<String> dataTask = new DataTask<>(this, requestURL, String.class, new AsyncTaskCallback() {

            @Override
            public void onUpdateProgress(Object progress) {
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object obj) {
                // A null reply returns before clearing, so whatever the list held stays shown.
                if (obj == null) {
                    return;
                }
                TData data = (TData) obj;
                // A non-null reply empties the list first, so a failed result or empty data leaves
                // it empty rather than stale.
                folders.clear();
                folderAdapter.notifyDataSetChanged();
                if (data.getResult() == 1) {
                    if (StringUtils3.isEmpty((String) data.getData())) {
                        return;
                    }
                    try {
                        JSONArray jsonArray = new JSONArray((String) data.getData());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Folders folder = new Folders();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Each key is read with get, which throws JSONException when the key
                            // is absent. The catch below then ends parsing, keeping the folders
                            // already added but skipping selectCurrentFolder.
                            int createrPuid = (int) jsonObject.get("createrPuid");
                            String folderName = (String) jsonObject.get("folderName");
                            int id = (int) jsonObject.get("id");
                            long insertTime = (long) jsonObject.get("insertTime");
                            int noticeCount = (int) jsonObject.get("noticeCount");
                            int order = (int) jsonObject.get("order");
                            int pid = (int) jsonObject.get("pid");
                            int top = (int) jsonObject.get("top");
                            long updateTime = (long) jsonObject.get("updateTime");
                            String uuid = (String) jsonObject.get("uuid");
                            String xpath = (String) jsonObject.get("xpath");
                            folder.setCreaterPuid(createrPuid);
                            folder.setFolderName(folderName);
                            folder.setId(id);
                            folder.setInsertTime(insertTime);
                            folder.setNoticeCount(noticeCount);
                            folder.setOrder(order);
                            folder.setPid(pid);
                            folder.setTop(top);
                            folder.setUpdateTime(updateTime);
                            folder.setUuid(uuid);
                            folder.setXpath(xpath);
                            folders.add(folder);
                        }

                        // Marks the current folder before the final notify, so the selection
                        // appears in the same refresh.
                        selectCurrentFolder(folders);
                        folderAdapter.notifyDataSetChanged();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        folderAdapter.notifyDataSetChanged();
                        ToastUtil.showToast(MoveNoticeFolderActivity.this, R.string.exception_data_json_error);
                    }
                }
            }
        });
        dataTask.execute();
    }

    /**
     * For each folder, a non-zero folderId equal to its id selects that folder. Otherwise, when a
     * single notice is present and its folder id equals the folder's id, the notice is passed to
     * the adapter instead. Example: folderId 0 and a notice in folder 7 call setSelectedNotice
     * while visiting the folder with id 7.
     */
    private void selectCurrentFolder(List<Folders> folders) {
        for (int i = 0; i < folders.size(); i++) {
            Folders f = folders.get(i);
            if (folderId != 0 && f.getId() == folderId) {
                folderAdapter.selectFolder(f);
            } else if (notice != null && f.getId() == notice.getFolderId()) {
                folderAdapter.setSelectedNotice(notice);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * The left button goes through onBackPressed. The create icon opens NoticeListFolderActivity
     * for a result under REQUEST_CODE_CREATE_FOLDER.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLeft) {
            onBackPressed();
        } else if (v.getId() == R.id.ivCreateFolder) {
            Intent intent = new Intent(this, NoticeListFolderActivity.class);
            startActivityForResult(intent, REQUEST_CODE_CREATE_FOLDER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK return from folder creation reloads the list and posts a FolderCreatedEvent
        // with the parcelled folder. The reload is asynchronous, so the event is posted before the
        // new list arrives.
        if (requestCode == REQUEST_CODE_CREATE_FOLDER && resultCode == RESULT_OK) {
            Folders folders = data.getParcelableExtra("folders");
            loadFolders();
            FolderCreatedEvent event = new FolderCreatedEvent(folders);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void moveNoticeToFolder(final Folders folder) {
        if (!Http.isNetworkAvailable(this)) {
            ToastUtil.showNoNetworkToast(this);
            return;
        }
        if (AccountManager.getInstance().needsLogin()) {
            AccountManager.getInstance().toLogin();
            return;
        }
        if (CommonUtils.isFastClick(300L)) {
            return;
        }
        String requestURL;
        if (StringUtils3.isEmpty(noticeId)) {
            requestURL = ApiUrls.getMoveNoticeUrl(this, folder.getUuid(), "" + notice.getId());
        } else {
            requestURL = ApiUrls.getMoveNoticeUrl(this, folder.getUuid(), noticeId);
        }
        loadingView.setVisibility(View.VISIBLE);
        DataTask<TData> dataTask = new DataTask<>(this, requestURL, Folders.class,
                new TaskCallback() {

                    @Override
                    public void onPostExecute(Object obj) {
                        TData data = (TData) obj;
                        // On result 1 with a folder returned, a single notice takes the new folder
                        // id. The folder, notice, count and unread flag go back to the caller, and
                        // the event also carries the previous folderId.
                        if (data.getResult() == 1) {
                            Folders f = (Folders) data.getData();
                            if (f != null) {
                                if (null != notice) {
                                    notice.setFolderId(f.getId());
                                }
                                Intent intent = new Intent();
                                intent.putExtra("folder", f);
                                intent.putExtra("noticeInfo", notice);
                                intent.putExtra("moveNoticeNumber", moveNoticeNumber);
                                intent.putExtra("eum", unreadFlag);
                                setResult(RESULT_OK, intent);
                                finish();
                                EventBus.getDefault().post(new NoticeMoveEvent(notice, f, moveNoticeNumber, unreadFlag, folderId, 4));
                                ToastUtil.showToast(MoveNoticeFolderActivity.this, data.getMsg());
                            }
                        } else {
                            ToastUtil.showToast(MoveNoticeFolderActivity.this, data.getErrorMsg());
                            // The overlay is hidden only if the activity is not finishing, since
                            // the reply can arrive after it has started closing.
                            if (!ActivityUtils.isFinishing(MoveNoticeFolderActivity.this))
                                loadingView.setVisibility(View.GONE);
                        }
                    }
                });
        dataTask.execute();
    }
}
