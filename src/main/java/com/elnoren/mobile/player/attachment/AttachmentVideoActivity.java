/*
 * Plays a video attachment passed in the launching intent and lets the user forward it, save it to
 * the gallery or a cloud disk, or save a screenshot. onCreate reads the "videoAttachment"
 * parcelable, and loadAttachmentVideo asks for storage permission before AttachmentVideoPlayer
 * resolves a URL. Its callback either hands a network URL to an external player and finishes, or
 * builds a VideoItem and starts the embedded player. videoItem is set only in playVideo and is
 * read by the error retry, getHdUrl and the save and forward paths, so these have nothing to work
 * with until playback has been set up. When the HD URL is a network address, the save paths
 * download it with okdownload into the video cache, then copy or upload the local file;
 * downloadTask is cancelled on back and on destroy.
 */
package com.elnoren.mobile.player.attachment;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.network.LanguageHeaders;
import com.elnoren.library.widget.MessageBox;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.CloudDiskPicker;
import com.elnoren.mobile.clouddisk.CloudDiskHelper2;
import com.elnoren.mobile.fanya.ClassTaskDispatcher;
import com.elnoren.mobile.forward.ForwardVideoInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.videoplayer.base.listener.LockStateListener;
import com.elnoren.videoplayer.base.listener.ShotScreenListener;
import com.elnoren.videoplayer.base.listener.VideoAllCallBack;
import com.elnoren.videoplayer.manager.VideoManager;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.player.ExtendVideoPlayer;
import com.elnoren.videoplayer.util.OrientationHelper;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.Http;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.storage.StorageManager;
import com.fanzhou.cache.CachePathUtil;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen that plays one attachment video; all state lives in the fields below and in the player
 * view.
 */
public class AttachmentVideoActivity extends BaseActivity {

    private Handler handler = new Handler();
    /**
     * Rotates the screen when the fullscreen button is pressed; disabled while controls are locked
     * and released in onDestroy.
     */
    private OrientationHelper orientationUtils;
    private ExtendVideoPlayer videoPlayer;
    /**
     * Counts playback retries and is never reset, so the activity retries at most three times over
     * its whole life.
     */
    private int retryCount = 0;

    /**
     * A new popup is built on each gesture; the field holds the latest one so the option handlers
     * can dismiss it.
     */
    private PopupWindow optionsPopup;

    /**
     * Built only in playVideo; stays null until the loader's callback has chosen the embedded
     * player.
     */
    private VideoItem videoItem;
    /**
     * Cache target shared by handleVideoFile and the download listener, which reads it again when
     * the task ends.
     */
    private File videoFile;
    /**
     * Kept so onBackPressed and onDestroy can cancel an unfinished download.
     */
    private DownloadTask downloadTask;

