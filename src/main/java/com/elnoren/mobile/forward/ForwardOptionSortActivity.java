/*
 * Lists forward options passed in the "args" bundle and returns the options list as RESULT_OK data
 * when the user picks an option or goes back. The displayed list leaves out options that
 * ForwardHeader keeps for the header. It also leaves out unavailable options, except the WeChat,
 * Moments and QQ labels from ForwardActivity. Dragging is turned off, so the drop-based reordering
 * runs only if dragging is enabled.
 */
package com.elnoren.mobile.forward;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.fanzhou.util.StringUtils3;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 转发选项选择页面
 */
public class ForwardOptionSortActivity extends BaseActivity implements View.OnClickListener
        , AdapterView.OnItemClickListener
        , DragSortListView.DropListener {
    //title
    private TextView titleView;
    //back button
    private Button backButton;
    //选项列表
    private DragSortListView listView;
    //选项列表数据源
    private ArrayList<ForwardOption> options = new ArrayList<>();
    //可用选项列表
    private List<ForwardOption> availableOptions = new ArrayList<>();
    //adapter
    private OptionAdapter optionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_option_selector);
        Bundle bundle = getIntent().getBundleExtra("args");
        if (bundle != null) {
            // The caller must put the list under "forwardOptionList" inside the "args" bundle
            // extra; without the bundle, options stays an empty list.
            options = bundle.getParcelableArrayList("forwardOptionList");
        }
        initViews();
    }

    private void initViews() {
        titleView = (TextView)findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.forward_shard));
        backButton = (Button)findViewById(R.id.btnLeft);
        backButton.setOnClickListener(this);
        listView = (DragSortListView)findViewById(R.id.listView);
        //disable dragging
        listView.setDragEnabled(false);
        optionAdapter = new OptionAdapter(this, buildOptionList());
        listView.setAdapter(optionAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finishWithOptions();
                break;
            default:
                break;
        }
    }

    private void finishWithOptions() {
        // The back button and the system back both return RESULT_OK with the options list but no
        // "option" extra, which tells the caller that nothing was picked.
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("forwardOptionList", options);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithOptions();
    }

    @Override
    public void drop(int from, int to) {
        if (from == to) return;
        //调整转发选项顺序
        ForwardOption forwardOption = options.remove(from);
        options.add(to, forwardOption);
        optionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from the adapter's filtered list, while the whole options list is
        // returned beside it.
        ForwardOption forwardOption = (ForwardOption)parent.getItemAtPosition(position);
        //回传选中项
        Intent intent = new Intent();
        intent.putExtra("option", forwardOption);
        intent.putParcelableArrayListExtra("forwardOptionList", options);
        setResult(RESULT_OK, intent);
        finish();
    }

    public List<ForwardOption> buildOptionList() {
        // The header copy is trimmed by ForwardHeader.retainHeaderOptions, and any scrollable
        // option whose label equals a header label is removed.
        List<ForwardOption> headerOptions = new ArrayList<>();
        headerOptions.addAll(options);
        ForwardHeader.retainHeaderOptions(headerOptions);
        List<ForwardOption> scrollableOptions = new ArrayList<>();
        scrollableOptions.addAll(options);

        //remove options already shown in the header
        Iterator<ForwardOption> scrollableIterator = scrollableOptions.iterator();
        while (scrollableIterator.hasNext()) {
            ForwardOption scrollableForwardOption = scrollableIterator.next();
            for (ForwardOption headerForwardOption : headerOptions) {
                if (StringUtils3.isEqual(scrollableForwardOption.getOption(), (headerForwardOption.getOption()))) {
                    scrollableIterator.remove();
                    break;
                }
            }
        }

        //filter unavailable options
        Iterator<ForwardOption> iterator = scrollableOptions.iterator();
        // For example, if the options are [A, B, C, WeChat] and A is kept for the header, B is
        // available, and C and WeChat are unavailable, the list shown is [B, WeChat].
        while (iterator.hasNext()) {
            ForwardOption forwardOption = iterator.next();
            if (!forwardOption.isAvailable() &&
                    !StringUtils3.isEqual(forwardOption.getOption(), ForwardActivity.wechatLabel) &&
                    !StringUtils3.isEqual(forwardOption.getOption(), ForwardActivity.momentsLabel) &&
                    !StringUtils3.isEqual(forwardOption.getOption(), ForwardActivity.qqLabel)) {
                iterator.remove();
            }
        }

        // The results are appended to availableOptions instead of replacing it, so calling this
        // twice would list each option twice.
        availableOptions.addAll(scrollableOptions);
        return availableOptions;
    }
}
