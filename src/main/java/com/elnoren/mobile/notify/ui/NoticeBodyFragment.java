/*
 * Loads one notice's detail from the backend through a support Loader and fills in the title, the
 * sender and the HTML body. onActivityCreated reads the ids from the arguments, builds the detail
 * URL from them and hands it to a DataLoader. The DataLoader checks the reply in the background,
 * then onLoadFinished passes the Result to showNotice. The read flag turns true only after the
 * page is filled, and hasChanges and getResultIntent report it.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;

import org.json.JSONObject;

/**
 * Shows one notice, given by "noticeId" (and "s_noticeId"): its title, sender and body, loaded
 * from the backend. Once it has been shown the notice counts as read, which the opener is told
 * through the result intent.
 */
public class NoticeBodyFragment extends Fragment {

    /**
     * Id of the loader within this fragment's LoaderManager. Calling initLoader again with the
     * same id, for example after a configuration change, reuses the existing loader instead of
     * starting a new request.
     */
    private static final int LOADER_NOTICE = 1;

    private int noticeId;
    private String sNoticeId;
    /**
     * Stays false until showNotice fills the page; a failed load leaves it false.
     */
    private boolean read;

    private TextView tvTitle;
    private TextView tvSender;
    private TextView tvContent;
    private View pbLoading;

    public static NoticeBodyFragment newInstance(Bundle args) {
        NoticeBodyFragment fragment = new NoticeBodyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice_body, container, false);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvSender = (TextView) view.findViewById(R.id.tvSender);
        tvContent = (TextView) view.findViewById(R.id.tvContent);
        pbLoading = view.findViewById(R.id.pbLoading);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, noticeId stays 0 and sNoticeId stays null, and the URL is built from
        // those values.
        if (args != null) {
            noticeId = args.getInt("noticeId");
            sNoticeId = args.getString("s_noticeId");
        }
        Bundle loaderArgs = new Bundle();
        loaderArgs.putString("apiUrl", ApiUrls.getNoticeDetailUrl(noticeId, sNoticeId));
        // This runs after onCreateView, so the views that showNotice writes to already exist.
        getLoaderManager().initLoader(LOADER_NOTICE, loaderArgs, new LoaderManager.LoaderCallbacks<Result>() {
            @NonNull
            @Override
            public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
                DataLoader loader = new DataLoader(getContext(), args);
                loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                    @Override
                    public void onCompleteInBackground(Context context, int loaderId, Result result) {
                        // The status check runs here on the background thread, before
                        // onLoadFinished hands the Result to showNotice on the main thread.
                        DataParser.parseResultStatus(context, result);
                    }
                });
                return loader;
            }

            @Override
            public void onLoadFinished(@NonNull Loader<Result> loader, Result result) {
                showNotice(result);
            }

            @Override
            public void onLoaderReset(@NonNull Loader<Result> loader) {
            }
        });
    }

    /**
     * A reply {"result":1,"data":{"title":...,"createrName":...,"content":html}} fills the page;
     * anything else shows its message.
     */
    private void showNotice(Result result) {
        pbLoading.setVisibility(View.GONE);
        JSONObject data = null;
        // Only status 1 is parsed. A reply that is not valid JSON is caught and treated like a
        // reply with no "data" object.
        if (result.getStatus() == 1) {
            try {
                data = new JSONObject(result.getRawData()).optJSONObject("data");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (data == null) {
            String msg = result.getMessage();
            // A null or empty message falls back to notice_load_failed, and read stays false, so
            // the opener is told the notice was not read.
            tvContent.setText(msg == null || msg.isEmpty() ? getString(R.string.notice_load_failed) : msg);
            return;
        }
        tvTitle.setText(data.optString("title"));
        tvSender.setText(data.optString("createrName"));
        // Html.fromHtml renders the HTML into styled text. optString returns "" for a missing key,
        // so a missing field shows as blank instead of throwing.
        tvContent.setText(Html.fromHtml(data.optString("content")));
        read = true;
    }

    public boolean hasChanges() {
        return read;
    }

    /**
     * Gives the opener both ids and whether the notice was shown, for use as the activity result.
     */
    public Intent getResultIntent() {
        Intent intent = new Intent();
        intent.putExtra("noticeId", noticeId);
        intent.putExtra("s_noticeId", sNoticeId);
        intent.putExtra("read", read);
        return intent;
    }
}
