/*
 * Lists courses one row each on ChapterAdapter's holder and layout, with the check box untouched
 * and no click handling. The status text is derived from RkCourseInfoEntity.getRemainingTime.
 */
package com.elnoren.mobile.rklive;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.elnoren.mobile.R;

import java.util.List;

/**
 * The offline courses and the days each has left.
 */
class CourseAdapter extends RecyclerView.Adapter<ChapterAdapter.Holder> {

    private final Context context;
    private final List<RkCourseInfoEntity> courses;

    CourseAdapter(Context context, List<RkCourseInfoEntity> courses) {
        this.context = context;
        this.courses = courses;
    }

    @NonNull
    @Override
    public ChapterAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChapterAdapter.Holder(LayoutInflater.from(context).inflate(R.layout.item_rk_chapter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChapterAdapter.Holder holder, int position) {
        RkCourseInfoEntity course = courses.get(position);
        holder.name.setText(course.getCourseName());
        String remaining = course.getRemainingTime();
        // "0" shows as "已过期" and the error text shows as it is. Any other count n shows as "剩余n天",
        // so "3" gives "剩余3天".
        holder.info.setText("0".equals(remaining) ? "已过期" : "系统时间有误".equals(remaining) ? remaining
            : "剩余" + remaining + "天");
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }
}
