/*
 * Feeds an expandable list with a topic's replies as groups and each reply's own replies as
 * children. setDiscuss sets the topic, and every count and lookup reads its replyList. The group
 * count is 0 until a topic is set. Group and child rows are both bound by bind, which shows the
 * author and the HTML content and, on tap, tells the reply listener which top-level reply the row
 * belongs to.
 */
package com.elnoren.fanya.aphone.ui.discuss;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elnoren.fanya.aphone.view.DiscussReplyView;
import com.elnoren.fanya.common.model.Discuss;
import com.elnoren.mobile.R;

/**
 * The replies of a topic (groups) and the replies to each (children); tapping a reply answers it.
 */
public class DiscussAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private Discuss discuss;
    private DiscussReplyView.OrientationListener replyListener;

    public DiscussAdapter(Context context) {
        this.context = context;
    }

    public void setReplyListener(DiscussReplyView.OrientationListener replyListener) {
        this.replyListener = replyListener;
    }

    public void setDiscuss(Discuss discuss) {
        this.discuss = discuss;
    }

    @Override
    public int getGroupCount() {
        // Zero with no topic or no replies, so the list can be shown before data arrives.
        return discuss == null || discuss.replyList == null ? 0 : discuss.replyList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Only reached for positions below getGroupCount, which already covers the null topic.
        Discuss reply = getGroup(groupPosition);
        return reply.replyList == null ? 0 : reply.replyList.size();
    }

    @Override
    public Discuss getGroup(int groupPosition) {
        return discuss.replyList.get(groupPosition);
    }

    @Override
    public Discuss getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).replyList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their group, so the same id repeats across groups.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return bind(getGroup(groupPosition), getGroup(groupPosition).id, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A child row passes its group's id as the root, so tapping a child or its parent gives
        // the same root.
        return bind(getChild(groupPosition, childPosition), getGroup(groupPosition).id, convertView, parent);
    }

    /**
     * rootId is the id of the top-level reply this row belongs to, whether the row is that reply
     * or one of its children.
     */
    private View bind(Discuss reply, final String rootId, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_discuss_reply, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_creator)).setText(reply.creatorname);
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(Html.fromHtml(reply.content == null ? "" : reply.content));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyListener != null) {
                    // Passes the adapter's topic, the row's root id and a quote of 0.
                    replyListener.onReplyClick(discuss, rootId, 0);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
