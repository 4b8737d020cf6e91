/*
 * Lets a user edit how a course's grade weights are split for one class at a time and send them
 * back to the server. On start it takes the course from the intent, selects its first class and
 * fetches that class's weight settings. bindWeights turns those settings into one optional switch
 * row followed by weight rows, held in the items list that the adapter shares. The adapter reports
 * taps on a percentage or on an inline config number, and the dialogs opened here write the new
 * value straight into the model objects and refresh the list. Tapping the title opens a searchable
 * class picker that reloads the list, and tapping the right button collects every value into JSON
 * and saves only when the percentages add up to exactly 100.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.network.Resource2;
import com.elnoren.library.network.parser.ResponseParser;
import com.elnoren.mobile.ApiConstants;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.Config;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.model.CourseWeight;
import com.elnoren.mobile.fanya.model.CourseWeightItem;
import com.elnoren.mobile.fanya.model.CourseWeightResponse;
import com.elnoren.mobile.fanya.model.FlagConfig;
import com.elnoren.mobile.fanya.model.WeightItem;
import com.elnoren.mobile.fanya.view.ProportionPicker;
import com.elnoren.mobile.group.SeekBarDialog;
import com.elnoren.mobile.group.widget.SpinnerDialog;
import com.elnoren.mobile.study.api.TeachingPlanApi;
import com.elnoren.mobile.webapp.jsprotocal.SpinnerMenu;
import com.elnoren.core.widget.ConfirmDialog;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.DisplayUtils;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class CourseWeightActivity extends BaseActivity {

    /**
     * Request code handed to the class picker for its search screen; onActivityResult only
     * forwards results that carry this code.
     */
    private final static int REQUEST_CODE_SEARCH_CLASS = 152;

    private Course course;
    private SpinnerDialog spinnerDialog;
    /**
     * Class whose weights are shown; its option holds the class id sent with both the load and the
     * save request. It stays null when the course has no classes.
     */
    private SpinnerMenu.SpinnerChild selectedChild;

    private Button leftButton;
    private TextView titleView;
    private Button rightButton;
    private View loadingView;
    private SwipeRecyclerView recyclerView;
    private CourseWeightAdapter adapter;

    /**
     * Shared with the adapter by reference, so every change made here is shown after a
     * notifyDataSetChanged call. After a load it holds at most one switch row (type 1) first, then
     * the weight rows (type 2).
     */
    private List<CourseWeightItem> items = new ArrayList<>();

    /**
     * 权重列表item监听
     */
    private CourseWeightAdapter.ItemClickListener adapterListener = new CourseWeightAdapter.ItemClickListener() {
        @Override
        public void onProportionClick(CourseWeightItem item) {
            // 显示权重比例选择器
            showProportionDialog(item);
        }

        @Override
        public void onConfigClick(CourseWeightItem item, Config config) {
            // 显示滑动条
            showConfigDialog(item, config);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.btnLeft) {
                onBackPressed();
            } else if (viewId == R.id.btnRight) {
                submitWeights();
            } else if (viewId == R.id.tvTitle) {
                // Turns the title arrow up while the picker is open; dismissListener turns it back
                // down when the dialog closes.
                updateTitleIcon(1);
                showClassPicker();
            }
        }
    };

    private SpinnerDialog.SpinnerSelectListener<SpinnerMenu.SpinnerChild> spinnerListener =
            new SpinnerDialog.SpinnerSelectListener<SpinnerMenu.SpinnerChild>() {
                @Override
                public void onSelected(SpinnerMenu.SpinnerChild child) {
                    if (spinnerDialog != null) {
                        spinnerDialog.dismiss();
                    }
                    if (child == null) return;
                    selectedChild = child;
                    titleView.setText(selectedChild.getMenu());
                    // The old class's rows are cleared before the request, so they are neither
                    // shown nor submitted while the new class loads.
                    items.clear();
                    adapter.notifyDataSetChanged();
                    loadWeights();
                }
            };

    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            updateTitleIcon(0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_weight);
        // The screen cannot work without a course, so a missing extra ends it before any view is
        // set up.
        course = getIntent().getParcelableExtra("course");
        if (course == null) {
            ToastUtil.showToast(this, "参数错误");
            finish();
            return;
        }
        initViews();
        // With no classes nothing is loaded and items stays empty, so pressing finish totals 0 and
        // only shows the tip.
        if (!course.clazzList.isEmpty()) {
            selectedChild = createDefaultChild();
            loadWeights();
        }
    }

    private void initViews() {
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(clickListener);

        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(getResources().getString(R.string.finish));
        rightButton.setOnClickListener(clickListener);
        rightButton.setTextColor(getResources().getColor(R.color.elnoren_blue));

        titleView = (TextView) findViewById(R.id.tvTitle);
        // The title starts on the first class, the same class createDefaultChild selects.
        if (!course.clazzList.isEmpty()) {
            Clazz clazz = course.clazzList.get(0);
            titleView.setText(clazz.name);
        }
        updateTitleIcon(0);

        loadingView = findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);

        recyclerView = (SwipeRecyclerView) findViewById(R.id.rv_weight);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CourseWeightAdapter(this, items);
        recyclerView.setAdapter(adapter);
        adapter.setListener(adapterListener);
    }

    /**
     * 显示滑动条
     */
    private void showConfigDialog(final CourseWeightItem item, final Config config) {
        SeekBarDialog seekBarDialog = new SeekBarDialog();
        // The bar runs from 0 to 1000 and starts at the config's current value.
        seekBarDialog.setRange(0f, 1000f);
        seekBarDialog.setValue(config.getValue());
        seekBarDialog.setOnValueChangeListener(new SeekBarDialog.OnValueChangeListener() {
            @Override
            public void onValueChanged(int value) {
                if (value == config.getValue()) return;
                // The value is kept in the Config itself; refreshing the list re-renders the
                // subtitle with the new number, and submitWeights later sends it under the
                // config's key.
                config.setValue(value);
                adapter.notifyDataSetChanged();
            }
        });
        seekBarDialog.show(titleView, this, config.getTitle());
    }

    /**
     * 显示比例列表
     */
    private void showProportionDialog(final CourseWeightItem item) {
        final List<String> sizeData = buildProportionOptions();
        ProportionPicker wheelPicker = new ProportionPicker(this);
        wheelPicker.setVisibleItems(3);
        wheelPicker.setTitle(item.getWeightItem().getTitle());
        wheelPicker.setData(sizeData);
        try {
            if (item.getWeightItem().getProportion() != null) {
                // Turns the stored text into an index: "35%" gives 35, which is the position of
                // "35%" in the 0 to 100 list, so the wheel opens on the current value. Text that
                // does not parse falls into the catch, which selects index 50 (101 / 2).
                int value = Integer.parseInt(item.getWeightItem().getProportion().getValue().replace("%", ""));
                wheelPicker.setSelectedIndex(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            wheelPicker.setSelectedIndex(sizeData.size() / 2);
        }

        wheelPicker.setOnProportionSelectListener(new ProportionPicker.OnProportionSelectListener() {
            @Override
            public void onSelected(int position, String text) {
                if (StringUtils3.isEmpty(text)) return;
                if (item.getWeightItem().getProportion() != null) {
                    // Stores the chosen text as is, such as "40%", the same format submitWeights
                    // strips the percent sign from.
                    item.getWeightItem().getProportion().setValue(text);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancel() {

            }

        });
        wheelPicker.show();
    }

    private List<String> buildProportionOptions() {
        List<String> sizeData = new ArrayList<>();
        // 101 options, from "0%" to "100%", so each option's position equals its number.
        for (int i = 0; i <= 100; i++) {
            sizeData.add(i + "%");
        }
        return sizeData;
    }

    /**
     * 加载课程权重设置信息
     */
    private void loadWeights() {
        NetworkClient.getInstance().withParser(new ResponseParser<CourseWeightResponse>() {
            @Override
            public CourseWeightResponse parseToResult(ResponseBody responseBody) throws IOException {
                String json = responseBody.string();
                return JsonHelper.getInstance().fromJson(json, CourseWeightResponse.class);
            }
        }).baseUrl(ApiConstants.COURSE_BASE_URL)
                .create(TeachingPlanApi.class)
                .getCourseWeights(selectedChild.getOption(), course.id)
                .observe(this, new Observer<Resource2<CourseWeightResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseWeightResponse> response) {
                        // The observer gets a loading state first, then success or error; the
                        // loading view is hidden on both end states.
                        if (response.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (response.isSuccessful()) {
                            // Only a result code of 1 with data fills the list; any other
                            // successful reply leaves the current rows as they are.
                            if (response.data != null && response.data.getResult() == 1) {
                                CourseWeight weight = response.data.getData();
                                bindWeights(weight);
                            }
                            loadingView.setVisibility(View.GONE);
                        } else if (response.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * 渲染信息列表
     */
    private void bindWeights(CourseWeight weight) {
        // Replaces the whole list each time, so a reload never shows rows twice.
        items.clear();

        List<CourseWeightItem> tmps = new ArrayList<>();
        // The switch row, when present, goes first so it sits above all the weight rows.
        if (weight.getFlagConfig() != null) {
            tmps.add(createFlagItem(weight.getFlagConfig()));
        }
        for (WeightItem item : weight.getList()) {
            tmps.add(createWeightItem(item));
        }
        items.addAll(tmps);
        adapter.notifyDataSetChanged();
    }

    /**
     * 创建开关item
     */
    private CourseWeightItem createFlagItem(FlagConfig flagConfig) {
        CourseWeightItem item = new CourseWeightItem();
        // Type 1 is what the adapter and submitWeights treat as the switch row; createWeightItem
        // uses 2 for weight rows.
        item.setItemType(1);
        item.setFlagConfig(flagConfig);
        return item;
    }

    /**
     * 创建权重item
     */
    private CourseWeightItem createWeightItem(WeightItem weightItem) {
        CourseWeightItem item = new CourseWeightItem();
        item.setItemType(2);
        item.setWeightItem(weightItem);
        return item;
    }

    /**
     * 提交权重设置信息
     */
    private void submitWeights() {
        try {
            // Stays 0 when there is no switch row.
            int flag = 0;
            int totalProportion = 0;
            JSONObject jsonObject = new JSONObject();
            for (CourseWeightItem item : items) {
                if (item.getItemType() == 1) {
                    flag = item.getFlagConfig().getFlag();
                } else if (item.getItemType() == 2) {
                    WeightItem weightItem = item.getWeightItem();
                    if (weightItem.getProportion() != null) {
                        // Example: rows at "40%" and "60%" put 40 and 60 under their proportion
                        // keys and total 100, so the save runs; "40%" and "50%" total 90 and only
                        // show the tip.
                        String value = weightItem.getProportion().getValue().replace("%", "");
                        int proportion = Integer.parseInt(value);
                        totalProportion += proportion;
                        jsonObject.put(weightItem.getProportion().getKey(), proportion);
                    }
                    if (weightItem.getConfig() != null && !weightItem.getConfig().isEmpty()) {
                        List<Config> configs = weightItem.getConfig();
                        for (Config config : configs) {
                            // Config values go into the same JSON object as the proportions, keyed
                            // by each config's key, so a repeated key keeps the last value put.
                            jsonObject.put(config.getKey(), config.getValue());
                        }
                    }
                }
            }

            if (totalProportion != 100) {
                showInvalidTotalTip();
                return;
            }

            // The whole JSON object is sent as one string parameter, together with the switch flag
            // and the selected class id.
            saveWeights(jsonObject.toString(), flag);
        } catch (Exception e) {
            // A proportion that does not parse as an integer, or a failing JSONObject.put, lands
            // here and nothing is sent.
            e.printStackTrace();
        }
    }

    /**
     * 保存课程权重设置
     */
    private void saveWeights(String params, int flag) {
        NetworkClient.getInstance().withParser(new ResponseParser<CourseBaseResponse>() {
            @Override
            public CourseBaseResponse parseToResult(ResponseBody responseBody) throws IOException {
                String json = responseBody.string();
                return JsonHelper.getInstance().fromJson(json, CourseBaseResponse.class);
            }
        }).baseUrl(ApiConstants.COURSE_BASE_URL)
                .create(TeachingPlanApi.class)
                .setCourseWeights(course.id, selectedChild.getOption(), params, flag)
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> response) {
                        if (response.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (response.isSuccessful()) {
                            // A true status shows the server's message and closes the screen; a
                            // false status shows the message and keeps the screen open with the
                            // edits in place.
                            if (response.data != null && response.data.isStatus()) {
                                ToastUtil.showToast(CourseWeightActivity.this, response.data.getMsg());
                                finish();
                            } else if (response.data != null) {
                                ToastUtil.showToast(CourseWeightActivity.this, response.data.getMsg());
                            }
                            loadingView.setVisibility(View.GONE);
                        } else if (response.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * 提示权重总和要为100%
     */
    private void showInvalidTotalTip() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage("各项权重值相加等于100%才可以完成哦~");
        dialog.setPositiveButton("知道了", null);
        dialog.show();
    }

    /**
     * 显示班级选择列表
     */
    private void showClassPicker() {
        // A new dialog is built on each open; spinnerDialog keeps the latest one so the select
        // listener and onActivityResult can reach it.
        spinnerDialog = new SpinnerDialog<>(
                this,
                android.R.style.Theme_Translucent_NoTitleBar);

        spinnerDialog.setOnSelectListener(spinnerListener);
        spinnerDialog.setCanceledOnTouchOutside(false);
        spinnerDialog.setOnDismissListener(dismissListener);
        spinnerDialog.setItems(buildClassChildren());
        // The dialog uses this code when it opens its search screen, whose result comes back
        // through onActivityResult.
        spinnerDialog.setRequestCode(REQUEST_CODE_SEARCH_CLASS);
        spinnerDialog.setSelectedItem(selectedChild);
        spinnerDialog.setSearchable(true);
        spinnerDialog.setSearchHint("搜索班级");
        spinnerDialog.show();
    }

    private List buildClassChildren() {
        // Each child's bId is its position in clazzList, and its option is the class id used in
        // requests.
        List<SpinnerMenu.SpinnerChild> children = new ArrayList<>();
        for (int i = 0; i < course.clazzList.size(); i++) {
            Clazz clazz = course.clazzList.get(i);
            SpinnerMenu.SpinnerChild child = new SpinnerMenu.SpinnerChild();
            child.setMenu(clazz.name);
            child.setbName(clazz.name);
            child.setSelect(true);
            child.setbId(i);
            child.setOption(clazz.id);
            children.add(child);
        }
        return children;
    }

    /**
     * 创建默认班级（第一个班级）
     */
    private SpinnerMenu.SpinnerChild createDefaultChild() {
        // Built the same way as the first entry from buildClassChildren; it is only called when
        // clazzList is not empty.
        Clazz clazz = course.clazzList.get(0);
        SpinnerMenu.SpinnerChild child = new SpinnerMenu.SpinnerChild();
        child.setMenu(clazz.name);
        child.setbName(clazz.name);
        child.setSelect(true);
        child.setbId(0);
        child.setOption(clazz.id);
        return child;
    }

    /**
     * 更新标题按钮样式
     */
    private void updateTitleIcon(int type) {
        // 0 shows a down arrow and 1 an up arrow, both keeping the title clickable; any other
        // value removes the arrow and the click handler.
        if (type == 0) {
            titleView.setOnClickListener(clickListener);
            titleView.setCompoundDrawablePadding(DisplayUtils.dp2px(this, 8.0f));
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        } else if (type == 1) {
            titleView.setOnClickListener(clickListener);
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
            titleView.setCompoundDrawablePadding(DisplayUtils.dp2px(this, 8.0f));
        } else {
            titleView.setOnClickListener(null);
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * 处理班级选择返回
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the search result back to the open picker so it can apply the chosen class.
        if (requestCode == REQUEST_CODE_SEARCH_CLASS && resultCode == Activity.RESULT_OK) {
            if (spinnerDialog != null) {
                spinnerDialog.onSearchResult(data);
            }
        }
    }
}
