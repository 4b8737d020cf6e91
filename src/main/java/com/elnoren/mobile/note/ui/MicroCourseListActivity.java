/*
 * Hosts one list fragment that loads the user's micro courses as Attachment items and, on a tap,
 * returns that single item as a one-element list and closes.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.search.BaseSearchFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's micro courses as attachments; a tapped one comes back in "attachmentList".
 */
public class MicroCourseListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_for_fragment);
        // On recreation the fragment manager restores the fragment itself; adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            CourseFragment fragment = new CourseFragment();
            // The launching intent's extras become the fragment's arguments, so whatever the
            // caller passed reaches the list.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.ll_parent, fragment).commit();
        }
    }

    public static class CourseFragment extends BaseSearchFragment {

        @Override
        protected List<Attachment> loadItems() throws Exception {
            return loadList(ApiUrls.getMicroCourseListUrl(), Attachment.class);
        }

        @Override
        protected void onItemPicked(Parcelable item) {
            // Wrapped in a list although only one item is picked, since callers read the result as
            // a Parcelable array list.
            ArrayList<Parcelable> picked = new ArrayList<>();
            picked.add(item);
            getActivity().setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("attachmentList", picked));
            getActivity().finish();
        }
    }
}
