/*
 * Lets the user reorder, select, delete and move the children of one folder, with the list state
 * kept in this activity. onCreate reads the folder key and registers for cache changes. loadData
 * copies the folder's sub-resources into resources, sorted so items with topsign 1 come first, and
 * the adapter renders that list. Drags rearrange resources in place and widen rangeStart..rangeEnd
 * to cover every changed position. saveOrder sends that slice, split by topsign, through a
 * DataLoader; its result is written to ResourceOrderDao and, on status 1, the cache is refreshed
 * and the screen closes. Delete and move act on selectedResources and shift the range to match.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.dao.ResourceOrderDao;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceListEditorActivity extends BaseActivity {

    public static final String FOLDER_KEY = "folderKey";

    /**
     * Id of the single sort-save loader; saveOrder destroys any loader with this id before
     * initLoader, so each save builds a fresh DataLoader with the new entity instead of reusing an
     * old one.
     */
    private static final int LOADER_ID = 0x1010;

    private CToolbar toolbar;
    private SwipeRecyclerView recyclerView;
    private ResourceAdapter adapter;
    private TextView deleteView;
    private TextView moveView;
    private View loadingView;

    private String folderKey;
    /**
     * The same list instance is handed to the adapter, and this class only clears and refills it,
     * never reassigns it, so adapter positions and indices into this list agree.
     */
    private List<Resource> resources = new ArrayList<>();
    /**
     * Selection is matched against resources by cataid plus key, not by object identity, so it
     * still works after loadData rebuilds the list with new objects.
     */
    private List<Resource> selectedResources = new ArrayList<>();
    /**
     * Set once a drag actually changes an item's position; updateButtons uses it to decide whether
     * the toolbar's right action is shown as finish.
     */
    private boolean hasEdits;

    public static void start(Activity from, String key) {
        Intent intent = new Intent(from, ResourceListEditorActivity.class);
        intent.putExtra(FOLDER_KEY, key);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_batch_editor);

        folderKey = getIntent().getStringExtra(FOLDER_KEY);
        // Paired with removeResourceChangeListener in onDestroy; while registered, every cache
        // update reloads the list through onUpdated.
        ResourceLoader.getInstance(this).addResourceChangeListener(dataListener);

        initViews();
        loadData();
    }

    private View.OnClickListener bottomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Repeated taps within the fast-click window are dropped so one tap cannot open two
            // dialogs or pickers.
            if (CommonUtils.isFastClick()) return;

            int id = v.getId();
            if (id == R.id.tv_delete) {
                confirmDelete();
            } else if (id == R.id.tv_move) {
                moveSelected();
            }
        }
    };

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.setTitle(R.string.bookCollections_longclick);

        recyclerView = findViewById(R.id.rv_resource);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setOnItemMoveListener(itemMoveListener);
        recyclerView.setOnItemStateChangedListener(itemStateListener);
        adapter = new ResourceAdapter(this, resources);
        adapter.setItemListener(adapterListener);
        recyclerView.setAdapter(adapter);

        deleteView = findViewById(R.id.tv_delete);
        deleteView.setOnClickListener(bottomClickListener);
        moveView = findViewById(R.id.tv_move);
        moveView.setOnClickListener(bottomClickListener);

        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Brings the toolbar and bottom bar in line with resources, selectedResources and hasEdits;
     * every path that changes one of those calls it afterwards.
     */
    private void updateButtons() {
        if (isAllSelected()) {
            toolbar.getLeftAction2().setActionText(getString(R.string.public_cancel_select_all));
        } else {
            toolbar.getLeftAction2().setActionText(R.string.public_select_all);
        }

        // With nothing in the folder, select-all is greyed out and disabled.
        if (resources.isEmpty()) {
            toolbar.getLeftAction2().setTextColor(0xff999999);
            toolbar.getLeftAction2().setEnabled(false);
        } else {
            toolbar.getLeftAction2().setTextColor(0xff0099ff);
            toolbar.getLeftAction2().setEnabled(true);
        }

        // While no drag has changed the order the right action is hidden; otherwise it is labelled
        // finish and tinted blue.
        if (hasEdits) {
            toolbar.getRightAction().setActionText(getString(R.string.finish));
            toolbar.getRightAction().setTextColor(0xff0099ff);
        } else {
            toolbar.getRightAction().setVisibility(View.GONE);
        }

        // Only the colours follow the selection; the buttons stay clickable, and confirmDelete and
        // moveSelected check for an empty selection themselves.
        if (selectedResources.isEmpty()) {
            deleteView.setTextColor(0xff999999);
            deleteView.setBackgroundColor(0xfff5f6f8);
            moveView.setTextColor(0xff999999);
            moveView.setBackgroundColor(0xfff5f6f8);
        } else {
            deleteView.setTextColor(0xffffffff);
            deleteView.setBackgroundColor(getResources().getColor(R.color.common_delete));
            moveView.setTextColor(0xffffffff);
            moveView.setBackgroundColor(getResources().getColor(R.color.common_move));
        }
    }

    /**
     * A missing folder or a null child list leaves resources empty, and updateButtons then
     * disables select-all.
     */
    private void loadData() {
        Resource folder = ResourceLoader.getInstance(this).getResource("100000017", folderKey);
        resources.clear();
        if (folder != null && folder.getSubResource() != null) {
            resources.addAll(folder.getSubResource());
        }
        // Sorting here restores the invariant the drag code relies on: all topsign 1 items form
        // one block at the top, followed by the rest.
        Collections.sort(resources, topsignComparator);
        adapter.notifyDataSetChanged();
        updateButtons();
    }

    /**
     * Sorts by topsign, highest first. For example, compare(a with 1, b with 0) returns 0 - 1 =
     * -1, so a comes first. Collections.sort is stable, so the folder's order is kept within each
     * group.
     */
    private Comparator<Resource> topsignComparator = new Comparator<Resource>() {
        @Override
        public int compare(Resource o1, Resource o2) {
            return o2.getTopsign() - o1.getTopsign();
        }
    };

    private ResourceLoader.ResourceChangeListener dataListener = new ResourceLoader.ResourceChangeListener() {
        @Override
        public void onUpdateStart() {

        }

        @Override
        public void onUpdated() {
            // A cache update that arrives while the activity is closing is ignored instead of
            // rebuilding the list.
            if (isFinishing()) return;
            loadData();
        }
    };

    private CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(View v) {
            if (v == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (v == toolbar.getLeftAction2()) {
                // Select-all toggles. When every item is selected, the selection is cleared;
                // otherwise it is replaced with the whole list, so no duplicates are added.
                if (isAllSelected()) {
                    selectedResources.clear();
                } else {
                    selectedResources.clear();
                    selectedResources.addAll(resources);
                }
                adapter.notifyDataSetChanged();
                updateButtons();
            } else if (v == toolbar.getRightAction()) {
                saveOrder();
            }
        }
    };

    /**
     * Linear scan over the selection; the adapter asks through isItemSelected for each bound row,
     * so the cost grows with the selection size.
     */
    private boolean isSelected(Resource resource) {
        for (Resource selected : selectedResources) {
            if (StringUtils3.isEqual(selected.getCataid(), resource.getCataid())
                    && StringUtils3.isEqual(selected.getKey(), resource.getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The check compares sizes only, and an empty list never counts as all selected.
     */
    private boolean isAllSelected() {
        return !resources.isEmpty() && selectedResources.size() == resources.size();
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int adapterPosition) {
            // A tap flips the row's checkbox rather than editing selectedResources directly; the
            // checkbox state is the only thing changed here.
            if (CommonUtils.isFastClick()) return;
            CheckBox checkBox = view.findViewById(R.id.cb_select);
            if (checkBox != null) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        }
    };

    private OnItemMoveListener itemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            // Called on each hover step of a drag. Swapping keeps resources in on-screen order
            // throughout the drag, and returning true accepts the move.
            int fromPosition = srcHolder.getAdapterPosition();
            int toPosition = targetHolder.getAdapterPosition();
            Collections.swap(resources, fromPosition, toPosition);
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {

        }
    };

    // 拖拽改动过的位置范围
    private int rangeStart = -1;
    /**
     * Both bounds are inclusive indices into resources; -1 means no drag has changed anything yet,
     * and saveOrder then skips the server call.
     */
    private int rangeEnd = -1;
    /**
     * Runs once when a drag starts and once when it is dropped. The drop handler decides whether
     * the move is real, fixes any crossing of the topsign boundary, and records the affected
     * range.
     */
    private OnItemStateChangedListener itemStateListener = new OnItemStateChangedListener() {

        // 标识开始拖拽时的位置
        private int startPosition;

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

            if (actionState == OnItemStateChangedListener.ACTION_STATE_DRAG) {
                // 主动记住拖拽的起点位置
                startPosition = viewHolder.getAdapterPosition();

            } else if (actionState == OnItemStateChangedListener.ACTION_STATE_IDLE) {

                // 记住拖拽的终点位置
                int endPosition = viewHolder.getAdapterPosition();
                // A drop back on the start position, or a holder with no adapter position
                // (negative), changes nothing.
                if (endPosition == startPosition || startPosition < 0 || endPosition < 0) {
                    return;
                }

                hasEdits = true;
                // Compares the dropped item with the neighbour it just passed: the item above when
                // dragged down, the item below when dragged up. For [T1,T2,O1,O2] with topsigns
                // 1,1,0,0, dragging T2 from 1 to 3 gives [T1,O1,O2,T2]. Index 2 has topsign 0 and
                // T2 has 1, so topMoved is true.
                boolean topMoved = endPosition > startPosition
                        ? resources.get(endPosition - 1).getTopsign() != resources.get(endPosition).getTopsign()
                        : resources.get(endPosition + 1).getTopsign() != resources.get(endPosition).getTopsign();

                // 拖过置顶分组边界的项放回其所属分组的边界
                if (topMoved) {
                    // The item is taken out and reinserted at the edge of its own group. A topsign
                    // 1 item goes before the first item of another topsign; any other item goes
                    // before the first item sharing its topsign. In the example, removing T2
                    // leaves [T1,O1,O2]; O1 differs at i=1, giving [T1,T2,O1,O2] with endPosition
                    // 1.
                    Resource moved = resources.remove(endPosition);
                    boolean placed = false;
                    for (int i = 0; i < resources.size(); i++) {
                        if (moved.getTopsign() == 1) {
                            if (resources.get(i).getTopsign() != moved.getTopsign()) {
                                resources.add(i, moved);
                                endPosition = i;
                                placed = true;
                                break;
                            }
                        } else {
                            if (resources.get(i).getTopsign() == moved.getTopsign()) {
                                resources.add(i, moved);
                                endPosition = i;
                                placed = true;
                                break;
                            }
                        }
                    }
                    // When no slot matched, for example a top item dropped into a list with only
                    // top items left, it is appended and endPosition becomes the last index.
                    if (!placed) {
                        resources.add(moved);
                        endPosition = resources.size() - 1;
                    }

                    // The list changed outside the adapter's move notifications, so a full refresh
                    // is needed.
                    adapter.notifyDataSetChanged();
                }

                // The first real drag seeds the range; later drags widen it to the union of all
                // start and end positions. For example, 2→5 gives 2..5, and a later 7→6 widens it
                // to 2..7.
                if (rangeStart == -1 || rangeEnd == -1) {
                    rangeStart = startPosition;
                    rangeEnd = endPosition;
                }
                rangeStart = Math.min(rangeStart, startPosition);
                rangeStart = Math.min(rangeStart, endPosition);
                rangeEnd = Math.max(rangeEnd, startPosition);
                rangeEnd = Math.max(rangeEnd, endPosition);

                updateButtons();

            }
        }
    };

    private ResourceAdapter.ItemListener adapterListener = new ResourceAdapter.ItemListener() {
        @Override
        public boolean isItemSelected(Resource res) {
            return isSelected(res);
        }

        @Override
        public void onSelectChanged(Resource res, boolean selected) {
            // Deselecting removes the first entry with a matching cataid and key. Selecting adds
            // only when no match exists, so the selection never holds duplicates.
            if (!selected) {
                for (Iterator<Resource> iterator = selectedResources.iterator(); iterator.hasNext(); ) {
                    Resource item = iterator.next();
                    if (StringUtils3.isEqual(item.getCataid(), res.getCataid())
                            && StringUtils3.isEqual(item.getKey(), res.getKey())) {
                        iterator.remove();
                        break;
                    }
                }
            } else {
                if (!isSelected(res)) {
                    selectedResources.add(res);
                }
            }
            // A full refresh redraws every checkbox, which changes in bulk after select-all.
            adapter.notifyDataSetChanged();
            updateButtons();
        }

        @Override
        public void onStartDrag(RecyclerView.ViewHolder holder) {
            // The adapter's drag handle starts the drag programmatically, so long-press is not the
            // only way to reorder.
            recyclerView.startDrag(holder);
        }
    };

    private void saveOrder() {
        // Clears any previous loader with this id so initLoader below creates a new one with this
        // call's entity and callbacks.
        getSupportLoaderManager().destroyLoader(LOADER_ID);
        Resource folder = ResourceLoader.getInstance(this).getResource("100000017", folderKey);
        // With no folder, no recorded drag, or fewer than two items there is nothing to send, and
        // the screen just goes back.
        if (folder == null || rangeStart < 0 || rangeEnd < 0 || resources.size() < 2) {
            onBackPressed();
            return;
        }

        List<Resource> top = new ArrayList<>();
        List<Resource> other = new ArrayList<>();
        List<Resource> moved = new ArrayList<>();
        // Copies the inclusive slice rangeStart..rangeEnd. For range 1..3 that is the items at
        // indices 1, 2 and 3, which are then split by topsign.
        moved.addAll(resources.subList(rangeStart, rangeEnd + 1));
        for (Resource resource : moved) {
            if (resource.getTopsign() == 1) {
                top.add(resource);
            } else {
                other.add(resource);
            }
        }

        Resource upper = null;
        Resource lower = null;
        // Anchors are the items just outside the range: upper is at rangeStart - 1 and lower at
        // rangeEnd + 1. For a 6-item list with range 2..4, upper is index 1 and lower is index 5.
        // Each anchor is used only when its group has at least two moved items and the index is in
        // bounds.
        if (top.size() > 1 && rangeStart - 1 >= 0) {
            upper = resources.get(rangeStart - 1);
        }
        if (other.size() > 1 && rangeEnd + 1 < resources.size()) {
            lower = resources.get(rangeEnd + 1);
        }

        try {
            MultipartEntity entity = new MultipartEntity();
            // The folder's cfid is read from its contents, which this code casts to FolderInfo.
            entity.addPart("cfid", new StringBody(
                    "" + ((FolderInfo) folder.getContents()).getCfid(), Charset.forName("UTF-8")));

            // A group with a single item in the range sends nothing, since one item alone has no
            // relative order to save.
            if (top.size() > 1) {
                if (upper != null) {
                    JSONObject topObj = new JSONObject();
                    topObj.put("cataid", upper.getCataid());
                    topObj.put("key", upper.getKey());
                    entity.addPart("upper", new StringBody(topObj.toString(), Charset.forName("UTF-8")));
                }
                JSONArray array = new JSONArray();
                for (Resource resource : top) {
                    JSONObject obj = new JSONObject();
                    obj.put("cataid", resource.getCataid());
                    obj.put("key", resource.getKey());
                    array.put(obj);
                }
                entity.addPart("channelList", new StringBody(array.toString(), Charset.forName("UTF-8")));
            }

            if (other.size() > 1) {
                if (lower != null) {
                    JSONObject topObj = new JSONObject();
                    topObj.put("cataid", lower.getCataid());
                    topObj.put("key", lower.getKey());
                    entity.addPart("lower2", new StringBody(topObj.toString(), Charset.forName("UTF-8")));
                }
                JSONArray array = new JSONArray();
                for (Resource resource : other) {
                    JSONObject obj = new JSONObject();
                    obj.put("cataid", resource.getCataid());
                    obj.put("key", resource.getKey());
                    array.put(obj);
                }
                entity.addPart("channelList2", new StringBody(array.toString(), Charset.forName("UTF-8")));
            }

            // The sort endpoint travels in the loader args, and the multipart entity goes to the
            // DataLoader through BatchLoaderCallbacks.
            Bundle args = new Bundle();
            args.putString("apiUrl", ApiUrls.getResourceSortUrl());

            // Finish is disabled and the loading overlay shown until onLoadResult restores them,
            // which blocks a second save while one is in flight.
            toolbar.getRightAction().setEnabled(false);
            loadingView.setVisibility(View.VISIBLE);
            getSupportLoaderManager().initLoader(LOADER_ID, args, new BatchLoaderCallbacks(entity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confirmDelete() {
        if (selectedResources.isEmpty()) {
            ToastUtil.showToast(this, "没有选中任何文件");
            return;
        }

        // Deletion waits for the dialog's positive button; cancel passes a null listener.
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(getString(R.string.something_xuexitong_isdelete));
        dialog.setNegativeButton(getString(R.string.something_xuexitong_cancle), null);
        dialog.setPositiveButton(getString(R.string.something_xuexitong_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteSelected();
            }
        });
        dialog.show();
    }

    private void deleteSelected() {
        ResourceDeleter.deleteResources(this, selectedResources, new ResourceDeleter.DeleteListener() {
            @Override
            public void onDeleteStart() {
                loadingView.setVisibility(View.VISIBLE);
                toolbar.getLeftAction2().setEnabled(false);
                toolbar.getRightAction().setEnabled(false);
            }

            @Override
            public void onDeleteComplete(Result result) {
                if (isFinishing()) return;
                loadingView.setVisibility(View.GONE);
                toolbar.getLeftAction2().setEnabled(true);
                toolbar.getRightAction().setEnabled(true);

                // On success the range is shifted for each deleted item found by cataid and key.
                // An item at or before rangeStart moves both bounds down, and one inside the range
                // moves only rangeEnd. For range 3..6, deleting the item at 2 gives 2..5, at 4
                // gives 3..5, and at 8 leaves it unchanged. Both bounds are clamped at 0.
                if (result.getStatus() == 1) {
                    if (rangeStart >= 0 && rangeEnd >= 0) {
                        for (Resource selected : selectedResources) {
                            for (Resource orig : resources) {
                                if (StringUtils3.isEqual(selected.getCataid(), orig.getCataid())
                                        && StringUtils3.isEqual(selected.getKey(), orig.getKey())) {
                                    int position = resources.indexOf(orig);
                                    if (position != -1) {
                                        if (position <= rangeStart) {
                                            rangeStart--;
                                            rangeEnd--;
                                        } else if (position <= rangeEnd) {
                                            rangeEnd--;
                                        }

                                        if (rangeStart < 0) {
                                            rangeStart = 0;
                                        }
                                        if (rangeEnd < 0) {
                                            rangeEnd = 0;
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    selectedResources.clear();
                    adapter.notifyDataSetChanged();
                    updateButtons();
                } else {
                    // On failure the server message is shown and the selection is kept, so the
                    // user can retry.
                    ToastUtil.showToast(ResourceListEditorActivity.this, result.getMessage());
                }
            }
        });
    }

    private void moveSelected() {
        if (selectedResources.isEmpty()) {
            ToastUtil.showToast(this, "没有选中任何文件");
            return;
        }

        // The picker gets stripped copies that carry only cataid and key, not the live Resource
        // objects from the list.
        ArrayList<Resource> initSelection = new ArrayList<>();
        for (Resource resource : selectedResources) {
            Resource newRes = new Resource();
            newRes.setCataid(resource.getCataid());
            newRes.setKey(resource.getKey());
            initSelection.add(newRes);
        }

        ResourcePicker.pickFolder(this, folderKey, initSelection, new ResourcePicker.ResourcePickCallback() {
            @Override
            public void onPicked(Resource target) {
                moveTo(target);
            }
        });
    }

    /**
     * Same flow as deleteSelected, with the shared ResourceLoader doing the move; the toast is
     * shown on success and on failure alike.
     */
    private void moveTo(Resource target) {
        ResourceLoader.getInstance(this).moveResources(this, selectedResources, target,
                new ResourceLoader.ResourceOperationListener() {
            @Override
            public void onOperationStart() {
                toolbar.getLeftAction2().setEnabled(false);
                toolbar.getRightAction().setEnabled(false);
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onOperationComplete(Result result) {
                if (isFinishing()) return;
                toolbar.getLeftAction2().setEnabled(true);
                toolbar.getRightAction().setEnabled(true);
                loadingView.setVisibility(View.GONE);

                if (result.getStatus() == 1) {

                    for (int i = 0; i < selectedResources.size(); i++) {
                        Resource resource = selectedResources.get(i);
                        if (rangeStart >= 0 && rangeEnd >= 0) {
                            // Uses indexOf here, so the match depends on Resource.equals, unlike
                            // the cataid and key comparison in deleteSelected. The range shift and
                            // clamping follow the same rules as there.
                            int position = resources.indexOf(resource);
                            if (position != -1) {
                                if (position <= rangeStart) {
                                    rangeStart--;
                                    rangeEnd--;
                                } else if (position <= rangeEnd) {
                                    rangeEnd--;
                                }

                                if (rangeStart < 0) {
                                    rangeStart = 0;
                                }
                                if (rangeEnd < 0) {
                                    rangeEnd = 0;
                                }
                            }
                        }
                    }

                    selectedResources.clear();
                    adapter.notifyDataSetChanged();
                    updateButtons();
                }
                ToastUtil.showToast(ResourceListEditorActivity.this, result.getMessage());
            }
        });

    }

    /**
     * Called from the loader's onCompleteInBackground. It parses the response into SortResult and,
     * on status 1, stores each returned norder locally. Each row is keyed by the current account's
     * uid and fid plus cataid and key. A null success list is treated as empty.
     */
    private void handleSortResult(Context context, Result result) {
        DataParser.parseObject(context, result, SortResult.class);

        if (result.getStatus() == 1) {
            SortResult sortResult = (SortResult) result.getData();
            if (sortResult.getSuccessList() == null) {
                sortResult.setSuccessList(new ArrayList<>());
            }

            List<Resource> template = new ArrayList<>();
            for (SortResource sortResource : sortResult.getSuccessList()) {
                Resource res = new Resource();
                res.setOwner(AccountManager.getInstance().getAccount().getUid());
                res.setUnitId(AccountManager.getInstance().getAccount().getFid());
                res.setCataid(sortResource.getCataid());
                res.setKey(sortResource.getKey());
                res.setOrder(sortResource.getNorder());
                template.add(res);
            }
            ResourceOrderDao.getInstance(context).updateOrders(template);
            result.setMessage("操作成功");
        }
    }

    /**
     * On success the shared cache is refreshed before the screen closes; on failure the server
     * message is shown and the edits stay on screen.
     */
    private void onEditFinished(Result result) {
        if (result.getStatus() == 1) {
            ResourceLoader.getInstance(this).refresh(this);
            finish();
        } else {
            ToastUtil.showToast(this, result.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the singleton loader no longer calls back into
        // this activity.
        ResourceLoader.getInstance(this).removeResourceChangeListener(dataListener);
        super.onDestroy();
    }

    /**
     * Only completions for LOADER_ID are routed to handleSortResult.
     */
    private DataLoader.OnCompleteListener loaderCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == LOADER_ID) {
                handleSortResult(context, result);
            }
        }
    };

    /**
     * Raw LoaderCallbacks type; it holds the entity built in saveOrder until onCreateLoader passes
     * it to the DataLoader. Any other id yields a null loader.
     */
    private class BatchLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        MultipartEntity entity;

        BatchLoaderCallbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            Loader<Result> result = null;
            if (id == LOADER_ID) {
                result = new DataLoader(ResourceListEditorActivity.this, args, entity);
                ((DataLoader) result).setOnCompleteListener(loaderCompleteListener);
            }
            return result;
        }

        public void onLoadResult(Loader<Result> loader, Result result) {
            int id = loader.getId();
            // Destroying the loader as soon as it delivers stops the same result being delivered
            // again and lets the next save create a fresh loader.
            getSupportLoaderManager().destroyLoader(id);
            toolbar.getLeftAction2().setEnabled(true);
            toolbar.getRightAction().setEnabled(true);
            loadingView.setVisibility(View.GONE);

            if (id == LOADER_ID) {
                onEditFinished(result);
            }
        }

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            // The callbacks use a raw type, so the delivered Object is cast back to Result here.
            onLoadResult(loader, (Result) o);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    }

}
