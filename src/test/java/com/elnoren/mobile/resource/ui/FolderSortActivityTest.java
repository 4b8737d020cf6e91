/*
 * Drives FolderSortActivity in Robolectric over folder 7, once the resource loader has fetched its
 * data, and checks what tapping the right-hand button stores. A drag is simulated by calling the
 * list's private drop listener directly. The stored orders are then read back through
 * ResourceOrderDao under key 1001. Without a drag, nothing may be written.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.Wait;
import com.elnoren.mobile.resource.ResourceTests;
import com.elnoren.mobile.resource.dao.ResourceOrderDao;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FolderSortActivityTest {

    private FolderSortActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        ResourceTests.setUp();
        // the loader's first use brings the resources from the backend
        com.elnoren.mobile.resource.ResourceLoader.getInstance(RuntimeEnvironment.getApplication());
        // Blocks until resource f1 of category 100000017 can be found in the loader, so the screen
        // is opened only after that entry exists.
        Wait.until(() -> com.elnoren.mobile.resource.ResourceLoader.getInstance(RuntimeEnvironment.getApplication())
                .getResource("100000017", "f1") != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FolderSortActivity.class).putExtra("folderId", 7L);
        activity = Robolectric.buildActivity(FolderSortActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.listView);
        // The folder must show exactly three rows before either test touches them.
        Wait.until(() -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void doneAfterADragStoresTheMovedRowsOrders() throws Exception {
        // The drop listener is a private field of DragSortListView. Calling its drop(0, 2)
        // directly reorders the rows as a finished drag would, without synthesising touch events.
        Field drop = DragSortListView.class.getDeclaredField("mDropListener");
        drop.setAccessible(true);
        ((DragSortListView.DropListener) drop.get(list)).drop(0, 2);

        Wait.tap(activity.findViewById(R.id.btnRight));
        Wait.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Map<String, Integer> orders = ResourceOrderDao.getInstance(activity).getOrders("1001");
        // Orders are keyed as cataid/id and numbered from 1 in the row order after the drop.
        assertEquals(Integer.valueOf(1), orders.get("100000002/k2"));
        assertEquals(Integer.valueOf(2), orders.get("100000001/a3"));
        assertEquals(Integer.valueOf(3), orders.get("100000002/c1"));
    }

    @Test
    public void doneWithoutADragJustCloses() {
        Wait.tap(activity.findViewById(R.id.btnRight));
        assertTrue(activity.isFinishing());
        assertTrue(ResourceOrderDao.getInstance(activity).getOrders("1001").isEmpty());
    }
}
