/*
 * Runs the face-to-face group flow. It takes a single location fix and a code typed on an
 * in-screen keyboard. Once both exist, it sends them to the server and shows the returned group
 * and its members. It then refreshes the member list every 3 seconds until the user joins, then
 * opens the group chat and returns RESULT_OK. Location callbacks, network callbacks and the
 * handler all share the location, inputSubmitted, contactCode and members fields.
 * requestNearbyCode is called from both the typing path and the location path, so whichever of the
 * two finishes last sends the request.
 */
package com.elnoren.mobile.chat.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.MessageBox;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.AtMeStore;
import com.elnoren.mobile.chat.widget.FaceToFaceInputView;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.notify.widget.KeyboardView;
import com.elnoren.mobile.sign.location.LocationManager2;
import com.elnoren.mobile.study.util.GpsUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.task.DataLoadTask;
import com.fanzhou.task.TaskListener;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.to.TData;
import com.hyphenate.chat.EMMessage;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 当面发群
 */
public class FaceToFaceCreateGroupActivity extends BaseActivity {
    /**
     * Message code that triggers pollMembers. It is posted 3000 ms after the group is shown and
     * again after each successful poll, and it is removed when the user joins and in onDestroy.
     */
    private final static int MSG_REFRESH_GROUP = 1;
    /**
     * One shared executor runs every DataLoadTask in this screen: the code lookup, the member
     * polls and the join.
     */
    private static Executor executor = ExecutorProvider.getExecutor();

    private TitleBarView titleBar;
    private FaceToFaceInputView inputView;
    private TextView descView;
    private TextView labelView;
    private SwipeRecyclerView memberList;
    private TextView joinLabelView;
    private TextView joinGroupView;
    private KeyboardView keyboard;
    private View loadingView;
    private View notFoundLocationView;

    private FaceToFaceMemberAdapter memberAdapter;

    /**
     * Stays null until the first location callback. requestNearbyCode returns early while it is
     * null, and onRestart uses null to decide whether to locate again.
     */
    private BDLocation location;
    /**
     * Set from the first successful code response. Later polls copy only dataKey, datatype and
     * imCreatorName into this object, so its id stays the one used for the poll and join URLs.
     */
    private ContactCode contactCode;
    /**
     * The same list instance is handed to the adapter, so applyGroupInfo refills it in place
     * rather than replacing it.
     */
    private List<ContactPersonInfo> members = new ArrayList<>();
    /**
     * Set to true by startSearch and reset to false when the server rejects the code. While it is
     * false, a location fix alone sends nothing.
     */
    private boolean inputSubmitted = false;

    /**
     * Uses the no-argument Handler constructor, so messages are handled on the looper of the
     * thread that builds the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_GROUP) {
                pollMembers();
            }
        }
    };

    /**
     * The caller gets RESULT_OK only from enterChat, after a successful join.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, FaceToFaceCreateGroupActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_to_face_create_group);

        initViews();
        titleBar.btnLeft.setVisibility(View.VISIBLE);
        titleBar.tvTitle.setText(getString(R.string.face_to_face_create_group));

        // A search starts only when appendInput returns true for the pressed key; other keys just
        // update the input view.
        keyboard.setOnInputChanged(new KeyboardView.OnInputChangedListener() {
            @Override
            public void onInputChanged(String keycodeStr) {
                if (inputView.appendInput(keycodeStr)) {
                    startSearch();
                }
            }

            @Override
            public void onInputCleared() {
                inputView.clearInput();
            }
        });
        // Locating starts at once, so the fix may arrive before, during or after typing.
        startLocating();
    }

    private void initViews() {
        titleBar = findViewById(R.id.viewTitleBar);
        inputView = findViewById(R.id.vInput);
        descView = findViewById(R.id.tvDesc);
        labelView = findViewById(R.id.tvLable);
        memberList = findViewById(R.id.rv_main);
        joinLabelView = findViewById(R.id.tvJoinLable);
        joinGroupView = findViewById(R.id.tvJoinGroup);
        keyboard = findViewById(R.id.vKeyboard);
        loadingView = findViewById(R.id.vLoadding);
        notFoundLocationView = findViewById(R.id.vNotFoundLocation);
    }

    /**
     * The flag must be set before requestNearbyCode, which otherwise returns early. If no fix
     * exists yet, the loading view stays up until onReceiveLocation calls requestNearbyCode.
     */
    private void startSearch() {
        keyboard.setVisibility(View.GONE);
        descView.setVisibility(View.GONE);
        inputSubmitted = true;
        loadingView.setVisibility(View.VISIBLE);
        requestNearbyCode();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 停止定位
        LocationManager2.getInstance(getApplicationContext()).stopLocation();
    }

