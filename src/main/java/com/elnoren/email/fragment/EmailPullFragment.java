/*
 * Lists the subjects of one IMAP folder's mails twenty at a time and can mark the loaded mails
 * read. loadPage asks MailHelper for the folder's UIDs, either all or only unseen. It reverses
 * them, takes the slice for pageIndex and fetches those mails. On the UI thread it then appends
 * their subjects and UIDs and advances pageIndex. subjects and loadedUids grow together, and
 * markAllRead sends SEEN for every UID loaded so far.
 */
package com.elnoren.email.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.service.MailHelper;
import com.elnoren.email.service.MailParser;
import com.elnoren.email.utils.MailLog;
import com.elnoren.email.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.mail.Flags;

/**
 * The mails of one folder, newest first, a page at a time.
 */
public class EmailPullFragment extends Fragment {
    private static final int PAGE_SIZE = 20;

    private String folderName;
    private ListView listView;
    private TextView emptyView;
    private ArrayAdapter<String> adapter;
    private final List<String> subjects = new ArrayList<String>();
    /**
     * Filled in the same order as subjects from the same fetched mails, so markAllRead can address
     * them by UID without fetching again.
     */
    private final List<Long> loadedUids = new ArrayList<Long>();
    /**
     * Number of pages loaded so far, which is also the next page to fetch; it rises only after a
     * successful load.
     */
    private int pageIndex;
    private boolean hasNextPage;
    private boolean loading;

    public static EmailPullFragment newInstance(String folderName) {
        return newInstance(folderName, false);
    }

    /**
     * @param unseen lists only the mails not read yet (the unread box)
     */
    public static EmailPullFragment newInstance(String folderName, boolean unseen) {
        EmailPullFragment fragment = new EmailPullFragment();
        Bundle args = new Bundle();
        args.putString("folderName", folderName);
        args.putBoolean("unseen", unseen);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        folderName = getArguments().getString("folderName");
        View view = inflater.inflate(R.layout.fragment_email_pull, container, false);
        listView = (ListView) view.findViewById(R.id.lv_email);
        emptyView = (TextView) view.findViewById(R.id.tv_email_empty);
        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, subjects);
        listView.setAdapter(adapter);
        // Fetches the page at the current pageIndex, which is 0 for a new fragment.
        loadPage();
        return view;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    private void loadPage() {
        loading = true;
        final MailHelper helper = MailHelper.getInstance(getContext());
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                final List<String> page = new ArrayList<String>();
                final List<Long> pageUids = new ArrayList<Long>();
                boolean more = false;
                boolean failed = false;
                try {
                    List<Long> uids = getArguments().getBoolean("unseen") ? helper.listUnseenUids(folderName) : helper.listUids(folderName);
                    // Reversed so that slicing from index 0 starts at the last UID the helper
                    // returned.
                    Collections.reverse(uids);
                    // For example, with 45 UIDs and pageIndex 2, from is 40 and to is min(45, 60)
                    // = 45, so five mails load and more is false; at pageIndex 1 the slice is 20
                    // to 40 and more is true.
                    int from = pageIndex * PAGE_SIZE;
                    int to = Math.min(uids.size(), from + PAGE_SIZE);
                    more = to < uids.size();
                    // Past the end, from is not below to, so nothing is fetched and the page is
                    // empty.
                    if (from < to) {
                        long[] wanted = new long[to - from];
                        for (int i = from; i < to; i++) {
                            wanted[i - from] = uids.get(i);
                        }
                        List<MailParser> mails = helper.fetchMailsByUid(folderName, wanted);
                        // A null result from the helper counts as an empty page, not as a failure.
                        if (mails != null) {
                            for (MailParser mail : mails) {
                                page.add(mail.getSubject());
                                // The UID string must be a decimal number; otherwise parseLong
                                // throws and the whole page counts as failed.
                                pageUids.add(Long.parseLong(mail.getUid()));
                            }
                        }
                    }
                } catch (Exception e) {
                    MailLog.e("EmailPullFragment", e.getMessage());
                    failed = true;
                }
                final boolean next = more;
                final boolean error = failed;
                // The fragment may be detached by the time the fetch returns; with no activity to
                // post to, the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load leaves pageIndex and both lists unchanged and sets
                        // hasNextPage, so the same page can be requested again.
                        if (error) {
                            hasNextPage = true;
                            loading = false;
                            return;
                        }
                        subjects.addAll(page);
                        loadedUids.addAll(pageUids);
                        pageIndex++;
                        hasNextPage = next;
                        loading = false;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            // The empty text shows only when no mail has been loaded at all, not
                            // when a later page comes back empty.
                            emptyView.setVisibility(subjects.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }
                });
            }
        });
    }

    public boolean isEmpty() {
        return subjects.isEmpty();
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public boolean hasNextPage() {
        return hasNextPage;
    }

    public int getFirstVisiblePosition() {
        return listView == null ? 0 : listView.getFirstVisiblePosition();
    }

    /** Sets SEEN on every loaded mail of the folder on the server. */
    public void markAllRead() {
        // Copied on the calling thread, so the task works on a snapshot of the UIDs loaded up to
        // now.
        final long[] uids = new long[loadedUids.size()];
        for (int i = 0; i < uids.length; i++) {
            uids[i] = loadedUids.get(i);
        }
        final MailHelper helper = MailHelper.getInstance(getContext());
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Errors are only logged, and local state stays as it was whether or not the
                    // server accepted the flag.
                    helper.setMessagesFlagByUid(folderName, uids, Flags.Flag.SEEN);
                } catch (Exception e) {
                    MailLog.e("EmailPullFragment", e.getMessage());
                }
            }
        });
    }
}
