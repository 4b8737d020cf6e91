/*
 * Lets the user reorder, select, delete and move the ClassPPT items of one course folder. The
 * items arrive as a sticky EditPptListEvent and go into pptList, which the adapter shares by
 * reference; selection lives in selectedList and is matched by aid. Dragging swaps items live and,
 * when a drag ends somewhere new, sets changed, which shows the finish action; that action sends
 * the min and max sort values and the joined aids of the whole list to sortCPlans. Delete and move
 * send the selected aids to the server, and on a result of 1 they drop those items from pptList,
 * clear the selection and refresh the buttons; move and sort also post a PptFolderEvent.
 */
package com.elnoren.mobile.fanya.ui;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.network.Resource2;
import com.elnoren.library.network.parser.ResponseParser;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.event.PptFolderEvent;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.fanya.EditPptListEvent;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.study.api.TeachingPlanApi;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.ToastUtil;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditAllPptTaskActivity extends BaseActivity {

    /**
     * Request code for the folder picker, checked in onActivityResult so that only the picker's
     * result leads to moveToFolder.
     */
    private static final int REQUEST_MOVE_FOLDER = 0x4211;

    private CToolbar toolbar;
    private SwipeRecyclerView recyclerView;
    private TextView deleteView, moveView;

    private View loadingView;

    private PptAdapter adapter;
    private Course course;
    private ClassPPT parentFolder;

    /**
     * Set once a drag ends at a different position from where it began; it makes the finish action
     * visible and gates saveSort, and nothing in this class clears it again.
     */
    private boolean changed;

    /**
     * Same instance the adapter holds, so it is only changed in place and every change is followed
     * by an adapter notify call.
     */
    private List<ClassPPT> pptList = new ArrayList<>();
    /**
     * Rows picked for delete or move, compared with pptList by aid rather than by object identity.
     */
    private List<ClassPPT> selectedList = new ArrayList<>();
    /**
     * Connects the adapter's drag-handle and checkbox callbacks to the activity's selection state.
     */
    private PptAdapter.ItemListener itemSelectionListener = new PptAdapter.ItemListener() {
        @Override
        public void onStartDrag(RecyclerView.ViewHolder holder) {
            recyclerView.startDrag(holder);
        }

        @Override
        public void onSelectChanged(ClassPPT ppt, boolean select) {
            // Deselecting removes only the first entry with the same aid, then refreshes the rows
            // and the buttons.
            if (!select) {
                Iterator<ClassPPT> iterator = selectedList.iterator();
                while (iterator.hasNext()) {
                    ClassPPT temp = iterator.next();
                    if (temp.getAid() == ppt.getAid()) {
                        iterator.remove();
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                updateButtons();
                return;
            }
            // Already selected by aid, so nothing is added; keeping selectedList free of
            // duplicates is what lets isAllSelected compare sizes.
            if (isSelected(ppt)) {
                // ignore
                adapter.notifyDataSetChanged();
                updateButtons();
                return;
            }
            selectedList.add(ppt);
            adapter.notifyDataSetChanged();
            updateButtons();
        }

        @Override
        public boolean isSelected(ClassPPT ppt) {
            return EditAllPptTaskActivity.this.isSelected(ppt);
        }
    };

    /**
     * Called for each step of a drag: swapping the two positions in pptList keeps the data order
     * the same as the rows shown, and returning true accepts the step.
     */
    private OnItemMoveListener itemMoveListener = new OnItemMoveListener() {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            int from = srcHolder.getAdapterPosition();
            int to = targetHolder.getAdapterPosition();
            Collections.swap(pptList, from, to);
            adapter.notifyItemMoved(from, to);
            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder viewHolder) {
            // Swipe dismissal removes nothing from the list.
            return;
        }
    };

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int adapterPosition) {
            // Rapid repeated taps are ignored so a checkbox is not flipped twice.
            if (CommonUtils.isFastClick()) {
                return;
            }
            // A row tap only flips the row's checkbox; this handler does not touch selectedList
            // itself.
            CheckBox cb = view.findViewById(R.id.cb_select);
            if (cb != null) {
                cb.setChecked(!cb.isChecked());
            }
        }
    };

    /**
     * Lowest and highest positions touched by any drag that ended at a new position; both stay -1
     * until the first such drag.
     */
    private int sortStart = -1;
    private int sortEnd = -1;
    private OnItemStateChangedListener itemStateListener = new OnItemStateChangedListener() {

        // Adapter position of the row when the current drag started.
        private int dragStart;

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                dragStart = viewHolder.getAdapterPosition();
            } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                // On release, a drop at the start position counts as no change, so changed and the
                // sort range stay as they were.
                int dragEnd = viewHolder.getAdapterPosition();
                if (dragEnd == dragStart) {
                    return;
                }
                changed = true;
                // Removing and re-inserting at the same index keeps the order; the full refresh
                // then rebinds every row after the step-by-step notifyItemMoved calls.
                ClassPPT ppt = pptList.remove(dragEnd);
                pptList.add(dragEnd, ppt);
                adapter.notifyDataSetChanged();

                if (sortStart == -1 || sortEnd == -1) {
                    sortStart = dragStart;
                    sortEnd = dragEnd;
                }

                // Widens the range to cover both ends of this drag. Example: a first drag from 2
                // to 5 gives 2..5, and a later drag from 7 to 4 widens it to 2..7.
                sortStart = Math.min(sortStart, dragStart);
                sortStart = Math.min(sortStart, dragEnd);
                sortEnd = Math.max(sortEnd, dragStart);
                sortEnd = Math.max(sortEnd, dragEnd);

                updateButtons();
            }
        }
    };

    /**
     * The right action saves the order, the left action leaves, and the second left action toggles
     * select-all.
     */
    private CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(View view) {
            if (view == toolbar.getRightAction()) {
                saveSort();
            } else if (view == toolbar.getLeftAction()) {
                EditAllPptTaskActivity.this.onBackPressed();
            } else if (view == toolbar.getLeftAction2()) {
                // Clearing first means selectAll does not append duplicates of items that are
                // already selected.
                if (isAllSelected()) {
                    selectedList.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    selectedList.clear();
                    selectAll();
                    adapter.notifyDataSetChanged();
                }
                updateButtons();
            }
        }
    };

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_delete) {
                deleteSelected();
            } else if (id == R.id.tv_move) {
                moveSelected();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_all_ppttask);
        // Registering before initViews delivers the sticky list at once, so pptList is filled when
        // the adapter is built and updateButtons first runs.
        EventBus.getDefault().register(this);

        course = getIntent().getParcelableExtra("course");
        // The folder extra may be null; requests then send "0" as the folder aid.
        parentFolder = getIntent().getParcelableExtra("folder");
        initViews();
    }

    /**
     * Sticky, so a list posted before this activity existed is still delivered on registration;
     * items are appended to pptList, not swapped in.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void getEditTaskList(EditPptListEvent event) {
        List<ClassPPT> list = event.getList();
        if (!list.isEmpty()) {
            pptList.addAll(list);
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.bookCollections_longclick);
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.getLeftAction2().setVisibility(View.VISIBLE);

        recyclerView = findViewById(R.id.rv_ppt_task);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 设置条目点击监听
        recyclerView.setOnItemClickListener(itemClickListener);
        // 设置条目拖拽监听
        recyclerView.setOnItemMoveListener(itemMoveListener);
        // 设置条目状态改变监听
        recyclerView.setOnItemStateChangedListener(itemStateListener);

        // The adapter reads pptList directly, so it must never be replaced by a new list.
        adapter = new PptAdapter(this, pptList);
        adapter.setItemListener(itemSelectionListener);
        recyclerView.setAdapter(adapter);

        deleteView = findViewById(R.id.tv_delete);
        deleteView.setOnClickListener(buttonClickListener);
        moveView = findViewById(R.id.tv_move);
        moveView.setOnClickListener(buttonClickListener);

        loadingView = findViewById(R.id.loading_transparent);
        // The overlay stays hidden until a request reports that it is loading.
        loadingView.setVisibility(View.GONE);
        updateButtons();
    }

    /**
     * Derives the state of every toolbar action and bottom button from pptList, selectedList and
     * changed; it is called after each change to any of them.
     */
    private void updateButtons() {
        if (isAllSelected()) {
            toolbar.getLeftAction2().setText(R.string.public_cancel_select_all);
        } else {
            toolbar.getLeftAction2().setText(R.string.public_select_all);
        }

        // On an empty list the select-all toggle is disabled, and isAllSelected is false anyway.
        if (pptList.isEmpty()) {
            toolbar.getLeftAction2().setTextColor(0xFF999999);
            toolbar.getLeftAction2().setEnabled(false);
        } else {
            toolbar.getLeftAction2().setTextColor(0xFF0099ff);
            toolbar.getLeftAction2().setEnabled(true);
        }

        if (changed) {
            toolbar.getRightAction().setText(R.string.finish);
            toolbar.getRightAction().setTextColor(0xFF0099ff);
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        } else {
            toolbar.getRightAction().setVisibility(View.GONE);
        }

        // Delete and move are enabled only while at least one item is selected.
        if (selectedList.isEmpty()) {
            deleteView.setEnabled(false);
            moveView.setEnabled(false);
            deleteView.setTextColor(0xFF999999);
            deleteView.setBackgroundColor(0xFFF5F6F8);
            moveView.setTextColor(0xFF999999);
            moveView.setBackgroundColor(0xFFF5F6F8);

        } else {
            deleteView.setEnabled(true);
            moveView.setEnabled(true);
            deleteView.setTextColor(0xFFFFFFFF);
            deleteView.setBackgroundColor(getResources().getColor(R.color.common_delete));
            moveView.setTextColor(0xFFFFFFFF);
            moveView.setBackgroundColor(getResources().getColor(R.color.color_commen_move));
        }

    }

    /**
     * A different ClassPPT object with the same aid counts as selected.
     */
    private boolean isSelected(ClassPPT ppt) {
        for (ClassPPT item : selectedList) {
            if (item.getAid() == ppt.getAid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares sizes only, so it relies on selectedList holding no duplicates; an empty list is
     * never all selected.
     */
    private boolean isAllSelected() {
        return !pptList.isEmpty() && selectedList.size() == pptList.size();
    }

    private void selectAll() {
        for (ClassPPT ppt : pptList) {
            selectedList.add(ppt);
        }
    }

    /**
     * Opens the folder picker with the current selection; the chosen folder comes back in
     * onActivityResult under "folder".
     */
    private void moveSelected() {
        Intent intent = new Intent(this, PptFolderListActivity.class);
        intent.putExtra("course", course);
        intent.putExtra("parentFolder", parentFolder);
        // The cast holds because selectedList is created as an ArrayList.
        intent.putParcelableArrayListExtra("moveList", (ArrayList<? extends Parcelable>) selectedList);
        startActivityForResult(intent, REQUEST_MOVE_FOLDER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_MOVE_FOLDER && resultCode == RESULT_OK && data != null) {
            ClassPPT folder = data.getParcelableExtra("folder");
            moveToFolder(folder);
        }
    }

    /**
     * Sends the selected aids, the source folder aid (or "0" when there is no parent) and the
     * target folder aid with course.id. Loading shows the overlay, success applies the result, and
     * an error only hides the overlay.
     */
    private void moveToFolder(ClassPPT targetFolder) {
        NetworkClient.getInstance().withParser(new ResponseParser<CourseBaseResponse>() {
            @Override
            public CourseBaseResponse parseToResult(ResponseBody body) throws IOException {
                String rawData = body.string();
                return JsonHelper.getInstance().fromJson(rawData, CourseBaseResponse.class);
            }
        })
                .baseUrl("https://mobilelearn.example/")
                .create(TeachingPlanApi.class)
                .movePptFiles(joinSelectedAids(), parentFolder == null ? "0" : "" + parentFolder.getAid(), "" + targetFolder.getAid(), course.id)
                .observe(this, new Observer() {
                    @Override
                    public void onChanged(@Nullable Object o) {
                        handleResult((Resource2<CourseBaseResponse>) o);
                    }

                    public void handleResult(@Nullable Resource2<CourseBaseResponse> res) {
                        if (res.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (res.isSuccessful()) {
                            handleMoveResult(res, targetFolder);
                            loadingView.setVisibility(View.GONE);
                        } else if (res.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void handleMoveResult(Resource2<CourseBaseResponse> res, ClassPPT targetFolder) {
        // A result of 1 means success; every pptList item whose aid matches a selected one is
        // removed. Example: list aids 3, 5, 8 with 5 selected leave 3, 8.
        if (res.data.getResult() == 1) {
            Iterator<ClassPPT> iterator = pptList.iterator();
            while (iterator.hasNext()) {
                ClassPPT ppt = iterator.next();
                for (ClassPPT selectedPpt : selectedList) {
                    if (ppt.getAid() == selectedPpt.getAid()) {
                        iterator.remove();
                    }
                }
            }

            selectedList.clear();
            ToastUtil.showToast(this, res.data.getMsg());

            adapter.notifyDataSetChanged();
            updateButtons();

            // Announces the move with both the source folder and the target folder.
            EventBus.getDefault().post(new PptFolderEvent(parentFolder, targetFolder));

        } else {
            ToastUtil.showToast(this, res.data.getErrorMsg());
        }
    }

    private void deleteSelected() {
        // An empty selection sends nothing; updateButtons also keeps the button disabled then.
        if (selectedList.isEmpty()) {
            return;
        }
        NetworkClient.getInstance().withParser(new ResponseParser<CourseBaseResponse>() {
            @Override
            public CourseBaseResponse parseToResult(ResponseBody body) throws IOException {
                String rawData = body.string();
                return JsonHelper.getInstance().fromJson(rawData, CourseBaseResponse.class);
            }
        })
                .baseUrl("https://mobilelearn.example/")
                .create(TeachingPlanApi.class)
                .deleteCPlansById(joinAids(selectedList))
                .observe(this, new Observer() {
                    @Override
                    public void onChanged(@Nullable Object o) {
                        handleResult((Resource2<CourseBaseResponse>) o);
                    }

                    public void handleResult(@Nullable Resource2<CourseBaseResponse> res) {
                        if (res.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (res.isSuccessful()) {
                            handleDeleteResult(res);
                            loadingView.setVisibility(View.GONE);
                        } else if (res.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void handleDeleteResult(Resource2<CourseBaseResponse> res) {
        // Same removal as after a move, but no folder event is posted.
        if (res.data.getResult() == 1) {
            Iterator<ClassPPT> iterator = pptList.iterator();
            while (iterator.hasNext()) {
                ClassPPT ppt = iterator.next();
                for (ClassPPT selectedPpt : selectedList) {
                    if (ppt.getAid() == selectedPpt.getAid()) {
                        iterator.remove();
                    }
                }
            }

            selectedList.clear();
            ToastUtil.showToast(this, res.data.getMsg());

            adapter.notifyDataSetChanged();
            updateButtons();

        } else {
            ToastUtil.showToast(this, res.data.getErrorMsg());
        }
    }

    /**
     * Joins aids with commas and no trailing comma: aids 4, 7, 9 give "4,7,9", and an empty list
     * gives "".
     */
    private String joinAids(List<ClassPPT> aids) {
        String aidString = "";
        for (int i = 0; i < aids.size(); i++) {
            ClassPPT ppt = aids.get(i);
            if (i == aids.size() - 1) {
                aidString += ppt.getAid();
            } else {
                aidString += ppt.getAid() + ",";
            }
        }
        return aidString;
    }

    /**
     * Same joining as joinAids, applied to selectedList.
     */
    private String joinSelectedAids() {
        String aidString = "";
        for (int i = 0; i < selectedList.size(); i++) {
            ClassPPT ppt = selectedList.get(i);
            if (i == selectedList.size() - 1) {
                aidString += ppt.getAid();
            } else {
                aidString += ppt.getAid() + ",";
            }
        }
        return aidString;
    }

    /**
     * Returns a raw map keyed by Integer: 0 holds the largest sort value, 1 the smallest, and 2
     * the comma-joined aids in the current list order; an empty list gives an empty map. Example:
     * sorts 3.0, 1.0, 2.0 with aids 10, 11, 12 give {0=3.0, 1=1.0, 2="10,11,12"}.
     */
    private Map computeSortRange(List<ClassPPT> PPTList) {
        Map map = new HashMap();
        if (PPTList.isEmpty()) {
            return map;
        }
        double max = PPTList.get(0).getSort();
        double min = PPTList.get(0).getSort();

        String aids = "";
        for (int i = 0; i < PPTList.size(); i++) {
            ClassPPT ppt = PPTList.get(i);
            double sort = ppt.getSort();
            if (sort > max) {
                max = sort;
            }
            if (sort < min) {
                min = sort;
            }
            if (i == PPTList.size() - 1) {
                aids += ppt.getAid();
            } else {
                aids += ppt.getAid() + ",";
            }
        }
        //key 0  sortMax
        map.put(0, max);
        //key 1  sortMin
        map.put(1, min);
        //key 2  aids like 1,4,5,6,7
        map.put(2, aids);
        return map;
    }

    /**
     * Blocks a second sort request while one is pending; it is cleared on error and in
     * handleSortResult.
     */
    private boolean submitting = false;

    /**
     * Runs only after a drag has changed the order, and sends the whole list, not only the dragged
     * range.
     */
    private void saveSort() {
        if (!changed) {
            return;
        }
        if (submitting) return;
        submitting = true;

        Map map = computeSortRange(pptList);
        if (map.isEmpty()) {
            return;
        }
        NetworkClient.getInstance().withParser(new ResponseParser<CourseBaseResponse>() {
            @Override
            public CourseBaseResponse parseToResult(ResponseBody body) throws IOException {
                String rawData = body.string();
                return JsonHelper.getInstance().fromJson(rawData, CourseBaseResponse.class);
            }
        })
                .baseUrl("https://mobilelearn.example/")
                .create(TeachingPlanApi.class)
                .sortCPlans("" + map.get(0), "" + map.get(1), "" + map.get(2), parentFolder == null ? "0" : "" + parentFolder.getAid()).observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleResult((Resource2<CourseBaseResponse>) o);
            }

            public void handleResult(@Nullable Resource2<CourseBaseResponse> res) {
                if (res.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (res.isSuccessful()) {
                    handleSortResult(res);
                    loadingView.setVisibility(View.GONE);
                } else if (res.isError()) {
                    submitting = false;
                    loadingView.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * On success it posts a PptFolderEvent for the current folder and closes the screen; on
     * failure submitting is already cleared, so the user can save again.
     */
    private void handleSortResult(Resource2<CourseBaseResponse> res) {
        submitting = false;
        if (res.data.getResult() == 1) {
            ToastUtil.showToast(this, res.data.getMsg());
            EventBus.getDefault().post(new PptFolderEvent(parentFolder));
            onBackPressed();

        } else {
            ToastUtil.showToast(this, res.data.getErrorMsg());
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every sticky event on the bus, not only EditPptListEvent, so the next instance
        // only gets a list that is posted again.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
    }
}
