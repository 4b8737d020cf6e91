package com.elnoren.mobile.note.helper;

import com.elnoren.mobile.group.ui.ConversationOpener;

/**
 * The notes' side of the recent forward targets; they share one store.
 */
public class NoteSyncHelper extends ConversationOpener {
}
