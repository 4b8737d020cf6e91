/*
 * Connects a note reader's view to its model. Each request goes to NoteDetailModel or the share
 * SDK, and each answer comes back through a callback that the presenter turns into a single view
 * call. A load is wrapped by showLoading and hideLoading, and both callback branches hide the
 * spinner before passing on the result or the error. NotePresenterImpl also uses the static share
 * helper, so a change to it affects both screens.
 */
package com.selnevio.recordereditor.activity.presenter;

import android.app.Activity;
import android.content.Context;

import com.selnevio.files.ShareHelper;
import com.selnevio.recordereditor.activity.model.NoteDetailModel;
import com.selnevio.recordereditor.activity.view.INoteDetailView;
import com.selnevio.recordereditor.callback.ResponseCallback;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * Loads, deletes and shares the note that the reader shows.
 */
public class NoteDetailPresenter implements INoteDetailPresenter {
    private final INoteDetailView view;
    private final NoteDetailModel model;

    public NoteDetailPresenter(INoteDetailView view, NoteDetailModel model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void getNoteData(Context context, String noteId, boolean local, String noteType) {
        // The spinner is shown before the request starts, so it covers the whole load.
        view.showLoading();
        model.loadNote(context, noteId, local, noteType, new ResponseCallback<NoteInfo>() {
            @Override
            public void onSuccess(NoteInfo result) {
                view.hideLoading();
                view.onNoteLoaded(result);
            }

            @Override
            public void onFailure(String message) {
                view.hideLoading();
                view.onLoadFailed(message);
            }
        });
    }

    @Override
    public void deleteNote(Context context, String noteId) {
        model.deleteNote(context, noteId, new ResponseCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                // The message slot is null on success and holds the model's text on failure.
                view.onDeleteResult(true, null);
            }

            @Override
            public void onFailure(String message) {
                view.onDeleteResult(false, message);
            }
        });
    }

    @Override
    public void shareNote(Activity activity, String noteId, String title, String abstractText, String userId, String userName,
                          SHARE_MEDIA platform, String url, String tip, String noteType) {
        share(activity, title, abstractText, platform, url, new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA media) {
            }

            @Override
            public void onResult(SHARE_MEDIA media) {
                view.onShareResult(true, null);
            }

            @Override
            public void onError(SHARE_MEDIA media, Throwable throwable) {
                view.onShareResult(false, throwable.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA media) {
                // A cancelled share gets its own view call instead of being reported as a failure.
                view.onShareCancelled();
            }
        });
    }

    /**
     * A note's link to a platform through the share SDK, or with no platform to the system's share
     * sheet.
     */
    static void share(Activity activity, String title, String abstractText, SHARE_MEDIA platform, String url, UMShareListener listener) {
        // With no platform, the link goes to the system share sheet as plain text and the listener
        // is not used on this branch.
        if (platform == null) {
            new ShareHelper.Builder(activity).setContentType("text/plain").setTextContent(url).setTitle(title).build().share();
            return;
        }
        // For a chosen platform, the link becomes a web card titled and described by the note's
        // title and abstract, and the listener hears the SDK's start, result, error or cancel.
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(abstractText);
        new ShareAction(activity).setPlatform(platform).withMedia(web).setCallback(listener).share();
    }
}
