/*
 * Shows the synced-class controls for one note and tracks whether this device is hosting a class,
 * has joined one as a client, or is idle. onCreate reads the starting state from the fragment
 * arguments. onCreateView then picks which areas to show from the syncing flag and userType.
 * Button clicks call NoteManager to create, check or close a sync code, then update the same
 * fields and the visibility of the views. Each successful change is reported to the Listener as a
 * Bundle with the keys isSyncing, userType, codeStr and helperPass, and each request that shows a
 * LoadingDialog dismisses it in every callback branch.
 */
package com.selnevio.recordereditor.activity.syncClass;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.core.views.components.LoadingDialog;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.data.NoteManager;
import com.selnevio.recordereditor.callback.ResponseCallback;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.util.List;

public class SyncManageFragment extends Fragment implements View.OnClickListener {
    /**
     * Receives the sync state bundles; when null, changes are only shown on this screen.
     */
    private Listener listener;
    /**
     * True while a class is hosted or joined; it starts from the "isSync" argument and the click
     * handlers flip it.
     */
    private boolean syncing;
    private String noteId;
    /**
     * -1 means no role; every leave action sets it back to -1 before the state is reported.
     */
    private int userType = -1;//0：老师，1：学生，2：助教
    /**
     * For a host this is the part of the generated code before "_", and for a joined student it is
     * the entered code; it is null after a helper join and after leaving.
     */
    private String syncCode;
    /**
     * For a host this is the part of the generated code after "_", and for a helper join it is the
     * entered text.
     */
    private String helperPass;

    /**
     * Cached so that a second onCreateView returns the same hierarchy instead of inflating again.
     */
    private View rootView;
    private Button createClassButton;//启动同步课堂
    private Button stopSyncButton;//暂停同步课堂
    private View syncingArea;//正在同步区域
    private TextView syncCodeText;//同步码
    private TextView helperPassText;//助教密码；
    private View teacherArea;//老师操作区域
    private View studentArea;//学生操作区域

    private View createClassTipArea;
    private EditText codeEdit;
    private Button addToClassButton;
    private View syncingClientArea;
    private TextView syncClientCodeText;
    private Button exitClassButton;

    private NoteManager syncClassApi;//同步课堂相关Api

