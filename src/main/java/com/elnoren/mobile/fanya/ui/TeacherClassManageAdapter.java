/*
 * Tells ClassMemberListAdapter which row type each group or student is, and fills in each row of
 * the teacher's class screen. Title rows are items of type 1. For other students the role picks
 * the swipe menu type, and assistants (role 3) get a suffix on their name. All counts, flowers and
 * clicks go through AdapterCallback, which must be set before binding; the sort label comes from
 * sortType.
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
 * The teacher's class screen: groups, then students with score and chat actions; a student's
 * swipe menu follows the role (1 delete only, 3 assistant: cancel or delete, others: set or
 * delete).
 */
public class TeacherClassManageAdapter extends ClassMemberListAdapter {

    /**
     * Codes are the ordinals, 0 to 5 in the declared order, so reordering the constants changes
     * the codes.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_GROUP_TITLE,
        ITEM_TYPE_GROUP,
        ITEM_TYPE_STUDENT_TITLE,
        ITEM_TYPE_STUDENT_SLIDE_SETTING_DELETE,
        ITEM_TYPE_STUDENT_SLIDE_CANCEL_DELETE,
        ITEM_TYPE_STUDENT_SLIDE_DELETE
    }

    public interface AdapterCallback {
        ClassManageInfo getClassInfo();

        void onStudentClick(ClassManageStudent student);

        void onStudentChat(ClassManageStudent student);

        void onStudentScore(ClassManageStudent student);

        void onSortClick();

        UserFlower getUserFlower(ClassManageStudent student);

        void onGroupClick(ClassManageGroup group);

        void onGroupEdit(ClassManageGroup group);

        void onGroupDismiss(ClassManageGroup group);
    }

    /**
     * Labels indexed by sortType: 0 ascending by score, 1 descending by score, 2 by student
     * number.
     */
    private static final String[] SORT_NAMES = {"按积分升序", "按积分降序", "按学号"};
    private AdapterCallback callback;
    /**
     * Must stay within 0 to 2, since it indexes SORT_NAMES directly.
     */
    private int sortType;

    public TeacherClassManageAdapter(Context context, List<ClassManageGroup> groups, List<ClassManageStudent> students) {
        super(context, groups, students);
    }

    public void setAdapterCallback(AdapterCallback callback) {
        this.callback = callback;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    @Override
    protected int getRowType(Object item) {
        if (item instanceof ClassManageGroup) {
            return (((ClassManageGroup) item).getType() == 1 ? ITEM_TYPE.ITEM_TYPE_GROUP_TITLE : ITEM_TYPE.ITEM_TYPE_GROUP).ordinal();
        }
        ClassManageStudent student = (ClassManageStudent) item;
        // The title type is checked first, so a title row's role is never read.
        if (student.getType() == 1) {
            return ITEM_TYPE.ITEM_TYPE_STUDENT_TITLE.ordinal();
        } else if (student.getRole() == 1) {
            return ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_DELETE.ordinal();
        } else if (student.getRole() == 3) {
            return ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_CANCEL_DELETE.ordinal();
        }
        return ITEM_TYPE.ITEM_TYPE_STUDENT_SLIDE_SETTING_DELETE.ordinal();
    }

    @Override
    protected void bindRow(RowHolder holder, Object item) {
        // Cleared first because rows are recycled: a title row must not keep a click from a group
        // or student bound earlier.
        holder.view.setOnClickListener(null);
        if (item instanceof ClassManageGroup) {
            final ClassManageGroup group = (ClassManageGroup) item;
            if (group.getType() == 1) {
                holder.name.setText("分组");
                // The groups title row gets no info text and no click.
                return;
            }
            holder.name.setText(group.getGroupName());
            // Example: 6 members show "6人".
            holder.info.setText(group.getGroupStudentCount() + "人");
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onGroupClick(group);
                }
            });
            return;
        }
        final ClassManageStudent student = (ClassManageStudent) item;
        if (student.getType() == 1) {
            ClassManageInfo info = callback.getClassInfo();
            // Without class info the student count shows 0.
            holder.name.setText("学生（" + (info == null ? 0 : info.getStudentCount()) + "）");
            showAction(holder.action1, SORT_NAMES[sortType], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onSortClick();
                }
            });
            return;
        }
        // Example: a student named A with role 3 shows "A（助教）".
        holder.name.setText(student.getName() + (student.getRole() == 3 ? "（助教）" : ""));
        UserFlower flower = callback.getUserFlower(student);
        // The flower count is appended only when the callback returns a flower.
        holder.info.setText("积分 " + student.getIntegral() + (flower == null ? "" : " 花 " + flower.getCount()));
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onStudentClick(student);
            }
        });
        // The score action goes to onStudentScore, the chat action to onStudentChat, and a tap on
        // the row to onStudentClick.
        showAction(holder.action1, "加分", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onStudentScore(student);
            }
        });
        showAction(holder.action2, "聊天", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onStudentChat(student);
            }
        });
    }
}
