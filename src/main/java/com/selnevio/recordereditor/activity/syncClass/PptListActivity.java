/*
 * Fetches the distributed contents for the "syncCode" intent extra once in onCreate, shows them as
 * PptItem rows, and lets the user toggle rows on and off. The OK button returns the chosen items
 * to the caller. The selected items go back as a parcelable list under "selected_ppts" with
 * RESULT_OK.
 */
package com.selnevio.recordereditor.activity.syncClass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.syncClass.adapter.PptAdapter;
import com.selnevio.recordereditor.activity.syncClass.entity.PptItem;
import com.selnevio.recordereditor.data.NoteManager;
import com.selnevio.recordereditor.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PptListActivity extends Activity {
    private RecyclerView recyclerView;
    private List<PptItem> items = new ArrayList<>();
    private PptAdapter adapter;
    /**
     * Maps a row position to its PptItem; a key being present means the row is selected.
     */
    private Map<Integer, PptItem> selectedItems;
    private NoteManager noteApi;
    private String syncCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ppt_list);
        noteApi = new NoteManager(this);
        findViewById(R.id.top_menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.top_menu_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelection();
            }
        });
        selectedItems = new HashMap<>();
        syncCode = getIntent().getStringExtra("syncCode");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new PptAdapter(this, items, new PptAdapter.PptClickListener() {
            @Override
            public void onItemClick(int position) {
                PptItem item = items.get(position);
                // A tap toggles the row in the map and its selected flag, then redraws only that
                // row.
                if (selectedItems.containsKey(position)) {

                    selectedItems.remove(position);
                    item.setSelected(false);
                    items.set(position, item);
                } else {

                    selectedItems.put(position, item);
                    item.setSelected(true);
                    items.set(position, item);

                }
                adapter.notifyItemChanged(position);
            }


        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // pageIndex is declared below, but field initializers run before onCreate, so 0 is sent
        // here; nothing changes it, so only the first page is fetched.
        noteApi.getDistributeContents(syncCode, pageIndex, new ResponseCallback<JSONObject>() {
            @Override
            public void onFailure(String response) {
                Toast.makeText(PptListActivity.this, response, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(JSONObject object) {
                if (object != null) {
                    // The "infos" array is parsed into PptItem objects and appended to the list
                    // the adapter already holds.
                    JSONArray array = object.getJSONArray("infos");
                    List<PptItem> items1 = JSONObject.parseArray(array.toJSONString(), PptItem.class);
                    items.addAll(items1);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(PptListActivity.this, "获取的数据为空！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private int pageIndex = 0;


    /**
     * Collects the selected items in HashMap key order, not list order. With nothing selected, an
     * empty list is still returned with RESULT_OK.
     */
    private void returnSelection() {
        Set<Integer> positions = selectedItems.keySet();
        List<PptItem> items = new ArrayList<>();
        if (positions != null) {
            Iterator<Integer> iterator = positions.iterator();
            while (iterator.hasNext()) {
                int i = iterator.next();
                items.add(selectedItems.get(i));
            }
        }
        Intent i = new Intent();
        // The local list is an ArrayList, so the raw cast succeeds.
        i.putParcelableArrayListExtra("selected_ppts", (ArrayList) items);
        setResult(RESULT_OK, i);
        finish();
    }
}
