/*
 * Shows the chapters of a course as a list, taking the course from the "course" argument or else
 * CurrentCourse.course. onActivityCreated reads the chapters on a worker thread, fetching the
 * course through DiscussApi only when it carries none. On the main thread it writes the chapter
 * list and map back onto the course object and fills the rows. When that course object is the one
 * held by CurrentCourse.clazz, the class is saved through ClazzStore. locateKnowledge only finds
 * chapters after this load, since it searches the chapters field the load sets.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import com.elnoren.fanya.aphone.ClazzStore;
import com.elnoren.fanya.common.api.DiscussApi;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CurrentCourse;
import com.elnoren.fanya.common.model.Knowledge;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapters of a course ("course" argument, else the current course), each with its label; loaded when the course
 * brings none, and then kept on the course for the screens that pick its chapters.
 */
public class KnowledgeFragment extends ListFragment {

    /**
     * Posts results onto the main thread, where the fragment's views and the course object are
     * touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts empty so locateKnowledge finds nothing before the load ends; afterwards it is the
     * same list object as the course's chapterList.
     */
    private List<Knowledge> chapters = new ArrayList<>();

    /**
     * Stores the course under the "course" key that onActivityCreated reads first.
     */
    public static KnowledgeFragment newInstance(Course course) {
        Bundle args = new Bundle();
        args.putParcelable("course", course);
        return newInstance(args);
    }

    public static KnowledgeFragment newInstance(Bundle args) {
        KnowledgeFragment fragment = new KnowledgeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An explicit "course" key wins even when its value is null; the fragment then shows
        // nothing instead of falling back to the current course.
        final Course course = getArguments() != null && getArguments().containsKey("course")
                ? (Course) getArguments().getParcelable("course") : CurrentCourse.course;
        if (course == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                final Course loaded = course.chapterList != null ? course
                        : DiscussApi.getCourse(getContext(), course.id, null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null activity means the fragment was detached while loading, so
                        // nothing is written; a failed fetch likewise leaves the course untouched.
                        if (getActivity() != null && loaded != null && loaded.chapterList != null) {
                            // Kept on the course so later readers of its chapterList reuse it and
                            // skip the fetch.
                            course.chapterList = loaded.chapterList;
                            course.chapterMap = loaded.chapterMap;
                            // Compared by identity, so the class is saved only when it holds this
                            // very course object that just gained the chapters.
                            if (CurrentCourse.clazz != null && CurrentCourse.clazz.course == course) {
                                // the class kept as opened last brings its chapters to the chapter picker
                                ClazzStore.saveLastClazz(getActivity(), CurrentCourse.clazz);
                            }
                            chapters = loaded.chapterList;
                            List<String> rows = new ArrayList<>();
                            for (Knowledge chapter : chapters) {
                                // A chapter labelled "1.2" and named "Intro" shows as "1.2 Intro";
                                // without a label only the name shows.
                                rows.add((chapter.label == null ? "" : chapter.label + " ") + chapter.name);
                            }
                            setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
                        }
                    }
                });
            }
        }.start();
    }

    /** Shows the given chapter: scrolls the list to it. */
    public void locateKnowledge(Knowledge knowledge) {
        // Matches by id, so a null knowledge or a chapter with a null id never matches; with
        // repeated ids the last match is the row left scrolled to.
        for (int i = 0; knowledge != null && i < chapters.size(); i++) {
            if (chapters.get(i).id != null && chapters.get(i).id.equals(knowledge.id)) {
                getListView().setSelection(i);
                getListView().setItemChecked(i, true);
            }
        }
    }
}
