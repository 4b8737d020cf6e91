/*
 * Lists the names of the people held in ContactsSelectionHolder and, on OK, sends them as members
 * of the group from the "args" bundle. The member ids are joined into one comma-separated form
 * field; the request runs on a new thread and the reply is handled on the UI thread, where result
 * 1 closes the screen with RESULT_OK and anything else shows a toast.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.selection.ContactsSelectionHolder;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.ToastUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Invites the people handed over in ContactsSelectionHolder to the group of "args"; OK sends the
 * invitation and returns RESULT_OK.
 */
public class GroupInviteActivity extends BaseActivity {

    private Group group;
    private List<ContactPersonInfo> persons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_invite);
        Bundle args = getIntent().getBundleExtra("args");
        // With no bundle the group is null, and the groupId field is then sent as null.
        group = args == null ? null : (Group) args.getParcelable("groupInfo");
        persons = ContactsSelectionHolder.getSelectedPersons(true);
        // A null selection becomes an empty list so the adapter loop and invite() can iterate it.
        if (persons == null) {
            persons = new ArrayList<>();
        }
        // One plain text row per person showing only the name.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        for (ContactPersonInfo person : persons) {
            adapter.add(person.getName());
        }
        ((ListView) findViewById(R.id.lvInvitees)).setAdapter(adapter);
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invite();
            }
        });
    }

    private void invite() {
        List<String> ids = new ArrayList<>();
        for (ContactPersonInfo person : persons) {
            // The uid is used when present, otherwise the phone number. Example: A with uid "7"
            // and B with only a phone number give "7,<B's phone>".
            ids.add(person.getUid() != null ? person.getUid() : person.getPhone());
        }
        final Map<String, String> form = new HashMap<>();
        form.put("groupId", group == null ? null : group.getId());
        form.put("puid", AccountManager.getInstance().getAccount().getPuid());
        // With nobody selected, TextUtils.join gives an empty string.
        form.put("members", TextUtils.join(",", ids));
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply;
                try {
                    // Any exception, from the request or from a reply that is not a JSON object,
                    // becomes a null reply.
                    reply = new JSONObject(DataLoader.load(ApiUrls.GROUP_URL + "apis/group/invite", form));
                } catch (Exception e) {
                    reply = null;
                }
                final JSONObject result = reply;
                // Result, finish and toast are handled on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && result.optInt("result") == 1) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // The generic failure text for a null reply; otherwise the server's
                            // "msg", or "" when it is absent.
                            ToastUtil.showToast(GroupInviteActivity.this, result == null ? getString(R.string.course_editor_failed) : result.optString("msg"));
                        }
                    }
                });
            }
        }).start();
    }
}
