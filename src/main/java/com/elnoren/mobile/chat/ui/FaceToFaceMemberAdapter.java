/*
 * Shows a list of contact persons in a RecyclerView, one TextView per member, labelled by the
 * person's toString(). The list is kept as passed in, so the caller has to notify the adapter
 * after changing it.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.List;

/**
 * The members of a face-to-face group, each by name, in a grid.
 */
public class FaceToFaceMemberAdapter extends RecyclerView.Adapter<FaceToFaceMemberAdapter.Holder> {

    private final Context context;
    private final List<ContactPersonInfo> members;

    public FaceToFaceMemberAdapter(Context context, List<ContactPersonInfo> members) {
        this.context = context;
        this.members = members;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item layout's root must itself be a TextView, because the inflated view is cast to
        // it and used as the holder's only view.
        return new Holder((TextView) LayoutInflater.from(context).inflate(R.layout.item_group_member, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.name.setText(members.get(position).toString());
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(TextView name) {
            super(name);
            this.name = name;
        }
    }
}
