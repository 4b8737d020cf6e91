/*
 * Supplies row types and row contents to ClassMemberListAdapter for a screen of groups and
 * students. A group of type 1 is the groups title, type 2 is a plain group, and any other type is
 * a swipeable group. A student of type 1 is the students title, and any other student is a row
 * with a move swipe. The OnAdapterListener supplies the class info and flowers and receives all
 * clicks, so it has to be set before rows are bound.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.View;

import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.ClassManageStudent;
import com.elnoren.mobile.resource.flower.UserFlower;

import java.util.List;

/**
 * The class's groups (a group swipes to rename or dismiss) and students (a student swipes to
 * move to a group), with score and chat actions.
 */
public class TeacherClassGroupManageAdapter extends ClassMemberListAdapter {

    /**
     * Row type codes are the ordinals, 0 to 4 in the declared order.
     */
    public enum ITEM_TYPE {
        TYPE_GROUP_TITLE,
        TYPE_GROUP,
        TYPE_GROUP_SLIDE,
        ITEM_TYPE_STUDENT_TITLE,
        ITEM_TYPE_STUDENT_SLIDE_MOVE
    }

    public interface OnAdapterListener {
        ClassManageInfo getClassInfo();

        void onUserInfoClick(ClassManageStudent student);

        void onScoreClick(ClassManageStudent student);

        void onSortClick();

        UserFlower getUserFlower(ClassManageStudent student);
    }

    private OnAdapterListener listener;

    public TeacherClassGroupManageAdapter(Context context, List<ClassManageGroup> groups, List<ClassManageStudent> students) {
        super(context, groups, students);
    }

    public void setListener(OnAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getRowType(Object item) {
        if (item instanceof ClassManageGroup) {
            int type = ((ClassManageGroup) item).getType();
            // Example: group type 2 gives TYPE_GROUP, ordinal 1; type 5 gives TYPE_GROUP_SLIDE,
            // ordinal 2.
            return (type == 1 ? ITEM_TYPE.TYPE_GROUP_TITLE : type == 2 ? ITEM_TYPE.TYPE_GROUP : ITEM_TYPE.TYPE_GROUP_SLIDE).ordinal();
        }
        // Any item that is not a group is cast to ClassManageStudent.
        return (((ClassManageStudent) item).getType() == 1 ? ITEM_TYPE.ITEM_TYPE_STUDENT_TITLE
                : ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_MOVE).ordinal();
    }

    @Override
    protected void bindRow(RowHolder holder, Object item) {
        if (item instanceof ClassManageGroup) {
            ClassManageGroup group = (ClassManageGroup) item;
            holder.name.setText(group.getType() == 1 ? "分组" : group.getGroupName());
            if (group.getType() != 1) {
                // Only real groups show a member count; for example, 4 members show "4人".
                holder.info.setText(group.getGroupStudentCount() + "人");
            }
            return;
        }
        final ClassManageStudent student = (ClassManageStudent) item;
        if (student.getType() == 1) {
            ClassManageInfo info = listener.getClassInfo();
            // Without class info the student count shows 0.
            holder.name.setText("学生（" + (info == null ? 0 : info.getStudentCount()) + "）");
            showAction(holder.action1, "排序", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSortClick();
                }
            });
            return;
        }
        holder.name.setText(student.getName());
        UserFlower flower = listener.getUserFlower(student);
        // Example: integral 12 with a flower count of 3 shows "积分 12 花 3"; with no flower it shows
        // just "积分 12".
        holder.info.setText("积分 " + student.getIntegral() + (flower == null ? "" : " 花 " + flower.getCount()));
        showAction(holder.action1, "加分", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onScoreClick(student);
            }
        });
        // The chat action calls onUserInfoClick with the student.
        showAction(holder.action2, "聊天", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserInfoClick(student);
            }
        });
    }
}
