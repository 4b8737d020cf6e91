/*
 * A clickable row that shows a label, the time of a conversation's last message and a preview of
 * its content. A tap anywhere on the row goes to one optional listener. Callers set the label with
 * setTvLabel and fill the time and content rows from a ConversationInfo with bindConversation.
 * Each of those two rows is hidden when there is nothing to show in it.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.util.ChatTimeFormatter;
import com.fanzhou.util.StringUtils3;

public class CourseGroupChatLabel extends LinearLayout {

    public interface OnLabelClickListener {
        void onLabelClick();
    }


    private View rootView;
    private TextView labelView;
    private TextView recentTimeView;
    private TextView contentView;
    private OnLabelClickListener clickListener;

    public CourseGroupChatLabel(Context context) {
        this(context, null);
    }

    public CourseGroupChatLabel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseGroupChatLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // With a non-null root, inflate attaches the layout to this view and returns the root, so
        // rootView is the label itself and the click handler below covers the whole row.
        rootView = inflate(getContext(), R.layout.student_group_chat_label, this);
        labelView = (TextView) findViewById(R.id.tv_label);
        recentTimeView = (TextView) findViewById(R.id.tv_recent_time);
        contentView = (TextView) findViewById(R.id.tv_content);
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after construction
                // still receives clicks; while it is null, taps do nothing.
                if (clickListener != null) {
                    clickListener.onLabelClick();
                }
            }
        });
    }

    public void setTvLabel(String label) {
        labelView.setText(label);
    }

    /**
     * This overload takes the label's own interface; calling the inherited View.setOnClickListener
     * instead would replace the row handler installed in initViews, and this listener would then
     * never fire.
     */
    public void setOnClickListener(OnLabelClickListener listener) {
        clickListener = listener;
    }

    public void bindConversation(ConversationInfo conversationInfo) {
        // A null conversation leaves every view exactly as it was.
        if (conversationInfo == null) return;
        String time = ChatTimeFormatter.formatTime(conversationInfo.getLastMsgTime(), getContext());
        // An empty formatted time clears the text and removes the time view from layout, so no
        // blank space is kept for it.
        if (StringUtils3.isEmpty(time)) {
            recentTimeView.setText("");
            recentTimeView.setVisibility(GONE);
        } else {
            recentTimeView.setText(time);
            recentTimeView.setVisibility(VISIBLE);
        }
        Spannable text = conversationInfo.getContent();
        // When content is null only visibility changes, so any earlier text stays in the hidden
        // view until new content arrives.
        if (text != null) {
            contentView.setText(text);
            contentView.setVisibility(VISIBLE);
        } else {
            contentView.setVisibility(GONE);
        }
    }

}
