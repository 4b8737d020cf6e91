/*
 * Shows a group's shared resources as a folder tree that the user can walk through. Depending on
 * the group's permission flags, members can add, upload, edit, move, delete, collect and share
 * entries. Each onResume fetches the group through LOADER_GROUP; handleGroupInfo then calls
 * openResource on the current folder. openResource either shows the folder's cached subResource
 * list or fetches it through LOADER_FOLDER and reopens it once handleFolderLoaded has cached the
 * children. All network work runs through ResourceLoaderCallbacks on four loader ids, and
 * onCompleteInBackground parses each Result by id into the types the handle methods cast to. The
 * folder field and the parent/subResource links between Resource objects form the shared tree
 * state, while the adapter's resources list is a separate copy of the shown folder's children, so
 * edits must touch both; child screens report back through onActivityResult or through listeners
 * on ResourceManager and MoveHelper, which onDestroy unregisters.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.core.util.PopupTracker;
import com.elnoren.core.ResourceHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.CloudDiskHelper;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.common.ChatModes;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.forward.ForwardResourceBuilder;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.ResourceCountLoading;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.ui.NoteSelectFragment;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceContentParser;
import com.elnoren.mobile.resource.ResourceLoader;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.ResourceSharer;
import com.elnoren.mobile.resource.ResourceUtils;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.widget.ListFooter;
import com.fanzhou.widget.ListPopupMenu;
import com.fanzhou.widget.SwipeListView;
import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Acts as the click listener for the two left toolbar buttons, the item-click listener for the
 * list and the completion listener for every DataLoader it creates, so onClick, onItemClick and
 * onCompleteInBackground each dispatch on a view or loader id.
 */
