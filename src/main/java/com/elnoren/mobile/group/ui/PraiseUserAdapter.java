/*
 * Adapter over the users list passed to the constructor. Each row shows the avatar via Glide,
 * name, school, a flower count looked up in the flowers list by uid, and an add-friend button.
 * That button is hidden when the ContactFlowerManager says the user is already a friend. Taps on
 * the row, the button and the avatar go to the Listener.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.manager.ContactFlowerManager;

import java.util.List;

/**
 * Rows of users who praised a topic: avatar, name, school, flowers, and "add friend" for those who
 * are not friends yet.
 */
public class PraiseUserAdapter extends BaseAdapter {

    public interface Listener {
        void onItemClick(PraiseUser praiseUser);

        void onAddFriendClick(PraiseUser praiseUser);

        void onAvatarClick(PraiseUser praiseUser);
    }

    /**
     * The lists are stored as passed in; getCount reads users.size() on each call, so a caller
     * that changes the list must refresh the adapter.
     */
    private final Context context;
    private final List<PraiseUser> users;
    private final List<UserFlower> flowers;
    private ContactFlowerManager contactManager;
    private Listener listener;

    public PraiseUserAdapter(Context context, List<PraiseUser> users, List<UserFlower> flowers) {
        this.context = context;
        this.users = users;
        this.flowers = flowers;
    }

    public void setContactManager(ContactFlowerManager contactManager) {
        this.contactManager = contactManager;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public PraiseUser getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row position is the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their old views, which is why every text, visibility and listener is
        // set again below for the current user.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_praise_user, parent, false);
        final PraiseUser user = getItem(position);
        ImageView ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
        Glide.with(context).load(user.getUphoto()).into(ivAvatar);
        ((TextView) view.findViewById(R.id.tv_name)).setText(user.getUname());
        ((TextView) view.findViewById(R.id.tv_school)).setText(user.getSchoolName());
        ((TextView) view.findViewById(R.id.tv_flower)).setText(String.valueOf(flowerCount(user)));
        View addFriend = view.findViewById(R.id.btn_add_friend);
        // With no contact manager set, the button is shown for every user; the numeric uid is
        // passed to isFriend as a string.
        addFriend.setVisibility(contactManager != null && contactManager.isFriend("" + user.getUid()) ? View.GONE : View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so setListener must run before rows
                // can be tapped.
                listener.onItemClick(user);
            }
        });
        addFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddFriendClick(user);
            }
        });
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAvatarClick(user);
            }
        });
        return view;
    }

    private int flowerCount(PraiseUser user) {
        // Linear scan that takes the first matching entry; a user with uid 1001 matches a flower
        // whose uid is "1001". A user with no entry shows 0.
        for (UserFlower flower : flowers) {
            if (String.valueOf(user.getUid()).equals(flower.getUid())) {
                return flower.getCount();
            }
        }
        return 0;
    }
}
