/*
 * Shows the names of a class's tasks in a plain list built in code. loadData needs the adapter,
 * class and course to be set; it fetches the tasks for the course and class ids and replaces the
 * list contents. refreshPpt only marks the list stale so that the next onResume reloads it, while
 * refreshData reloads at once. addTaskItem puts one task name at the top without reloading.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.ClassTaskLoader;

import java.util.List;

/**
 * The task list of the current class: the tasks' names, newest added first.
 */
public class MissionDetailFragment extends Fragment {

    private Clazz clazz;
    private Course course;
    private boolean needRefresh;
    private ArrayAdapter<String> adapter;

    /**
     * The class and course still have to be given through setClazz and setCourse before the view
     * is created, or the first load does nothing.
     */
    public static MissionDetailFragment newInstance(Bundle args) {
        MissionDetailFragment fragment = new MissionDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        listView.setId(R.id.lvMissions);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        // If the class or course is not set yet, this load does nothing. Nothing retries until
        // refreshData is called or a flagged onResume runs.
        loadData();
        return listView;
    }

    public void setClazz(Clazz clazz) {
        this.clazz = clazz;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            loadData();
        }
    }

    public void refreshData() {
        loadData();
    }

    public void refreshPpt() {
        needRefresh = true;
    }

    public void loadData() {
        if (adapter == null || clazz == null || course == null) {
            return;
        }
        // Cleared before the request, so a refresh flagged while this load runs triggers another
        // load on the next resume.
        needRefresh = false;
        ClassTaskLoader.loadClassTasks(course.id, clazz.id, new ClassTaskLoader.ClassTaskLoaderCallback() {
            @Override
            public void onTasksLoaded(List<ClassTask> tasks) {
                // Clearing first keeps a reload from appending duplicate names.
                adapter.clear();
                for (ClassTask task : tasks) {
                    adapter.add(task.getName());
                }
            }
        });
    }

    public void addTaskItem(ClassTaskItem item) {
        // An item without a task is ignored.
        if (adapter != null && item.getClassTask() != null) {
            adapter.insert(item.getClassTask().getName(), 0);
        }
    }
}
