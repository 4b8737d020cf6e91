/*
 * Runs the end-of-voice-live flow: on create it reads the VoiceParams extra and at once shows a
 * non-cancelable dialog asking whether to end the live. Cancel resumes the live through
 * VoiceLiveController and closes the screen; ending stops the live and opens a save menu. Picking
 * the course-library option records the live through submitCollection, after a tip when
 * AppSettings.saveTipState is 0. Picking collection goes through ResourcePicker to submitResource,
 * and cancelling the menu reports the class live as ended. Swipe-back is disabled while this flow
 * runs.
 */
package com.elnoren.mobile.live.voicelive;

import android.content.DialogInterface;
import android.os.Bundle;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.popup.AttachMenuPopup;
import com.elnoren.mobile.fanya.FanyaCourseService;
import com.elnoren.mobile.main.MainNavigator;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourcePicker;
import com.fanzhou.AppSettings;
import com.fanzhou.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VoiceActivity extends BaseActivity {

    private VoiceParams params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_live);
        SwipeBackHelper.get(this).setSwipeBackEnable(false);

        // May be null if the intent carries no such extra; every later use checks params and its
        // FunConfig before reading course ids.
        params = getIntent().getParcelableExtra("voiceParams");

        showEndLiveDialog();
    }


    private void showEndLiveDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.vl_end_live);
        dialog.setCancelable(false);
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                VoiceLiveController.getInstance(VoiceActivity.this).resumeLive();
                VoiceActivity.this.finish();
            }
        });
        // The end dialog stays open here and is dismissed only when the save menu reports a
        // selection or a cancel.
        dialog.setPositiveButton(R.string.mission_end, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // The live is stopped before the save menu appears, and the menu's cancel path
                // does not resume it.
                VoiceLiveController.getInstance(VoiceActivity.this).stopLive();

                AttachMenuPopup popup = new AttachMenuPopup();
                popup.init(VoiceActivity.this, getShareOptions(), getResources().getString(R.string.save_to));
                popup.show(getWindow().getDecorView());
                popup.setAttachMenuListener(new AttachMenuPopup.AttachMenuListener() {

                    @Override
                    public void onItemSelected(String item) {
                        dialog.dismiss();

                        if (StringUtils3.isEqual(item, getResources().getString(R.string.save_to_course_resource_lib))) {
                            //保存速课提示
                            if (AppSettings.saveTipState == 0) {
                                ConfirmDialog dialog = new ConfirmDialog(VoiceActivity.this);
                                dialog.setMessage(R.string.save_su_ke_tips);
                                dialog.setCancelable(false);
                                dialog.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        MainNavigator.getInstance().onSaveTipConfirmed(VoiceActivity.this);
                                        submitCollection();
                                    }
                                });
                                dialog.show();
                            } else {
                                submitCollection();
                            }

                        } else if (StringUtils3.isEqual(item, getResources().getString(R.string.common_collection))) {
                            pickResource();
                        }
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                        // getFunConfigs parses the JSON again on each call, so this check and the
                        // next line each build their own FunConfig.
                        if (params != null && params.getFunConfigs() != null) {
                            FanyaCourseService.getInstance().notifyClassLiveEnded(VoiceActivity.this, params.getFunConfigs().getIclassuid());
                        }
                        VoiceActivity.this.finish();
                    }
                });
            }
        });
        dialog.show();
    }


    /**
     * 获取保存选项
     */
    private List<String> getShareOptions() {
        // The course-library option is listed only when a FunConfig exists with funTag 1, and it
        // always comes before the collection option, which every menu has.
        List<String> shareOptions = new ArrayList<>();
        if (params != null && params.getFunConfigs() != null && params.getFunConfigs().getFunTag() == 1) {
            shareOptions.add(getResources().getString(R.string.save_to_course_resource_lib));//课程资料
        }
        shareOptions.add(getResources().getString(R.string.common_collection));//我的收藏
        return shareOptions;
    }

    //选择资料库中的一个
    private void pickResource() {
        ResourcePicker.pick(this, new ResourcePicker.ResourcePickCallback() {
            @Override
            public void onPicked(Resource resource) {
                //提交
                submitResource(resource);
            }
        });
    }

    /**
     * Both submit methods send the same result JSON first, then record the save with a different
     * first argument to saveLiveRecord: the picked resource here and null in submitCollection.
     * Without a FunConfig the record is skipped, but the result is still sent and the activity
     * still finishes.
     */
    private void submitResource(Resource resource) {
        FanyaCourseService.getInstance().sendResult(this, buildResultJson());
        if (params != null && params.getFunConfigs() != null) {
            FanyaCourseService.getInstance().saveLiveRecord(1, this, params.getFunConfigs().getIclassuid(), params.getFunConfigs().getCourseId(), resource);
        }
        finish();
    }

    private void submitCollection() {
        FanyaCourseService.getInstance().sendResult(this, buildResultJson());
        if (params != null && params.getFunConfigs() != null) {
            FanyaCourseService.getInstance().saveLiveRecord(2, this, params.getFunConfigs().getIclassuid(), params.getFunConfigs().getCourseId(), null);
        }
        finish();
    }

    //封装返回数据
    private String buildResultJson() {
        JSONObject object = new JSONObject();
        try {
            // Always yields {"type":200}; the catch is there because JSONObject.put declares the
            // checked JSONException.
            object.put("type", 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }


}
