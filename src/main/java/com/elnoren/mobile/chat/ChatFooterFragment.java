package com.elnoren.mobile.chat;

import android.support.v4.app.Fragment;

/**
 * The chat footer; its refresh event tells the task lists to reload.
 */
public class ChatFooterFragment extends Fragment {

    public static class ChatRefreshEvent {

        private int type;

        public ChatRefreshEvent(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