    private Attachment attachment;
    /**
     * Resolves the attachment's playable URL and reports it through the PlayCallback set in
     * loadAttachmentVideo.
     */
    private AttachmentVideoPlayer attachmentLoader;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_video);

        Bundle bundle = getIntent().getExtras();
        // The loader is created before the extras are checked, so it exists even on the
        // early-finish paths.
        attachmentLoader = new AttachmentVideoPlayer(this);

        // initViews runs before the extras checks, so videoPlayer and orientationUtils are set
        // even when the activity finishes right away and its lifecycle methods still run.
        initViews();
        if (bundle == null) {
            finish();
            return;
        }

        // A missing bundle and an attachment without video data both end the activity without
        // showing anything.
        attachment = bundle.getParcelable("videoAttachment");
        if (attachment == null || attachment.getAtt_video() == null) {
            finish();
            return;
        }
        loadAttachmentVideo();
    }

    /**
     * Wires the player's buttons and callbacks once; playback itself starts later, from playVideo.
     */
    private void initViews() {
        //init View
        videoPlayer = findViewById(R.id.videoPlayer);
        // Routing through onBackPressed applies the same cancel and callback cleanup as the system
        // back key.
        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //设置全屏按键功能,这是使用的是选择屏幕，而不是全屏
        orientationUtils = new OrientationHelper(this, videoPlayer);
        // playVideo hides this button once a video is set up.
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orientationUtils.toggleOrientation();
            }
        });

        videoPlayer.setVideoAllCallBack(new VideoAllCallBack() {
            @Override
            public void onPrepared(String url, Object... objects) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 500);
            }

            @Override
            public void onGesture(MotionEvent e) {
                //弹出操作选项
                showOptionsPopup();
            }

            @Override
            public void onComplete(String url, Object... objects) {

            }

            @Override
            public void onPlayError(String url, Object... objects) {
                // Each error re-runs setUp with SD as the default clarity and starts again; on the
                // fourth error and any later one, only the toast is shown. The SD entry exists
                // only when buildVideoItem got a non-empty cover argument, and it carries the same
                // URL as HD.
                if (retryCount < 3) {
                    retryCount++;
                    videoPlayer.setDefaultClarity("SD");
                    videoPlayer.setUp(videoItem, false, videoItem.getName());
                    videoPlayer.startPlay();
                } else {
                    ToastUtil.showToast(AttachmentVideoActivity.this, "视频播放线路存在错误");
                }
            }
        });
        //设置锁屏功能
        videoPlayer.setLockStateListener(new LockStateListener() {
            @Override
            public void onLockStateChanged(View view, boolean lock) {
                // Locking turns off rotation, so the screen keeps its orientation while the
                // controls are locked.
                orientationUtils.setEnabled(!lock);
            }
        });

        // The screenshot button is shown and enabled here; the captured bitmap goes to
        // saveScreenshot, which asks for permission before writing.
        videoPlayer.getShotScreenButton().setVisibility(View.VISIBLE);
        videoPlayer.setShotscreenEnable(true);
        videoPlayer.getShotScreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoPlayer.takeScreenshot(new ShotScreenListener() {
                    @Override
                    public void onShotDone(Bitmap bitmap) {
                        saveScreenshot(bitmap);
                    }
                });
            }
        });
    }

    /**
     * Runs on each player gesture; the popup fills the window, is focusable and has a transparent
     * background, so it takes all touches until an option dismisses it.
     */
    private void showOptionsPopup() {
        View optionsLayout = LayoutInflater.from(this).inflate(R.layout.pw_attachment_video_options, null);
        optionsPopup = new PopupWindow(optionsLayout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        optionsPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        // Outside touches do not close it; only the options do.
        optionsPopup.setOutsideTouchable(false);
        optionsPopup.setAnimationStyle(R.style.popup_window);

        optionsPopup.showAtLocation(videoPlayer, Gravity.CENTER, 0, 0);

        TextView forward = optionsLayout.findViewById(R.id.tv_forward);
        TextView saveGallery = optionsLayout.findViewById(R.id.tv_save_gallery);
        TextView saveCloud = optionsLayout.findViewById(R.id.tv_save_cloud);
        TextView cancel = optionsLayout.findViewById(R.id.tv_cancel);

        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardVideo();
                optionsPopup.dismiss();
            }
        });
        saveGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveToGallery();
                optionsPopup.dismiss();
            }
        });
        // Unlike the other options, this one leaves the popup open.
        saveCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveToCloud();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsPopup.dismiss();
            }
        });
    }

    /**
     * With an attachment that has video data, the folder the user picks is passed along with the
     * attachment itself to CloudDiskHelper2. An attachment without video data does nothing. Only a
     * null attachment takes the permission path, which works from the played file instead.
     */
    private void saveToCloud() {
        if (attachment != null) {
            if (attachment.getAtt_video() != null) {
                CloudDiskPicker.pick(this, new CloudDiskPicker.CloudDiskPickListener() {
                    // 转存到云盘逻辑
                    @Override
                    public void onPicked(CloudDiskFile1 clickedFile1, CloudDiskFile1 pickedResFolder) {
                        CloudDiskHelper2.getInstance(AttachmentVideoActivity.this).saveAttachment(AttachmentVideoActivity.this, attachment, clickedFile1, pickedResFolder, new CloudDiskHelper2.ResultCallback() {
                            @Override
                            public void showMessage(String msg) {
                                ToastUtil.showToast(AttachmentVideoActivity.this, msg);
                            }
                        });
                    }
                });
            }
        } else {
            new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> onCloudPermissionResult(granted));
        }
    }

    /**
     * Uses the HD URL of the current item. A URL starting with "http" (this also matches "https")
     * pauses playback and goes through handleVideoFile with type 1, which means download if
     * needed, then upload. Any other non-empty value is treated as a local file path. An empty URL
     * shows the storage message, and a null videoItem does nothing.
     */
    private void onCloudPermissionResult(Boolean granted) throws Exception {
        if (granted) {
            if (videoItem != null) {
                String url = getHdUrl();
                if (!StringUtils3.isEmpty(url)) {
                    if (url.startsWith("http") || url.startsWith("https")) {
                        videoPlayer.pauseVideo();
                        handleVideoFile(url, 1);
                    } else {
                        uploadToCloudDisk(url);
                    }
                } else {
                    MessageBox.show(this, this.getResources().getString(R.string.public_permission_external_storage_failed));
                }
            }
        } else {
            MessageBox.show(AttachmentVideoActivity.this, AttachmentVideoActivity.this.getResources().getString(R.string.public_permission_external_storage_failed));
        }
    }

    /**
     * Returns the URL of the first clarity whose type is "HD", or "" when there is no address or
     * no HD entry. Items from buildVideoItem always put HD first, so for them this is the URL the
     * loader resolved.
     */
    private String getHdUrl() {
        VideoAddress address = videoItem.getAddress();
        if (address == null) return "";
        List<ClarityItem> claritys = address.getCarityList();
        for (ClarityItem clarity : claritys) {
            if (StringUtils3.isEqual("HD", clarity.getType())) {
                return clarity.getUrl();
            }
        }
        return "";
    }

    /**
     * Does nothing, without any message, when the path does not name an existing file; otherwise
     * the user picks a target folder and the file is uploaded there.
     */
    private void uploadToCloudDisk(String url) {
        File localFile = new File(url);
        if (localFile.exists()) {
            CloudDiskPicker.pick(this, new CloudDiskPicker.CloudDiskPickListener() {
                // 转存到云盘
                @Override
                public void onPicked(CloudDiskFile1 clickedFile1, CloudDiskFile1 pickedResFolder) {
                    CloudDiskHelper2.getInstance(AttachmentVideoActivity.this).saveFile(AttachmentVideoActivity.this, localFile, clickedFile1, pickedResFolder, new CloudDiskHelper2.ResultCallback() {
                        @Override
                        public void showMessage(String msg) {
                            ToastUtil.showToast(AttachmentVideoActivity.this, msg);
                        }
                    });
                }
            });
        }
    }

    /**
     * The write happens in saveBitmapToGallery, only after the permission result arrives.
     */
    private void saveScreenshot(final Bitmap bitmap) {
        new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> saveBitmapToGallery(bitmap, granted));
    }

    /**
     * Names the file after the current time in milliseconds, writes it as JPEG at quality 100,
     * then registers its absolute path with MediaStore so the gallery lists it. An IOException is
     * logged and a failure toast is shown.
     */
    private void saveBitmapToGallery(Bitmap bitmap, Boolean granted) throws Exception {
        if (granted) {
            try {
                // The "images" directory is created when missing; the result of mkdirs is not
                // checked.
                File cameraFolder = StorageManager.getInstance().getDirectory("images");
                if (!cameraFolder.exists()) {
                    cameraFolder.mkdirs();
                }
                // Two shots in the same millisecond share a name, and FileOutputStream then
                // truncates and overwrites the earlier file.
                File mFile = new File(cameraFolder, System.currentTimeMillis() + ".jpg");
                if (!mFile.exists()) {
                    mFile.createNewFile();
                }
                // try-with-resources closes the stream even if compress or flush throws.
                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(mFile))) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                }
                // 写入媒体库，通知图库更新。
                MediaScannerConnection.scanFile(this, new String[]{mFile.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
                ToastUtil.showToast(this, getString(R.string.preview_image_save));
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtil.showToast(this, "图片保存失败");
            }
        } else {
            MessageBox.show(AttachmentVideoActivity.this, AttachmentVideoActivity.this.getResources().getString(R.string.public_permission_external_storage_failed));
        }
    }

    /**
     * 保存到相册
     */
    private void saveToGallery() {
        new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> onGalleryPermissionResult(granted));
    }

    private void onGalleryPermissionResult(Boolean granted) throws Exception {
        if (granted) {
            if (videoItem != null) {
                String url = getHdUrl();
                if (!StringUtils3.isEmpty(url)) {
                    if (url.startsWith("http") || url.startsWith("https")) {
                        videoPlayer.pauseVideo();
                        handleVideoFile(url, 2);
                    } else {
                        saveVideoToGallery(url);
                    }
                } else {
                    MessageBox.show(this, this.getResources().getString(R.string.public_permission_external_storage_failed));
                }
            }
        } else {
            MessageBox.show(AttachmentVideoActivity.this, AttachmentVideoActivity.this.getResources().getString(R.string.public_permission_external_storage_failed));
        }
    }

    /**
     * Copies the local file under a millisecond .mp4 name into "chaoxingmobile_images" and
     * registers it with the media scanner. A missing source file does nothing and shows no
     * message.
     */
    private void saveVideoToGallery(String url) {
        File cameraFolder = StorageManager.getInstance().getDirectory("chaoxingmobile_images");
        File mFile = new File(cameraFolder, System.currentTimeMillis() + ".mp4");
        File originFile = new File(url);
        if (originFile.exists()) {
            ActivityUtils.copyFile(new File(url), mFile);
            // 写入媒体库，通知图库更新。
            MediaScannerConnection.scanFile(this, new String[]{mFile.getAbsolutePath()}, new String[]{"video/mp4"}, null);
            ToastUtil.showToast(this, "视频已保存到相册");
        }
    }

    /**
     * The cache path is derived from the URL, so a file downloaded earlier for the same URL is
     * reused without network access. Type 2 goes to the gallery, and any other value goes to the
     * cloud disk.
     */
    private void handleVideoFile(String url, int type) {
        String localPath = CachePathUtil.getVideoCachePath(url);
        videoFile = new File(localPath);
        if (videoFile != null && videoFile.exists()) {
            if (type == 2) {
                saveVideoToGallery(videoFile.getAbsolutePath());
            } else {
                uploadToCloudDisk(videoFile.getAbsolutePath());
            }
        } else {
            downloadVideo(url, type);
        }
    }


    /**
     * Downloads the URL into videoFile, then completes the same target action as handleVideoFile.
     */
    private void downloadVideo(String url, int targetType) {
        // okdownload takes header values as lists, so each header gets a one-element list: the
        // app's user agent and the current Accept-Language.
        Map<String, List<String>> headers = new HashMap<>();
        List<String> userAgent = new ArrayList<>();
        userAgent.add(Http.USER_AGENT);
        List<String> acceptLang = new ArrayList<>();
        acceptLang.add(LanguageHeaders.getAcceptLanguage());
        headers.put("User-Agent", userAgent);
        headers.put("Accept-Language", acceptLang);
        // Progress callbacks are throttled to 30 ms. With passIfAlreadyCompleted set to false, a
        // task the library marks as complete is downloaded again rather than skipped.
        downloadTask = new DownloadTask.Builder(url, videoFile)
                .setFilename(videoItem.getFileName())
                .setMinIntervalMillisCallbackProcess(30).setPassIfAlreadyCompleted(false)
                .setHeaderMapFields(headers)
                .build();
        // enqueue runs the download asynchronously, and the result arrives in taskEnd.
        downloadTask.enqueue(new DownloadListener() {
            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause endCause, @Nullable Exception e) {
                // The target action runs only for COMPLETED with the file on disk. CANCELED and
                // ERROR delete the partial file so that handleVideoFile's cache check cannot later
                // treat it as a full video. Any other end cause leaves the file as it is.
                if (endCause == EndCause.COMPLETED && videoFile != null && videoFile.exists()) {
                    if (targetType == 2) {
                        saveVideoToGallery(videoFile.getAbsolutePath());
                    } else {
                        uploadToCloudDisk(videoFile.getAbsolutePath());
                    }
                } else if ((endCause == EndCause.CANCELED || endCause == EndCause.ERROR) && task.getFile() != null) {
                    task.getFile().delete();
                }
            }

            // Only taskEnd acts; the remaining callbacks are required by DownloadListener and are
            // left empty.
            @Override
            public void taskStart(@NonNull DownloadTask task) {

            }

            @Override
            public void fetchStart(@NonNull DownloadTask task, int blockIndex, long contentLength) {
            }

            @Override
            public void downloadFromBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info) {
            }

            @Override
            public void downloadFromBeginning(@NonNull DownloadTask task, @NonNull BreakpointInfo info, @NonNull ResumeFailedCause resumeFailedCause) {
            }

            @Override
            public void connectTrialEnd(@NonNull DownloadTask task, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
            }

            @Override
            public void fetchProgress(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {

            }

            @Override
            public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
            }

            @Override
            public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
            }

            @Override
            public void fetchEnd(@NonNull DownloadTask task, int blockIndex, long contentLength) {
            }

            @Override
            public void connectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaderFields) {
            }
        });
    }

    /**
     * Forwards the attachment together with one ForwardVideoInfo. Its local path is the HD URL,
     * and the cover URL serves as both image and thumbnail. An empty HD URL, or an attachment
     * without video data, ends the method without forwarding and without a message.
     */
    private void forwardVideo() {
        if (videoItem == null) {
            ToastUtil.showToast(AttachmentVideoActivity.this, "视频不存在!");
            return;
        }
        VideoAddress address = videoItem.getAddress();
        if (address == null || address.getCarityList() == null) {
            ToastUtil.showToast(AttachmentVideoActivity.this, "视频不存在!");
            return;
        }
        if (videoItem != null) {
            String localUrl = getHdUrl();
            if (!StringUtils3.isEmpty(localUrl)) {
                ArrayList<Attachment> forwardAtts = new ArrayList<>();
                if (attachment != null && attachment.getAtt_video() != null) {
                    forwardAtts.add(attachment);
                    List<ForwardVideoInfo> videoInfos = new ArrayList<>();
                    ForwardVideoInfo videoInfo = new ForwardVideoInfo();
                    videoInfo.setLocalPath(localUrl);
                    videoInfo.setImgUrl(attachment.getAtt_video().getCoverUrl());
                    videoInfo.setThumbnailUrl(attachment.getAtt_video().getCoverUrl());
                    videoInfos.add(videoInfo);
                    SourceData extra = new SourceData();
                    extra.setVideoInfoList(videoInfos);
                    ForwardHelper.forward(this, 3, extra, forwardAtts, 0);
                }
            }
        }

    }

    /**
     * The play callback is registered before permission is requested, so it is in place by the
     * time the loader reports a URL.
     */
    private void loadAttachmentVideo() {
        AttVideo att_video = attachment.getAtt_video();
        if (att_video != null) {
            attachmentLoader.setPlayCallback(new AttachmentVideoPlayer.PlayCallback() {
                @Override
                public void onPlay(String url, AttVideo video, String upJson, String duration) {
                    if (shouldOpenExternally(url)) {
                        openExternalPlayer(url);
                    } else {
                        playVideo(url, upJson, duration);
                    }
                }
            });

            new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(granted -> requestVideoUrl(granted));
        }
    }

    /**
     * Playback is resolved only after storage permission is granted; if it is denied, a message is
     * shown and the player stays empty.
     */
    private void requestVideoUrl(Boolean granted) throws Exception {
        if (granted) {
            attachmentLoader.play(attachment.getAtt_video());
        } else {
            MessageBox.show(AttachmentVideoActivity.this, AttachmentVideoActivity.this.getResources().getString(R.string.public_permission_external_storage_failed));
        }
    }


    /**
     * Hands the URL and title to ClassTaskDispatcher and finishes, so the embedded player never
     * plays in this case.
     */
    private void openExternalPlayer(String url) {
        ClassTaskDispatcher.getInstance().openVideo(this, url, attachment.getAtt_video().getFileTitle());
        finish();
    }

    /**
     * True only for a URL starting with "http" when the dispatcher's player type is 1. For
     * example, a network URL with any other type, or a local path with type 1, both play in place.
     */
    private boolean shouldOpenExternally(String url) {
        boolean isNetUrl = (url.startsWith("http") || url.startsWith("https"));
        return isNetUrl && ClassTaskDispatcher.getInstance().getPlayerType() == 1;
    }

    /**
     * Starts the asynchronous thumbnail load first, then builds the item, sets it up, optionally
     * loads a subtitle, shows the title, back and speed controls, and starts playback.
     */
    private void playVideo(String qualityList, String subtitle, String cover) {
        loadThumbnail();
        videoItem = buildVideoItem(qualityList, attachment.getAtt_video().getFileTitle(), subtitle, cover);
        videoPlayer.setUp(videoItem, false, videoItem.getName());
        if (!StringUtils3.isEmpty(videoItem.getSubtitleUrl())) {
            videoPlayer.loadSubtitle(videoItem.getSubtitleUrl());
        }
        videoPlayer.setDismissControlTime(4000);
        videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);
        videoPlayer.getSpeedButton().setVisibility(View.VISIBLE);
        // Hides the fullscreen button, so the rotation wired in initViews can no longer be reached
        // from the player.
        videoPlayer.getFullscreenButton().setVisibility(View.GONE);
        videoPlayer.startPlay();
    }


    /**
     * HD is always added with the given URL. SD is added with the same URL only when cover is
     * non-empty. For example, cover "" gives just [HD], and cover "12" gives [HD, SD], both
     * pointing to url. The subtitle argument is not stored on the item.
     */
    private VideoItem buildVideoItem(String url, String name, String subtitle, String cover) {
        VideoItem videoItem = new VideoItem();
        VideoAddress videoAddress = new VideoAddress();
        List<ClarityItem> qualityList = new ArrayList<>();
        ClarityItem hdQuality = new ClarityItem();
        hdQuality.setType("HD");
        hdQuality.setUrl(url);
        hdQuality.setClarityString(getString(R.string.clarity_HD));
        qualityList.add(hdQuality);
        if (!StringUtils3.isEmpty(cover)) {
            ClarityItem sdQuality = new ClarityItem();
            sdQuality.setType("SD");
            sdQuality.setUrl(url);
            sdQuality.setClarityString(getString(R.string.clarity_SD));
            qualityList.add(sdQuality);
        }

        videoAddress.setCarityList(qualityList);
        videoItem.setAddress(videoAddress);
        videoItem.setName(name);
        return videoItem;
    }

    /**
     * Looks up a cached image for the cover URL. An empty cache path sets no thumbnail at all.
     * Otherwise the cached file is loaded when it is a regular file, and the cover URL is loaded
     * from the network when it is not. Both branches use the same Glide options and handler.
     */
    private void loadThumbnail() {
        if (attachment == null) return;
        AttVideo att_video = attachment.getAtt_video();
        if (att_video == null) return;
        String localPath = CachePathUtil.getImageCachePath(att_video.getCoverUrl());
        if (StringUtils3.isEmpty(localPath)) {
            //本地没有图片
        } else {
            File cacheFile = new File(localPath);
            if (StringUtils3.isEmpty(localPath) || !cacheFile.isFile()) {
                RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                        .placeholder(R.drawable.dynamic_place_holder).error(R.drawable.ic_default_chat_image)
                        .dontAnimate();
                Glide.with(this).applyDefaultRequestOptions(options)
                        .asBitmap().load(att_video.getCoverUrl()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // The bitmap can arrive after the user has left; it is dropped when the
                        // activity is finishing, and also when the bitmap is recycled.
                        if (ActivityUtils.isFinishing(AttachmentVideoActivity.this)) {
                            return;
                        }
                        if (resource != null && !resource.isRecycled()) {
                            ImageView thumbnail = new ImageView(AttachmentVideoActivity.this);
                            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            thumbnail.setImageBitmap(resource);
                            videoPlayer.setThumbImageView(thumbnail);
                        }
                    }
                });
            } else {
                RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                        .placeholder(R.drawable.dynamic_place_holder).error(R.drawable.ic_default_chat_image)
                        .dontAnimate();
                Glide.with(this).applyDefaultRequestOptions(options)
                        .asBitmap().load(cacheFile).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (ActivityUtils.isFinishing(AttachmentVideoActivity.this)) {
                            return;
                        }
                        if (resource != null && !resource.isRecycled()) {
                            ImageView thumbnail = new ImageView(AttachmentVideoActivity.this);
                            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            thumbnail.setImageBitmap(resource);
                            videoPlayer.setThumbImageView(thumbnail);
                        }
                    }
                });
            }
        }
    }


    /**
     * Playback follows the activity's visibility: it resumes here and pauses in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        videoPlayer.resumeVideo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.pauseVideo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling makes taskEnd report CANCELED, which deletes the partial file.
        if (downloadTask != null) {
            downloadTask.cancel();
        }
        // Releases the player manager before the orientation helper, whose null check covers
        // activities that ended early.
        VideoManager.release();
        if (orientationUtils != null)
            orientationUtils.release();
    }

    @Override
    public void onBackPressed() {
        // When the helper reports orientation 0, the fullscreen button is clicked to toggle the
        // orientation before leaving.
        if (orientationUtils != null && orientationUtils.getScreenOrientation() == 0) {
            videoPlayer.getFullscreenButton().performClick();
        }
        if (downloadTask != null) {
            downloadTask.cancel();
        }
        // Clearing the callback keeps errors raised during teardown from triggering the retry,
        // which would call setUp and start playing again.
        videoPlayer.setVideoAllCallBack(null);
        super.onBackPressed();
    }
}
