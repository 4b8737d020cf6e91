/*
 * Shows one level of a course's courseware at a time. The path of opened folders is kept as a
 * stack whose top is the current folder. Each load asks for the current folder's children and
 * replaces the shown rows on success. Selecting a folder row pushes it and loads, going back pops
 * and loads, and a folder-change event loads again. File rows toggle membership in a selection
 * list the host reads. The create-folder and batch-edit screens get the course and the current
 * folder, and batch edit also gets a copy of the rows through a sticky event.
 */
package com.elnoren.mobile.fanya.ui;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.network.Resource2;
import com.elnoren.library.network.parser.ResponseParser;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.chat.event.PptFolderEvent;
import com.elnoren.mobile.fanya.ClassTaskData;
import com.elnoren.mobile.fanya.EditPptListEvent;
import com.elnoren.mobile.study.api.TeachingPlanApi;
import com.fanzhou.common.JsonHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The courseware of a course's class ("course", "clazz"): a folder row opens the folder, a file
 * row is picked; back leaves a folder first. It opens folder creation and the batch edit of the
 * shown rows, and reloads when a folder's content changed.
 */
public class ClassPPTFragment2 extends Fragment {

    private Course course;
    private Clazz clazz;
    /**
     * Opened folders, innermost first; peek gives the current folder, or null at the top level.
     */
    private final LinkedList<ClassPPT> folders = new LinkedList<>();
    private final List<ClassPPT> pptList = new ArrayList<>();
    /**
     * Kept across folder changes and not cleared anywhere in this class, so picks from several
     * folders add up.
     */
    private final List<ClassPPT> selectedItems = new ArrayList<>();
    private PptAdapter adapter;

    public static ClassPPTFragment2 newInstance(Bundle args) {
        ClassPPTFragment2 fragment = new ClassPPTFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments, course stays null and loadList does nothing, so the list stays empty.
        Bundle args = getArguments();
        if (args != null) {
            course = args.getParcelable("course");
            clazz = args.getParcelable("clazz");
        }
        View view = inflater.inflate(R.layout.fragment_class_ppt, container, false);
        view.findViewById(R.id.tv_create_folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CreatePptFolderActivity.class);
                intent.putExtra("mode", CreatePptFolderActivity.MODE_CREATE);
                intent.putExtra("course", (Parcelable) course);
                // Null at the top level, so the new folder goes under the current folder, or under
                // none.
                intent.putExtra("folder", folders.peek());
                startActivity(intent);
            }
        });
        view.findViewById(R.id.tv_batch_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted sticky before the screen starts, so the edit screen can still read it
                // once it registers. The copy keeps later reloads from changing the list it
                // received.
                EventBus.getDefault().postSticky(new EditPptListEvent(new ArrayList<>(pptList)));
                Intent intent = new Intent(getContext(), EditAllPptTaskActivity.class);
                intent.putExtra("course", (Parcelable) course);
                intent.putExtra("folder", folders.peek());
                startActivity(intent);
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.rv_ppt);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PptAdapter(getContext(), pptList);
        adapter.setItemListener(new PptAdapter.ItemListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder holder) {
            }

            @Override
            public void onSelectChanged(ClassPPT ppt, boolean select) {
                // A folder tap is not a selection: it opens the folder instead of adding it to the
                // selected items.
                if (ppt.isFolder()) {
                    folders.push(ppt);
                    loadList();
                } else if (select) {
                    selectedItems.add(ppt);
                } else {
                    selectedItems.remove(ppt);
                }
            }

            @Override
            public boolean isSelected(ClassPPT ppt) {
                // Membership is tested with equals, so a reloaded row equal to a chosen one still
                // shows as selected.
                return selectedItems.contains(ppt);
            }
        });
        recyclerView.setAdapter(adapter);
        loadList();
        // Registered each time the view is made and unregistered in onDestroyView, so a recreated
        // view can register again.
        EventBus.getDefault().register(this);
        return view;
    }

    @Subscribe
    public void onFolderChanged(PptFolderEvent event) {
        loadList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void refresh(boolean force, int page) {
        loadList();
    }

    private void loadList() {
        if (course == null) {
            return;
        }
        // A parent id of "0" asks for the top level; otherwise the current folder's aid is sent. A
        // missing class sends an empty class id. Only the first page, of up to 100 rows, is
        // requested, and the observer is bound to the fragment's lifecycle.
        NetworkClient.getInstance().withParser(new ResponseParser<ClassTaskData>() {
            @Override
            public ClassTaskData parseToResult(ResponseBody body) throws IOException {
                return JsonHelper.getInstance().fromJson(body.string(), ClassTaskData.class);
            }
        }).baseUrl("https://mobilelearn.example/").create(TeachingPlanApi.class)
                .getPptFileList(course.id, clazz == null ? "" : clazz.id, 1, 100,
                        folders.isEmpty() ? "0" : "" + folders.peek().getAid())
                .observe(this, new Observer<Resource2<ClassTaskData>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<ClassTaskData> resource) {
                        // Only a successful reply with a list replaces the rows; otherwise the
                        // rows already shown stay.
                        if (resource.isSuccessful() && resource.data != null && resource.data.getList() != null) {
                            pptList.clear();
                            pptList.addAll(resource.data.getList());
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    public boolean canGoBack() {
        return onBackPressed();
    }

    /**
     * Leaves the open folder; false at the top.
     */
    public boolean onBackPressed() {
        if (folders.isEmpty()) {
            return false;
        }
        // Example: inside folder A and then B, back pops B and loads A. At the top level it
        // returns false, leaving the key to the host.
        folders.pop();
        loadList();
        return true;
    }

    public List<ClassPPT> getSelectedItems() {
        return selectedItems;
    }
}