    /**
     * The listener registered in startLocating is not set again here. Locating restarts only when
     * no fix was received, GPS is on and permission is held.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // 未拿到定位时重新开始定位
        if (location == null && GpsUtils.isGpsEnabled(this) && GpsUtils.hasLocationPermission(this)) {
            LocationManager2.getInstance(getApplicationContext()).startLocation();
        }
    }

    private void refreshMembers() {
        memberAdapter.notifyDataSetChanged();
    }

    //开始定位
    private void startLocating() {
        // isOnceOnly returning true asks the manager for a single fix. Callbacks that arrive after
        // the activity starts finishing are ignored.
        LocationManager2.getInstance(getApplicationContext()).setLocationListener(new LocationManager2.LocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (ActivityUtils.isFinishing(FaceToFaceCreateGroupActivity.this)) {
                    return;
                }
                location = bdLocation;
                requestNearbyCode();
            }

            @Override
            public void onLocationFailed(BDLocation bdLocation) {
                // Failure only shows the not-found view. Locating is tried again only through
                // onRestart.
                notFoundLocationView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean isOnceOnly() {
                return true;
            }
        });

        checkLocationPermission();
    }

    /**
     * Has three outcomes. If GPS is on and permission is held, locating starts. If GPS is on but
     * permission is missing, permission is requested. If GPS is off, a dialog either finishes the
     * activity or opens GPS settings with request code 10500, which onActivityResult handles.
     */
    private void checkLocationPermission() {
        if (GpsUtils.isGpsEnabled(this)) {
            if (GpsUtils.hasLocationPermission(this)) {
                LocationManager2.getInstance(getApplicationContext()).startLocation();
            } else {
                //请求定位权限
                RxPermissions rxPermissions = new RxPermissions(this);
                rxPermissions
                        .requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
                        .subscribe((Consumer<Permission>) permission -> {
                            handleLocationPermissionResult(permission);
                        });
            }
        } else {
            // setCancelable(false) forces a choice between the two buttons, so the screen never
            // stays open with GPS off and no dialog.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.public_open_gps_tip)
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setPositiveButton(getResources().getString(R.string.positive), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 进入GPS设置界面
                            GpsUtils.openGpsSettings(FaceToFaceCreateGroupActivity.this, 10500);
                        }
                    })
                    .setCancelable(false).show();
        }
    }

    /**
     * Both denial branches behave the same way: whether or not a rationale would be shown, the
     * user sees the failure message and the screen closes.
     */
    private void handleLocationPermissionResult(Permission permission) throws Exception {
        if (permission.granted) {
            LocationManager2.getInstance(getApplicationContext()).startLocation();
        } else if (permission.shouldShowRequestPermissionRationale) {
            MessageBox.show(FaceToFaceCreateGroupActivity.this, R.string.public_permission_get_location_failed);
            finish();
        } else {
            MessageBox.show(FaceToFaceCreateGroupActivity.this, R.string.public_permission_get_location_failed);
            finish();
        }
    }

    /**
     * Code 10500 repeats the GPS and permission checks after the settings screen returns, and
     * closes with a message if GPS is still off. Code 10501 starts locating if permission is now
     * held, and otherwise closes without a message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //GPS设置返回
        if (requestCode == 10500) {
            if (GpsUtils.isGpsEnabled(this)) {
                if (GpsUtils.hasLocationPermission(this)) {
                    LocationManager2.getInstance(getApplicationContext()).startLocation();
                } else {
                    RxPermissions rxPermissions = new RxPermissions(this);
                    rxPermissions
                            .requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
                            .subscribe((Consumer<Permission>) permission -> {
                                handleLocationPermission(permission);
                            });
                }
            } else {
                //gps开关依旧为关
                MessageBox.show(this, R.string.public_permission_get_location_failed);
                finish();
            }
        } // 应用权限开关设置返回
        else if (requestCode == 10501) {
            if (GpsUtils.hasLocationPermission(this)) {
                LocationManager2.getInstance(getApplicationContext()).startLocation();
            } else {
                //应用权限依旧为关闭
                finish();
            }
        }
    }

    /**
     * Same outcomes as handleLocationPermissionResult; this path is reached after returning from
     * GPS settings.
     */
    private void handleLocationPermission(Permission permission) throws Exception {
        if (permission.granted) {
            LocationManager2.getInstance(getApplicationContext()).startLocation();
        } else if (permission.shouldShowRequestPermissionRationale) {
            MessageBox.show(FaceToFaceCreateGroupActivity.this, R.string.public_permission_get_location_failed);
            finish();
        } else {
            MessageBox.show(FaceToFaceCreateGroupActivity.this, R.string.public_permission_get_location_failed);
            finish();
        }
    }

    /**
     * Runs only when both a submitted code and a fix exist. Example: if the user finishes typing
     * first, startSearch calls this and it returns at the location check; the later
     * onReceiveLocation call then sends the request.
     */
    private void requestNearbyCode() {
        if (!inputSubmitted) return;
        if (location == null) return;

        String url = ApiUrls.getFaceToFaceCreateGroupUrl(this, inputView.getInputText(), location.getLatitude(), location.getLongitude());
        DataLoadTask<ContactCode> task = new DataLoadTask<>(this, url, ContactCode.class, new TaskListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(Object result) {
                if (ActivityUtils.isFinishing(FaceToFaceCreateGroupActivity.this)) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                TData tData = (TData) result;
                // A result of 1 means success. On any other result, the input and keyboard are
                // reset so the user can type again. Because inputSubmitted returns to false, a
                // later location fix will not resend the rejected code.
                if (tData.getResult() == 1) {
                    showGroupInfo((ContactCode) tData.getData());
                } else {
                    inputSubmitted = false;
                    inputView.clearInput();
                    keyboard.setVisibility(View.VISIBLE);
                    descView.setVisibility(View.VISIBLE);
                    if (!StringUtils3.isEmpty(tData.getErrorMsg())) {
                        ToastUtil.showToast(FaceToFaceCreateGroupActivity.this, tData.getErrorMsg());
                    }
                }
            }
        });
        task.executeOnExecutor(executor);
    }

    /**
     * Assigns the field before applyGroupInfo, which writes into this.contactCode and notifies
     * memberAdapter, so both must already be set. On this first call the object copies its own
     * fields onto itself, and only the member list really changes.
     */
    private void showGroupInfo(ContactCode contactCode) {
        this.contactCode = contactCode;

        labelView.setVisibility(View.VISIBLE);
        joinLabelView.setVisibility(View.VISIBLE);
        joinGroupView.setVisibility(View.VISIBLE);

        // Shows members five per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        memberList.setLayoutManager(gridLayoutManager);
        memberAdapter = new FaceToFaceMemberAdapter(this, members);
        memberList.setAdapter(memberAdapter);

        applyGroupInfo(contactCode);
        joinGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinGroup();
            }
        });

        // The first member refresh is delayed by 3 seconds; pollMembers then schedules each
        // following one.
        handler.sendEmptyMessageDelayed(MSG_REFRESH_GROUP, 3000);
    }

    /**
     * Uses the id kept from the first response. A failed response shows the error but does not
     * post the message again, so polling stops until the screen is reopened.
     */
    private void pollMembers() {
        String url = ApiUrls.getFaceToFaceGroupMembersUrl(contactCode.getId(), 1, 9999);
        DataLoadTask<ContactCode> task = new DataLoadTask<>(this, url, ContactCode.class, new TaskListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(Object result) {
                if (ActivityUtils.isFinishing(FaceToFaceCreateGroupActivity.this)) {
                    return;
                }
                TData tData = (TData) result;
                if (tData.getResult() == 1) {
                    applyGroupInfo((ContactCode) tData.getData());

                    handler.sendEmptyMessageDelayed(MSG_REFRESH_GROUP, 3000);
                } else {
                    if (!StringUtils3.isEmpty(tData.getErrorMsg())) {
                        ToastUtil.showToast(FaceToFaceCreateGroupActivity.this, tData.getErrorMsg());
                    }
                }
            }
        });
        task.executeOnExecutor(executor);
    }

    /**
     * A null response changes nothing. A response without a user list updates the group fields but
     * keeps the shown members. id, code and userCount are never copied from later responses.
     */
    private void applyGroupInfo(ContactCode contactCode) {
        if (contactCode == null) {
            return;
        }
        this.contactCode.setDataKey(contactCode.getDataKey());
        this.contactCode.setDatatype(contactCode.getDatatype());
        this.contactCode.setImCreatorName(contactCode.getImCreatorName());
        ArrayList<ContactPersonInfo> userList = contactCode.getUserList();
        if (userList == null) {
            return;
        }
        members.clear();
        members.addAll(userList);
        memberAdapter.notifyDataSetChanged();
    }

    /**
     * Removes any queued poll so no member refresh is scheduled to fire while the join request
     * runs. If the join fails, only a toast appears and polling is not restarted.
     */
    private void joinGroup() {
        handler.removeMessages(MSG_REFRESH_GROUP);
        // datatype is an int, so concatenating it with an empty string turns it into the text the
        // URL builder takes.
        String url = ApiUrls.getFaceToFaceJoinGroupUrl(contactCode.getId(), contactCode.getDatatype() + "", contactCode.getDataKey());
        DataLoadTask<ContactCode> task = new DataLoadTask<>(this, url, ContactCode.class, new TaskListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(Object result) {
                if (ActivityUtils.isFinishing(FaceToFaceCreateGroupActivity.this)) {
                    return;
                }
                TData tData = (TData) result;
                if (tData.getResult() == 1) {
                    enterChat(((ContactCode) tData.getData()).getDataKey());
                } else {
                    if (!StringUtils3.isEmpty(tData.getErrorMsg())) {
                        ToastUtil.showToast(FaceToFaceCreateGroupActivity.this, tData.getErrorMsg());
                    }
                }
            }
        });
        task.executeOnExecutor(executor);
    }

    /**
     * Falls back to the stored dataKey when the join response has none. If both are empty, the
     * method returns and the screen stays open.
     */
    private void enterChat(String groupName) {
        if (StringUtils3.isEmpty(groupName)) {
            groupName = contactCode.getDataKey();
        }
        if (StringUtils3.isEmpty(groupName)) return;
        // Stores a message from the current account's uid to the group before the chat screen
        // opens.
        EMMessage message = com.elnoren.mobile.chat.util.ChatMessageUtils.createMessage();
        message.setFrom(AccountManager.getInstance().getAccount().getUid());
        message.setTo(groupName);
        AtMeStore.saveMessage(message);
        Intent intent = new Intent(this, ChattingActivity.class);
        intent.putExtra("imGroupName", groupName);
        startActivity(intent);
        // RESULT_OK tells the caller started by start() that the user joined.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Clearing the queued poll stops the handler from starting a network request after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(MSG_REFRESH_GROUP);
    }

    /**
     * Model parsed from every response in this screen: the code lookup, the member polls and the
     * join. It is Parcelable so it can be written to and rebuilt from a Parcel.
     */
    private static class ContactCode implements Parcelable {

        private String id;
        private String code;
        private String dataKey;
        private int datatype;
        private String imCreatorName;
        private int userCount;
        private ArrayList<ContactPersonInfo> userList;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getDataKey() {
            return dataKey;
        }

        public void setDataKey(String dataKey) {
            this.dataKey = dataKey;
        }

        public int getDatatype() {
            return datatype;
        }

        public void setDatatype(int datatype) {
            this.datatype = datatype;
        }

        public String getImCreatorName() {
            return imCreatorName;
        }

        public void setImCreatorName(String imCreatorName) {
            this.imCreatorName = imCreatorName;
        }

        public int getUserCount() {
            return userCount;
        }

        public void setUserCount(int userCount) {
            this.userCount = userCount;
        }

        public ArrayList<ContactPersonInfo> getUserList() {
            return userList;
        }

        public void setUserList(ArrayList<ContactPersonInfo> userList) {
            this.userList = userList;
        }

        public ContactCode() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.code);
            dest.writeString(this.dataKey);
            dest.writeInt(this.datatype);
            dest.writeString(this.imCreatorName);
            dest.writeInt(this.userCount);
            dest.writeTypedList(this.userList);
        }

        /**
         * Reads the fields in the same order writeToParcel wrote them. The typed list is rebuilt
         * through ContactPersonInfo.CREATOR.
         */
        protected ContactCode(Parcel in) {
            this.id = in.readString();
            this.code = in.readString();
            this.dataKey = in.readString();
            this.datatype = in.readInt();
            this.imCreatorName = in.readString();
            this.userCount = in.readInt();
            this.userList = in.createTypedArrayList(ContactPersonInfo.CREATOR);
        }

        public static final Parcelable.Creator<ContactCode> CREATOR = new Parcelable.Creator<ContactCode>() {
            @Override
            public ContactCode createFromParcel(Parcel source) {
                return new ContactCode(source);
            }

            @Override
            public ContactCode[] newArray(int size) {
                return new ContactCode[size];
            }
        };
    }
}
