/*
 * Shows the stored WiFi reminders in a swipe-menu list, with per-row edit and delete actions, an
 * on/off switch and an empty-state hint that leads to adding a reminder. Each onResume asks
 * RemindModel to load the list, and its LiveData result reaches remindObserver. The observer
 * refills the shared remindInfos list that RemindInfoAdapter renders, refreshes the list and hides
 * the loading view. Deleting cancels the scheduled alarm and removes the reminder and its records
 * through RemindRepository before reloading, while toggling a switch updates the reminder in
 * place. Adding and editing both open WiFiOperationReminderActivity, passing the reminder id only
 * when editing.
 */
package com.elnoren.mobile.wifi;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.network.Resource2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.util.CollectionUtil;
import com.elnoren.mobile.wifi.apiresponse.WiFiReminder;
import com.elnoren.mobile.wifi.bean.RemindInfo;
import com.elnoren.mobile.wifi.util.AlarmScheduler;
import com.elnoren.mobile.wifi.datarepository.RemindRepository;
import com.elnoren.mobile.wifi.viewmodel.RemindModel;
import com.elnoren.reader.util.ScreenUtil;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * wifi提醒
 */
public class WiFiRemindActivity extends BaseActivity {

    private TextView               emptyView;
    /**
     * Shared by reference with the adapter; the observer and the switch handler edit it here, then
     * refreshList redraws from it.
     */
    private List<RemindInfo>       remindInfos    = new ArrayList<>();
    private RemindInfoAdapter      adapter;
    private SwipeRecyclerView      recyclerView;
    private Button                 addButton;
    private View                   loadingView;

    private RemindModel            remindModel;
    /**
     * Created in initViews on the main thread, so runnables posted to it run on that thread's
     * looper.
     */
    private RemindHandler handler;

