package com.elnoren.mobile.fanya;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.network.Resource2;
import com.elnoren.mobile.clouddisk.api.CloudDiskApi;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.PPTClassResponseResult;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The state of the class being given from this device: how shown images are viewed, whether a
 * class is running, and starting a class or media with a cloud file.
 */
public class ClassTaskDispatcher {

    private static final ClassTaskDispatcher instance = new ClassTaskDispatcher();

    private int viewMode = 0;
    // 1 while a class is being given
    private int state = 0;
    private int playerType = 0;
    // the class whose tasks are shown, and its screen control status (1 on)
    private String clazzId;
    private String courseId;
    private int controlStatus = 0;

    public static ClassTaskDispatcher getInstance() {
        return instance;
    }

    public int getViewMode() {
        return viewMode;
    }

    /**
     * 1 when network videos open in the device's own player.
     */
    public int getPlayerType() {
        return playerType;
    }

    public int getState() {
        return state;
    }

    public void setCurrentClazz(Context context, String clazzId, String courseId) {
        this.clazzId = clazzId;
        this.courseId = courseId;
    }

    public String getClazzId() {
        return clazzId;
    }

    public String getCourseId() {
        return courseId;
    }

    public int getControlStatus() {
        return controlStatus;
    }

    public void setControlStatus(int controlStatus) {
        this.controlStatus = controlStatus;
    }

    /**
     * Asks the server to start a class with the file; the listener gets the reply (its HTTP status
     * in code) or, when no reply came, a failed result with the error's message.
     */
    public void startClass(Context context, CloudDiskFile1 file, final ClassTaskListener listener) {
        listener.onStart();
        NetworkClient.getInstance().baseUrl("https://clouddisk.example/").create(CloudDiskApi.class)
                .startPptClass(AccountManager.getInstance().getAccount().getPuid(), file.getObjectId(), file.getResid(), file.getName())
                .enqueue(new Callback<PPTClassResponseResult>() {
                    @Override
                    public void onResponse(Call<PPTClassResponseResult> call, Response<PPTClassResponseResult> response) {
                        Resource2<PPTClassResponseResult> resource = Resource2.success(response.body());
                        resource.code = response.code();
                        listener.onResult(resource);
                    }

                    @Override
                    public void onFailure(Call<PPTClassResponseResult> call, Throwable t) {
                        Result result = new Result();
                        result.setStatus(0);
                        result.setMessage(t.getMessage());
                        listener.onFailure(result);
                    }
                });
    }

    public void openVideo(Context context, String url, String title) {
        openMedia(context, url, "video/*", title);
    }

    public void playAudio(Context context, String url, String title) {
        openMedia(context, url, "audio/*", title);
    }

    private void openMedia(Context context, String url, String type, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), type);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    public interface ClassTaskListener {
        void onStart();

        void onResult(Resource2 resource);

        void onFailure(Result result);
    }
}
