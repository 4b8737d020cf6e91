/*
 * Shows a plain text list of resource titles that match a keyword anywhere in the cached tree, or
 * the children of a folder the user opened. results and the adapter's rows are filled together in
 * the same order, so a tapped position maps straight to its resource. A search waits through
 * whenLoaded for any list request still out before reading the tree.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.core.BaseFragment;
import com.elnoren.mobile.resource.ui.SortableResourceAdapter;
import com.elnoren.study.account.model.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the user's resources (in every folder) whose name holds the keyword; a tapped one opens as
 * in the lists: a course on its course screen, a folder in place with what it holds, another
 * resource at its address.
 */
public class SearchFragment extends BaseFragment {

    private ArrayAdapter<String> adapter;
    /**
     * Kept parallel to the adapter's strings; both must be cleared and filled in step.
     */
    private final List<Resource> results = new ArrayList<>();

    public static SearchFragment newInstance(Bundle args) {
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code, with one text row per resource.
        ListView listView = new ListView(getContext());
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Courses are checked before folders, so a course always opens on its own screen.
                Resource resource = results.get(position);
                if (ResourceContentParser.CATA_COURSE.equals(resource.getCataid())) {
                    SortableResourceAdapter.openResource(getContext(), getActivity(), resource);
                } else if (resource.getContents() instanceof FolderInfo) {
                    openFolder(((FolderInfo) resource.getContents()).getCfid());
                } else {
                    new ResourceSharer().open(getContext(), getActivity(), resource);
                }
            }
        });
        return listView;
    }

    public void search(final String keyword) {
        // Taken once at call time, since the task may run later, after a pending refresh.
        final Context context = getContext();
        final ResourceLoader loader = ResourceLoader.getInstance(context);
        loader.whenLoaded(new Runnable() {
            @Override
            public void run() {
                loader.loadResources(context, 0, new ResourceLoader.ResourceLoadCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoaded(long puid, List<Resource> results, Account account) {
                        // Cleared on each search, so new results replace the previous ones.
                        adapter.clear();
                        SearchFragment.this.results.clear();
                        collect(results, keyword);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /** Lists what the folder holds in place of the results, as the resource list opens a folder. */
    private void openFolder(long cfid) {
        // The answer comes back before this call returns; an unknown cfid gives an empty list,
        // which clears the screen.
        ResourceLoader.getInstance(getContext()).loadResources(getContext(), cfid, new ResourceLoader.ResourceLoadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoaded(long puid, List<Resource> list, Account account) {
                adapter.clear();
                results.clear();
                for (Resource resource : list) {
                    adapter.add(ResourceUtils.getTitle(resource));
                    results.add(resource);
                }
            }
        });
    }

    /**
     * Depth-first over every resource, not only folders, so matches inside folders are found; a
     * parent that matches is listed before its matching children.
     */
    private void collect(List<Resource> list, String keyword) {
        if (list == null) {
            return;
        }
        for (Resource resource : list) {
            String title = ResourceUtils.getTitle(resource);
            // A case-sensitive substring test: "Ma" matches "Math" but not "math". An empty
            // keyword matches nothing, and a resource with no title is skipped, though its
            // children are still searched.
            if (title != null && !keyword.isEmpty() && title.contains(keyword)) {
                adapter.add(title);
                results.add(resource);
            }
            collect(resource.getSubResource(), keyword);
        }
    }
}
