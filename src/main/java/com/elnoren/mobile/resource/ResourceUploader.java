/*
 * Wraps ResourceLoader.copyToFolder for one resource and turns its two outcomes into one Result.
 * onComplete gives status 1 only when the server accepted the add; onFailed gives status 0. The
 * loader's own onStart is ignored because this method signals the start itself.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Context;

import com.fanzhou.loader.Result;

import java.util.List;

/**
 * Puts a resource (a file just uploaded) into one of the user's folders; the callback gets status
 * 1 when it was added, with the server's message.
 */
public class ResourceUploader {

    public static void uploadToFolder(Activity activity, Resource folder, Resource resource, final UploadCallback callback) {
        callback.onStart();
        // The folder's cfid picks the target; on success the resource is also added to the cached
        // tree.
        ResourceLoader.getInstance(activity).copyToFolder(activity, resource, ResourceUtils.getFolderInfo(folder).getCfid(),
                new ResourceLoader.ListCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(Context context, List<Resource> resourceSubList, boolean changed, String message) {
                        callback.onResult(result(changed ? 1 : 0, message));
                    }

                    @Override
                    public void onFailed(Context context, List<Resource> resourceSubList, boolean netError, String errorMessage) {
                        // For an unreadable reply copyToFolder passes a null errorMessage, so the
                        // Result then has no message.
                        callback.onResult(result(0, errorMessage));
                    }
                });
    }

    private static Result result(int status, String message) {
        Result result = new Result();
        result.setStatus(status);
        result.setMessage(message);
        return result;
    }

    public interface UploadCallback {
        void onStart();

        void onResult(Result result);
    }
}
