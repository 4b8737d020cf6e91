package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.resource.Resource;

import java.util.List;

/**
 * Opens the screens that edit a group's folder and move resources between its folders; they
 * reach the folder screen through the callbacks set here.
 */
public class MoveHelper {

    private static final MoveHelper instance = new MoveHelper();
    private MoveCallback moveCallback;
    private MoveListCallback moveListCallback;

    public static MoveHelper getInstance() {
        return instance;
    }

    public void setMoveCallback(MoveCallback moveCallback) {
        this.moveCallback = moveCallback;
    }

    public void setMoveListCallback(MoveListCallback moveListCallback) {
        this.moveListCallback = moveListCallback;
    }

    public MoveListCallback getMoveListCallback() {
        return moveListCallback;
    }

    /**
     * Renames the folder on screen.
     */
    public Intent createEditIntent(Context context, Group group) {
        Intent intent = new Intent(context, ResourceFolderCreatorActivity.class);
        intent.putExtra("operation", ResourceFolderCreatorActivity.OperationType.EDIT);
        intent.putExtra("group", group);
        intent.putExtra("folder", moveCallback.getCurrentFolder());
        return intent;
    }

    /**
     * Moves the selected resources to a folder the user picks.
     */
    public Intent createMoveIntent(Context context, Group group) {
        return new Intent(context, ResourceMoveActivity.class).putExtra("group", group);
    }

    public interface MoveCallback {
        void onResourceAdded(Resource folder, Resource resource);

        Resource getCurrentFolder();
    }

    public interface MoveListCallback {
        List<Resource> getSelectedResources();

        void onResourceMoved(Resource folder, Resource resource);

        Resource getRootFolder();
    }
}
