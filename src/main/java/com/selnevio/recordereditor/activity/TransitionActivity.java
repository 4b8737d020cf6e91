/*
 * Entry screen that first makes sure the app has the overlay permission and the recording,
 * storage, network, camera, location and phone-state permissions, then forwards to an editor or
 * player screen and closes. checkPermissions asks for at most one missing permission per call and
 * returns false. The answer comes back through onActivityResult or onRequestPermissionsResult,
 * which call checkPermissions again, so permissions are granted one at a time until the chain
 * reaches routeByTask. routeByTask reuses a recording that RecorderService is running for the same
 * classId. Otherwise it asks NoteManager for a stored note of the class and chooses between
 * restoring, reopening the latest note or playing back.
 */
package com.selnevio.recordereditor.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.selnevio.core.xutils.common.util.LogUtil;
import com.selnevio.files.AppStorage;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.data.NoteManager;
import com.selnevio.recordereditor.callback.ResponseCallback;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.service.RecorderService;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述: 过渡页面
 * 编者备注:如果有任务进行、检测是否需要恢复任务、判断本地有没有草稿存在、进行草稿恢复
 */
@Route(path = "/recordereditor/activity/TransitionActivity")
public class TransitionActivity extends BaseActivity {
    /**
     * Permission groups handed to requestPermissions; both location checks request the fine and
     * coarse permissions together.
     */
    private static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static String[] networkPermissions = {Manifest.permission.ACCESS_NETWORK_STATE};
    private static String[] cameraPermissions = {Manifest.permission.CAMERA};
    private NoteManager noteRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transition);
        // Created before any check so loadOrCreateNote can use it whenever routing runs, including
        // from the permission callbacks.
        noteRepository = new NoteManager(this);
        LogUtil.init(AppStorage.get());
        // When a check fails, routing waits for the permission callbacks instead of running here.
        if (checkPermissions()) {
            routeByTask();
        }
    }

    /**
     * Reads classId and personId from the starting intent on each run. While RecorderService is
     * running, classId is compared with its currentClassId, so classId must be present in that
     * case. A match reopens RecorderEditorActivity with needRestore set and no error; any other
     * class only shows a toast and closes this screen.
     */
    private void routeByTask() {
        String classId = getIntent().getStringExtra("classId");
        String userId = getIntent().getStringExtra("personId");
        if (RecorderService.isRunning) {

            if (classId.equals(RecorderService.currentClassId)) {
                Intent intent = new Intent(this, RecorderEditorActivity.class);
                intent.putExtra("classId", classId);
                intent.putExtra("local", true);
                intent.putExtra("personId", userId);
                intent.putExtra("hasError", false);
                intent.putExtra("needRestore", true);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(this, getString(R.string.transition_other_task), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        } else {
            //--- 检测本地有没有草稿被存储
            loadOrCreateNote(classId, userId);
        }

    }

    /**
     * Asks NoteManager for the local note of this class and user, and picks the next screen in the
     * callback. If a note exists and getLatestNoteByUser returns one, RecorderEditorActivity opens
     * with hasError true and that noteId. If a note exists but no latest note is found,
     * PlayerActivity opens for the class with the user as writer. With no note,
     * RecorderEditorActivity opens with needRestore true and hasError false. Every success branch
     * finishes this activity; onError does nothing, so a failed lookup leaves this screen open.
     */
    private void loadOrCreateNote(final String classId, final String userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("classId", classId);
        params.put("local", true);
        params.put("userId", userId);

        noteRepository.getClassNote(params, new ResponseCallback<NoteInfo>() {
            @Override
            public void onSuccess(NoteInfo data) {
                if (data != null) {
                    NoteInfo latestNote = noteRepository.getLatestNoteByUser(userId);
                    if (latestNote != null) {
                        Intent intent = new Intent(TransitionActivity.this, RecorderEditorActivity.class);
                        intent.putExtra("hasError", true);
                        intent.putExtra("classId", classId);
                        intent.putExtra("local", true);
                        intent.putExtra("personId", userId);
                        intent.putExtra("noteId", latestNote.getNoteId());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(TransitionActivity.this, PlayerActivity.class);
                        intent.putExtra("classId", classId);
                        intent.putExtra("local", true);
                        intent.putExtra("personId", userId);
                        intent.putExtra("judgeClass", true);
                        intent.putExtra("writer", userId);
                        startActivity(intent);
                    }

                    finish();
                } else {
                    Intent intent = new Intent(TransitionActivity.this, RecorderEditorActivity.class);
                    intent.putExtra("classId", classId);
                    intent.putExtra("local", true);
                    intent.putExtra("hasError", false);
                    intent.putExtra("personId", userId);
                    intent.putExtra("needRestore", true);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onError(String errorMessage) {

            }
        });
    }


    /**
     * Checks the permissions in a fixed order and stops at the first missing one. From API 23 it
     * starts one request for that permission (the settings screen for the overlay, a runtime
     * dialog for the rest) and returns false, so each call asks for at most one thing. Below 23
     * permissions cannot be requested at run time, so it only shows a toast naming the missing one
     * and returns false, which leaves the activity on this screen. It returns true only after
     * every check passes.
     */
    private boolean checkPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            // The overlay permission is granted in the system settings screen for this package,
            // not through a request dialog; coming back from it reaches onActivityResult.
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, getString(R.string.fast_note_open_window_permission), Toast.LENGTH_SHORT).show();
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 10001);
                return false;
            }
            //---录音权限
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 10000);
                return false;
            }
            //---读写SD卡权限
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(storagePermissions, 10002);
                return false;
            }
            //---网络访问权限
            if (checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(networkPermissions, 10003);
                return false;
            }
            //---摄像头访问权限
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(cameraPermissions, 10004);
                return false;
            }

            //---定位权限/精确
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Because both location permissions are requested together, the 10007 check is
                // reached only when fine location was granted but coarse location was not.
                requestPermissions(locationPermissions, 10006);
                return false;
            }
            //---定位权限/粗略
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(locationPermissions, 10007);
                return false;
            }
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 10005);
                return false;
            }
        } else {

            //---录音权限
            if (checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(R.string.fast_note_open_recording_permission), Toast.LENGTH_SHORT).show();
                return false;
            }
            //---读写SD卡权限
            if (checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(R.string.fast_note_open_read_and_write_permission), Toast.LENGTH_SHORT).show();
                return false;
            }
            //---网络访问权限
            if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(R.string.fast_note_open_network_permission), Toast.LENGTH_SHORT).show();
                return false;
            }

            //---摄像头访问权限
            if (checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(R.string.fast_note_open_camera_permission), Toast.LENGTH_SHORT).show();
                return false;
            }
            //---定位权限/精确
            if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(R.string.fast_note_open_location_permission), Toast.LENGTH_SHORT).show();
                return false;
            }
            //---定位权限/粗略
            if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(R.string.fast_note_open_location_permission), Toast.LENGTH_SHORT).show();
                return false;
            }
            if (checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(R.string.fast_note_open_phone_permission), Toast.LENGTH_SHORT).show();
                return false;
            }

        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode and resultCode are ignored and everything is re-checked from the start.
        // Returning from the overlay settings therefore either asks for the next permission, opens
        // the settings screen again if the overlay is still off, or routes.
        if (checkPermissions()) {
            routeByTask();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For each known code, a denial in the first result shows a toast and stops, leaving the
        // activity open with no further request. When several permissions were asked together,
        // only grantResults[0] is looked at. An empty grantResults, as when the request is
        // interrupted, skips the toast and falls through to the re-check below, which asks again.
        switch (requestCode) {
            case 10000:
                if (grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getString(R.string.fast_note_open_recording_permission), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case 10002:
                if (grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getString(R.string.fast_note_open_read_and_write_permission), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case 10003:
                if (grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getString(R.string.fast_note_open_network_permission), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case 10004:
                if (grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getString(R.string.fast_note_open_camera_permission), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case 10005:
                if (grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getString(R.string.fast_note_open_phone_permission), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case 10006:
                if (grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getString(R.string.fast_note_open_location_permission), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case 10007:
                if (grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getString(R.string.fast_note_open_location_permission), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            // Any other request code routes at once without checking the remaining permissions.
            default:
                routeByTask();
                return;
        }
        // A granted permission goes on to the next check, as onActivityResult does.
        if (checkPermissions()) {
            routeByTask();
        }
    }
}
