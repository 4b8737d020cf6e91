/*
 * Shows a dialog of the user's folders taken from the cached tree and reports the one tapped. Both
 * public entry points wait through whenLoaded for any list request still out. They then gather
 * every folder at any depth and drop the excluded ones. When none remain, a toast is shown instead
 * of the dialog, and the title decides which empty-list message it carries.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elnoren.mobile.R;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a folder of their resources, other than the one given and those being
 * moved.
 */
public class ResourcePicker {

    public static void pickFolder(Activity activity, String folderKey, List<Resource> initSelection,
                                  final ResourcePickCallback callback) {
        // Used for moving: the current folder is excluded by key, and every selected resource that
        // is itself a folder by category and key, so a folder is never offered as its own target.
        pickFolder(activity, R.string.move_resource, folderKey, initSelection, callback);
    }

    /** The same, under the dialog title given (moving, or saving into the collection). */
    private static void pickFolder(final Activity activity, final int title, final String folderKey,
                                   final List<Resource> initSelection, final ResourcePickCallback callback) {
        // getInstance(activity) starts the first load if none has run, and whenLoaded then waits
        // for that reply.
        ResourceLoader.getInstance(activity).whenLoaded(new Runnable() {
            @Override
            public void run() {
                showFolders(activity, title, folderKey, initSelection, callback);
            }
        });
    }

    private static void showFolders(Activity activity, int title, String folderKey, List<Resource> initSelection,
                                    final ResourcePickCallback callback) {
        final List<Resource> folders = new ArrayList<>();
        // loadResources calls back before it returns, so folders is already filled when the loop
        // below runs.
        ResourceLoader.getInstance(activity).loadResources(activity, 0, new ResourceLoader.ResourceLoadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoaded(long puid, List<Resource> results, com.elnoren.study.account.model.Account account) {
                collectFolders(results, folders);
            }
        });
        List<String> names = new ArrayList<>();
        // Walks backwards, so removing by index does not skip the entry that follows.
        for (int i = folders.size() - 1; i >= 0; i--) {
            Resource folder = folders.get(i);
            boolean excluded = StringUtils3.isEqual(folder.getKey(), folderKey);
            for (Resource selected : initSelection) {
                excluded |= StringUtils3.isEqual(selected.getCataid(), folder.getCataid())
                        && StringUtils3.isEqual(selected.getKey(), folder.getKey());
            }
            if (excluded) {
                folders.remove(i);
            }
        }
        for (Resource folder : folders) {
            names.add(ResourceUtils.getTitle(folder));
        }
        if (folders.isEmpty()) {
            // The title's resource id picks the message, so the collect path and the move path
            // show different toasts.
            ToastUtil.showToast(activity, title == R.string.collect_to_folder ? R.string.no_collect_folder : R.string.no_target_folder);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes names, built from folders in the same order after
                        // filtering, so it maps to the matching folder.
                        callback.onPicked(folders.get(which));
                    }
                })
                .show();
    }

    /**
     * Lets the user pick any folder of their resources (my collection).
     */
    public static void pick(Activity activity, ResourcePickCallback callback) {
        // No folder key and an empty selection, so every folder found is offered.
        pickFolder(activity, R.string.collect_to_folder, null, new ArrayList<Resource>(), callback);
    }

    /**
     * Same as pick; PickListener adds nothing to ResourcePickCallback.
     */
    public static void pickFolder(Activity activity, PickListener listener) {
        pick(activity, listener);
    }

    private static void collectFolders(List<Resource> list, List<Resource> folders) {
        if (list == null) {
            return;
        }
        for (Resource resource : list) {
            // A non-folder is skipped along with anything beneath it; folders are listed parent
            // first, then their subfolders.
            if (resource.getContents() instanceof FolderInfo) {
                folders.add(resource);
                collectFolders(resource.getSubResource(), folders);
            }
        }
    }

    public interface ResourcePickCallback {
        void onPicked(Resource target);
    }

    public interface PickListener extends ResourcePickCallback {
    }
}