    /**
     * 提醒列表接口监听
     */
    private Observer<Resource2<WiFiReminder>> remindObserver = new Observer() {
        @Override
        public void onChanged(@Nullable Object o) {
            // The raw Observer receives Object, so the value is cast to the type the LiveData
            // emits.
            handleResult((Resource2<WiFiReminder>)o);
        }

        public void handleResult(@Nullable Resource2<WiFiReminder> resource) {
            // Only a successful result with data replaces the rows. A failed one keeps the
            // previous rows; both hide the loading view, which stays while one is loading.
            if (resource.isSuccessful() && resource.data != null) {
                List<RemindInfo> remindInfoList = resource.data.getRemindInfoList();
                // Clearing first means a successful result with no reminders leaves the list
                // empty, which updateEmptyView then shows as the hint.
                remindInfos.clear();
                if (!CollectionUtil.isEmpty(remindInfoList)) {
                    remindInfos.addAll(remindInfoList);
                }
                refreshList();
                loadingView.setVisibility(View.GONE);
            } else if (resource.isError()) {
                refreshList();
                loadingView.setVisibility(View.GONE);
            }

        }
    };;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_remind);
        initViews();
        bindListeners();
    }

    private void initViews() {
        handler = new RemindHandler(this);
        loadingView = findViewById(R.id.loading_view);
        // ViewModelProviders scopes the model to this activity, so the same RemindModel instance
        // is returned across configuration changes.
        remindModel = ViewModelProviders.of(this).get(RemindModel.class);
        ((TextView) findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.wifi_remind_settings));
        emptyView = (TextView) findViewById(R.id.emptyTv);
        addButton = (Button) findViewById(R.id.btnRight);
        addButton.setVisibility(View.VISIBLE);
        addButton.setText(getResources().getString(R.string.comment_add));
        addButton.setTextColor(getResources().getColor(R.color.elnoren_blue));
        initRecyclerView();
    }

    private void refreshList() {
        // Posting defers the notify and the empty-view check to a later turn of the main looper
        // instead of running them inside the current callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }
        });
    }

    private void initRecyclerView() {
        recyclerView = (SwipeRecyclerView) findViewById(R.id.remindRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivityContext()));
        recyclerView.setSwipeMenuCreator(menuCreator);// 添加Item侧滑菜单监听器。
        recyclerView.setOnItemMenuClickListener(menuClickListener);// 添加菜单的点击事件。
        adapter = new RemindInfoAdapter(remindInfos);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 创建Item菜单。
     */
    private SwipeMenuCreator menuCreator = (leftMenu, rightMenu, viewType) -> createSwipeMenus(leftMenu, rightMenu, viewType);

    /**
     * Both actions go on the right side whatever the view type, edit first and delete second.
     * menuClickListener depends on that order, reading index 0 as edit and 1 as delete.
     */
    private void createSwipeMenus(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
        addEditMenu(rightMenu);
        addDeleteMenu(rightMenu);
    }

    public void addEditMenu(SwipeMenu menu) {
        SwipeMenuItem editItem = new SwipeMenuItem(getActivityContext());
        editItem.setBackgroundColor(Color.parseColor("#f7a923"));
        // The width is 60 dp converted to pixels for the current screen density.
        editItem.setWidth(ScreenUtil.dpToPx(getActivityContext(), 60));
        editItem.setTextColor(Color.WHITE);
        editItem.setTextSize(16);
        editItem.setTextColor(Color.WHITE);
        editItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        editItem.setText(getResources().getString(R.string.common_edit));
        menu.addMenuItem(editItem);
    }

    public void addDeleteMenu(SwipeMenu menu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(getActivityContext());
        deleteItem.setBackgroundColor(Color.parseColor("#fb362d"));
        deleteItem.setWidth(ScreenUtil.dpToPx(getActivityContext(), 60));
        deleteItem.setTextColor(Color.WHITE);
        deleteItem.setTextSize(16);
        deleteItem.setTextColor(Color.WHITE);
        deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        deleteItem.setText(getResources().getString(R.string.common_delete));
        menu.addMenuItem(deleteItem);
    }

    /**
     * RecyclerView的Item的Menu点击监听。
     */
    private OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            // position is the adapter row, while menuBridge.getPosition() is the index of the
            // tapped item within that row's menu.
            RemindInfo info = remindInfos.get(position);
            if (menuBridge.getPosition() == 0) {
                 openReminderEdit(info.getRemindId());
            } else if (menuBridge.getPosition() == 1) {
                // The alarm is cancelled before the stored data is deleted, and loadReminders then
                // refetches so the removed reminder drops out of the list.
                AlarmScheduler.cancelRemind(info, getActivityContext());
                RemindRepository.getInstance(getActivityContext()).deleteRemind(info.getRemindId());
                RemindRepository.getInstance(getActivityContext()).deleteRemindRecord(info.getRemindId());
                loadReminders();
            }
            // The menu is closed after either action.
            menuBridge.closeMenu();
        }
    };

    private void openReminderEdit(long remindId) {
        Intent intent = new Intent(getActivityContext(), WiFiOperationReminderActivity.class);
        // The "remindId" extra tells the opened page which reminder to edit; startAddReminder
        // opens the same page without it.
        intent.putExtra("remindId", remindId);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up reminders that were added or edited in the page
        // opened from here.
        loadReminders();
    }

    private void loadReminders() {
        // The loading view is shown here and hidden by the result in remindObserver.
        loadingView.setVisibility(View.VISIBLE);
        remindModel.loadRemindList();
    }

    private void updateEmptyView() {
        if (adapter.getItemCount() <= 0) {
            String emptyText = getResources().getString(R.string.wifi_remind_empty_hint);
            String addText = getResources().getString(R.string.wifi_settings_add);
            SpannableString spannableString = new SpannableString(emptyText);
            // Only the add text inside the hint is colored. If it starts at index 10 and is 2
            // characters long, the span covers 10 to 12. If the hint does not contain it, indexOf
            // returns -1 and setSpan receives a negative start.
            int start = emptyText.indexOf(addText);
            int end = start + addText.length();
            spannableString.setSpan(new ForegroundColorSpan(0xFF0099FF), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            emptyView.setText(spannableString);

            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 开启添加定时提醒页面
     */
    private void startAddReminder() {
        Intent intent = new Intent(getActivityContext(), WiFiOperationReminderActivity.class);
        startActivity(intent);
    }

    private void bindListeners() {
        remindModel.getRemindListData().observe(this, remindObserver);

        // The whole empty hint is clickable and opens the add page, matching the colored add word.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAddReminder();
            }
        });
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAddReminder();
            }
        });
        adapter.setOnRemindListener(new RemindInfoAdapter.OnRemindListener() {
            @Override
            public void onItemClick(int position) {
                // The early return covers a tap that arrives after the list has been cleared.
                if (CollectionUtil.isEmpty(remindInfos)) {
                    return;
                }
                openReminderEdit(remindInfos.get(position).getRemindId());
            }

            @Override
            public void onItemCheckedChange(int position, boolean isChecked) {
                if (CollectionUtil.isEmpty(remindInfos)) {
                    return;
                }
                RemindInfo info = remindInfos.get(position);
                // open is stored as 1 or 0, the same encoding RemindInfoAdapter reads to set the
                // switch.
                info.setOpen(isChecked ? 1 : 0);
                remindInfos.set(position, info);
                // The change is saved straight to the repository without a reload; refreshList
                // only redraws from the in-memory list.
                RemindRepository.getInstance(getActivityContext()).updateRemind(info);
                refreshList();
            }
        });
    }

    /**
     * 获取Activity的上下文
     * @return Activity this
     */
    private Context getActivityContext() {
        return this;
    }


    /**
     * Static and holding only a weak reference, so a queued message does not keep a finished
     * activity reachable.
     */
    private static class RemindHandler extends Handler {

        private WeakReference<WiFiRemindActivity> activityRef;

        RemindHandler(WiFiRemindActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WiFiRemindActivity activity = activityRef.get();
        }
    }
}
