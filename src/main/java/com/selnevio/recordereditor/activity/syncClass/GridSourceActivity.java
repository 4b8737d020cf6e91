/*
 * Lets the user pick video, image, document and canvas items from the list passed in the
 * "sourceList" intent extra and send them to a class. Each send is a
 * NoteManager.sendProductMessage call with the "syncCode" extra. The activity acts as the
 * adapter's NoteItemActionListener: a tap arrives in togglePlaying, which flips the item's playing
 * flag as its selection mark and records it in selectedItems. The OK button sends every selected
 * item. The other listener methods do nothing.
 */
package com.selnevio.recordereditor.activity.syncClass;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.adapter.VoiceNoteItemAdapter;
import com.selnevio.recordereditor.data.NoteManager;
import com.selnevio.recordereditor.callback.NoteItemActionListener;
import com.selnevio.recordereditor.callback.ResponseCallback;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GridSourceActivity extends Activity implements NoteItemActionListener {

    private RecyclerView broadcastSelected;


    private List<VoiceNoteItem> items = new ArrayList<>();
    private VoiceNoteItemAdapter adapter;
    /**
     * Maps an adapter position in items to the item there; a key being present means that row is
     * selected.
     */
    private Map<Integer, VoiceNoteItem> selectedItems;
    private NoteManager noteApi;
    private String syncCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_source);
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
                broadcast();
            }
        });
        selectedItems = new HashMap<>();
        List<VoiceNoteItem> itemList = getIntent().getParcelableArrayListExtra("sourceList");
        syncCode = getIntent().getStringExtra("syncCode");
        // A missing or empty extra leaves the list empty; other file types are left out.
        if (itemList != null && itemList.size() > 0) {
            for (VoiceNoteItem item : itemList) {
                if (item.getFileType() == VoiceNoteItem.Type.VIDEO ||
                        item.getFileType() == VoiceNoteItem.Type.IMAGE ||
                        item.getFileType() == VoiceNoteItem.Type.DOCUMENT ||
                        item.getFileType() == VoiceNoteItem.Type.CANVAS) {
                    items.add(item);
                }
            }
        }
        broadcastSelected = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        broadcastSelected.setLayoutManager(manager);
        // CHOOSE mode with this activity as listener, so taps reach togglePlaying.
        adapter = new VoiceNoteItemAdapter(this, items, VoiceNoteItemAdapter.Status.CHOOSE, this);
        broadcastSelected.setItemAnimator(new DefaultItemAnimator());
        broadcastSelected.setAdapter(adapter);

    }


    /**
     * Sends one request per selected item, each carrying the item's JSON. Each reply shows its own
     * toast, and every success calls finish, so the activity closes after the first successful
     * send even if others are still pending. With nothing selected, no request is made and the
     * activity stays open.
     */
    private void broadcast() {
        Iterator iterator = selectedItems.keySet().iterator();
        while (iterator.hasNext()) {
            Integer i = (Integer) iterator.next();
            VoiceNoteItem item = selectedItems.get(i);
            noteApi.sendProductMessage(syncCode, JSONObject.toJSONString(item), new ResponseCallback<JSONObject>() {
                @Override
                public void onFailure(String response) {
                    Toast.makeText(GridSourceActivity.this, "广播失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(JSONObject object) {
                    Toast.makeText(GridSourceActivity.this, "广播成功！", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }

    }

    @Override
    public void onHolderAttached(RecyclerView.ViewHolder holder) {
    }

    @Override
    public void onMediaAction(VoiceNoteItem.Type noteType, int position, int action) {

    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void togglePlaying(int position) {

        if (!selectedItems.containsKey(position)) {
            //do the selection
            VoiceNoteItem item = items.get(position);
            item.setPlaying(true);
            items.set(position, item);
            adapter.notifyItemChanged(position);
            selectedItems.put(position, item);
        } else {
            VoiceNoteItem item = items.get(position);
            item.setPlaying(false);
            items.set(position, item);
            adapter.notifyItemChanged(position);
            selectedItems.remove(new Integer(position));
        }
    }

    @Override
    public void onItemRemoved(int position) {

    }

    @Override
    public void onItemEdit(VoiceNoteItem item, int position) {

    }

    @Override
    public int getColumnCount() {
        return 0;
    }

    @Override
    public void setItemChecked(int position, boolean isChecked) {

    }

    @Override
    public void setItemVisible(int position, boolean visible) {

    }
}
