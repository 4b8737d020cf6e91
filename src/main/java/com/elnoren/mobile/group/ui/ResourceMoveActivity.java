/*
 * Flattens the folder tree held by MoveHelper's move-list callback into a tappable list and moves
 * the first selected resource into the tapped folder. collectFolders fills the folders list in the
 * same order as the adapter rows, and the click handler relies on that when it indexes by
 * position. The move request runs on a plain thread and its reply is handled on the UI thread.
 * Success finishes with the target's id and cfid, while failure shows a toast and keeps the list
 * open.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceContentParser;
import com.elnoren.mobile.resource.ResourceUtils;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.ToastUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Moves the selected resource of a group to one of the group's folders known so far; returns the
 * target's folderId and folderCfid.
 */
public class ResourceMoveActivity extends BaseActivity {

    /**
     * Filled once in onCreate in row order, so a list position indexes this list directly.
     */
    private final List<Resource> folders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback must be set on MoveHelper before this screen starts; its root folder is
        // read now and its selection is read on each tap.
        final MoveHelper.MoveListCallback callback = MoveHelper.getInstance().getMoveListCallback();
        final Group group = getIntent().getParcelableExtra("group");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        collectFolders(callback.getRootFolder());
        for (Resource folder : folders) {
            // A folder whose cfid is -1 is shown with the group's name instead of its own title.
            adapter.add(ResourceUtils.getFolderInfo(folder).getCfid() == -1 ? group.getName() : ResourceUtils.getTitle(folder));
        }
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the first selected resource is moved, so the selection must hold at least
                // one entry.
                move(group, callback.getSelectedResources().get(0), folders.get(position));
            }
        });
        setContentView(listView);
    }

    /**
     * Pre-order walk: each folder is added before its subfolders. For example, root R with
     * subfolders A (holding A1) and B gives R, A, A1, B. Only children whose cataid equals
     * CATA_FOLDER are descended into, and a null sub-resource list ends that branch.
     */
    private void collectFolders(Resource folder) {
        folders.add(folder);
        if (folder.getSubResource() != null) {
            for (Resource resource : folder.getSubResource()) {
                if (ResourceContentParser.CATA_FOLDER.equals(resource.getCataid())) {
                    collectFolders(resource);
                }
            }
        }
    }

    private void move(Group group, Resource resource, final Resource target) {
        final Map<String, String> form = new HashMap<>();
        form.put("ownerId", group.getId());
        form.put("id", resource.getId());
        // The destination is named by the target's cfid, not its id.
        form.put("cfid", String.valueOf(ResourceUtils.getFolderInfo(target).getCfid()));
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply;
                try {
                    // Any failure while loading or parsing becomes a null reply, which is reported
                    // as the fixed failure text.
                    reply = new JSONObject(DataLoader.load(ApiUrls.RESOURCE_URL + "apis/resource/move", form));
                } catch (Exception e) {
                    reply = null;
                }
                final JSONObject result = reply;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && result.optInt("result") == 1) {
                            // The caller receives both identifiers of the target, its id and its
                            // cfid.
                            setResult(RESULT_OK, new Intent().putExtra("folderId", target.getId())
                                    .putExtra("folderCfid", ResourceUtils.getFolderInfo(target).getCfid()));
                            finish();
                        } else {
                            // The fixed text is used when there is no reply or when the reply
                            // carries no "msg".
                            ToastUtil.showToast(ResourceMoveActivity.this, result == null ? "移动失败" : result.optString("msg", "移动失败"));
                        }
                    }
                });
            }
        }).start();
    }
}
