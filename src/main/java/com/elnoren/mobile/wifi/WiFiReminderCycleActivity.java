/*
 * Lets the user pick the weekdays a reminder repeats on and returns those picks to the caller. The
 * incoming selection arrives as a "selectList" WeekBean extra and is merged into the full week
 * list from ReminderUtils by matching week flags, and WeekCycleAdapter shows that list. Two lists
 * are kept in step: weekList drives the rows through each bean's select field, and selectedWeeks
 * holds the chosen days. Done sorts selectedWeeks by week flag and returns it under the same extra
 * with RESULT_OK, while back finishes without setting a result.
 */
package com.elnoren.mobile.wifi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.util.CollectionUtil;
import com.elnoren.mobile.wifi.bean.WeekBean;
import com.elnoren.mobile.wifi.util.ReminderUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 定时提醒重复周期页
 */
public class WiFiReminderCycleActivity extends BaseActivity {

    private WeekCycleAdapter adapter;
    /**
     * All weekdays from ReminderUtils, with select set to 1 for chosen days; the adapter renders
     * this same list.
     */
    private List<WeekBean> weekList = new ArrayList();
    /**
     * The chosen days. addSelectedWeek keeps them free of duplicate week flags. The list starts
     * with the incoming beans and later also holds beans taken from weekList.
     */
    private List<WeekBean> selectedWeeks = new ArrayList<>();
    private Button doneButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_reminder_cycle);
        initViews();
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Runs before the adapter is created, so the first layout already shows the incoming
        // selection.
        loadSelectedWeeks();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WeekCycleAdapter(weekList);
        recyclerView.setAdapter(adapter);
    }

    private void loadSelectedWeeks() {
        ArrayList<WeekBean> intentWeeks = getIntent().getParcelableArrayListExtra("selectList");
        // An empty or absent extra leaves selectedWeeks as it is, which is empty on a fresh start.
        if (!CollectionUtil.isEmpty(intentWeeks)) {
            selectedWeeks.clear();
            selectedWeeks.addAll(intentWeeks);
        }

        weekList.clear();
        // The full week list is rebuilt here, then rows whose flag matches a chosen day are marked
        // below.
        weekList.addAll(ReminderUtils.getWeekList(this));

        if (!CollectionUtil.isEmpty(selectedWeeks)) {
            for (int i = 0; i < selectedWeeks.size(); i++) {
                WeekBean bean = selectedWeeks.get(i);
                for (int j = 0; j < weekList.size(); j++) {
                    WeekBean week = weekList.get(j);
                    // Days match by week flag, not by object, because the incoming beans come from
                    // the intent rather than from weekList. An incoming bean whose flag equals the
                    // third row's flag sets that row's select to 1.
                    if (bean.getWeekFlag() == week.getWeekFlag()) {
                        weekList.get(j).setSelect(1);
                        break;
                    }
                }
            }
        }
    }


    private void initViews() {
        initRecyclerView();
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.wifi_add_remind));
        // The button starts blue and clickable. updateDoneButton then sets it from the initial
        // selection and runs again after each row click.
        doneButton = (Button) findViewById(R.id.btnRight);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setTextColor(getResources().getColor(R.color.elnoren_blue));
        doneButton.setText(getResources().getString(R.string.commen_done));
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitResult();
            }
        });
        updateDoneButton();
        adapter.setOnItemClickListener(new WeekCycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                WeekBean bean = weekList.get(position);
                // A tap toggles both lists together. A select of 0 adds the day to selectedWeeks
                // and marks the row, and any other value removes the day and clears the mark.
                if (bean.getSelect() == 0) {
                    addSelectedWeek(bean);
                    weekList.get(position).setSelect(1);
                } else {
                    removeSelectedWeek(bean);
                    weekList.get(position).setSelect(0);
                }
                // The whole list is redrawn, then the done button is checked again because the
                // selection may now be empty.
                adapter.notifyDataSetChanged();
                updateDoneButton();
            }
        });

    }

    /**
     * With no days chosen the button turns gray and stops taking clicks, so an empty selection
     * cannot be submitted.
     */
    private void updateDoneButton() {
        if (!CollectionUtil.isEmpty(selectedWeeks)) {
            doneButton.setTextColor(getResources().getColor(R.color.elnoren_blue));
            doneButton.setClickable(true);
        } else {
            doneButton.setTextColor(getResources().getColor(R.color.gray_b3b3b3));
            doneButton.setClickable(false);
        }
    }

    /**
     * Adds bean only if no chosen day already has its flag, so repeated taps cannot add the same
     * day twice.
     */
    private void addSelectedWeek(WeekBean bean) {
        boolean isSelected = false;
        if (!CollectionUtil.isEmpty(selectedWeeks)) {
            for (int i = 0; i < selectedWeeks.size(); i++) {
                WeekBean weekBean = selectedWeeks.get(i);
                if (weekBean.getWeekFlag() == bean.getWeekFlag()) {
                    isSelected = true;
                    break;
                }
            }
        }
        if (!isSelected) {
            selectedWeeks.add(bean);
        }
    }

    /**
     * Removes the first chosen day with a matching flag and stops there, so the loop does not
     * continue over the shifted indexes.
     */
    private void removeSelectedWeek(WeekBean bean) {
        if (!CollectionUtil.isEmpty(selectedWeeks)) {
            for (int i = 0; i < selectedWeeks.size(); i++) {
                WeekBean weekBean = selectedWeeks.get(i);
                if (weekBean.getWeekFlag() == bean.getWeekFlag()) {
                    selectedWeeks.remove(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling setResult, so the caller receives RESULT_CANCELED and no list.
        finish();
    }

    private void submitResult() {
        Intent intent = new Intent();
        // The cast holds because selectedWeeks is created as an ArrayList and sortSelectedWeeks
        // returns that same object.
        intent.putParcelableArrayListExtra("selectList", (ArrayList<WeekBean>) sortSelectedWeeks());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 按周标志排序已选周期
     */
    private List<WeekBean> sortSelectedWeeks() {
        // Sorts in place, so selectedWeeks itself ends in ascending week-flag order; flags 5, 1, 3
        // become 1, 3, 5.
        if (!CollectionUtil.isEmpty(selectedWeeks)) {
            Collections.sort(selectedWeeks, new WeekComparator());
        }
        return selectedWeeks;
    }

    private static class WeekComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            WeekBean w1 = (WeekBean) o1;
            WeekBean w2 = (WeekBean) o2;
            // Compares the week flags numerically, smaller first, which gives the ascending order
            // used by the result.
            return Double.compare(w1.getWeekFlag(), w2.getWeekFlag());
        }
    }
}
