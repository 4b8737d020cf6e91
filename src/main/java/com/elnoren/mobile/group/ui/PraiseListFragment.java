package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The users who praised the topic whose "topicId" is in the arguments, loaded from the group
 * backend, as on the praise users screen: a row or its button asks to add the user as a friend, the
 * avatar opens the user's profile.
 */
public class PraiseListFragment extends Fragment {

    private static final int LOAD_PRAISE_ID = 1;
    private static final int PAGE_SIZE = 20;
    private static final int REQUEST_VALIDATE_FRIEND = 0xff17;

    private final List<PraiseUser> users = new ArrayList<>();
    private PraiseUserAdapter adapter;
    private TextView statusView;

    public static PraiseListFragment newInstance(Bundle args) {
        PraiseListFragment fragment = new PraiseListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_rows, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.praise_list_title);
        statusView = view.findViewById(R.id.tv_status);
        statusView.setText(R.string.loading);
        adapter = new PraiseUserAdapter(getContext(), users, new ArrayList<UserFlower>());
        adapter.setListener(new PraiseUserAdapter.Listener() {
            @Override
            public void onItemClick(PraiseUser praiseUser) {
                ValidateFriendActivity.start(getActivity(), REQUEST_VALIDATE_FRIEND, "" + praiseUser.getUid(), false);
            }

            @Override
            public void onAddFriendClick(PraiseUser praiseUser) {
                ValidateFriendActivity.start(getActivity(), REQUEST_VALIDATE_FRIEND, "" + praiseUser.getUid(), true);
            }

            @Override
            public void onAvatarClick(PraiseUser praiseUser) {
                openProfile(praiseUser);
            }
        });
        ((ListView) view.findViewById(R.id.lv_list)).setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        long topicId = getArguments() == null ? -1 : getArguments().getLong("topicId", -1);
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.getPraiseUsersUrl(topicId, "", PAGE_SIZE, 0));
        getLoaderManager().initLoader(LOAD_PRAISE_ID, args, new LoaderManager.LoaderCallbacks<Result>() {
            @Override
            public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
                return new DataLoader(getContext(), args);
            }

            @Override
            public void onLoadFinished(Loader<Result> loader, Result result) {
                showUsers(result);
            }

            @Override
            public void onLoaderReset(Loader<Result> loader) {
            }
        });
    }

    /**
     * The reply is {"result":1,"data":{"list":[{"uid","name","pic","schoolname","puid"}]}}.
     */
    private void showUsers(Result result) {
        users.clear();
        try {
            JSONObject json = new JSONObject(result.getStatus() == 1 ? result.getRawData() : "{}");
            if (json.optInt("result") != 1) {
                throw new JSONException(json.optString("errorMsg"));
            }
            JSONArray list = json.getJSONObject("data").getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                PraiseUser user = new PraiseUser();
                user.setUid(item.optInt("uid"));
                user.setUname(item.optString("name"));
                user.setUphoto(item.optString("pic"));
                user.setSchoolName(item.optString("schoolname"));
                user.setPuid(item.optInt("puid"));
                users.add(user);
            }
            statusView.setText(R.string.praise_no_data);
        } catch (JSONException e) {
            statusView.setText(R.string.load_failure);
        }
        statusView.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void openProfile(PraiseUser user) {
        Intent intent = new Intent(getActivity(), LoginInfoActivity.class);
        intent.putExtra("uid", "" + user.getUid());
        startActivity(intent);
    }
}
