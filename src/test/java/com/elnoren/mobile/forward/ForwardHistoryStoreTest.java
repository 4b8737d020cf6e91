/*
 * Checks the order and hiding rules of ConversationOpener's forward history for the logged-in
 * account. Three entries are stored (a type-11 chat, then types 1 and 2 by id and title), and the
 * newest comes first, so the list reads n1, g1, chat. Pinning the chat with topSign 1 and hiding
 * g1 leaves two entries, with the pinned chat ahead of the newer n1.
 */
package com.elnoren.mobile.forward;

import android.content.Context;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.ui.ConversationOpener;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ForwardHistoryStoreTest {

    @Test
    public void pinnedEntriesComeFirstAndHiddenOnesAreNotShown() {
        Context context = RuntimeEnvironment.getApplication();
        // History belongs to the current account, so an account is stored and loaded before the
        // store is used.
        context.getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("account", "{\"uid\":\"1001\",\"puid\":\"1001\",\"name\":\"张三\"}").commit();
        AccountManager.getInstance().init();
        ConversationOpener store = new ConversationOpener();
        ConversationInfo chat = new ConversationInfo();
        chat.setId("chat9");
        chat.setTitle("二班");
        chat.setType(11);
        store.saveHistory(context, chat);
        store.addHistory(context, 1, "g1", "小组一");
        store.addHistory(context, 2, "n1", "笔记本");
        List<ForwardHistory> shown = store.loadHistories(context);
        // The last entry added, notebook n1, comes first when nothing is pinned.
        assertEquals("n1", shown.get(0).getId());

        // Index 2 is the oldest entry, the chat; pinning it is expected to move it ahead of n1.
        ForwardHistory pinned = shown.get(2);
        pinned.setTopSign(1);
        store.updateHistory(context, pinned);
        // Index 1 is group g1; once hidden it is left out of later loads.
        store.hideHistory(context, AccountManager.getInstance().getAccount(), shown.get(1));
        shown = store.loadHistories(context);
        assertEquals(2, shown.size());
        assertEquals(11, shown.get(0).getConversationInfo().getType());
        assertEquals("n1", shown.get(1).getId());
    }
}
