/*
 * Lists only the folders of the user's cloud disk, starting in the folder the files came from, and
 * puts one button above the list. The button either moves the "moveList" files into the folder
 * shown or hands that folder back to the caller. Browsing, the folder stack and the token come
 * from CloudFileListFragment. This class adds the folder-only filter, the button and the move
 * request, whose success posts CloudDiskChangedEvent and finishes the activity with RESULT_OK.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.CloudDiskChangedEvent;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the folder that the files of "moveList" go to: the user's folders, opened in place; the
 * button moves them into the folder shown (the top of the disk is "0"). Without "moveList" the
 * button hands the folder shown back as "folder" (none at the top), with the folder it was opened
 * from at the top as "backup", whose share decides the owner.
 */
public class CloudChooseFolderFragment extends CloudFileListFragment {
    /**
     * Loader id for the move request, apart from the base class's token and list ids, so a move
     * never replaces a listing load.
     */
    private static final int LOADER_MOVE = 0x7003;

    public static CloudChooseFolderFragment newInstance(Bundle args) {
        CloudChooseFolderFragment fragment = new CloudChooseFolderFragment();
        // The chooser opens in the folder the files come from.
        args.putParcelable("folder", args.getParcelable("parentItem"));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base list is built first, so its arguments, folder stack and first load are set up
        // before the button is wrapped around it.
        View list = super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        Button moveButton = new Button(getContext());
        // The mode is fixed once per view: a null "moveList" means picking a target and any list
        // means moving, so the click handler needs no further check.
        final boolean picking = getArguments().getParcelableArrayList("moveList") == null;
        moveButton.setText(picking ? R.string.save_here : R.string.move_here);
        moveButton.setOnClickListener(v -> {
            if (picking) {
                pick();
            } else {
                move();
            }
        });
        layout.addView(moveButton);
        layout.addView(list);
        return layout;
    }

    @Override
    protected boolean accepts(CloudDiskFile1 file) {
        // Files are left out, so every row in this list is a folder and a tap on it opens that
        // folder.
        return !file.isIsfile();
    }

    private void pick() {
        Intent data = new Intent();
        // At the top of the disk both currentFolder and topFolder are null, so both extras carry
        // null.
        data.putExtra("folder", currentFolder());
        data.putExtra("backup", topFolder());
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    private void move() {
        List<CloudDiskFile1> moveList = getArguments().getParcelableArrayList("moveList");
        // Resource ids are joined with commas, so files with ids "a1" and "b2" give "a1,b2"; the
        // target id is "0" at the top of the disk.
        List<String> resids = new ArrayList<>();
        for (CloudDiskFile1 file : moveList) {
            resids.add(file.getResid());
        }
        CloudDiskFile1 folder = currentFolder();
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.getMoveUrl(AccountManager.getInstance().getAccount().getPuid(),
                android.text.TextUtils.join(",", resids), folder == null ? "0" : folder.getResid(), getToken()));
        // initLoader would hand back a loader already held under this id along with its old
        // result, so it is destroyed first and each tap sends a new request for the current
        // folder.
        getLoaderManager().destroyLoader(LOADER_MOVE);
        getLoaderManager().initLoader(LOADER_MOVE, args, new LoaderManager.LoaderCallbacks<Result>() {
            @Override
            public Loader<Result> onCreateLoader(int id, Bundle bundle) {
                return new DataLoader(getContext(), bundle);
            }

            @Override
            public void onLoadFinished(Loader<Result> loader, Result result) {
                // Destroyed at once so this result is delivered only once and is not handed out
                // again later.
                getLoaderManager().destroyLoader(LOADER_MOVE);
                onMoved(result);
            }

            @Override
            public void onLoaderReset(Loader<Result> loader) {
            }
        });
    }

    private void onMoved(Result result) {
        JSONObject json;
        try {
            // Raw data that is not JSON, as after a failed request, falls back to the loader's own
            // message.
            json = new JSONObject(result.getRawData());
        } catch (Exception e) {
            ToastUtil.showToast(getContext(), result.getMessage());
            return;
        }
        if (json.optBoolean("result")) {
            // Posted before finishing so that any subscriber showing the disk can reload after the
            // move.
            EventBus.getDefault().post(new CloudDiskChangedEvent());
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            ToastUtil.showToast(getContext(), json.optString("msg"));
        }
    }
}
