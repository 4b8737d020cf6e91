/*
 * Hosts TeacherFragment in the common fragment layout and passes the activity's extras on as the
 * fragment's arguments. The fragment loads the teachers of the "courseId" course. On a tap it
 * returns the receivers given under "selectedItems", with the tapped teacher appended when not
 * already present.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.search.BaseSearchFragment;
import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The teachers of the course ("courseId"); a tapped one joins "selectedItems", which is returned.
 */
public class SelTeacherReceiverActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_for_fragment);
        TeacherFragment fragment = new TeacherFragment();
        // The extras carry "courseId" and any earlier "selectedItems" list into the fragment's
        // args().
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.ll_parent, fragment).commit();
    }

    public static class TeacherFragment extends BaseSearchFragment {

        @Override
        protected List<ContactPersonInfo> loadItems() throws Exception {
            // With no "courseId" extra, getString returns null and that null is passed to the URL
            // builder.
            return loadList(FanyaApiUrls.getCourseTeachersUrl(args().getString("courseId")), ContactPersonInfo.class);
        }

        @Override
        public String getResultKey() {
            return "selectedItems";
        }

        @Override
        protected void onItemPicked(Parcelable item) {
            ArrayList<Parcelable> selected = new ArrayList<>();
            List<Parcelable> given = args().getParcelableArrayList(getResultKey());
            if (given != null) {
                selected.addAll(given);
            }
            // The duplicate check relies on the item's equals().
            if (!selected.contains(item)) {
                selected.add(item);
            }
            // The result holds the given receivers plus the new one, not the new one alone.
            getActivity().setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(getResultKey(), selected));
            getActivity().finish();
        }
    }
}
