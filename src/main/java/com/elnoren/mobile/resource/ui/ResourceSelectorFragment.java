/*
 * Lets the user pick one of their own resources from a plain text list, hands it to
 * ResourceManager and closes the host activity. createSelectIntent builds the launch intent for
 * FragmentContainerActivity; both createIntent forms call it with no kind filter. onCreateView
 * starts a thread that downloads and parses the user's resources, then posts the result back to
 * the main thread. There, entries of the supported kinds are added to the resources list and the
 * adapter in the same order, so a row index maps straight to its Resource.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceUtils;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.support.DataLoader;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks from the user's own resources of the kinds asked ("supports"); a tapped one goes to
 * ResourceManager's listener.
 */
public class ResourceSelectorFragment extends Fragment {

    public enum OPEN_MODE {
        LOCAL_SELECT, LOCAL_SELECT_SPECIAL_CHAPTER
    }

    /**
     * Parallel to the adapter's titles: index i in each refers to the same resource.
     */
    private final List<Resource> resources = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static Intent createSelectIntent(Context context, int mode, ArrayList<String> supports, int maxSelect, int pageSize) {
        // The extras are fragment, mode, supports and pageSize; a null supports list later means
        // every kind is accepted.
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        intent.putExtra("fragment", ResourceSelectorFragment.class.getName());
        intent.putExtra("mode", mode);
        intent.putStringArrayListExtra("supports", supports);
        intent.putExtra("pageSize", pageSize);
        return intent;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One tap picks exactly one resource, wrapped in a new mutable list, and closes
                // the host activity right away.
                ResourceManager.getInstance().addResources(new ArrayList<>(Collections.singletonList(resources.get(position))));
                getActivity().finish();
            }
        });
        final List<String> supports = getArguments().getStringArrayList("supports");
        // Built on the main thread before the worker starts; getAccount() must not be null here.
        final String url = ApiUrls.RESOURCE_URL + "apis/resource/my?puid=" + AccountManager.getInstance().getAccount().getPuid();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Resources found;
                // Any load or parse failure becomes null, which is reported below as a toast
                // instead of being thrown on the worker thread.
                try {
                    found = new Gson().fromJson(DataLoader.load(url, null), Resources.class);
                } catch (Exception e) {
                    found = null;
                }
                final Resources list = found;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The reply may arrive after the user has left, when getContext() is no
                        // longer available.
                        if (!isAdded()) {
                            return;
                        }
                        // A reply without a data array is treated as a failure.
                        if (list == null || list.data == null) {
                            Toast.makeText(getContext(), "资料加载失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        for (Resource resource : list.data) {
                            // Example: supports ["A"] keeps only resources whose cataid is "A"; a
                            // null supports list keeps all of them.
                            if (supports == null || supports.contains(resource.getCataid())) {
                                resources.add(resource);
                                adapter.add(ResourceUtils.getTitle(resource));
                            }
                        }
                    }
                });
            }
        }).start();
        return listView;
    }

    /**
     * Gson target for the reply, whose resources are read from its data field.
     */
    private static class Resources {
        List<Resource> data;
    }

    /** Picks any of the user's resources. */
    public static Intent createIntent(Context context, int mode, boolean multiple) {
        // Gives the same intent as createSelectIntent with the given mode, no kind filter and zero
        // limits.
        return createSelectIntent(context, mode, null, 0, 0);
    }

    public static Intent createIntent(Context context) {
        // Passes LOCAL_SELECT's ordinal, 0, as the mode extra.
        return createSelectIntent(context, OPEN_MODE.LOCAL_SELECT.ordinal(), null, 0, 0);
    }
}
