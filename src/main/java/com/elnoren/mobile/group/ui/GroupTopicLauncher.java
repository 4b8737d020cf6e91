/*
 * A fragment that reads the group id, topic id and uuid in onCreate, inflates its layout in
 * onCreateView, and loads the topic body in onActivityCreated through a DataLoader. The status
 * text serves as the loading message and, after a failed load, as a tap-to-reload button. Edit
 * opens CreateTopicActivity for a result; an OK sets `update` and reloads. Delete asks for
 * confirmation, runs the delete request under its own loader id, and on success sets `deleted` and
 * backs out, and the host reads these flags through the getters.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.branch.TopicBranchManager;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.DisplayUtils;
import com.fanzhou.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The body of one group topic, from the "groupId" and "topicId" (and "uuid") of its arguments,
 * loaded with the topic body request: title, author, time, text, pictures (a tap opens the topic
 * image viewer) and the replies the body holds. It is edited in the topic editor and deleted here;
 * what the topic screen hands back when it closes says so.
 */
public class GroupTopicLauncher extends Fragment {

    /**
     * Separate loader ids, so a reload and a delete can run without one replacing the other.
     */
    private static final int LOAD_BODY_ID = 1;
    private static final int LOAD_DELETE_ID = 2;
    /**
     * Fits in 16 bits, which a support Fragment requires of a request code; onActivityResult
     * checks for it.
     */
    private static final int REQUEST_EDIT_TOPIC = 0xff41;

    /**
     * Holds the id from the arguments, and after each load the body, title, text and author.
     */
    private Topic topic = new Topic();
    private String groupId;
    private String uuid;
    private View view;
    /**
     * Set only once the server confirms the delete.
     */
    private boolean deleted;
    /**
     * Set when the editor returns OK.
     */
    private boolean update;
    private boolean strik;
    private boolean fulash;
    private Intent overrideResult;
    private Intent alternateResult;
    private Intent extraResult;
    private ArrayList<Parcelable> moveList = new ArrayList<>();
    private ArrayList<Parcelable> folderList = new ArrayList<>();

