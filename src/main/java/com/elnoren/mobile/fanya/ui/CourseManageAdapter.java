/*
 * Lists the course team from a flat list of CourseManageItem. Items of type 17925 become member
 * rows showing the teacher's name, and all other items become section headers with an add action.
 * getItemViewType derives the view type from the item type, and onCreateViewHolder picks the
 * layout from that view type, so the two must agree. The add button's click passes the header item
 * to the ItemActionListener.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.CourseManageItem;
import com.elnoren.mobile.fanya.CourseTeacher;

import java.util.List;

/**
 * The course team list: a header for teachers (17922) and for assistants (17923), each with an
 * add action, and a row for each member (17925).
 */
public class CourseManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes are the enum ordinals: header 0, member row 1.
     */
    public enum ItemType {
        ITEM_TYPE_HEADER,
        ITEM_TYPE_COURSE_TEACHER
    }

    public interface ItemActionListener {
        void onAddMember(CourseManageItem item);

        void onStateChanged(boolean isTeacher);
    }

    private final List<CourseManageItem> items;
    private final Context context;
    private ItemActionListener listener;
    private Course course;
    /**
     * Null means no authority was set, which leaves the add button visible in teacher mode.
     */
    private CourseAuthority authority;
    private boolean teacherMode;

    public CourseManageAdapter(List<CourseManageItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public void setAuthority(CourseAuthority authority) {
        this.authority = authority;
    }

    public void setTeacherMode(boolean teacherMode) {
        this.teacherMode = teacherMode;
    }

    public CourseManageItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Only type 17925 maps to a member row; any other type, including an unknown one, becomes
        // a header.
        if (items.get(position).getType() == 17925) {
            return ItemType.ITEM_TYPE_COURSE_TEACHER.ordinal();
        }
        return ItemType.ITEM_TYPE_HEADER.ordinal();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == ItemType.ITEM_TYPE_COURSE_TEACHER.ordinal()
                ? R.layout.item_course_teacher : R.layout.item_course_manage_header;
        // An empty anonymous holder is enough because binding looks its views up by id on each
        // bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final CourseManageItem item = items.get(position);
        TextView titleView = (TextView) holder.itemView.findViewById(R.id.tv_title);
        if (item.getType() == 17925) {
            CourseTeacher teacher = item.getCourseTeacher();
            // A member without a teacher gets an empty title, so a recycled row does not keep the
            // previous name.
            titleView.setText(teacher == null ? "" : teacher.getName());
            return;
        }
        // A header of type 17922 gets the teachers title; any other header gets the assistants
        // title.
        titleView.setText((int) (item.getType() == 17922 ? R.string.course_team_teachers : R.string.course_team_assistants));
        View addView = holder.itemView.findViewById(R.id.tv_add);
        // Example: teacherMode true with an authority whose courseset is 0 hides the add action.
        // Teacher mode with no authority set shows it, and teacherMode false hides it regardless
        // of authority.
        addView.setVisibility(teacherMode && (authority == null || authority.getCourseset() == 1) ? View.VISIBLE : View.GONE);
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddMember(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
