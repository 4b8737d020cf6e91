/*
 * Shows the pages of a synced drawing board, passed in as a serializable list of maps, in a list
 * the user can reorder, swipe and delete from. The outcome goes back to the caller as the activity
 * result. onCreate builds the views and the pop-up menu first, then initData reads the intent
 * extras and hands dataList to a DrawBoardAdapter; every later listener works on that same
 * dataList field. The caller tells outcomes apart by result code and extras: RESULT_OK with
 * allList after save, RESULT_OK with voiceMap and editPosition after picking a page,
 * resultCreateCode after the create menu item, and RESULT_CANCELED after exit.
 */
package com.selnevio.recordereditor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.core.views.SwipeItemLayout;
import com.selnevio.core.views.components.BottomSheetDialog;
import com.selnevio.core.views.components.LoadingDialog;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.adapter.DrawBoardAdapter;
import com.selnevio.recordereditor.data.NoteManager;
import com.selnevio.recordereditor.helper.touch.ItemTouchCallback;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.service.RecorderService;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import me.kareluo.ui.OptionMenuView;
import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.PopupMenuView;

/**
 * 类描述:同步画板管理
 *
 */
@Route(path = "/recordereditor/activity/SyncDrawBoardManageActivity")
public class SyncDrawBoardManageActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private DrawBoardAdapter adapter;

    /**
     * Page list read from the allList extra; each map is one page and may hold an imagePath.
     * Deletions change it in place, and it is what the save button returns and what saveNote
     * serializes.
     */
    private List<Map> dataList;
    private LinearLayout syncMenuLayout;

    /**
     * Bar shown only while the adapter is in edit mode; tapping it leaves edit mode and hides the
     * bar again.
     */
    private LinearLayout completeLayout;

    private PopupMenuView optionMenu;
    private BottomSheetDialog exitDialog;
    private LoadingDialog progressDialog;

    /**
     * These three come from the gpsInfo, addressInfo and noteId extras and are used only when
     * saveNote builds the NoteInfo.
     */
    private String gps;
    private String geographyId;
    private String noteId;
    public static int requestCode = 2001;
    /**
     * 进入创建草图页面
     */
    public static int resultCreateCode = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // initViews has to run first, because initData sets a layout manager and adapter on the
        // recyclerView it finds. The menu and complete-bar listeners in turn dereference adapter,
        // so they only work once initData has run.
        initViews();
        initData();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Sent with no extras each time the screen comes to the front, so receivers of
        // RecorderService.ACTION_ACTIVITY_RESUME learn this activity is visible.
        Intent intent = new Intent();
        intent.setAction(RecorderService.ACTION_ACTIVITY_RESUME);
        sendBroadcast(intent);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recy);
        syncMenuLayout = (LinearLayout) findViewById(R.id.top_menu_to_sync);
        syncMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pop-up is anchored to the tapped bar; initOptionMenu has built it during
                // initViews, before any tap can arrive.
                optionMenu.show(v);
            }
        });
        findViewById(R.id.top_menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow opens the same save/exit/cancel sheet as the hardware back key in
                // onKeyDown.
                showExitDialog();
            }
        });

        completeLayout = (LinearLayout) findViewById(R.id.ll_complete);
        completeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                completeLayout.setVisibility(View.GONE);
                adapter.setEditMode(false);
            }
        });
        progressDialog = new LoadingDialog(this);
        initOptionMenu();
    }

    /**
     * Builds a new sheet on every call and overwrites exitDialog. Save finishes with RESULT_OK and
     * the edited list, exit finishes with RESULT_CANCELED, and cancel only closes the sheet.
     */
    private void showExitDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_bottm_sync_drawboard_exit, null);
        exitDialog = new BottomSheetDialog(this, view, true, true);
        exitDialog.show();
        View exitView = view.findViewById(R.id.ll_exit);
        View saveView = view.findViewById(R.id.ll_small_save);
        View cancelView = view.findViewById(R.id.ll_cancel);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
                // The edited pages go back as allList, without voiceMap, so the board keeps them and
                // stores the note with them.
                Intent intent = new Intent();
                intent.putExtra("allList", (Serializable) dataList);
                SyncDrawBoardManageActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        });
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
                SyncDrawBoardManageActivity.this.setResult(RESULT_CANCELED);
                finish();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
            }
        });
    }

    /**
     * Stores the current pages through NoteManager as a note of type 7. The title is the
     * sync_draw_note string, an underscore and the time as MM-dd HH:mm, while createTime uses the
     * full yyyy-MM-dd HH:mm:ss form taken from a separate Date. User id and name come from shared
     * preferences and fall back to empty strings when none is stored. progressDialog is dismissed
     * only if saving returns without throwing.
     */
    public void saveNote() {
        NoteManager noteRepository = new NoteManager(this);
        SharedPreferences preferences = getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
        String currentDate = new SimpleDateFormat("MM-dd HH:mm").format(new Date());
        String noteName = getResources().getString(R.string.sync_draw_note);
        String noteTitle = noteName + "_" + currentDate;
        NoteInfo noteInfo = new NoteInfo();
        noteInfo.setNoteId(noteId);
        noteInfo.setAbstractText("");
        noteInfo.setTitle(noteTitle);

        noteInfo.setNoteType("7");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("title", noteTitle);
        // dataUnits holds the page list already turned into a JSON string, so the content JSON
        // carries it as a quoted string value, not a nested array.
        jsonObject.put("dataUnits", JSONArray.toJSONString(dataList));

        noteInfo.setContent(jsonObject.toJSONString());
        noteInfo.setGps(gps);
        noteInfo.setGeographyid(geographyId);

        String currentUserId = preferences.getString("login_user_id", "");
        String currentUserName = preferences.getString("login_user_personal_name", "");
        noteInfo.setUserId(currentUserId);
        noteInfo.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

        noteInfo.setUsername(currentUserName);
        noteInfo.setStatu(1);
        noteRepository.saveNote(noteInfo);

        progressDialog.dismiss();
    }

    /**
     * 初始化更多菜单
     */
    @SuppressLint("RestrictedApi")
    private void initOptionMenu() {
        // The null check keeps the menu from being built twice if this is called again.
        if (null == optionMenu) {
            optionMenu = new PopupMenuView(this, R.layout.bubble_pop_menu_item);
            optionMenu.inflate(R.menu.menu_sync_manage, new MenuBuilder(this));
            optionMenu.setOrientation(LinearLayout.VERTICAL);
            // The two ids are checked with separate ifs. Any item, matched or not, dismisses the
            // menu, and the click is always reported as handled.
            optionMenu.setOnMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
                @Override
                public boolean onOptionMenuClick(int position, OptionMenu item) {
                    if (item.getId() == R.id.menu_create) {
                        // Code 10 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the
                        // caller can recognise a create request; no intent is attached.
                        SyncDrawBoardManageActivity.this.setResult(resultCreateCode);
                        SyncDrawBoardManageActivity.this.finish();
                    }
                    if (item.getId() == R.id.menu_typesetting) {
                        completeLayout.setVisibility(View.VISIBLE);
                        adapter.setEditMode(true);
                    }
                    optionMenu.dismiss();
                    return true;
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back here stops the default finish, so leaving always goes through the exit
        // sheet.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected int getLayoutId() {
        return R.layout.activity_sync_manage;
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // The starting intent must carry extras, since a null bundle fails here; missing keys just
        // leave the matching fields null.
        dataList = (List<Map>) bundle.getSerializable("allList");
        gps = bundle.getString("gpsInfo");
        geographyId = bundle.getString("addressInfo");
        noteId = bundle.getString("noteId");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Swiping rows open uses SwipeItemLayout's touch listener, while dragging goes through the
        // ItemTouchHelper, which is also handed to the adapter.
        recyclerView.addOnItemTouchListener(new SwipeItemLayout.SwipeTouchListener(this));

        ItemTouchCallback callback = new ItemTouchCallback();
        ItemTouchHelper helper = new ItemTouchHelper(callback);

        helper.attachToRecyclerView(recyclerView);
        adapter = new DrawBoardAdapter(this, helper, dataList);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemDeleteListener(new DrawBoardAdapter.OnItemDeleteListener() {
            @Override
            public void onItemDelete(View view, int position) {
                // Removes the page from dataList and then rebinds the whole list, so rows after
                // the removed one get their new positions.
                dataList.remove(position);
                adapter.notifyDataSetChanged();
            }
        });

        adapter.setOnItemClickListener(new DrawBoardAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The viewer always gets index 0 of a one-element list, or an empty list when the
                // page has no imagePath, in which case ViewImageActivity builds no pages.
                List<String> strings = new ArrayList<>();
                Map item = dataList.get(position);
                if (item.containsKey("imagePath")) {
                    strings.add((String) item.get("imagePath"));
                }

                Intent viewIntent = new Intent(SyncDrawBoardManageActivity.this, ViewImageActivity.class);
                viewIntent.putStringArrayListExtra("images", (ArrayList<String>) strings);
                viewIntent.putExtra("current", 0);
                startActivity(viewIntent);
            }
        });

        adapter.setOnItemLongClickListener(new DrawBoardAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                // findViewByPosition returns null for a row that is not laid out, and the
                // instanceof check then skips it; a row that is already open is left alone.
                View swipeItemLayout = recyclerView.getLayoutManager().findViewByPosition(position);
                if (swipeItemLayout instanceof SwipeItemLayout) {
                    SwipeItemLayout itemView = (SwipeItemLayout) swipeItemLayout;
                    if (!itemView.isOpen())
                        itemView.open();
                }
            }
        });
        adapter.setOnItemSelectListener(new DrawBoardAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelect(View view, int position) {
                Intent intent = new Intent();
                // Picking a page returns only that page's map and its index, not the whole list.
                intent.putExtra("voiceMap", (Serializable) dataList.get(position));
                intent.putExtra("editPosition", position);
                SyncDrawBoardManageActivity.this.setResult(RESULT_OK, intent);
                SyncDrawBoardManageActivity.this.finish();
            }
        });
    }
}
