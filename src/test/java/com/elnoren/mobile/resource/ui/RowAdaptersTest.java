/*
 * Checks the two resource list adapters row by row, using hand-made Resource objects whose JSON
 * content carries the fields each row shows. CourseListAdapter is driven through its RecyclerView
 * create and bind calls to read titles and tag visibility. ResourceListAdapter is driven through
 * getView and a click on the row's option, which must hand the resource to the move listener.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class RowAdaptersTest {

    private final Activity context = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Builds a bare Resource holding only a category id and its raw JSON content.
     */
    private static Resource resource(String cataid, String content) {
        Resource resource = new Resource();
        resource.setCataid(cataid);
        resource.setContent(content);
        return resource;
    }

    @Test
    public void courseRowsByCategoryAndTag() {
        List<Resource> rows = Arrays.asList(resource("100000017", "{\"cfid\":7,\"folderName\":\"我的课程\"}"),
                resource("100000002", "{\"id\":\"k2\",\"course\":{\"name\":\"线性代数\",\"teacherfactor\":\"王老师\"}}"),
                resource("100000002", "{\"id\":\"c1\",\"name\":\"高等数学\"}"));
        CourseListAdapter adapter = new CourseListAdapter(context, rows);
        FrameLayout parent = new FrameLayout(context);
        String[] titles = new String[3];
        int[] tags = new int[3];
        // Each row gets its own holder for its own view type. A row whose layout has no tag view
        // records -1 instead of a visibility.
        for (int i = 0; i < 3; i++) {
            android.support.v7.widget.RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            titles[i] = ((TextView) holder.itemView.findViewById(R.id.tv_title)).getText().toString();
            View tag = holder.itemView.findViewById(R.id.tag);
            tags[i] = tag == null ? -1 : tag.getVisibility();
        }
        assertEquals(CourseListAdapter.ViewType.FOLDER.ordinal(), adapter.getItemViewType(0));
        // Titles come from folderName for the folder row, from the nested course.name for k2 and
        // from the top-level name for c1.
        assertEquals(Arrays.asList("我的课程", "线性代数", "高等数学"), Arrays.asList(titles));
        // The row with a nested course object hides its tag, while the plain named row shows it.
        assertEquals(View.GONE, tags[1]);
        assertEquals(View.VISIBLE, tags[2]);
    }

    @Test
    public void appRowsShowTheNameAndOfferAMove() {
        Resource app = resource("100000001", "{\"appid\":\"1003\",\"name\":\"云盘\"}");
        List<Resource> moved = new ArrayList<>();
        ResourceListAdapter adapter = new ResourceListAdapter(context, new ArrayList<>(Arrays.asList(app)));
        adapter.setMoveListener(moved::add);
        View row = adapter.getView(0, null, new FrameLayout(context));
        assertEquals("云盘", ((TextView) row.findViewById(R.id.tvLabel)).getText().toString());
        row.findViewById(R.id.tv_option1).performClick();
        // assertSame requires the listener to receive the very object held in the adapter's list.
        assertSame(app, moved.get(0));
    }
}
