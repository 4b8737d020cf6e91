/*
 * Resolves a playable address for a note's video attachment and hands it to a PlayCallback. play
 * first looks up or builds a FileRelation record and plays a local or cached copy if one exists.
 * Otherwise it asks a server for the address, either by CRC or, after fetching a cloud-disk token,
 * by resource or file id. Each address that comes back is written into the FileRelation and saved,
 * so a later play can reuse it. Each server path ends in playOrConfirm, which asks before playing
 * on a mobile connection, and nothing plays until setPlayCallback has been given a non-null
 * callback.
 */
package com.elnoren.mobile.player.attachment;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.support.annotation.Nullable;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.library.network.Resource2;
import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.network.parser.ResponseBodyParser;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.CloudVideoObject;
import com.elnoren.mobile.clouddisk.api.CloudDiskApi;
import com.elnoren.mobile.clouddisk.bean.CloudMediaResponse;
import com.elnoren.mobile.clouddisk.bean.UserToken;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.bean.FileRelation;
import com.elnoren.mobile.note.dao.FileRelationDao;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.cache.CachePathUtil;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.Http;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 视频播放器
 */
public class AttachmentVideoPlayer {
    /**
     * Shows toasts and dialogs, opens the FileRelation store, and serves as the LifecycleOwner
     * that the cloud-disk LiveData requests observe with, so it must implement LifecycleOwner.
     */
    private Activity activity;
    /**
     * Receives the final address; while it is null, the lookups and requests still run but nothing
     * is played.
     */
    private PlayCallback callback;

    public AttachmentVideoPlayer(Activity activity) {
        this.activity = activity;
    }

    /**
     * The branch is chosen by which attachment fields are set: when both objectId and url are
     * non-empty the CRC path is used, otherwise the token path. For example, an attachment with
     * only objectId2 set goes through fetchToken and then fetchCloudMedia.
     */
    public void play(AttVideo attVideo) {
        FileRelation fileRelation = findRelation(attVideo);
        File localFile = getLocalFile(fileRelation);
        // A local copy is used only when a callback is set; with no callback the method falls
        // through to the network checks below. The local path is passed as both the address and
        // the hd argument, with sd empty.
        if (localFile != null && localFile.exists()
                && callback != null) {
            callback.onPlay("file://" + localFile.getAbsolutePath(), attVideo, "file://" + localFile.getAbsolutePath(), "");
            return;
        }

        String objectId = attVideo.getObjectId();
        String url = attVideo.getUrl();
        if (!StringUtils3.isEmpty(objectId) && !StringUtils3.isEmpty(url)) {
            // 有字段
            if (Http.isNetworkAvailable(activity)) {
                // findRelation never returns null, so getUrl is safe here. An empty address means
                // no earlier lookup has been saved, so the CRC request runs, while a saved address
                // is played without a new request.
                if (StringUtils3.isEmpty(fileRelation.getUrl())) {
                    fetchUrlByCrc(attVideo, fileRelation);
                } else {
                    // The local path, when one was resolved, is passed on only as the hd argument;
                    // the address played is the url saved in the relation.
                    playOrConfirm(attVideo, fileRelation, localFile != null ? localFile.getAbsolutePath() : "", "");
                }
            } else {
                ToastUtil.showToast(activity, "网络已断开");
            }
        } else {
            fetchToken(activity, attVideo, fileRelation);
        }
    }

