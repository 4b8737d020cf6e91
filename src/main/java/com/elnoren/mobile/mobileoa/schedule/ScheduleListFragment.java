/*
 * Shows the signed-in account's schedules from the local database, one text row each, and opens
 * the detail screen to create or edit one. onCreateView wires the list and starts a sync. onResume
 * and each successful sync callback call reload, which rebuilds the schedules list and the adapter
 * together. A long press removes that schedule through ScheduleManager and reloads at once.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.util.Http;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's schedules: a tap opens one, a long press removes it, "新建" makes one.
 * On opening, local changes are pushed and the server's pulled when there is a network.
 */
public class ScheduleListFragment extends Fragment {

    /**
     * Kept parallel to the adapter: index i here is the schedule shown at row i, which both click
     * handlers rely on.
     */
    private final List<ScheduleInfo> schedules = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    public static ScheduleListFragment newInstance() {
        return new ScheduleListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_list, container, false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(R.string.entry_schedule);
        view.findViewById(R.id.btnLeft).setOnClickListener(v -> getActivity().onBackPressed());
        Button add = view.findViewById(R.id.btnRight);
        add.setText("新建");
        add.setVisibility(View.VISIBLE);
        // typeFrom -1 with cid 0 is what the new button sends to the detail screen.
        add.setOnClickListener(v -> open(-1, 0));
        emptyView = view.findViewById(R.id.tv_empty);
        ListView listView = view.findViewById(R.id.lv_schedule);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        // An existing schedule is opened by its local cid with typeFrom 0.
        listView.setOnItemClickListener((parent, v, position, id) -> open(0, schedules.get(position).getCid()));
        listView.setOnItemLongClickListener((parent, v, position, id) -> {
            ScheduleManager.getInstance(getContext()).removeSchedule(getContext(), schedules.get(position));
            reload();
            return true;
        });
        // Sync starts once per view creation; onResume's reload then fills the list from the
        // database without waiting for it.
        sync();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    private String account() {
        return AccountManager.getInstance().getAccount().getUid();
    }

    private void sync() {
        if (account() == null || !Http.isNetworkAvailable(getContext())) {
            return;
        }
        // One callback is shared by all three requests, so each success triggers its own reload;
        // failures are ignored. The isAdded check keeps a late reply from reloading a fragment no
        // longer attached to its activity.
        SyncCallback reload = new SyncCallback() {
            @Override
            public void onSuccess() {
                if (isAdded()) {
                    reload();
                }
            }

            @Override
            public void onFailure() {
            }
        };
        ScheduleSync.pushAllLabels(getContext(), account(), reload);
        ScheduleSync.pushAllSchedules(getContext(), account(), reload);
        ScheduleSync.pullData(getContext(), account(), reload);
    }

    private void reload() {
        // Both lists are cleared first so repeated calls never duplicate rows. With no signed-in
        // uid nothing is added and the empty view shows.
        schedules.clear();
        adapter.clear();
        if (account() != null) {
            schedules.addAll(ScheduleDbHelper.getInstance(getContext()).getSchedules(account()));
        }
        for (ScheduleInfo info : schedules) {
            // donestate 1 prefixes a check mark, and a nonzero happentime appends two spaces and
            // the formatted time. So a finished "Meeting" with a time reads "✓ Meeting  " followed
            // by that time, while happentime 0 appends nothing.
            adapter.add((info.getDonestate() == 1 ? "✓ " : "") + info.getTitle()
                    + (info.getHappentime() == 0 ? "" : "  " + ScheduleTimeUtil.formatTime(getContext(), info.getHappentime())));
        }
        emptyView.setVisibility(schedules.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void open(int typeFrom, int cid) {
        Intent intent = new Intent(getContext(), ScheduleDetailActivity.class);
        intent.putExtra("typeFrom", typeFrom);
        intent.putExtra("scheduleID", cid);
        startActivity(intent);
    }

    /**
     * The list takes no back press of its own.
     */
    public boolean onBackPressed() {
        return false;
    }
}