    /**
     * A new dialog is created for each request, and both outcomes of every request dismiss it.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cached view keeps whatever visibility the click handlers last set, so the setup
        // below runs only on the first inflation.
        if (rootView != null)
            return rootView;

        rootView = inflater.inflate(R.layout.fragment_sync_manage, container, false);
        createClassButton = rootView.findViewById(R.id.create_sync_class);
        stopSyncButton = rootView.findViewById(R.id.stop_sync_class);
        syncingArea = rootView.findViewById(R.id.is_syncing_area);
        syncCodeText = rootView.findViewById(R.id.sync_code_tv);
        helperPassText = rootView.findViewById(R.id.helper_pass);
        teacherArea = rootView.findViewById(R.id.teacher_area);
        studentArea = rootView.findViewById(R.id.student_area);

        //学生部分
        createClassTipArea = rootView.findViewById(R.id.create_class_area_tip);
        codeEdit = rootView.findViewById(R.id.code_et);
        addToClassButton = rootView.findViewById(R.id.add_to_class);
        exitClassButton = rootView.findViewById(R.id.exit_from_class);
        syncingClientArea = rootView.findViewById(R.id.is_syncing_area_client);
        syncClientCodeText = rootView.findViewById(R.id.sync_client_code_tv);

        // All four buttons share this fragment as their listener, and onClick tells them apart by
        // view id.
        createClassButton.setOnClickListener(this);
        stopSyncButton.setOnClickListener(this);
        addToClassButton.setOnClickListener(this);
        exitClassButton.setOnClickListener(this);
        // Picks one of three layouts: host (type 0), client (type 1 or 2) or idle. If syncing is
        // true but userType is outside 0..2, neither inner branch runs and the layout's defaults
        // stay.
        if (syncing) {
            if (userType == 0) {
                syncingArea.setVisibility(View.VISIBLE);
                syncingClientArea.setVisibility(View.GONE);
                createClassButton.setVisibility(View.GONE);
                stopSyncButton.setVisibility(View.VISIBLE);
                studentArea.setVisibility(View.GONE);

                // The layout's own text is kept when the code or password argument is absent.
                if (syncCode != null)
                    syncCodeText.setText(syncCode);
                if (helperPass != null)
                    helperPassText.setText(helperPass);
            } else if (userType == 1 || userType == 2) {
                // A client sees only the joined code and the exit button; the join controls and
                // host controls are hidden.
                createClassTipArea.setVisibility(View.GONE);
                addToClassButton.setVisibility(View.GONE);
                syncingArea.setVisibility(View.GONE);
                codeEdit.setVisibility(View.GONE);
                syncingClientArea.setVisibility(View.VISIBLE);
                createClassButton.setVisibility(View.GONE);
                stopSyncButton.setVisibility(View.GONE);
                studentArea.setVisibility(View.VISIBLE);
                exitClassButton.setVisibility(View.VISIBLE);
                if (syncCode != null)
                    syncClientCodeText.setText(syncCode);
            }
        } else {
            syncingClientArea.setVisibility(View.GONE);
            syncingArea.setVisibility(View.GONE);
            createClassButton.setVisibility(View.VISIBLE);
            stopSyncButton.setVisibility(View.GONE);
            studentArea.setVisibility(View.VISIBLE);
            codeEdit.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("SyncManageFragment", "SyncManageFragment oncreate");
        // getArguments() is dereferenced without a check, so the fragment must be created with an
        // arguments Bundle.
        syncing = getArguments().getBoolean("isSync", false);
        noteId = getArguments().getString("noteId");
        // Bundle.getInt returns 0 for a missing key, so an absent "userType" reads as the host
        // role rather than the field's initial -1.
        userType = getArguments().getInt("userType");
        syncCode = getArguments().getString("syncCode");
        helperPass = getArguments().getString("helperPass");

        syncClassApi = new NoteManager(getActivity());
    }

    @Override
    public void onClick(View v) {
        // The id checks are separate ifs, but each id matches only one of them.
        int id = v.getId();
        if (id == R.id.stop_sync_class) {
            // The server is asked to close the class only when a code is known; the local reset
            // below happens either way.
            if (!TextUtils.isEmpty(syncCode))
                syncClassApi.closeSyncClass(syncCode);

            // The reset must come before the bundle is built, so the listener receives isSyncing
            // false, userType -1 and null code and password.
            syncing = false;
            syncCode = null;
            helperPass = null;
            userType = -1;

            // Restores the idle layout for both the host and client areas, so the screen is
            // consistent whichever role was active.
            syncingArea.setVisibility(View.GONE);
            createClassButton.setVisibility(View.VISIBLE);
            stopSyncButton.setVisibility(View.GONE);
            studentArea.setVisibility(View.VISIBLE);
            createClassTipArea.setVisibility(View.VISIBLE);
            addToClassButton.setVisibility(View.VISIBLE);
            syncingArea.setVisibility(View.GONE);
            codeEdit.setVisibility(View.VISIBLE);
            syncingClientArea.setVisibility(View.GONE);
            createClassButton.setVisibility(View.VISIBLE);
            stopSyncButton.setVisibility(View.GONE);
            studentArea.setVisibility(View.VISIBLE);
            exitClassButton.setVisibility(View.GONE);

            if (listener != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSyncing", syncing);
                bundle.putInt("userType", userType);
                bundle.putString("codeStr", syncCode);
                bundle.putString("helperPass", helperPass);
                listener.onSyncStateChanged(bundle);
            }
        }

        // Leaving as a client makes no server call; only local state and views are reset.
        if (id == R.id.exit_from_class) {
            userType = -1;
            teacherArea.setVisibility(View.VISIBLE);
            addToClassButton.setVisibility(View.VISIBLE);
            exitClassButton.setVisibility(View.GONE);
            createClassTipArea.setVisibility(View.VISIBLE);
            addToClassButton.setVisibility(View.VISIBLE);
            syncingArea.setVisibility(View.GONE);
            codeEdit.setVisibility(View.VISIBLE);
            // Clears the entered code so the next join starts from an empty field.
            codeEdit.setText("");
            syncingClientArea.setVisibility(View.GONE);
            createClassButton.setVisibility(View.VISIBLE);
            stopSyncButton.setVisibility(View.GONE);
            studentArea.setVisibility(View.VISIBLE);
            exitClassButton.setVisibility(View.GONE);
            syncingClientArea.setVisibility(View.GONE);
            syncing = false;
            syncCode = null;
            helperPass = null;

            if (listener != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSyncing", syncing);
                bundle.putInt("userType", userType);
                bundle.putString("codeStr", syncCode);
                bundle.putString("helperPass", helperPass);
                // Unlike the other bundles, this one also resets question state: curQuestionType
                // 1, with a null question code and a null answer.
                bundle.putInt("curQuestionType", 1);
                bundle.putString("curQuestionCode", null);
                bundle.putString("curAnswer", null);
                listener.onSyncStateChanged(bundle);
            }
        }

        if (id == R.id.add_to_class) {
            // With empty input nothing happens: no dialog is shown and no request is sent.
            if (!TextUtils.isEmpty(codeEdit.getText().toString())) {
                loadingDialog = new LoadingDialog(getActivity());
                loadingDialog.show();
                syncClassApi.checkSyncCodeExist(codeEdit.getText().toString(), new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        // A false "statu" gives a join-failed toast. A true one with role -1 gives
                        // a not-found toast.
                        if (object.getBoolean("statu")) {
                            int role = object.getJSONObject("data").getInteger("role");
                            if (role != -1) {
                                // Role 1 becomes student (1) and any other role becomes helper
                                // (2). For example, role 2 with input "xyz" gives syncCode null
                                // and helperPass "xyz".
                                userType = role == 1 ? 1 : 2;
                                teacherArea.setVisibility(View.GONE);
                                addToClassButton.setVisibility(View.GONE);
                                exitClassButton.setVisibility(View.VISIBLE);
                                syncing = true;
                                codeEdit.setVisibility(View.GONE);
                                syncingClientArea.setVisibility(View.VISIBLE);
                                syncClientCodeText.setText(codeEdit.getText().toString());
                                syncCode = userType == 1 ? codeEdit.getText().toString() : null;
                                helperPass = userType == 2 ? codeEdit.getText().toString() : null;
                                if (listener != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("isSyncing", syncing);
                                    bundle.putInt("userType", userType);
                                    bundle.putString("codeStr", syncCode);
                                    bundle.putString("helperPass", helperPass);
                                    listener.onSyncStateChanged(bundle);
                                }
                            } else
                                Toast.makeText(getActivity(), "同步码或助教密码不存在！", Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(getActivity(), "加入同步课堂失败！", Toast.LENGTH_SHORT).show();

                        // Runs after every success branch, including both toasts, so the dialog
                        // never stays up after a reply.
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                    }

                    @Override
                    public void onFailure(String error) {
                        Toast.makeText(getActivity(), "加入同步课堂失败！", Toast.LENGTH_SHORT).show();
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                    }
                });
            }
        }

        if (id == R.id.create_sync_class) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.show();
            // The server returns the code and the helper password joined by "_".
            syncClassApi.makeClassSyncCode(new ResponseCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject object) {
                    // A null reply leaves the layout unchanged and shows no toast, but still
                    // dismisses the dialog.
                    if (object != null) {
                        String response = object.getJSONObject("data").getString("synccode");
                        if (!TextUtils.isEmpty(response)) {
                            // For example, "abc_123" shows sync code "abc" and helper password
                            // "123", and the same split is stored in the fields below.
                            syncCodeText.setText(response.split("_")[0]);
                            helperPassText.setText(response.split("_")[1]);
                            syncingArea.setVisibility(View.VISIBLE);
                            createClassButton.setVisibility(View.GONE);
                            stopSyncButton.setVisibility(View.VISIBLE);
                            studentArea.setVisibility(View.GONE);
                            // Creating a class makes this device the host.
                            userType = 0;
                            syncing = true;
                            syncCode = response.split("_")[0];
                            helperPass = response.split("_")[1];
                            if (listener != null) {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isSyncing", syncing);
                                bundle.putInt("userType", userType);
                                bundle.putString("codeStr", syncCode);
                                bundle.putString("helperPass", helperPass);
                                listener.onSyncStateChanged(bundle);
                            }
                        }
                    }
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                }

                @Override
                public void onFailure(String error) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    Toast.makeText(getActivity(), "开启同步课堂失败！", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * Optional; without a listener, state changes are not reported anywhere.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * onSyncStateChanged receives the bundle built after every role change in this fragment.
     */
    public interface Listener {
        void onNotesLoaded(List<VoiceNoteItem> voiceNotes);

        void onSyncStateChanged(Bundle bundle);

        Bundle saveState();
    }
}
