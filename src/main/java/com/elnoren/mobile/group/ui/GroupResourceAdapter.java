/*
 * Adapts the caller's resource list with two row types. Type 1, an AppInfo the user may add, is
 * handed whole to a ResourceListAdapter built over the same list. Type 0 is inflated here: the
 * title plus edit, move and delete views whose visibility comes from FolderCallbacks, with the
 * swipe area closed on every bind. Every tap is routed to folderCallbacks, so setFolderCallbacks
 * must be called before any action can be used.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceUtils;
import com.elnoren.mobile.resource.ui.ResourceListAdapter;

import java.util.List;

/**
 * The rows of a group's resource folder: the name, and behind it (swiped open) the edit, move and
 * delete actions the user has rights to. An app (its AppInfo kept for those who may add) is drawn
 * by ResourceListAdapter, with its logo and move action.
 */
public class GroupResourceAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The caller's list, held by reference; getCount and getView read it on every call.
     */
    private final List<Resource> resources;
    private FolderCallbacks folderCallbacks;
    private ResourceCallbacks resourceCallbacks;
    private final ResourceListAdapter appRows;

    public GroupResourceAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
        // Given the same list so that the position passed on in getView refers to the same
        // resource.
        appRows = new ResourceListAdapter(context, resources);
        appRows.setMoveListener(new ResourceListAdapter.MoveListener() {
            @Override
            public void onMove(Resource resource) {
                // A move tap on an app row goes to the same callback as one on a plain row;
                // folderCallbacks must be set by then.
                folderCallbacks.onMoveClick(resource);
            }
        });
    }

    public void setFolderCallbacks(FolderCallbacks folderCallbacks) {
        this.folderCallbacks = folderCallbacks;
    }

    public void setResourceCallbacks(ResourceCallbacks resourceCallbacks) {
        this.resourceCallbacks = resourceCallbacks;
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public Object getItem(int position) {
        return resources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values getItemViewType returns, 0 and 1, so recycled views are only
        // reused for their own type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Resource resource = resources.get(position);
        // Example: an AppInfo resource the user may not add is type 0 and is drawn as a plain row
        // with move hidden; with no callbacks every row is type 0.
        return resource.getContents() instanceof AppInfo && folderCallbacks != null
                && folderCallbacks.canAddResource(resource) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            // convertView here comes from the type-1 pool, so it is a view the app adapter
            // created.
            return appRows.getView(position, convertView, parent);
        }
        // A recycled row is reused as is; every field is set again below so nothing from its
        // previous resource remains.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_group_resource, parent, false);
        final Resource resource = resources.get(position);
        ((TextView) view.findViewById(R.id.tvName)).setText(ResourceUtils.getTitle(resource));
        // Closed on every bind so a recycled row does not show actions left open; the layout must
        // contain a view tagged "swipe_actions".
        view.findViewWithTag("swipe_actions").setVisibility(View.GONE);
        View edit = view.findViewById(R.id.tvEdit);
        View move = view.findViewById(R.id.tvMove);
        View delete = view.findViewById(R.id.tvDelete);
        // With no callbacks, all three actions are hidden.
        edit.setVisibility(folderCallbacks != null && folderCallbacks.canEditResource(resource) ? View.VISIBLE : View.GONE);
        move.setVisibility(folderCallbacks != null && folderCallbacks.canAddResource(resource) ? View.VISIBLE : View.GONE);
        delete.setVisibility(folderCallbacks != null && folderCallbacks.canDeleteResource(resource) ? View.VISIBLE : View.GONE);
        // Listeners are replaced on every bind so they capture this row's resource. They call
        // folderCallbacks without a null check, which is reached only through a visible action and
        // so with callbacks set.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderCallbacks.onEditClick(resource);
            }
        });
        move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderCallbacks.onMoveClick(resource);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderCallbacks.onDeleteClick(resource);
            }
        });
        return view;
    }

    /**
     * Permission checks and tap handlers for both row types; canAddResource decides both the app
     * row type and whether move is shown.
     */
    public interface FolderCallbacks {
        void onDeleteClick(Resource item);

        void onEditClick(Resource item);

        void onMoveClick(Resource item);

        boolean canAddResource(Resource item);

        boolean canEditResource(Resource item);

        boolean canDeleteResource(Resource item);
    }

    public interface ResourceCallbacks {
        void onItemAction(Resource resource);

        void onCollect(Resource resource);

        boolean canUncollect(Resource resource);

        boolean canForward(Resource resource);

        void onUncollect(Resource resource);
    }
}
