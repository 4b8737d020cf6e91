/*
 * Shows one note and lets the user edit or delete it. It reads the note from NoteDao by noteId
 * and, only if that misses, fetches it through a DataLoader. parseNote, running in the background,
 * filters the reply down to this cid and stores it, and onLoadFinished shows it or offers a retry.
 * Editing goes through CreateNoteActivity and is re-read from the store when OK comes back.
 * Deleting marks the note and hands it to the upload task. The deleted and updated flags, read by
 * the hosting screen after prepareFinish(), report what happened.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.TListData;
import com.elnoren.mobile.note.dao.NoteDao;
import com.elnoren.mobile.note.task.NoteUploadTask;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.google.gson.reflect.TypeToken;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * One note, from the "noteId" of its arguments: its title, text and attachments, from the local
 * notes or, when it is not stored here, from the notes request of the note sync (then stored as
 * the sync stores it). It is edited in the note editor and deleted as the sync deletes; what its
 * screen hands back says so.
 */
public class NoteFragment extends Fragment {

    /**
     * Fixed loader id; restartLoader and both destroyLoader calls must use the same id to act on
     * the same fetch.
     */
    private static final int LOAD_NOTE_ID = 1;
    /**
     * Fits in 16 bits, which request codes started from a support Fragment must do.
     */
    private static final int REQUEST_EDIT_NOTE = 0xff31;

    private Intent resultIntent;
    /**
     * Set only after the delete is queued, just before the screen is asked to go back.
     */
    private boolean deleted;
    /**
     * Set only when an edit returned OK and the note could be read again from the store.
     */
    private boolean updated;
    private boolean strike;
    private String noteId;
    private Note note;
    private TextView statusView;
    private TextView titleView;
    private TextView contentView;
    private AttachmentViewLayout attachmentLayout;

