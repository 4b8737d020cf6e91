/*
 * Once the activity exists, builds a topic body request from the "topicId" and "uuid" arguments,
 * the account's puid and an image width. It loads the request with a DataLoader and fills the
 * title, creator and text views. The raw reply is parsed here with Gson and not by the loader, so
 * a malformed reply ends in the load failure text instead of a crash.
 */
package com.elnoren.mobile.group.topic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.DisplayUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * One topic waiting for a check: the "topicId" and "uuid" of the extras, its title, author and
 * text loaded from the group backend.
 */
public class TopicCheckBodyFragment extends Fragment {

    /**
     * Loader id within this fragment's LoaderManager.
     */
    private static final int LOAD_BODY_ID = 1;

    /**
     * Root view kept from onCreateView so showBody can find its child views after the load.
     */
    private View view;

    public static TopicCheckBodyFragment newInstance(Bundle args) {
        TopicCheckBodyFragment fragment = new TopicCheckBodyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_topic_check_body, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle extras = getArguments() == null ? new Bundle() : getArguments();
        // Images are sized to the screen less its margins, as on the topic screen.
        int maxW = DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dp2px(getContext(), 24);
        // Example: on a screen 1080 px wide at density 3, 24 dp is 72 px, so maxW is 1008.
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.getTopicBodyUrl(extras.getString("topicId"), extras.getString("uuid"),
                AccountManager.getInstance().getAccount().getPuid(), maxW));
        // initLoader keeps an existing loader with this id, so a recreated view shows the loaded
        // body again without a new request.
        getLoaderManager().initLoader(LOAD_BODY_ID, args, new LoaderManager.LoaderCallbacks<Result>() {
            @Override
            public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
                return new DataLoader(getContext(), args);
            }

            @Override
            public void onLoadFinished(Loader<Result> loader, Result result) {
                showBody(result);
            }

            @Override
            public void onLoaderReset(Loader<Result> loader) {
            }
        });
    }

    /**
     * The reply is {"result":1,"data":{topic body}}.
     */
    private void showBody(Result result) {
        TextView statusView = view.findViewById(R.id.tv_status);
        try {
            // A failed load is parsed as "{}", which has no "result" and so falls into the failure
            // branch below.
            JsonObject json = new JsonParser().parse(result.getStatus() == 1 ? result.getRawData() : "{}").getAsJsonObject();
            // Three cases show the failure text: a missing result, a result other than 1, or no
            // data.
            if (!json.has("result") || json.get("result").getAsInt() != 1 || !json.has("data")) {
                statusView.setText(R.string.load_failure);
                return;
            }
            // Gson maps the data object onto TopicBody; a data value that is not an object throws
            // and is caught below.
            TopicBody body = new Gson().fromJson(json.get("data"), TopicBody.class);
            ((TextView) view.findViewById(R.id.tv_title)).setText(body.getTitle());
            ((TextView) view.findViewById(R.id.tv_creator)).setText(body.getCreaterName());
            ((TextView) view.findViewById(R.id.tv_body)).setText(body.getText_content());
            statusView.setVisibility(View.GONE);
        } catch (RuntimeException e) {
            // Gson and JsonParser report errors as runtime exceptions, so this catch also covers
            // non-JSON replies, a top level that is not an object and a non-numeric result.
            statusView.setText(R.string.load_failure);
        }
    }
}
