/*
 * Shows a navigable list of the user's resources, filtered to folders, courses and classes, for
 * picking a forward target. A stack of folder ids records where the user is. Tapping a folder
 * pushes its id and reloads, onBackPressed pops and reloads, and load asks ResourceLoader for the
 * top of the stack, or 0 at the root. Results refill the list the adapter displays. While its view
 * exists, the fragment also listens to ResourceLoader and reloads the current folder on each
 * update. Anything that is not a folder is handed to the host, which must be a
 * ForwardCourseActivity.
 */
package com.elnoren.mobile.resource.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.forward.ForwardCourseActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceLoader;
import com.elnoren.study.account.model.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's folders, courses and classes to forward to: a folder opens, a course or class goes
 * to ForwardCourseActivity.handleResourceSelected; back leaves a folder first.
 */
public class ResourceListFragment extends Fragment implements ResourceLoader.ResourceChangeListener {

    /**
     * The adapter is given this same list, so clearing and refilling it here is what the adapter
     * shows after notifyDataSetChanged.
     */
    private final List<Resource> resources = new ArrayList<>();
    /**
     * The opened folder ids in order from the root; the last element is the folder on screen.
     */
    private final List<Long> folders = new ArrayList<>();
    private CourseListAdapter adapter;

    public static ResourceListFragment newInstance(Bundle args) {
        ResourceListFragment fragment = new ResourceListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final RecyclerView listView = new RecyclerView(getContext());
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CourseListAdapter(getContext(), resources);
        listView.setAdapter(adapter);
        // The adapter's rows take no taps of their own: each row is made clickable as it shows.
        listView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time, not when the row is attached, because
                        // recycled views move between positions. NO_POSITION covers a tap during a
                        // layout change.
                        int position = listView.getChildAdapterPosition(view);
                        if (position != RecyclerView.NO_POSITION) {
                            onResourceClick(resources.get(position));
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        // Registered here and removed in onDestroyView, so updates are received only while the
        // view exists.
        ResourceLoader.getInstance(getContext()).addResourceChangeListener(this);
        load();
        return listView;
    }

    private void onResourceClick(Resource resource) {
        if (resource.getContents() instanceof FolderInfo) {
            // Entering a folder pushes its cfid and reloads; the old rows stay shown until the new
            // results replace them.
            folders.add(((FolderInfo) resource.getContents()).getCfid());
            load();
        } else {
            ((ForwardCourseActivity) getActivity()).handleResourceSelected(resource);
        }
    }

    @Override
    public void onDestroyView() {
        ResourceLoader.getInstance().removeResourceChangeListener(this);
        super.onDestroyView();
    }

    private void load() {
        // Example: folders [12, 40] loads folder 40; an empty stack loads folder 0.
        long folderId = folders.isEmpty() ? 0 : folders.get(folders.size() - 1);
        ResourceLoader.getInstance(getContext()).loadResources(getContext(), folderId, new ResourceLoader.ResourceLoadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoaded(long puid, List<Resource> results, Account account) {
                // Each load replaces the list entirely. Items of other types are dropped here, so
                // positions in resources match the adapter's rows and the click handler's index.
                resources.clear();
                for (Resource resource : results) {
                    Object contents = resource.getContents();
                    if (contents instanceof FolderInfo || contents instanceof Course || contents instanceof Clazz) {
                        resources.add(resource);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** Leaves the open folder; false at the top. */
    public boolean onBackPressed() {
        // Returns false at the root, telling the host that the press was not consumed.
        if (folders.isEmpty()) {
            return false;
        }
        folders.remove(folders.size() - 1);
        load();
        return true;
    }

    @Override
    public void onUpdateStart() {
    }

    @Override
    public void onUpdated() {
        // Updates can arrive after the fragment is detached; isAdded stops a load that would need
        // a context.
        if (isAdded()) {
            load();
        }
    }
}