    /**
     * Requests a cloud-disk token and continues to playWithToken once the LiveData reports success
     * with data. The cast requires the Activity to be a LifecycleOwner, and the observer stays
     * tied to that Activity's lifecycle. A null body and an error state both end in the same
     * retry-later toast, and the loading state does nothing.
     */
    private void fetchToken(final Activity activity, final AttVideo attVideo, final FileRelation fileRelation) {
        NetworkClient.getInstance()
                .withParser(new ResponseBodyParser() {
                    @Override
                    public Object parse(ResponseBody responseBody) throws IOException {
                        return parseUserToken(responseBody);
                    }

                    public UserToken parseUserToken(ResponseBody body) throws IOException {
                        String string = body.string();
                        UserToken userToken = JsonHelper.getInstance().fromJson(string, UserToken.class);
                        return userToken;
                    }
                })
                .baseUrl("https://pan.example/")
                .create(CloudDiskApi.class)
                .getToken()
                .observe((LifecycleOwner) activity, new Observer() {
                    @Override
                    public void onChanged(@Nullable Object o) {
                        onResult((Resource2<UserToken>) o);
                    }

                    public void onResult(@Nullable Resource2<UserToken> resource) {
                        if (resource.isLoading()) {
                        } else if (resource.isSuccessful()) {
                            if (resource.data != null) {
                                String token = resource.data.get_token();
                                playWithToken(activity, token, attVideo, fileRelation);
                            } else {
                                ToastUtil.showToast(AttachmentVideoPlayer.this.activity, "暂时无法播放，请稍后再试!");
                            }
                        } else if (resource.isError()) {
                            ToastUtil.showToast(AttachmentVideoPlayer.this.activity, "暂时无法播放，请稍后再试!");
                        }
                    }
                });
    }

    /**
     * Picks the lookup by which ids the attachment has: a resid or objectId2 leads to the cloud
     * media request, otherwise an objectId falls back to the CRC request, and with none of them
     * nothing happens and no message is shown.
     */
    private void playWithToken(Activity activity, String token, AttVideo attVideo, FileRelation fileRelation) {
        String objectId = attVideo.getObjectId();
        String fileId = attVideo.getObjectId2();
        if (!StringUtils3.isEmpty(attVideo.getResid()) || !StringUtils3.isEmpty(fileId)) {
            fetchCloudMedia(activity, token, attVideo, fileRelation);
        } else if (!StringUtils3.isEmpty(objectId)) {
            fetchUrlByCrc(attVideo, fileRelation);
        }
    }

    /**
     * Asks the cloud disk for media info using the current account's puid, the resid, objectId2
     * and the token, then passes a non-null body to handleCloudMedia. A null body and an error
     * state both end in the retry-later toast.
     */
    private void fetchCloudMedia(Activity activity, String token, final AttVideo attVideo, final FileRelation fileRelation) {
        NetworkClient.getInstance()
                .withParser(new ResponseBodyParser() {
                    @Override
                    public Object parse(ResponseBody responseBody) throws IOException {
                        return parseCloudMedia(responseBody);
                    }

                    public CloudMediaResponse parseCloudMedia(ResponseBody body) throws IOException {
                        String string = body.string();
                        CloudMediaResponse response = JsonHelper.getInstance().fromJson(string, CloudMediaResponse.class);
                        return response;
                    }
                })
                .baseUrl("https://pan.example/")
                .create(CloudDiskApi.class)
                .getMediaInfo(AccountManager.getInstance().getAccount().getPuid(), attVideo.getResid(), attVideo.getObjectId2(), token)
                .observe((LifecycleOwner) activity, new Observer() {
                    @Override
                    public void onChanged(@Nullable Object o) {
                        onResult((Resource2<CloudMediaResponse>) o);
                    }

                    public void onResult(@Nullable Resource2<CloudMediaResponse> resource) {
                        if (resource.isLoading()) {
                        } else if (resource.isSuccessful()) {
                            if (resource.data != null) {
                                handleCloudMedia(resource.data, attVideo, fileRelation);
                            } else {
                                ToastUtil.showToast(AttachmentVideoPlayer.this.activity, "暂时无法播放，请稍后再试!");
                            }
                        } else if (resource.isError()) {
                            ToastUtil.showToast(AttachmentVideoPlayer.this.activity, "暂时无法播放，请稍后再试!");
                        }
                    }
                });
    }