    public static NoteFragment newInstance(Bundle args) {
        NoteFragment fragment = new NoteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_note, container, false);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        noteId = args.getString("noteId");
        statusView = view.findViewById(R.id.tv_status);
        titleView = view.findViewById(R.id.tv_title);
        contentView = view.findViewById(R.id.tv_note);
        attachmentLayout = view.findViewById(R.id.attachment_layout);
        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNote();
            }
        });
        view.findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editNote();
            }
        });
        view.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
        // The store is tried first; a null noteId skips it and goes straight to the network fetch.
        note = noteId == null ? null : NoteDao.getInstance(getContext()).getNote(noteId);
        if (note != null) {
            showNote();
        } else {
            loadNote();
        }
        return view;
    }

    private void showNote() {
        statusView.setVisibility(View.GONE);
        titleView.setText(note.getTitle());
        contentView.setText(note.getContent());
        // An empty list replaces a missing attachment list, so the layout is always handed a list.
        attachmentLayout.setAttachmentList(note.getAttachment() == null ? new ArrayList<Attachment>() : note.getAttachment());
    }

    /**
     * The note as the sync fetches it: a POST of noteCids "cid," to the notes address, its reply
     * {"result":1,"data":{"list":[note]}}.
     */
    private void loadNote() {
        // The status line doubles as a retry button; it is made unclickable here so a second tap
        // cannot start a second fetch.
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(R.string.loading);
        statusView.setClickable(false);
        final UrlEncodedFormEntity entity;
        try {
            // The trailing comma follows the comma-separated noteCids form, here with a single
            // cid; UTF-8 is always supported, so the catch only satisfies the checked exception.
            entity = new UrlEncodedFormEntity(Collections.singletonList(new BasicNameValuePair("noteCids", noteId + ",")), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.getNotesUrl(getContext(), "", "", 1, 20, 1000));
        // restartLoader rather than initLoader, so a retry throws away a failed result and fetches
        // again.
        getLoaderManager().restartLoader(LOAD_NOTE_ID, args, new LoaderManager.LoaderCallbacks<Result>() {
            @Override
            public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
                // The form entity is passed to the loader as its request body, together with the
                // apiUrl in args.
                DataLoader loader = new DataLoader(getContext(), args, entity);
                loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                    @Override
                    public void onCompleteInBackground(Context context, int loaderId, Result result) {
                        // Runs on the loader's worker thread, so the parsing and the database
                        // insert stay off the main thread.
                        parseNote(context, result);
                    }
                });
                return loader;
            }

            @Override
            public void onLoadFinished(Loader<Result> loader, Result result) {
                // Dropped once delivered, so a later start does not hand the fetched note over
                // the one edited since.
                getLoaderManager().destroyLoader(LOAD_NOTE_ID);
                // Status 1 here means parseNote found the wanted cid; anything else, including a
                // reply without it, ends in the retry state.
                if (result.getStatus() == 1) {
                    note = (Note) result.getData();
                    showNote();
                } else {
                    statusView.setText(R.string.reload);
                    statusView.setClickable(true);
                }
            }

            @Override
            public void onLoaderReset(Loader<Result> loader) {
            }
        });
    }

    private void parseNote(Context context, Result result) {
        if (result.getStatus() != 1) {
            return;
        }
        // Reset to 0 first so the result counts as success only when a matching note is actually
        // found below.
        result.setStatus(0);
        try {
            JSONObject json = new JSONObject(result.getRawData());
            // A reply whose result field is not 1 leaves the status at 0 and so ends in the retry
            // state.
            if (json.optInt("result") != 1) {
                return;
            }
            TListData<Note> data = JsonHelper.getInstance().fromJson(json.optString("data"),
                    new TypeToken<TListData<Note>>() {
                    }.getType());
            // Each entry with the wanted cid is stored and becomes the result; for example a list
            // holding cids a and b, when asked for b, stores and returns only b.
            for (Note item : data.getList()) {
                if (noteId.equals(item.getCid())) {
                    NoteDao.getInstance(context).insertNotes(Collections.singletonList(item));
                    result.setData(item);
                    result.setStatus(1);
                }
            }
        } catch (Exception e) {
            // A parse error only records its message; the status is still 0 from above, so the
            // load ends as a failure.
            result.setMessage(e.getMessage());
        }
    }

    private void editNote() {
        if (note == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
        intent.putExtra("noteId", note.getCid());
        // Started from the fragment so the result comes back to onActivityResult below.
        startActivityForResult(intent, REQUEST_EDIT_NOTE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_NOTE && resultCode == Activity.RESULT_OK) {
            // Re-read by noteId rather than taken from the result intent, because the editor hands
            // back only the result code.
            Note saved = NoteDao.getInstance(getContext()).getNote(noteId);
            if (saved != null) {
                note = saved;
                updated = true;
                showNote();
            }
        }
    }

    /**
     * Once agreed, the note is marked deleted (edit status 2) and sent as the sync sends it, whose
     * reply removes it here; the screen closes.
     */
    private void confirmDelete() {
        if (note == null) {
            return;
        }
        new ConfirmDialog(getContext())
                .setMessage(R.string.common_delete_remind)
                .setNegativeButton(R.string.comment_cancle, null)
                .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Edit status 2 marks the note deleted; it is saved with that status and
                        // the upload task is given its cid, instead of being removed here.
                        note.setEditStatus(2);
                        NoteDao.getInstance(getContext()).saveNote(note);
                        new NoteUploadTask(getContext()).execute(note.getCid());
                        deleted = true;
                        // Goes through the activity's back handling so the screen can read the
                        // flags as it closes.
                        getActivity().onBackPressed();
                    }
                }).show();
    }

    /**
     * Settles the result before the screen reads it: a load still under way is dropped, so the
     * flags read are final.
     */
    public void prepareFinish() {
        // Destroying the loader means a fetch still under way cannot deliver into this fragment
        // after the screen has read its state.
        getLoaderManager().destroyLoader(LOAD_NOTE_ID);
    }

    public boolean hasResultIntent() {
        return resultIntent != null;
    }

    public Intent getResultIntent() {
        return resultIntent;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isUpdated() {
        return updated;
    }

    public boolean isStrike() {
        return strike;
    }
}
