/*
 * Turns a list of resources into rows that show each title, with a drag handle visible only while
 * sort mode is on. setSortMode only sets the flag and does not refresh rows, so the caller must
 * call notifyDataSetChanged for visible rows to change. The static openResource needs no adapter
 * instance. It opens a course-catalogue resource on a screen chosen by its contents.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceUtils;

import java.util.List;

/**
 * Rows of resources by name; in sort mode each shows a handle to drag it by.
 */
public class SortableResourceAdapter extends ArrayAdapter<Resource> {

    private boolean sortMode;

    public SortableResourceAdapter(Context context, List<Resource> resources) {
        super(context, R.layout.item_sortable_resource, resources);
    }

    /**
     * Opens a course resource (its content is the course's JSON) on the course screen; a class the
     * user is in (content with its course) on the student course page.
     */
    public static void openResource(Context context, android.app.Activity activity, Resource resource) {
        // A null resource, or any catalogue other than the course one, opens nothing.
        if (resource == null || !com.elnoren.mobile.resource.ResourceContentParser.CATA_COURSE.equals(resource.getCataid())) {
            return;
        }
        // A class is checked first: its already-parsed contents go to StudentCourseActivity as the
        // clazz extra.
        if (resource.getContents() instanceof com.elnoren.fanya.common.model.Clazz) {
            android.content.Intent intent = new android.content.Intent(activity, com.elnoren.fanya.aphone.ui.course.StudentCourseActivity.class);
            intent.putExtra("clazz", (android.os.Parcelable) resource.getContents());
            activity.startActivity(intent);
            return;
        }
        // Otherwise the raw content string is parsed as a Course, and a null parse result opens
        // nothing.
        com.elnoren.fanya.common.model.Course course = com.fanzhou.common.JsonHelper.getInstance()
                .fromJson(resource.getContent(), com.elnoren.fanya.common.model.Course.class);
        if (course != null) {
            android.content.Intent intent = new android.content.Intent(activity, com.elnoren.mobile.fanya.ui.TeacherCourseMangeActivity.class);
            intent.putExtra("course", (android.os.Parcelable) course);
            activity.startActivity(intent);
        }
    }

    public void setSortMode(boolean sortMode) {
        this.sortMode = sortMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are. The title and handle visibility are set on every
        // bind, so a recycled row never keeps the previous item's title or mode.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_sortable_resource, parent, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(ResourceUtils.getTitle(getItem(position)));
        view.findViewById(R.id.drag_handle).setVisibility(sortMode ? View.VISIBLE : View.GONE);
        return view;
    }
}