    /**
     * Prefers the hd address and falls back to sd, so a response with hd empty and sd set is
     * stored and played with the sd address. Both original values are still passed on, letting the
     * callback offer either quality. The chosen address is saved before playing.
     */
    private void handleCloudMedia(CloudMediaResponse response, AttVideo attVideo, FileRelation fileRelation) {
        if (response != null) {
            CloudVideoObject data = response.getData();
            String hd = "";
            if (data != null) {
                hd = data.getHd();
                if (StringUtils3.isEmpty(hd)) {
                    hd = data.getSd();
                }
            }
            if (!StringUtils3.isEmpty(hd)) {
                fileRelation.setUrl(hd);
                saveRelation(fileRelation);
                // data is non-null here because hd can only be non-empty when data was read.
                playOrConfirm(attVideo, fileRelation, data.getHd(), data.getSd());
            } else {
                ToastUtil.showToast(activity, "暂时无法播放，请稍后再试!");
            }
        }
    }

    /**
     * 根据视频文件的crc获取视频Url
     *
     * @param attVideo     attVideo
     * @param fileRelation fileRelation
     */
    private void fetchUrlByCrc(final AttVideo attVideo,
                               final FileRelation fileRelation) {
        // For a relation that findRelation had to build, the CRC is the attachment's objectId.
        String crcUrl = ApiUrls.getVideoUrlByCrc(fileRelation.getCrc());
        NetworkClient.getInstance()
                .baseUrl("http://group.example/")
                .create(CloudDiskApi.class)
                .getVideoUrl(crcUrl)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        handleUrlResponse(attVideo, response, fileRelation);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        ToastUtil.showToast(activity, "暂时无法播放，请稍后再试!");
                    }
                });
    }

    /**
     * An empty body ends silently. A result of 1 means msg holds the address, which is saved and
     * played with empty hd and sd. Any other result shows the toast only when errorMsg is blank,
     * and a body that is not valid JSON is caught and shown as the same toast.
     */
    private void handleUrlResponse(AttVideo attVideo, Response<String> response, FileRelation fileRelation) {
        if (response.body() == null || StringUtils3.isBlank(response.body().toString())) {
            return;
        }
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(response.body().toString());
            int result = jsonObj.optInt("result");
            if (result == 1) {
                String url = jsonObj.optString("msg");
                if (!StringUtils3.isBlank(url)) {
                    fileRelation.setUrl(url);
                    saveRelation(fileRelation);
                    playOrConfirm(attVideo, fileRelation, "", "");
                } else {
                    ToastUtil.showToast(activity, "暂时无法播放，请稍后再试!");
                }
            } else {
                String errorMsg = jsonObj.optString("errorMsg");
                if (StringUtils3.isBlank(errorMsg)) {
                    ToastUtil.showToast(activity, "暂时无法播放，请稍后再试!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(activity, "暂时无法播放，请稍后再试!");
        }
    }

    /**
     * Shows the confirmation dialog when the device is on a mobile connection and the attachment's
     * file length is at least 1024, for example 2048. A length of 1023, or any length on a
     * non-mobile connection, plays at once.
     */
    private void playOrConfirm(final AttVideo attVideo, final FileRelation fileRelation, String hd, String sd) {
        if (Http.isMobileConnected(activity) && attVideo.getFileLength() >= 1024) {
            showNetworkWarning(fileRelation, attVideo, hd, sd);
        } else {
            if (callback != null)
                callback.onPlay(fileRelation.getUrl(), attVideo, hd, sd);
        }
    }

    /**
     * Cancel simply closes the dialog; only OK plays, using the address held in the relation at
     * the time of the click.
     */
    private void showNetworkWarning(final FileRelation fileRelation, final AttVideo attVideo, String hd, String sd) {
        final ConfirmDialog warningDialog = new ConfirmDialog(activity);
        warningDialog.setMessage("当前为2G/3G/4G网络,\n是否仍要播放视频?");
        warningDialog.setNegativeButton(activity.getString(R.string.cancel), null);
        warningDialog.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null)
                    callback.onPlay(fileRelation.getUrl(), attVideo, hd, sd);
            }
        });
        warningDialog.show();
    }

    /**
     * 查找唯一视频标识信息，找不到，新建一个标识信息
     *
     * @param attVideo attVideo
     * @return FileRelation
     */

    private FileRelation findRelation(AttVideo attVideo) {
        // Looks up an existing record by objectId2, then by objectId as the CRC, then by url,
        // returning the first hit. When none matches, a new record is built from the same three
        // fields but is not stored here; it is saved only after a server lookup returns an
        // address.
        FileRelationDao dao = FileRelationDao.getInstance(activity);
        if (!StringUtils3.isEmpty(attVideo.getObjectId2())) {
            FileRelation relation = dao.findByObjectId(attVideo.getObjectId2());
            if (relation != null) {
                return relation;
            }
        }
        if (!StringUtils3.isEmpty(attVideo.getObjectId())) {
            FileRelation relation = dao.findByCrc(attVideo.getObjectId());
            if (relation != null) {
                return relation;
            }
        }
        if (!StringUtils3.isEmpty(attVideo.getUrl())) {
            FileRelation relation = dao.findByUrl(attVideo.getUrl());
            if (relation != null) {
                return relation;
            }
        }
        FileRelation relation = new FileRelation();
        relation.setUrl(attVideo.getUrl());
        relation.setCrc(attVideo.getObjectId());
        relation.setObjectid(attVideo.getObjectId2());
        return relation;
    }

    /**
     * 保存视频文件标识信息，已存在则更新
     *
     * @param fileRelation
     */
    private void saveRelation(FileRelation fileRelation) {
        // Matches an existing row with the same key order as findRelation, objectid then crc then
        // url, and updates through the first key that finds a row. insert runs only when no key
        // matches, so repeated plays of one video update its row instead of adding another.
        FileRelationDao dao = FileRelationDao.getInstance(activity);
        if (!StringUtils3.isEmpty(fileRelation.getObjectid())) {
            FileRelation relation = dao.findByObjectId(fileRelation.getObjectid());
            if (relation != null) {
                dao.updateByObjectId(fileRelation);
                return;
            }
        }
        if (!StringUtils3.isEmpty(fileRelation.getCrc())) {
            FileRelation relation = dao.findByCrc(fileRelation.getCrc());
            if (relation != null) {
                dao.updateByCrc(fileRelation);
                return;
            }
        }

        if (!StringUtils3.isEmpty(fileRelation.getUrl())) {
            FileRelation relation = dao.findByUrl(fileRelation.getUrl());
            if (relation != null) {
                dao.updateByUrl(fileRelation);
                return;
            }
        }
        dao.insert(fileRelation);
    }

    /**
     * 获取本地可以播放的视频地址
     * <p>按照视频本地路径、视频cache文件缓路径顺序判断，找不到,视为未下载状态</p>
     *
     * @param fileRelation FileRelation
     * @return 文件
     */
    private File getLocalFile(FileRelation fileRelation) {
        if (fileRelation == null) {
            return null;
        }
        String path = fileRelation.getLocalPath();

        if (!StringUtils3.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                return file;
            }
        }
        // Without a saved address there is no cache key, so the cache lookup is skipped.
        if (StringUtils3.isEmpty(fileRelation.getUrl())) {
            return null;
        }
        // fetch from cache
        String fileCachePath = CachePathUtil.getCacheFilePath(fileRelation.getUrl());
        // The cache location is looked up from the address, so it changes whenever the saved url
        // changes.
        File fileCache = new File(fileCachePath);
        if (fileCache.exists()) {
            return fileCache;
        }
        return null;
    }

    public void setPlayCallback(PlayCallback callback) {
        this.callback = callback;
    }

    /**
     * Receives the address to play, the attachment, and hd and sd values that hold a local path, a
     * cloud address pair, or empty strings depending on the path taken.
     */
    public interface PlayCallback {
        void onPlay(String url, AttVideo attVideo, String hd, String sd);
    }


}