public class GroupResourceActivity extends BaseActivity implements OnClickListener,
        AdapterView.OnItemClickListener, DataLoader.OnCompleteListener {
    public static final int MODE_NORMAL = 0;
    public static final int MODE_PICK = 1;

    /**
     * Request codes for the child screens; onActivityResult branches on them, so each must stay
     * distinct from the others.
     */
    private static final int REQUEST_NOTE_SELECT = 0XEF20;
    private static final int REQUEST_CLOUD_SELECT = 0XEF22;
    private static final int REQUEST_FOLDER_CREATE = 0XFF23;
    private static final int REQUEST_FOLDER_EDIT = 0XFF24;
    private static final int REQUEST_TOPIC_EDIT = 0XFF25;
    private static final int REQUEST_MOVE = 0XFF26;
    private static final int REQUEST_COUNT_LOADING = 0XFF27;
    private static final int REQUEST_CLOUD_IMPORT = 0XFF28;

    /**
     * Loader ids. Each request destroys its id before initLoader so that a fresh loader with the
     * new arguments starts, and handleLoadResult switches on the same ids to route the parsed
     * Result.
     */
    private static final int LOADER_UPLOAD = 0xFF30;
    private static final int LOADER_FOLDER = 0xFF31;
    private static final int LOADER_DELETE = 0xFF32;
    private static final int LOADER_GROUP = 0xFF33;

    private String groupId;
    private Group group;
    private String bbsId; // 小组内圈子ID

    /**
     * Backing list handed to the adapter. openResource refills it from the shown folder's
     * subResource, so it is a separate list from that cache and any edit must be applied to both.
     */
    private ArrayList<Resource> resources = new ArrayList<Resource>();
    /**
     * Entries chosen for a move. moveResource puts exactly one item here and the REQUEST_MOVE
     * branch reads index 0, so it must be filled before the move screen is started.
     */
    private List<Resource> selectedResources = new ArrayList<Resource>();

    /**
     * Folder currently shown. Its parent links lead back to the top of the tree, and its
     * subResource holds the cached children, or null when they still have to be fetched.
     */
    private Resource folder;
    /**
     * Placeholder root built in onCreate with cfid -1; moveListCallback hands it to MoveHelper and
     * the REQUEST_MOVE branch clears its cached children.
     */
    private Resource rootFolder;
    /**
     * Value of the "from" extra. 0 wires the folder row actions; 1 hides the add menu and turns
     * the right button into a share button once the shown folder has entries.
     */
    private int fromSource;
    /**
     * Value of the "aboutResourceCount" extra; when it is 1 and something changed, exitPage opens
     * ResourceCountLoading instead of finishing at once.
     */
    private int aboutResourceCount;
    /**
     * Set after each successful collect, uncollect, upload, delete, folder create, folder edit,
     * topic edit or move, so exitPage knows whether the count screen is needed.
     */
    private boolean dataChanged;


    /**
     * Shared builder that turns picked notes and cloud files into Resource entries before they are
     * uploaded.
     */
    ForwardResourceBuilder forwardManager;

    // top bars
    private Button leftButton;
    private Button closeButton;
    private Button rightButton;
    private TextView titleView;

    private SwipeListView listView;
    private ListFooter listFooter;
    private GroupResourceAdapter adapter;

    /**
     * Opens entries whose cataid is not "100000017"; entries with that cataid are opened in place
     * by openResource instead.
     */
    private ResourceSharer resourceOpener = new ResourceSharer();

    // nothing view
    private View emptyTipView;
    private TextView emptyMessageView;
    /**
     * Plain empty hint, shown instead of emptyTipView when the user may not add data or fromSource
     * is 1.
     */
    private View tipView;

    /**
     * Shown by every request and hidden again by handleLoadResult or onBackPressed.
     */
    private View loadingView;
    private View reloadView;
    private TextView loadingText;

    /**
     * Row actions and permission checks for the adapter, installed only when fromSource is 0. Each
     * check reads a GroupAuth flag, where 1 grants the right and any other value denies it.
     */
    private GroupResourceAdapter.FolderCallbacks folderCallbacks = new GroupResourceAdapter.FolderCallbacks() {
        @Override
        public void onDeleteClick(Resource item) {
            confirmDelete(item);
        }

        @Override
        public void onEditClick(Resource item) {
            listView.closeOpenedItems();
            editFolder(item);
        }

        @Override
        public void onMoveClick(Resource item) {
            listView.closeOpenedItems();
            moveResource(item);

        }

        @Override
        public boolean canAddResource(Resource item) {
            // The item is ignored: the add right applies to every row alike.
            return group.getGroupAuth().getAddData() == 1 ? true : false;
        }

        @Override
        public boolean canEditResource(Resource item) {
            // Editing is offered only for entries with cataid "100000017" and only when
            // getModifyDataFolder is 1; every other entry returns false.
            return StringUtils3.isEqual("100000017", item.getCataid())
                    && group.getGroupAuth().getModifyDataFolder() == 1;
        }

        @Override
        public boolean canDeleteResource(Resource item) {
            // Entries with cataid "100000017" are checked against getDelDataFolder and all others
            // against getDelData, so a member may be allowed to delete one kind and not the other.
            boolean isCloudFolder = StringUtils3.isEqual("100000017", item.getCataid());
            if (isCloudFolder) {
                return group.getGroupAuth().getDelDataFolder() == 1 ? true : false;
            } else {
                return group.getGroupAuth().getDelData() == 1 ? true : false;
            }
        }
    };

    private GroupResourceAdapter.ResourceCallbacks resourceCallbacks = new GroupResourceAdapter.ResourceCallbacks() {
        @Override
        public void onItemAction(Resource resource) {
        }

        @Override
        public void onCollect(Resource resource) {
            // On success the rows are redrawn in place without refilling resources, and
            // dataChanged is set; the cancel and failure callbacks do nothing.
            ResourceLoader.getInstance().collect(GroupResourceActivity.this, resource, new ResourceLoader.LoadListener() {
                @Override
                public void onSuccess(Context ctx, List<Resource> data, boolean success, String message) {
                    if (success) {
                        adapter.notifyDataSetChanged();
                        dataChanged = true;
                        ToastUtil.showToast(GroupResourceActivity.this, "收藏成功");
                    }
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onFailure(Context ctx, List<Resource> data, boolean success, String message) {
                }
            });
        }

        @Override
        public boolean canUncollect(Resource resource) {
            return false;
        }

        @Override
        public boolean canForward(Resource resource) {
            return false;
        }

        @Override
        public void onUncollect(final Resource resource) {
            final ConfirmDialog dialog = new ConfirmDialog(GroupResourceActivity.this);
            final boolean deleteMode;
            // deleteMode is true only for an entry with cataid "100000001" whose creator puid,
            // parsed from its content, equals the signed-in account's puid. It picks both the
            // dialog message and the success toast, and a null creator puid falls to remove mode.
            if (StringUtils3.isEqual(resource.getCataid(), "100000001")) {
                if (ResourceContentParser.getCreatorPuid(resource.getContent())
                        != null
                        && ResourceContentParser.getCreatorPuid(resource.getContent())
                        .equals(AccountManager.getInstance().getAccount().getPuid())) {
                    dialog.setMessage(getString(R.string.something_xuexitong_isdeleteclloction, "(>﹏<)"));
                    deleteMode = true;
                } else {
                    dialog.setMessage(getString(R.string.something_xuexitong_isremoveclloction, "(>﹏<)"));
                    deleteMode = false;
                }
            } else {
                dialog.setMessage(getString(R.string.something_xuexitong_isremoveclloction, "(>﹏<)"));
                deleteMode = false;
            }

            dialog.setNegativeButton(getString(R.string.something_xuexitong_cancle),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int value) {
                            dialog.dismiss();
                        }
                    });

            dialog.setPositiveButton(getString(R.string.
                    something_xuexitong_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int value) {
                    ResourceLoader.getInstance().uncollect(GroupResourceActivity.this, resource, new ResourceLoader.LoadListener() {
                        @Override
                        public void onSuccess(Context ctx, List<Resource> data, boolean success, String message) {
                            // Runs only after the user confirms. An onSuccess call whose success
                            // flag is false returns here, leaving the rows and dataChanged
                            // untouched.
                            if (!success) {
                                return;
                            }
                            adapter.notifyDataSetChanged();
                            dataChanged = true;
                            if (deleteMode) {
                                ToastUtil.showToast(GroupResourceActivity.this, getString(R.string.resource_delete_success));
                            } else {
                                ToastUtil.showToast(GroupResourceActivity.this, "取消收藏成功");
                            }
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onFailure(Context ctx, List<Resource> data, boolean success, String message) {
                        }
                    });
                }
            });
            dialog.show();
        }
    };

    /**
     * Receives picks from the selector launched by selectLocalResource. That selector is started
     * with startActivity, so its results arrive here rather than in onActivityResult.
     */
    private ResourceManager.ResourceAddListener selectorCallback = new ResourceManager.ResourceAddListener() {
        @Override
        public void onResourcesAdded(List<Resource> resources) {
            if (resources == null || resources.isEmpty()) {
                return;
            }
            // The parameter shadows the resources field, so the clear empties the list handed in
            // by the caller, not the adapter list; the copy keeps the picks for the upload.
            List<Resource> temp = new ArrayList<Resource>();
            temp.addAll(resources);
            resources.clear();
            uploadResources(temp);
        }
    };

    /**
     * Lets the edit screen opened through MoveHelper insert an entry into the in-memory tree via
     * addResourceToFolder and read which folder is shown.
     */
    private MoveHelper.MoveCallback moveCallback = new MoveHelper.MoveCallback() {
        @Override
        public void onResourceAdded(Resource folder, Resource resource) {
            addResourceToFolder(folder, resource);
        }

        @Override
        public Resource getCurrentFolder() {
            return folder;
        }
    };

    /**
     * Used by the move screen. It reads the single selected entry and the placeholder root, and
     * reports each moved entry so it is inserted into the cached tree.
     */
    private MoveHelper.MoveListCallback moveListCallback = new MoveHelper.MoveListCallback() {
        @Override
        public List<Resource> getSelectedResources() {
            return selectedResources;
        }

        @Override
        public void onResourceMoved(Resource folder, Resource resource) {
            addResourceToFolder(folder, resource);
        }

        @Override
        public Resource getRootFolder() {
            return rootFolder;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collected_resource);
        // The launching intent must carry a "folder" Parcelable, because initViews reads its
        // FolderInfo right away. groupId and bbsId fall back to the Group's own values when their
        // extras are empty.
        Bundle bundle = getIntent().getExtras();
        // Created before the extras are read, so moveListCallback.getRootFolder has a value
        // whatever the intent contains.
        rootFolder = createRootFolder();

        if (bundle != null) {
            group = bundle.getParcelable("group");
            groupId = bundle.getString("groupId");
            bbsId = bundle.getString("bbsId");
            folder = bundle.getParcelable("folder");
            aboutResourceCount = bundle.getInt("aboutResourceCount");
            fromSource = bundle.getInt("from");
        }

        if (group != null) {
            if (StringUtils3.isEmpty(groupId)) {
                groupId = group.getId();
            }
            if (StringUtils3.isEmpty(bbsId)) {
                bbsId = group.getBbsid();
            }
        }

        forwardManager = ForwardResourceBuilder.getInstance();
        // initViews runs after the extras are read because it uses folder and fromSource. The
        // group may still be null here; the load started in onResume fills it.
        initViews();
    }

    @Override
    protected void onResume() {
        // Refetches the group on every resume, so returning from any child screen re-reads the
        // permission flags and re-shows the current folder through handleGroupInfo.
        super.onResume();
        loadGroupInfo();
    }

    /**
     * Builds a top-level placeholder with cfid -1 on both the Resource and its FolderInfo content,
     * which is serialised as JSON. initViews and refreshTitle test for cfid -1 to show
     * R.string.group_res instead of a folder name.
     */
    private Resource createRootFolder() {
        Resource resource = new Resource();
        resource.setCfid(-1L);
        resource.setCataid("100000017");
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.setFolderName(getString(R.string.comment_root_folder));
        folderInfo.setCfid(-1L);
        resource.setContent(JsonHelper.getGson().toJson(folderInfo));
        return resource;
    }

    /**
     * 获取小组信息
     */
    private void loadGroupInfo() {
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.getGroupInfoUrl(groupId, bbsId, AccountManager.getInstance().getAccount().getPuid(), 256));
        // Destroying first makes initLoader create a new loader with these arguments; initLoader
        // on a live id would keep the old loader and its earlier result.
        getSupportLoaderManager().destroyLoader(LOADER_GROUP);
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);

        getSupportLoaderManager().initLoader(LOADER_GROUP, args, new ResourceLoaderCallbacks());
    }

    /**
     * 获取某一文件夹下的内容
     */
    private void loadFolder(Resource folder) {
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        getSupportLoaderManager().destroyLoader(LOADER_FOLDER);
        Bundle args = new Bundle();
        // Relies on group being set, since the URL uses group.getId(). The requested folder is
        // handed to the callbacks, so the fetched children attach to that folder even though the
        // folder field has not changed yet.
        args.putString("apiUrl", ApiUrls.getFolderContentUrl(1, group.getId(),
                ResourceUtils.getFolderInfo(folder).getCfid()));
        getSupportLoaderManager().initLoader(LOADER_FOLDER, args,
                new ResourceLoaderCallbacks(folder));
    }

    /**
     * 初始化标题栏、列表和提示视图
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        // Reads the intent's folder directly, so a missing "folder" extra fails here. An empty
        // name becomes "" before the cfid test picks the title.
        String folderName = ((FolderInfo) folder.getContents()).getFolderName();
        folderName = StringUtils3.isEmpty(folderName) ? "" : folderName;
        if (ResourceUtils.getFolderInfo(folder).getCfid() == -1) {
            titleView.setText(getResources().getString(R.string.group_res));
        } else {
            titleView.setText(folderName);
        }
        titleView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Long titles shrink. With 8 or more characters the text becomes 14sp, and shorter
                // text goes back to 18sp; for example, a 13-character folder name gets 14sp and a
                // 5-character one gets 18sp.
                if (titleView.getText().length() >= 8)
                    titleView.setTextSize(14);
                else
                    titleView.setTextSize(18);
            }
        });
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);

        closeButton = (Button) findViewById(R.id.btnLeft2);
        closeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_toolbar_colose_gray_24dp, 0, 0, 0);
        closeButton.setOnClickListener(this);

        rightButton = (Button) findViewById(R.id.btnRight);
        // Called after the watcher is added, so the first title shown also gets its size adjusted.
        refreshTitle();

        // init listview
        listView = (SwipeListView) findViewById(R.id.listView);
        listView.setSwipeEnabled(false);
        listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        // The footer starts disabled; onScroll and updateEmptyState enable it once there are rows.
        listFooter = new ListFooter(this);
        listFooter.setLoadEnable(false);
        listView.addFooterView(listFooter);
        adapter = new GroupResourceAdapter(this, resources);
        // Folder row actions are wired only when fromSource is 0; other modes get the resource
        // callbacks alone.
        if (fromSource == 0)
            adapter.setFolderCallbacks(folderCallbacks);
        adapter.setResourceCallbacks(resourceCallbacks);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (resources == null || resources.isEmpty())
                    return;
                // Enables the footer only when there are more rows than fit on screen. With 30
                // resources and 12 visible items, 30 - 12 = 18 > 0 enables it; with 10 resources
                // all visible, it is disabled.
                if (resources.size() - visibleItemCount > 0) {
                    listFooter.setLoadEnable(true);
                    listFooter.finishLoad();
                } else {
                    listFooter.setLoadEnable(false);
                }
            }
        });
        listView.setOnItemClickListener(this);
        emptyTipView = findViewById(R.id.empty_tip);
        emptyMessageView = (TextView) emptyTipView.findViewById(R.id.tv_empty_message);
        // Built once here and kept hidden until updateEmptyState finds the shown folder empty.
        setupEmptyTip();
        emptyTipView.setVisibility(View.GONE);
        tipView = findViewById(R.id.tvTip);

        // loading bar
        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        loadingText = (TextView) findViewById(R.id.tvLoading);

        // reload bar
        reloadView = findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
    }

    /**
     * Turns the tag substring inside the tip into a blue, non-underlined link that opens the
     * add-resource menu, or shows the plain tip if the tag is absent. For example, with tip "No
     * files, tap Add" and tag "Add", index is 14 and both spans cover characters 14 to 17.
     */
    private void setupEmptyTip() {
        String tip = getString(R.string.topiclist_add_resource);
        String tag = getString(R.string.topiclist_add_resource_tag);
        int index = tip.indexOf(tag);
        if (index < 0) {
            emptyMessageView.setText(tip);
            return;
        }
        SpannableString sp = new SpannableString(tip);
        sp.setSpan(new ForegroundColorSpan(0xFF0099FF), index, index + tag.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showAddResourceMenu();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0099FF);
                ds.setUnderlineText(false);
            }

        }, index, index + tag.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan, and
        // the link would not react.
        emptyMessageView.setMovementMethod(LinkMovementMethod.getInstance());
        emptyMessageView.setText(sp);
        // Removes the colored background that a pressed link would otherwise get.
        clearHighlight(emptyMessageView);
    }

    // clear the default highlight color.
    private void clearHighlight(View v) {
        if (v instanceof TextView) {
            ((TextView) v).setHighlightColor(getResources().getColor(android.R.color.transparent));
        }
    }

    /**
     * Has three outcomes. It shows the add-menu button when getAddData is 1 and fromSource is not
     * 1, and a share button when fromSource is 1 and the shown folder has entries. Otherwise the
     * button is hidden. It runs on every openResource, so it follows the current folder's
     * contents.
     */
    private void updateRightButton() {
        if (group != null && group.getGroupAuth() != null
                && group.getGroupAuth().getAddData() == 1 && fromSource != 1) {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAddMenu(v);
                }
            });
        } else {
            if (fromSource == 1) {
                if (resources == null || resources.isEmpty()) {
                    rightButton.setVisibility(View.GONE);
                    return;
                }
                rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shared, 0, 0, 0);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareFolder();
                    }
                });
            } else {
                rightButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Groups with getIsCheck 1 ask for confirmation first; a null group skips the dialog and
     * forwards directly.
     */
    private void shareFolder() {
        if (isGroupChecked(group)) {
            showShareConfirm();
        } else {
            startShareForward();
        }
    }

    private void showShareConfirm() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage("分享后可能会被非本小组人员查看和分享，确定分享吗？");
        dialog.setPositiveButton(R.string.comment_done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startShareForward();
                    }
                })
                .setNegativeButton(R.string.comment_cancle, null);
        dialog.show();
    }

    private boolean isGroupChecked(Group group) {
        return group != null && group.getIsCheck() == 1;
    }

    /**
     * Forwards the shown folder together with the group as a SourceData of type 48 through
     * ForwardHelper.
     */
    private void startShareForward() {
        SourceData mResourceSourceData = new SourceData();
        mResourceSourceData.setSourceType(48);
        mResourceSourceData.setResource(folder);
        mResourceSourceData.setGroup(group);
        ForwardHelper.forward(this, mResourceSourceData);
    }

    /**
     * The menu holds only the entries the GroupAuth flags allow: new folder needs getAddDataFolder
     * 1, and edit and add resource need getAddData 1. Clicks are matched back by comparing label
     * strings, so each label must differ from the others.
     */
    private void showAddMenu(View anchor) {
        List<String> menuItems = new ArrayList<String>();
        if (group.getGroupAuth().getAddDataFolder() == 1) {
            menuItems.add(getString(R.string.menu_group_list_new_folder));
        }
        if (group.getGroupAuth().getAddData() == 1) {
            menuItems.add(getString(R.string.menu_group_list_edit));
            menuItems.add(getString(R.string.menu_group_add_resource));
        }
        // no menu item, no reason to show this too.
        if (menuItems.isEmpty()) {
            return;
        }
        final ListPopupMenu popupMenu = new ListPopupMenu();
        popupMenu.init(this, menuItems);
        popupMenu.show(anchor, Gravity.RIGHT | Gravity.TOP);
        popupMenu.setOnItemClickListener(new ListPopupMenu.ListPopupMenuItemListener() {
            @Override
            public void onItemClick(String item) {
                popupMenu.dismiss();
                if (StringUtils3.isEqual(item, getString(R.string.menu_group_list_new_folder))) {
                    createFolder();
                } else if (StringUtils3.isEqual(item, getString(R.string.menu_group_add_resource))) {
                    showAddResourceMenu();
                } else if (StringUtils3.isEqual(item, getString(R.string.menu_group_list_edit))) {
                    // Registers moveCallback before launching, because the edit screen adds
                    // entries back through it; the result arrives as REQUEST_TOPIC_EDIT.
                    MoveHelper moveHelper = MoveHelper.getInstance();
                    moveHelper.setMoveCallback(moveCallback);
                    Intent it = moveHelper.createEditIntent(GroupResourceActivity.this, group);
                    startActivityForResult(it, REQUEST_TOPIC_EDIT);
                }
            }
        });
    }

    /**
     * Anchored to the title view. Each of the four choices leads to a picker whose result ends in
     * uploadResources.
     */
    private void showAddResourceMenu() {
        AddResourceMenu addResourceMenu = new AddResourceMenu(this, titleView);
        addResourceMenu.setListener(new AddResourceMenu.AddResourceMenuListener() {
            @Override
            public void onLocalResourceClick() {
                selectLocalResource();
            }

            @Override
            public void onWebCloudClick() {
                openHelpPage();
            }

            @Override
            public void onNoteClick() {
                selectNote();
            }

            @Override
            public void onCloudFileClick() {
                selectCloudFile();
            }
        });
        addResourceMenu.show();
    }

    /**
     * Opens a web page in WebAppViewerActivity for REQUEST_CLOUD_IMPORT; the "value" string it
     * returns is turned into cloud files in onActivityResult.
     */
    private void openHelpPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getWebCloudUrl());
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_CLOUD_IMPORT);
    }

    /**
     * 用于退出按钮
     */
    @Override
    public void onClick(View view) {
        int vid = view.getId();
        // The first left button goes up one folder level through onBackPressed, while btnLeft2
        // leaves the screen from any depth.
        if (vid == R.id.btnLeft) {
            onBackPressed();
        } else if (vid == R.id.btnLeft2) {
            exitPage();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Resource resource = (Resource) parent.getItemAtPosition(position);
        // The footer added in initViews has no data item, so a click on it yields null and is
        // ignored.
        if (resource == null) {
            return;
        }
        // Entries with cataid "100000017" are navigated in place; anything else is handed to
        // resourceOpener.
        if (StringUtils3.isEqual("100000017", resource.getCataid())) {
            openResource(resource);
        } else {
            resourceOpener.open(this, this, resource);
        }
    }

    /**
     * 打开文件夹
     */
    private void openResource(Resource resource) {
        // Uses the cached children when present. Otherwise it fetches them, and handleFolderLoaded
        // caches the result and calls back here to show it; until then the folder field still
        // points to the previous folder, so the title and list stay unchanged.
        if (resource.getSubResource() == null) {
            loadFolder(resource);
        } else {
            folder = resource;
            refreshTitle();
            resources.clear();
            resources.addAll(resource.getSubResource());
            adapter.notifyDataSetChanged();
            updateEmptyState();
        }
        // Runs on both paths. On the fetch path it first acts on the old list, then runs again
        // when the fetched folder is opened.
        updateRightButton();
    }

    /**
     * Like initViews, shows R.string.group_res for cfid -1 and the folder name otherwise.
     */
    private void refreshTitle() {
        // 顶部标题显示文件夹名字
        String folderName = ((FolderInfo) folder.getContents()).getFolderName();
        folderName = StringUtils3.isEmpty(folderName) ? "" : folderName;
        if (ResourceUtils.getFolderInfo(folder).getCfid() == -1) {
            titleView.setText(getResources().getString(R.string.group_res));
        } else {
            titleView.setText(folderName);
        }
        // The close button appears only below the top level, where back would only go up one
        // folder.
        if (folder.getParent() == null) {
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 弹出收藏选择框
     */
    private void showCollectionPopup(View view) {
        final View contentView = LayoutInflater.from(this).inflate(
                R.layout.resource_collection_popwindow_view, null);
        final PopupWindow popup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        TextView note = (TextView) contentView.findViewById(R.id.tvNote);
        TextView bookRoom = (TextView) contentView.findViewById(R.id.tvBookRoom);
        TextView collectPcCloud = (TextView) contentView.findViewById(R.id.tvPcCloud);
        collectPcCloud.setVisibility(View.GONE);
        note.setVisibility(View.GONE);

        note.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectNote();
                popup.dismiss();
            }
        });

        bookRoom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLocalResource();
                popup.dismiss();
            }
        });

        collectPcCloud.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCloudFile();
                popup.dismiss();
            }
        });


        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);
        popup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        PopupTracker.getInstance().addPopup(popup);
    }

    /**
     * Passes the group and the current folder; the created folder comes back under
     * "resourceFolder" for REQUEST_FOLDER_CREATE.
     */
    private void createFolder() {
        Intent intent = new Intent(this, ResourceFolderCreatorActivity.class);
        intent.putExtra("operation", ResourceFolderCreatorActivity.OperationType.CREATE);
        intent.putExtra("group", group);
        intent.putExtra("folder", folder);
        startActivityForResult(intent, REQUEST_FOLDER_CREATE);
    }

    /**
     * Picked notes return as "listSelectedNote" and are converted and uploaded in the
     * REQUEST_NOTE_SELECT branch.
     */
    private void selectNote() {
        Bundle args = new Bundle();
        args.putBoolean("choiceModel", true);
        args.putInt(ChatModes.KEY_MODE, ChatModes.MODE_NOTE_SELECT);
        FragmentLauncher.startForResult(GroupResourceActivity.this,
                NoteSelectFragment.class, args, REQUEST_NOTE_SELECT);
    }

    /**
     * Passes this cataid list and the two numeric arguments to the selector as they stand; picks
     * come back through selectorCallback, not onActivityResult.
     */
    private void selectLocalResource() {
        ArrayList<String> items = new ArrayList<String>();
        items.add("100000001");
        items.add("100000006");
        items.add("100000017");
        items.add("100000019");
        items.add("100000018");
        items.add("100000020");
        items.add("100000021");
        items.add("100000015");
        items.add("100000005");
        Intent intent = ResourceSelectorFragment
                .createSelectIntent(GroupResourceActivity.this,
                        ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(),
                        items,
                        Integer.MAX_VALUE,
                        20
                );
        // The listener must be in place before the selector starts, since its picks reach
        // selectorCallback through ResourceManager; onDestroy removes it again.
        ResourceManager.getInstance().setResourceAddListener(selectorCallback);
        startActivity(intent);
    }

    /**
     * Picks come back under REQUEST_CLOUD_SELECT inside a "data" bundle.
     */
    private void selectCloudFile() {
        CloudFileListActivity.launchCloudListWithMode(this,
                1, 0, REQUEST_CLOUD_SELECT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The count screen's result ends this screen as well. A RESULT_OK with data is passed on
        // to whatever launched this activity; any other outcome just finishes.
        if (requestCode == REQUEST_COUNT_LOADING) {
            if (resultCode == RESULT_OK && data != null) {
                setResult(RESULT_OK, data);
                finish();
            } else {
                finish();
            }
        } else if (requestCode == REQUEST_NOTE_SELECT) {
            // Null notes are skipped, each remaining Note becomes a Resource through
            // forwardManager.fromNote, and nothing is uploaded when none converts.
            if (resultCode == RESULT_OK) {
                ArrayList<Note> noteList = data.getParcelableArrayListExtra("listSelectedNote");
                List<Resource> selectedResource = new ArrayList<Resource>();
                if (noteList != null && !noteList.isEmpty()) {
                    for (Note note : noteList) {
                        if (note == null) {
                            continue;
                        }
                        selectedResource.add(forwardManager.fromNote(note, GroupResourceActivity.this));
                    }
                    if (!selectedResource.isEmpty()) {
                        uploadResources(selectedResource);
                    }
                }
            }
        } else if (requestCode == REQUEST_CLOUD_SELECT) {
            if (data != null) {
                // The cloud list hands its picks back with RESULT_CANCELED, so only the data counts.
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    ArrayList<CloudDiskFile1> cloudFileList =
                            bundle.getParcelableArrayList("selectedCloudList");
                    if (cloudFileList != null && !cloudFileList.isEmpty()) {
                        // This local list shadows the selectedResources field, so the move
                        // selection is left untouched.
                        List<Resource> selectedResources = new ArrayList<Resource>();
                        for (CloudDiskFile1 cloudFile : cloudFileList) {
                            if (cloudFile == null) {
                                continue;
                            }
                            selectedResources.add(forwardManager.fromCloudFile(cloudFile, AccountManager.getInstance().getAccount()));
                        }
                        if (!selectedResources.isEmpty()) {
                            uploadResources(selectedResources);
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_FOLDER_CREATE) {
            if (resultCode == RESULT_OK && data != null) {
                Resource newFolder = data.getParcelableExtra("resourceFolder");
                if (newFolder == null) {
                    return;
                }
                // Updates only when the current folder's children are cached. The new folder gets
                // folder as its parent so back navigation from it works, and it is added to both
                // the cache and the adapter list, which are separate lists.
                if (folder.getSubResource() != null) {
                    dataChanged = true;
                    newFolder.setParent(folder);
                    folder.getSubResource().add(newFolder);
                    resources.add(newFolder);
                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                }
            }
        } else if (requestCode == REQUEST_FOLDER_EDIT) {
            if (resultCode == RESULT_OK && data != null) {
                Resource newResource = data.getParcelableExtra("resourceFolder");
                if (newResource == null) {
                    return;
                }

                dataChanged = true;
                // Matches by both cataid and id, then swaps in the returned folder. The old parent
                // and cached children are kept so navigation into and out of it still works, and
                // only the first match is replaced.
                for (int i = 0; i < resources.size(); i++) {
                    Resource res = resources.get(i);
                    if (StringUtils3.isEqual(res.getCataid(), newResource.getCataid())
                            && StringUtils3.isEqual(res.getId(), newResource.getId())) {
                        Resource tmp = resources.remove(i);
                        newResource.setParent(tmp.getParent());
                        newResource.setSubResource(tmp.getSubResource());
                        resources.add(i, newResource);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }

                // The same replacement in the cached child list; without it, the next openResource
                // would bring back the old entry.
                for (int i = 0; i < folder.getSubResource().size(); i++) {
                    Resource res = folder.getSubResource().get(i);
                    if (StringUtils3.isEqual(res.getCataid(), newResource.getCataid())
                            && StringUtils3.isEqual(res.getId(), newResource.getId())) {
                        folder.getSubResource().remove(i);
                        folder.getSubResource().add(i, newResource);
                        break;
                    }
                }
            }
        } else if (requestCode == REQUEST_TOPIC_EDIT) {
            // Reopens the current folder from its cache so changes made through moveCallback show
            // up; a missing topicIndex reads as -1 and leaves the group's index alone.
            if (resultCode == RESULT_OK) {
                dataChanged = true;
                openResource(folder);

                if (data != null) {
                    int index = data.getIntExtra("topicIndex", -1);
                    if (index >= 0) {
                        group.setTopicIndex(index);
                    }
                }
            }
        } else if (requestCode == REQUEST_MOVE) {
            // Works in three steps: drop the moved entry from the shown folder's cache, clear the
            // destination's cached children so it is fetched again when opened, then clear the
            // root's cache and redraw.
            if (resultCode == RESULT_OK && data != null) {
                dataChanged = true;
                String folderId = data.getStringExtra("folderId");
                long folderCfid = data.getLongExtra("folderCfid", -1);

                // Set by moveResource before the move screen started. It is matched by both cataid
                // and id, and only the first hit is removed.
                Resource resource = selectedResources.get(0);
                Iterator<Resource> iterator = folder.getSubResource().iterator();
                while (iterator.hasNext()) {
                    Resource res = iterator.next();
                    if (StringUtils3.isEqual(res.getCataid(), resource.getCataid())
                            && StringUtils3.isEqual(res.getId(), resource.getId())) {
                        iterator.remove();
                        break;
                    }
                }

                // Breadth-first search from the top of the current parent chain. It descends only
                // into entries with cataid "100000017" and stops at the first entry whose id
                // equals folderId. selectedResources is cleared only when that destination had
                // cached children.
                Queue<Resource> queue = new ArrayDeque<Resource>();
                queue.add(getRootFolder());
                while (queue.size() != 0) {
                    Resource res = queue.poll();
                    if (!StringUtils3.isEqual(res.getId(), folderId)) {
                        List<Resource> subResource = res.getSubResource();
                        if (subResource == null || subResource.isEmpty()) {
                            continue;
                        }
                        for (Resource resource1 : subResource) {
                            if (StringUtils3.isEqual(resource1.getCataid(), "100000017")) {
                                queue.add(resource1);
                            }
                        }
                    } else {
                        if (res.getSubResource() != null) {
                            res.setSubResource(null);
                            selectedResources.clear();
                        }
                        break;
                    }
                }

                // rootFolder here is the field built in onCreate, not the chain top found by
                // getRootFolder; openResource then shows the shown folder's cache without the
                // moved entry.
                queue.clear();
                rootFolder.setSubResource(null);
                openResource(folder);
            }
        } else if (requestCode == REQUEST_CLOUD_IMPORT) {
            // The "value" string is parsed by CloudDiskHelper for the signed-in account. Entries
            // are converted like REQUEST_CLOUD_SELECT picks, null ones skipped, and uploaded
            // together.
            if (resultCode == RESULT_OK && data != null) {
                String uri = data.getStringExtra("value");
                ArrayList<CloudDiskFile1> cloudFileList =
                        CloudDiskHelper.parseCloudFiles(uri, AccountManager.getInstance().getAccount());
                if (cloudFileList != null && !cloudFileList.isEmpty()) {
                    List<Resource> selectedResources = new ArrayList<Resource>();
                    for (CloudDiskFile1 cloudFile : cloudFileList) {
                        if (cloudFile == null) {
                            continue;
                        }
                        selectedResources.add(forwardManager.fromCloudFile(cloudFile, AccountManager.getInstance().getAccount()));
                    }
                    if (!selectedResources.isEmpty()) {
                        uploadResources(selectedResources);
                    }
                }
            }
        }
    }

    /**
     * Sends the given entries in one multipart request to the add-resource URL for the group and
     * the shown folder; the outcome goes to handleUploadResult. An empty list returns without any
     * request.
     */
    private void uploadResources(List<Resource> resources) {
        if (resources != null && resources.isEmpty()) {
            return;
        }
        try {
            MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            // Text parts are ownertype 1, the group id as ownerId, creatorId only when the account
            // has a puid, the shown folder's cfid (a folder with cfid -1 sends "-1"), atTop 0, and
            // the entries as a JSON array under "data".
            multipartEntity.addPart("ownertype",
                    new StringBody(String.valueOf(1), Charset.forName("UTF-8")));
            multipartEntity.addPart("ownerId", new StringBody(group.getId(), Charset.forName("UTF-8")));
            if (!StringUtils3.isEmpty(AccountManager.getInstance().getAccount().getPuid())) {
                multipartEntity.addPart("creatorId", new StringBody(AccountManager.getInstance().getAccount().getPuid(), Charset.forName("UTF-8")));
            }
            multipartEntity.addPart("cfid", new StringBody(String.valueOf(((FolderInfo) folder.getContents()).getCfid()), Charset.forName("UTF-8")));
            multipartEntity.addPart("atTop", new StringBody(String.valueOf(0), Charset.forName("UTF-8")));

            Gson json = JsonHelper.getGson();
            multipartEntity.addPart("data", new StringBody(json.toJson(resources), Charset.forName("UTF-8")));

            Bundle args = new Bundle();
            args.putString("apiUrl", ApiUrls.getAddResourceUrl());
            getSupportLoaderManager().destroyLoader(LOADER_UPLOAD);
            loadingView.setVisibility(View.VISIBLE);
            reloadView.setVisibility(View.GONE);

            getSupportLoaderManager().initLoader(LOADER_UPLOAD, args, new ResourceLoaderCallbacks(multipartEntity));
        } catch (Exception e) {
            // A failure while building the parts, such as an encoding error from StringBody, is
            // printed and nothing is sent; the loading view is shown only once every part is
            // built.
            e.printStackTrace();
        }
    }

    /**
     * True only with a group, its GroupAuth and getAddDataFolder 1; a null group or GroupAuth
     * counts as no right.
     */
    private boolean canAddFolder(Group group) {
        return group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddDataFolder() == 1;
    }

    /**
     * The handlers later cast result.getData() to Group or List<Resource>, so each loader id must
     * be parsed here into that type; delete and upload need only the status.
     */
    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        switch (id) {
            case LOADER_GROUP:
                DataParser.parseObject(context, result, Group.class);
                break;
            case LOADER_FOLDER:
                DataParser.parseList3(context, result, Resource.class);
                if (!canAddFolder(group)) {
                    if (result.getStatus() != 1) {
                        return;
                    }

                    List<Resource> resources = (List<Resource>) result.getData();
                    Iterator<Resource> iterator = resources.iterator();
                    while (iterator.hasNext()) {
                        Resource resource = iterator.next();
                        if (StringUtils3.isEqual(resource.getCataid(), "100000001")) {
                            AppInfo appInfo = (AppInfo) resource.getContents();
                            if (AccountManager.getInstance().getAccount().getCopyRight() < appInfo.getLevel()) {
                                iterator.remove();
                            }
                            resource.setContents(null);
                        }
                    }
                }
                break;
            case LOADER_DELETE:
                DataParser.parseResultStatus(context, result);
                break;
            case LOADER_UPLOAD:
                DataParser.parseResultStatus(context, result);
                break;
        }
    }

    /**
     * 加载小组信息
     */
    private void handleGroupInfo(Result result) {
        // On success, the loaded group replaces the one from the intent. A missing GroupAuth
        // becomes a new GroupAuth so that later flag reads do not hit null.
        if (result.getStatus() == 1) {
            group = (Group) result.getData();
            if (group.getGroupAuth() == null) {
                group.setGroupAuth(new GroupAuth());
            }
            if (group != null && group.getGroupAuth().getAddData() == 1) {
                // A long press on any row opens the same edit screen as the menu's edit item, but
                // only with getAddData 1; once added, the listener stays set.
                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        MoveHelper moveHelper = MoveHelper.getInstance();
                        moveHelper.setMoveCallback(moveCallback);
                        Intent it = moveHelper.createEditIntent(GroupResourceActivity.this, group);
                        startActivityForResult(it, REQUEST_TOPIC_EDIT);
                        return true;
                    }
                });
            }
            // The button is set first, then the folder; openResource calls updateRightButton again
            // once the entries are known.
            updateRightButton();
            openResource(folder);
        } else {
            // On failure, the reload bar retries the group fetch and the server message is shown.
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadGroupInfo();
                }
            });
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    /**
     * 加载文件夹内容
     */
    private void handleFolderLoaded(Resource folder, Result result) {
        // Each fetched entry gets the requested folder as its parent, so back navigation and
        // getRootFolder can climb from it. The list is cached on that folder before openResource
        // shows it, and an empty list caches as empty and shows the empty tip.
        if (result.getStatus() == 1) {
            @SuppressWarnings("unchecked")
            List<Resource> subFolders = (List<Resource>) result.getData();
            for (Resource resource : subFolders) {
                resource.setParent(folder);
            }
            folder.setSubResource(subFolders);
            openResource(folder);
        } else {
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    private void handleUploadResult(Result result) {
        if (result.getStatus() == 1) {
            dataChanged = true;
            ToastUtil.showToast(this, result.getMessage());
            // Drops the cache so that openResource refetches the folder and the server's copy of
            // the new entries appears.
            folder.setSubResource(null);
            openResource(folder);
        } else {
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    private void handleDeleteResult(Result result, Resource resource) {
        // Restores the loading text that deleteResource replaced, for both outcomes.
        loadingText.setText(ResourceHelper.getString(this, R.string.loading_data_please_wait));
        if (result.getStatus() == 1) {
            dataChanged = true;
            ToastUtil.showToast(this, ResourceHelper.getString(this, R.string.resource_delete_success));
            // Matches by id alone and removes only the first hit, first from the adapter list and
            // then from the folder's cached children, since openResource keeps them as separate
            // lists.
            Iterator<Resource> iterator = resources.iterator();
            while (iterator.hasNext()) {
                if (StringUtils3.isEqual(iterator.next().getId(), resource.getId())) {
                    iterator.remove();
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            updateEmptyState();
            for (int i = 0; i < folder.getSubResource().size(); i++) {
                Resource res = folder.getSubResource().get(i);
                if (StringUtils3.isEqual(res.getId(), resource.getId())) {
                    folder.getSubResource().remove(i);
                    break;
                }
            }

        } else {
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    /**
     * 资料为空时处理ui信息
     */
    private void updateEmptyState() {
        emptyTipView.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        // The empty tip with its add link shows only with add-data rights and fromSource other
        // than 1. Otherwise the plain tip shows.
        if (resources != null && resources.isEmpty()) {
            if (group.getGroupAuth().getAddData() == 1 && fromSource != 1) {
                emptyTipView.setVisibility(View.VISIBLE);
            } else {
                tipView.setVisibility(View.VISIBLE);
            }
            // An empty folder disables the footer; otherwise the footer is enabled and set back to
            // its finished state.
            listFooter.setLoadEnable(false);
        } else {
            listFooter.setLoadEnable(true);
            listFooter.finishLoad();
        }
    }

    /**
     * One callbacks class serves all four loaders. The constructor used carries what a request
     * needs: the folder for LOADER_FOLDER, the entry for LOADER_DELETE, the multipart body for
     * LOADER_UPLOAD, and nothing for LOADER_GROUP.
     */
    private class ResourceLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        Resource resource;
        MultipartEntity entity;

        ResourceLoaderCallbacks() {
        }

        ResourceLoaderCallbacks(Resource resource) {
            this.resource = resource;
        }

        public ResourceLoaderCallbacks(MultipartEntity multipartEntity) {
            this.entity = multipartEntity;
        }

        /**
         * Every loader reports to this activity's onCompleteInBackground, and only the upload
         * loader gets the body; an unknown id returns null.
         */
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader dataLoader = null;
            switch (id) {
                case LOADER_GROUP:
                    dataLoader = new DataLoader(GroupResourceActivity.this, args);
                    dataLoader.setOnCompleteListener(GroupResourceActivity.this);
                    break;
                case LOADER_DELETE:
                    dataLoader = new DataLoader(GroupResourceActivity.this, args);
                    dataLoader.setOnCompleteListener(GroupResourceActivity.this);
                    break;
                case LOADER_FOLDER:
                    dataLoader = new DataLoader(GroupResourceActivity.this, args);
                    dataLoader.setOnCompleteListener(GroupResourceActivity.this);
                    break;
                case LOADER_UPLOAD:
                    dataLoader = new DataLoader(GroupResourceActivity.this, args, entity);
                    dataLoader.setOnCompleteListener(GroupResourceActivity.this);
                    break;
            }
            return dataLoader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            handleLoadResult(loader, result);
        }

        public void handleLoadResult(Loader<Result> loader, Result result) {
            // Destroying the finished loader first stops LoaderManager from delivering the same
            // result again, for example when the activity restarts, and frees the id for the next
            // request.
            getSupportLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            switch (loader.getId()) {
                case LOADER_GROUP:
                    handleGroupInfo(result);
                    break;
                case LOADER_DELETE:
                    handleDeleteResult(result, resource);
                    break;
                case LOADER_FOLDER:
                    handleFolderLoaded(resource, result);
                    break;
                case LOADER_UPLOAD:
                    handleUploadResult(result);
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * The dialog is not cancelable, so the user must pick a button; both buttons close any opened
     * swipe rows.
     */
    private void confirmDelete(final Resource resource) {
        String title = getString(R.string.common_delete_remind);
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(title);
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listView.closeOpenedItems();
                deleteResource(resource);
            }
        });
        dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listView.closeOpenedItems();
            }
        });
        dialog.show();
    }

    /**
     * Entries with cataid "100000017" use the folder-delete URL and all others the resource-delete
     * URL, with the trailing arguments passed as they stand. The entry travels to
     * handleDeleteResult through the callbacks.
     */
    private void deleteResource(Resource resource) {
        Bundle args = new Bundle();
        String apiUrl;
        if (StringUtils3.isEqual("100000017", resource.getCataid())) {
            apiUrl = ApiUrls.getDeleteFolderUrl(1, group.getId(), resource.getId(), 1);
        } else {
            apiUrl = ApiUrls.getDeleteResourceUrl(1, group.getId(), resource.getId(), 0);
        }
        args.putString("apiUrl", apiUrl);
        getSupportLoaderManager().destroyLoader(LOADER_DELETE);
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setText(ResourceHelper.getString(this, R.string.resource_datamanager_delete_hint));
        getSupportLoaderManager().initLoader(LOADER_DELETE, args, new ResourceLoaderCallbacks(resource));
    }

    /**
     * Edits the given row's folder, not the shown one; the edited version returns for
     * REQUEST_FOLDER_EDIT.
     */
    private void editFolder(Resource item) {
        Intent intent = new Intent(this, ResourceFolderCreatorActivity.class);
        intent.putExtra("operation", ResourceFolderCreatorActivity.OperationType.EDIT);
        intent.putExtra("group", group);
        intent.putExtra("folder", item);
        startActivityForResult(intent, REQUEST_FOLDER_EDIT);
    }

    /**
     * The single item is stored before launching, because moveListCallback reads it during the
     * move and the REQUEST_MOVE branch reads index 0 afterwards.
     */
    private void moveResource(Resource item) {
        selectedResources.clear();
        selectedResources.add(item);
        MoveHelper moveHelper = MoveHelper.getInstance();
        moveHelper.setMoveListCallback(moveListCallback);
        Intent it = moveHelper.createMoveIntent(this, this.group);
        startActivityForResult(it, REQUEST_MOVE);
    }

    @Override
    public void onBackPressed() {
        // At the top level, back leaves the screen. Below it, pending upload and folder loads are
        // dropped so a late result cannot reopen the folder being left, and then the parent is
        // opened.
        Resource parent = folder.getParent();
        if (parent == null) {
            exitPage();
        } else {
            // 取消加载
            getSupportLoaderManager().destroyLoader(LOADER_UPLOAD);
            getSupportLoaderManager().destroyLoader(LOADER_FOLDER);
            loadingView.setVisibility(View.GONE);
            openResource(parent);
        }
    }

    /**
     * The count screen opens only when aboutResourceCount is 1, something changed and a group is
     * known; its result then finishes this screen in onActivityResult.
     */
    private void exitPage() {
        if (aboutResourceCount == 1 && dataChanged && group != null) {
            showCountLoading();
        } else {
            finish();
        }
    }

    /**
     * 开启一个用来显示统计数量的Activity
     */
    private void showCountLoading() {
        // Passes the current group; the REQUEST_COUNT_LOADING branch ends this activity whatever
        // the result.
        Intent intent = new Intent(this, ResourceCountLoading.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_COUNT_LOADING);
    }

    /**
     * Inserts an entry into the cached tree without a refetch. If the target's id matches the
     * chain top, the entry is appended to the top's children. Otherwise a breadth-first search
     * through entries with cataid "100000017" finds the folder with the target's id and creates
     * its child list if needed. Each insert then redraws the shown folder.
     */
    private void addResourceToFolder(Resource target, Resource resource) {
        Resource rootFolder = getRootFolder();
        // Appends to the chain top's getSubResource directly, so that list must already be cached.
        if (StringUtils3.isEqual(rootFolder.getId(), target.getId())) {
            resource.setParent(rootFolder);
            rootFolder.getSubResource().add(resource);
            openResource(folder);
            return;
        }
        Queue<Resource> queue = new ArrayDeque<Resource>();
        queue.add(rootFolder);
        while (queue.size() != 0) {
            List<Resource> subResource = queue.poll().getSubResource();
            if (subResource == null) {
                continue;
            }
            for (Resource resource1 : subResource) {
                if (StringUtils3.isEqual(resource1.getCataid(), "100000017")) {
                    if (StringUtils3.isEqual(resource1.getId(), target.getId())) {
                        resource.setParent(resource1);
                        if (resource1.getSubResource() == null) {
                            resource1.setSubResource(new ArrayList<Resource>());
                        }
                        resource1.getSubResource().add(resource);
                        openResource(folder);
                        break;
                    } else {
                        queue.add(resource1);
                    }
                }
            }
        }
    }

    /**
     * Climbs parent links from the shown folder; a folder without a parent is returned as it is.
     */
    private Resource getRootFolder() {
        Resource res = folder;
        while (res.getParent() != null) {
            res = res.getParent();
        }
        return res;
    }

    @Override
    protected void onDestroy() {
        // ResourceManager and MoveHelper are shared instances that would otherwise keep these
        // callbacks, and through them this activity, after it is destroyed.
        ResourceManager.getInstance().setResourceAddListener(null);
        selectorCallback = null;
        MoveHelper.getInstance().setMoveCallback(null);
        moveCallback = null;
        MoveHelper.getInstance().setMoveListCallback(null);
        moveListCallback = null;
        super.onDestroy();
    }
}
