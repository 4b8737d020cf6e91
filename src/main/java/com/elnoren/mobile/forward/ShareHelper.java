/*
 * Wraps the share SDK's ShareAction. Each public overload picks the media (an image or a web link)
 * and the platform, then calls share. share attaches a listener that turns the SDK's outcome into
 * an Activity result code for the caller's callback. The activity held by the helper is used only
 * for the failure toast; each call passes its own activity to build the action.
 */
package com.elnoren.mobile.forward;

import android.app.Activity;

import com.fanzhou.util.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Shares a picture or a link to WeChat, moments or QQ through the share SDK; the callback gets
 * RESULT_OK when it went, RESULT_CANCELED when it was cancelled or failed ("分享失败").
 */
public class ShareHelper {

    private final Activity activity;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public interface ShareCallback {
        void onResult(SHARE_MEDIA platform, int result);
    }

    /**
     * The activity passed here builds the action and may differ from the one held by the helper.
     */
    public void shareToWechat(Activity activity, UMImage image, ShareCallback callback) {
        share(new ShareAction(activity).withMedia(image), SHARE_MEDIA.WEIXIN, callback);
    }

    public void shareToWechat(Activity activity, UMWeb web, ShareCallback callback) {
        share(new ShareAction(activity).withMedia(web), SHARE_MEDIA.WEIXIN, callback);
    }

    public void shareToMoments(Activity activity, UMImage image, ShareCallback callback) {
        share(new ShareAction(activity).withMedia(image), SHARE_MEDIA.WEIXIN_CIRCLE, callback);
    }

    public void shareToMoments(Activity activity, UMWeb web, ShareCallback callback) {
        share(new ShareAction(activity).withMedia(web), SHARE_MEDIA.WEIXIN_CIRCLE, callback);
    }

    public void shareToQq(Activity activity, UMImage image, ShareCallback callback) {
        share(new ShareAction(activity).withMedia(image), SHARE_MEDIA.QQ, callback);
    }

    public void shareToQq(Activity activity, UMWeb web, ShareCallback callback) {
        share(new ShareAction(activity).withMedia(web), SHARE_MEDIA.QQ, callback);
    }

    /**
     * Each call makes a new listener, so each share reports only to its own callback. The callback
     * must not be null, since every outcome calls it without a check.
     */
    private void share(ShareAction action, SHARE_MEDIA platform, final ShareCallback callback) {
        action.setPlatform(platform).setCallback(new UMShareListener() {
            // The start event is ignored, so the callback hears only how a share ended.
            @Override
            public void onStart(SHARE_MEDIA media) {
            }

            @Override
            public void onResult(SHARE_MEDIA media) {
                callback.onResult(media, Activity.RESULT_OK);
            }

            @Override
            public void onError(SHARE_MEDIA media, Throwable throwable) {
                // Only errors show a toast. Cancellation reports the same RESULT_CANCELED
                // silently, so the callback cannot tell the two apart.
                ToastUtil.showToast(activity, "分享失败");
                callback.onResult(media, Activity.RESULT_CANCELED);
            }

            @Override
            public void onCancel(SHARE_MEDIA media) {
                callback.onResult(media, Activity.RESULT_CANCELED);
            }
        }).share();
    }
}