    public static GroupTopicLauncher newInstance(Bundle args) {
        GroupTopicLauncher fragment = new GroupTopicLauncher();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments act as an empty bundle: topicId becomes 0 and groupId and uuid null.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        groupId = args.getString("groupId");
        topic.setId(args.getLong("topicId"));
        uuid = args.getString("uuid");
        // The saved arguments supply the group id only when the fragment's own arguments carry
        // none.
        TopicArgsBean saved = TopicBranchManager.getInstance().takeTopicArgs(topic.getId());
        if (saved != null && groupId == null) {
            groupId = saved.getGroup().getId();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_group_topic, container, false);
        // Tapping the status reloads; it is clickable only after a failed load.
        view.findViewById(R.id.tv_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBody();
            }
        });
        view.findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTopic();
            }
        });
        view.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts once the view exists, because loadBody and showBody write to the `view`
        // field.
        loadBody();
    }

    private void loadBody() {
        TextView statusView = view.findViewById(R.id.tv_status);
        // Shown and not clickable while loading, so a tap cannot restart a load already running.
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(R.string.loading);
        statusView.setClickable(false);
        // Images are sized to the screen less its margins.
        int maxW = DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dp2px(getContext(), 24);
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.getTopicBodyUrl(String.valueOf(topic.getId()), uuid,
                AccountManager.getInstance().getAccount().getPuid(), maxW));
        // restartLoader drops any load still running under this id, so a reload always sends a
        // fresh request.
        getLoaderManager().restartLoader(LOAD_BODY_ID, args, new LoaderManager.LoaderCallbacks<Result>() {
            @Override
            public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
                return new DataLoader(getContext(), args);
            }

            @Override
            public void onLoadFinished(Loader<Result> loader, Result result) {
                // Dropped once delivered, so a later start does not show an old body again.
                getLoaderManager().destroyLoader(LOAD_BODY_ID);
                showBody(result);
            }

            @Override
            public void onLoaderReset(Loader<Result> loader) {
            }
        });
    }

    /**
     * The reply is {"result":1,"data":{topic body, "replyList":[{"createrName","content"}]}}; any
     * other shows the reload text.
     */
    private void showBody(Result result) {
        TextView statusView = view.findViewById(R.id.tv_status);
        JsonObject data;
        try {
            // A status other than 1 parses "{}", which has no "result" and so fails like a bad
            // reply. RuntimeException covers parse errors, a non-object reply, a non-numeric
            // result and the exception thrown below.
            JsonObject json = new JsonParser().parse(result.getStatus() == 1 ? result.getRawData() : "{}").getAsJsonObject();
            if (!json.has("result") || json.get("result").getAsInt() != 1 || !json.has("data")) {
                throw new IllegalStateException();
            }
            data = json.getAsJsonObject("data");
        } catch (RuntimeException e) {
            statusView.setText(R.string.reload);
            statusView.setClickable(true);
            return;
        }
        // Gson maps the data object onto TopicBody; replyList is read from the same object further
        // down.
        final TopicBody body = new Gson().fromJson(data, TopicBody.class);
        topic.setTopicBody(body);
        topic.setTitle(body.getTitle());
        topic.setContent(body.getText_content());
        topic.setCreaterName(body.getCreaterName());
        // Status hides and the edit and delete actions appear only after a successful load.
        statusView.setVisibility(View.GONE);
        view.findViewById(R.id.ll_actions).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.tv_title)).setText(body.getTitle());
        ((TextView) view.findViewById(R.id.tv_author)).setText(body.getCreaterName() + "  "
                + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(body.getCreate_time())));
        ((TextView) view.findViewById(R.id.tv_topic)).setText(body.getText_content());
        LinearLayout imagesLayout = view.findViewById(R.id.ll_images);
        // Cleared first so a reload does not add the pictures a second time.
        imagesLayout.removeAllViews();
        // A body with no picture list is treated as having none.
        final List<TopicImage> images = body.getImg_data() == null ? new ArrayList<TopicImage>() : body.getImg_data();
        for (int i = 0; i < images.size(); i++) {
            // A final copy of the index for the listener; a tap opens the viewer on the whole list
            // at that picture.
            final int offset = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setAdjustViewBounds(true);
            // Pictures are described to accessibility services counting from 1.
            imageView.setContentDescription(getString(R.string.topic_picture, i + 1));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopicImageViewerActivity.startWithItems(getActivity(), images, offset, true);
                }
            });
            imagesLayout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            Glide.with(this).load(images.get(i).getImgUrl()).into(imageView);
        }
        LinearLayout repliesLayout = view.findViewById(R.id.ll_replies);
        // Cleared so a reload does not duplicate the replies.
        repliesLayout.removeAllViews();
        JsonArray replies = data.has("replyList") ? data.getAsJsonArray("replyList") : new JsonArray();
        for (JsonElement item : replies) {
            JsonObject reply = item.getAsJsonObject();
            TextView replyView = new TextView(getContext());
            replyView.setPadding(0, DisplayUtils.dp2px(getContext(), 8), 0, 0);
            // Each reply is shown as the author name, a full-width colon and the content.
            replyView.setText(reply.get("createrName").getAsString() + "：" + reply.get("content").getAsString());
            repliesLayout.addView(replyView);
        }
    }

    /**
     * Opens the topic editor on this topic (it loads the body itself); a save comes back OK.
     */
    private void editTopic() {
        // Only the id is set on this Group; the editor also receives the topic id as a string, the
        // uuid and FROM_INFO.
        Group group = new Group();
        group.setId(groupId);
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        args.putInt("from", CreateTopicActivity.FROM_INFO);
        args.putString("topicId", String.valueOf(topic.getId()));
        args.putString("uuid", uuid);
        Intent intent = new Intent(getActivity(), CreateTopicActivity.class);
        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_EDIT_TOPIC);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit changes nothing; a saved one marks the topic updated and reloads so the
        // screen shows the saved body.
        if (requestCode == REQUEST_EDIT_TOPIC && resultCode == Activity.RESULT_OK) {
            update = true;
            loadBody();
        }
    }

    private void confirmDelete() {
        // Cancel only closes the dialog; the delete request is sent only from the positive button.
        new ConfirmDialog(getContext())
                .setMessage(R.string.common_delete_remind)
                .setNegativeButton(R.string.comment_cancle, null)
                .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteTopic();
                    }
                }).show();
    }

    /**
     * {"result":1} deletes it: the screen closes and says so; any other shows its errorMsg.
     */
    private void deleteTopic() {
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.getDeleteTopicUrl(String.valueOf(topic.getId()), uuid,
                AccountManager.getInstance().getAccount().getPuid()));
        getLoaderManager().restartLoader(LOAD_DELETE_ID, args, new LoaderManager.LoaderCallbacks<Result>() {
            @Override
            public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
                return new DataLoader(getContext(), args);
            }

            @Override
            public void onLoadFinished(Loader<Result> loader, Result result) {
                // Destroyed once delivered, so the delete result is not handed over again later.
                getLoaderManager().destroyLoader(LOAD_DELETE_ID);
                String message = null;
                try {
                    // As in showBody, a failed status becomes "{}", which has no "result" and ends
                    // in the generic failure toast.
                    JsonObject json = new JsonParser().parse(result.getStatus() == 1 ? result.getRawData() : "{}").getAsJsonObject();
                    if (json.has("result") && json.get("result").getAsInt() == 1) {
                        deleted = true;
                        // Closes the screen through the activity's back handling; the host can
                        // read isDeleted to learn the topic is gone.
                        getActivity().onBackPressed();
                        return;
                    }
                    // The server's errorMsg, when present, becomes the toast text.
                    message = json.has("errorMsg") ? json.get("errorMsg").getAsString() : null;
                } catch (RuntimeException e) {
                    // An unreadable reply is told as a failed delete.
                }
                // The generic text when there is no errorMsg or the reply could not be read.
                ToastUtil.showToast(getActivity(), message == null ? getString(R.string.topic_delete_failed) : message);
            }

            @Override
            public void onLoaderReset(Loader<Result> loader) {
            }
        });
    }

    /**
     * A search from the topic search screen opens its result page there.
     */
    public void search(String keyword) {
        // On any other host activity the keyword is ignored.
        if (getActivity() instanceof TopicBodySearchActivity) {
            ((TopicBodySearchActivity) getActivity()).showSearchResult(keyword);
        }
    }

    public boolean isFinishing() {
        // True once the fragment is detached, its activity is finishing or the fragment is being
        // removed.
        return getActivity() == null || getActivity().isFinishing() || isRemoving();
    }

    /**
     * Reports the same flag as isDeleted.
     */
    public boolean isDeleteTopicOnSearch() {
        return deleted;
    }

    public boolean canGoBack() {
        return true;
    }

    public boolean hasOverrideResult() {
        return overrideResult != null;
    }

    public Intent getOverrideResult() {
        return overrideResult;
    }

    public boolean hasAlternateResult() {
        return alternateResult != null;
    }

    public Intent getAlternateResult() {
        return alternateResult;
    }

    public boolean hasExtraResult() {
        return extraResult != null;
    }

    public Intent getExtraResult() {
        return extraResult;
    }

    public Topic getTopic() {
        return topic;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isUpdate() {
        return update;
    }

    public boolean isStrik() {
        return strik;
    }

    public ArrayList<Parcelable> getMoveList() {
        return moveList;
    }

    public boolean isFulash() {
        return fulash;
    }

    public ArrayList<Parcelable> getFolderList() {
        return folderList;
    }
}
