/*
 * Backs a list of contact search results and filters it through a background search. PersonFilter
 * runs the contact search off the UI thread, fills in chat details and clears school, department
 * and type on each hit. publishResults then swaps the new list into persons, redraws and reports
 * the count to an optional listener. getView reads from persons and reuses row views through a
 * ViewHolder stored in the view tag.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.ChatConversationManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.ContactManager;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人搜索结果Adapter
 */
public class ContactPersonAdapter extends BaseAdapter implements Filterable {
    private Context context;
    /**
     * Holds the rows on screen. It is replaced wholesale only in publishResults and read by
     * getCount, getItem and getView, so every access happens on the UI thread.
     */
    private List<ContactPersonInfo> persons = new ArrayList<ContactPersonInfo>();
    private ContactManager contactManager;
    private Filter filter;

    public ContactPersonAdapter(Context context) {
        this.context = context;
        contactManager = ContactManager.getInstance(context);
        filter = new PersonFilter();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getCount() {
        return persons.size();
    }

    @Override
    public Object getItem(int position) {
        return persons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an id does not follow a person from one filter run to
        // the next.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactPersonInfo person = persons.get(position);
        return bindView(person, convertView);
    }

    private OnResultCountListener listener;

    public interface OnResultCountListener {
        void onResultCount(int count);
    }

    public void setOnResultCountListener(OnResultCountListener listener) {
        this.listener = listener;
    }

    private class PersonFilter extends Filter {

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Returns an empty string for every result, so any text built from a chosen row is
            // empty.
            return "";
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on the filter's worker thread. The hits go through fillPersonInfo before the
            // loop below runs, so every returned row ends with school name and department null and
            // type 0.
            String content = constraint.toString();
            List<ContactPersonInfo> result = contactManager.searchPersons(content);
            ChatConversationManager.getInstance(context).fillPersonInfo(result);

            for (ContactPersonInfo personInfo : result) {
                personInfo.setSchoolname(null);
                personInfo.setDept(null);
                personInfo.setType(0);
            }

            FilterResults filterResults = new FilterResults();
            filterResults.count = result.size();
            filterResults.values = result;
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // A null result or an empty query leaves persons and the view as they were and only
            // reports a count of 0. For example, clearing the query does not remove the rows from
            // the last search.
            if (results == null || TextUtils.isEmpty(constraint)) {
                if (listener != null) {
                    listener.onResultCount(0);
                }
                return;
            }
            // Clears the shared list and refills it in place before notifying, so the list view
            // gets a single update.
            persons.clear();
            List<ContactPersonInfo> infos = (List<ContactPersonInfo>) results.values;
            persons.addAll(infos);
            notifyDataSetChanged();
            if (listener != null) {
                listener.onResultCount(infos.size());
            }
        }
    }

    static class ViewHolder {
        CircleImageView photo;
        TextView name;
    }

    private View bindView(final ContactPersonInfo person, View view) {
        final ViewHolder holder;

        // Inflates a new row only when no recycled view is given and stores its holder in the tag.
        // A recycled row must carry that tag.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.item_notice_person, null);
            holder.photo = (CircleImageView) view.findViewById(R.id.ivPhoto);
            holder.name = (TextView) view.findViewById(R.id.tv_name);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ActivityUtils.loadImage(context, person.getPic(), holder.photo,
                R.drawable.icon_user_head_portrait);
        holder.name.setText(person.getShowName(context));

        return view;
    }

    interface OnPersonSelectListener {
        void onPersonSelected(ContactPersonInfo info);
    }
}
