/*
 * Gives other screens one shared object behind two small interfaces for picking chats or groups
 * and for adding persons to a chat group. Both pick screens are started for a result through the
 * fragment when one is given, else through the activity, so the result comes back to whichever
 * started it. Adding members calls the listener's onPreExecute on the caller's thread, posts a
 * form to the backend on a background executor, and hands the result back on the main thread.
 */
package com.elnoren.mobile.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.elnoren.library.util.BackgroundExecutor;
import com.elnoren.library.util.ThrowingRunnable;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.chat.ui.ChatMemberPickerActivity;
import com.elnoren.mobile.notify.ui.GroupSelectSearchFragment;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.task.TaskListener;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The chat and group parts other screens call: picking chats or groups, and adding persons to a
 * chat group.
 */
public class AttachmentManager {

    public interface ChatApi {
        void openChatSelect(Activity activity, Fragment fragment, Bundle args, int requestCode);

        void addGroupMembers(Activity activity, SelPersonInfo selection, String imGroupId, TaskListener listener);
    }

    public interface GroupApi {
        void openGroupSelect(Activity activity, Fragment fragment, Bundle args, int requestCode);
    }

    /**
     * The one AppApi instance returned by both getters, so chat and group calls share its
     * main-thread handler.
     */
    private static final AppApi api = new AppApi();

    public static ChatApi getChatApi() {
        return api;
    }

    public static GroupApi getGroupApi() {
        return api;
    }

    private static class AppApi implements ChatApi, GroupApi {

        /**
         * Bound to the main looper so onPostExecute runs on the UI thread even though the request
         * runs in the background.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        /**
         * The people the user chats with; the picks handed as "selectedPersonItems" start picked.
         */
        @Override
        public void openChatSelect(Activity activity, Fragment fragment, Bundle args, int requestCode) {
            // All extras of args are copied, then its selectedPersonItems list is put again under
            // the key selectedItems.
            start(activity, fragment, new Intent(activity, ChatMemberPickerActivity.class).putExtras(args)
                    .putParcelableArrayListExtra("selectedItems", args.getParcelableArrayList("selectedPersonItems")), requestCode);
        }

        @Override
        public void openGroupSelect(Activity activity, Fragment fragment, Bundle args, int requestCode) {
            // The container activity gets the class name of the fragment it should host, with
            // choiceModel set to true and a fixed title.
            Intent intent = new Intent(activity, FragmentContainerActivity.class).putExtras(args)
                    .putExtra("fragment", GroupSelectSearchFragment.class.getName()).putExtra("choiceModel", true)
                    .putExtra("title", "选择群");
            start(activity, fragment, intent, requestCode);
        }

        private static void start(Activity activity, Fragment fragment, Intent intent, int requestCode) {
            // When a fragment is given, it starts the screen so that fragment's onActivityResult
            // gets the requestCode.
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        }

        /**
         * Tells the listener 1 when the backend took them, else the reply's result (0 when none came).
         */
        @Override
        public void addGroupMembers(Activity activity, SelPersonInfo selection, final String imGroupId, final TaskListener listener) {
            listener.onPreExecute();
            // Insertion order is kept, so the form fields go out as imGroupId, uids, phones,
            // emails.
            final Map<String, String> form = new LinkedHashMap<String, String>();
            form.put("imGroupId", imGroupId);
            // Each field is comma-joined; when no person matches a field, that field is sent as an
            // empty string.
            form.put("uids", join(selection, 0));
            form.put("phones", join(selection, 2));
            form.put("emails", join(selection, 3));
            BackgroundExecutor.execute(new ThrowingRunnable() {
                @Override
                public void run() throws Exception {
                    // Stays 0 when the load or the JSON parse throws, or when the reply has no
                    // result field, since optInt gives 0 then.
                    int result = 0;
                    try {
                        result = new JSONObject(DataLoader.load(ApiUrls.getAddGroupMembersUrl(), form)).optInt("result");
                    } finally {
                        // The result is copied to a final local because the posted Runnable can
                        // only capture final values.
                        final int done = result;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onPostExecute(done);
                            }
                        });
                    }
                }
            });
        }

        /**
         * The uids (what 0), phones (2) or emails (3) of the selected persons, comma-separated.
         */
        private static String join(SelPersonInfo selection, int what) {
            StringBuilder sb = new StringBuilder();
            for (ContactPersonInfo person : selection.list_person) {
                // Only type-2 persons count for phones and only type-3 persons for emails, and any
                // what other than 2 or 3 means uids; for example, persons (uid 7, type 1) and (uid
                // -1, type 2, phone P) give uids "7", phones "P" and emails "".
                String value = what == 2 ? (person.getType() == 2 ? person.getPhone() : null)
                        : what == 3 ? (person.getType() == 3 ? person.getEmail() : null)
                        : ("-1".equals(person.getUid()) ? null : person.getUid());
                if (value != null) {
                    // The comma goes before every value but the first, so the string has no
                    // leading or trailing comma.
                    sb.append(sb.length() > 0 ? "," : "").append(value);
                }
            }
            return sb.toString();
        }
    }
}
