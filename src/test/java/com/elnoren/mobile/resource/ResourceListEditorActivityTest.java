/*
 * Opens ResourceListEditorActivity on folder f1 from ResourceTests, whose three children c1, k2
 * and a3 fill the RecyclerView. One test covers deletion and one covers reordering. Deletion needs
 * a selection, then the confirm dialog, and it posts the chosen keys to the delete API. Reordering
 * is driven through the activity's private drag listeners, read by reflection. Only the finish
 * action posts the order, and the norder values the server returns are stored in ResourceOrderDao.
 */
package com.elnoren.mobile.resource;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.resource.dao.ResourceOrderDao;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResourceListEditorActivityTest {

    private ResourceListEditorActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        ResourceTests.setUp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResourceListEditorActivity.class)
                .putExtra(ResourceListEditorActivity.FOLDER_KEY, "f1");
        activity = Robolectric.buildActivity(ResourceListEditorActivity.class, intent).setup().visible().get();
        list = activity.findViewById(R.id.rv_resource);
        // Each test starts only once all three children of f1 have reached the adapter.
        Wait.until(() -> list.getAdapter().getItemCount() == 3);
    }

    /**
     * Forces a measure and a 1000x1000 layout so the holder at the position exists; without a
     * layout pass findViewHolderForAdapterPosition can return null.
     */
    private String title(int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void selectAllThenDeleteAfterConfirming() {
        // 一班 (k2) comes first although its order is 2, because its topsign puts it on top; the
        // list reads 一班, 高等数学, 书签.
        assertEquals("一班", title(0));
        Wait.tap(activity.findViewById(R.id.tv_delete));
        // With nothing selected, delete only shows a toast and sends no request.
        assertEquals("没有选中任何文件", ShadowToast.getTextOfLatestToast());

        CToolbar toolbar = activity.findViewById(R.id.toolbar);
        // The second left toolbar action selects everything, and its label turns into 取消全选.
        Wait.tap(toolbar.getLeftAction2());
        assertEquals("取消全选", toolbar.getLeftAction2().getText().toString());
        Backend.reply("home.example/apis/resource/delete", "{\"result\":1,\"msg\":\"删除成功\"}");
        Wait.tap(activity.findViewById(R.id.tv_delete));
        Wait.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok));
        Wait.until(() -> list.getAdapter().getItemCount() == 0);
        String form = Backend.requests("/apis/resource/delete").get(0).form.get("resources");
        // The resources field is JSON naming each selected key; all three must appear, in any
        // order.
        assertTrue(form, form.contains("\"key\":\"c1\"") && form.contains("\"key\":\"k2\"") && form.contains("\"key\":\"a3\""));
    }

    @Test
    public void afterADragFinishPostsTheOrderAndStoresWhatComesBack() throws Exception {
        // Called for its layout pass, so that holders exist for positions 1 and 2.
        title(0);
        OnItemStateChangedListener state = (OnItemStateChangedListener) field("itemStateListener");
        // Dragging position 1 (高等数学) onto 2 (书签) swaps them, giving 一班, 书签, 高等数学.
        state.onSelectedChanged(list.findViewHolderForAdapterPosition(1), OnItemStateChangedListener.ACTION_STATE_DRAG);
        ((OnItemMoveListener) field("itemMoveListener")).onItemMove(list.findViewHolderForAdapterPosition(1),
                list.findViewHolderForAdapterPosition(2));
        assertEquals("书签", title(1));
        // Ending the drag changes nothing on the server; the order is posted only when 完成 is
        // tapped.
        state.onSelectedChanged(list.findViewHolderForAdapterPosition(2), OnItemStateChangedListener.ACTION_STATE_IDLE);

        Backend.reply("home.example/apis/resource/sort",
                "{\"result\":1,\"successList\":[{\"cataid\":\"100000002\",\"key\":\"c1\",\"norder\":9}]}");
        CToolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("完成", toolbar.getRightAction().getText().toString());
        Wait.tap(toolbar.getRightAction());
        Wait.until(activity::isFinishing);
        assertEquals("POST", Backend.requests("/apis/resource/sort").get(0).method);
        // Orders are stored per user, here 1001, under "cataid/key", so "100000002/c1" must map to
        // the returned 9.
        assertEquals(Integer.valueOf(9), ResourceOrderDao.getInstance(activity).getOrders("1001").get("100000002/c1"));
    }

    /**
     * Reads a private field of the activity by reflection; renaming that field makes
     * getDeclaredField throw and fails the test.
     */
    private Object field(String name) throws Exception {
        Field f = ResourceListEditorActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(activity);
    }
}
