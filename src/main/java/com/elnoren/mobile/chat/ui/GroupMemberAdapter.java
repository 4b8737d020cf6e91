/*
 * Binds each member of a chat group to a ListView row. A row shows the name, a flower count looked
 * up by uid in the flowers list, and a delete view and an add-friend view. Their visibility
 * depends on the group auth, the current account and the optional flower manager. Taps on those
 * two views report the row's person to the optional Listener. Rows are recycled through
 * convertView, so each binding sets every view's text, visibility and click listener again.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.ContactFlowerManager;

import java.util.List;

/**
 * The members of a chat group in its details: name (the owner marked), flowers, a delete action
 * where the auth allows it and a friend request for one who is no friend.
 */
public class GroupMemberAdapter extends BaseAdapter {

    public interface Listener {

        void onMemberClick(ContactPersonInfo personInfo);

        void onValidate(ContactPersonInfo personInfo);

        void onUnvalidate(ContactPersonInfo personInfo);
    }

    private final Context context;
    private final List<ContactPersonInfo> members;
    private final GroupAuth auth;
    private final List<UserFlower> flowers;
    /**
     * May stay null, and then no add-friend view is shown.
     */
    private ContactFlowerManager flowerManager;
    private Listener listener;

    public GroupMemberAdapter(Context context, List<ContactPersonInfo> members, GroupAuth auth, List<UserFlower> flowers) {
        this.context = context;
        this.members = members;
        this.auth = auth;
        this.flowers = flowers;
    }

    public void setFlowerManager(ContactFlowerManager flowerManager) {
        this.flowerManager = flowerManager;
    }

    public void setOnMemberActionListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public ContactPersonInfo getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_group_member_detail, parent, false);
        final ContactPersonInfo person = members.get(position);
        TextView nameView = (TextView) view.findViewById(R.id.tvName);
        TextView flowerView = (TextView) view.findViewById(R.id.tvFlower);
        View deleteView = view.findViewById(R.id.tvDelete);
        View friendView = view.findViewById(R.id.tvAddFriend);
        // A null entry gets a blank row with both actions hidden, so a recycled view keeps nothing
        // of its previous member.
        if (person == null) {
            nameView.setText("");
            flowerView.setText("");
            deleteView.setVisibility(View.GONE);
            friendView.setVisibility(View.GONE);
            return view;
        }
        // Falls back to the uid when no name is known. A member whose manager value is 5 gets the
        // group_member_owner string with the name filled in.
        String name = person.getName() == null ? person.getUid() : person.getName();
        nameView.setText(person.getManager() == 5 ? context.getString(R.string.group_member_owner, name) : name);
        int count = 0;
        // The loop does not stop at a match, so when several flower entries share a uid the last
        // one's count is shown. With no match the count stays 0.
        for (UserFlower flower : flowers) {
            if (person.getUid().equals(flower.getUid())) {
                count = flower.getCount();
            }
        }
        flowerView.setText(String.valueOf(count));
        boolean self = person.getUid().equals(AccountManager.getInstance().getAccount().getUid());
        // Delete shows only when the auth's delMem is 1 and the member's manager value is not 5.
        // Add-friend shows only for someone other than the current account whom the flower manager
        // does not list as a friend.
        deleteView.setVisibility(auth.getDelMem() == 1 && person.getManager() != 5 ? View.VISIBLE : View.GONE);
        friendView.setVisibility(!self && flowerManager != null && !flowerManager.isFriend(person.getUid())
                ? View.VISIBLE : View.GONE);
        // A tap on delete reports the person through onMemberClick, and a tap on add-friend
        // through onUnvalidate. Both do nothing while no listener is set.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMemberClick(person);
                }
            }
        });
        friendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUnvalidate(person);
                }
            }
        });
        return view;
    }
}
