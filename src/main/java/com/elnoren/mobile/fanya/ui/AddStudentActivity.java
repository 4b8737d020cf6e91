/*
 * Lets a teacher add a member by typing an account. onCreate reads the args bundle and wires the
 * title bar; the confirm button calls addMember. addMember posts the trimmed text, with the class
 * id, course id and member type, through TeachingPlanApi. The reply body is parsed as JSON: result
 * 1 finishes with RESULT_OK so the caller can reload, and anything else shows the reply's msg or a
 * generic error toast.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.network.NetworkClient;
import com.elnoren.mobile.ApiConstants;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.api.TeachingPlanApi;
import com.fanzhou.util.ToastUtil;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adds a member to a course or class (args: courseId, classId, memberType, title): the typed
 * account is posted, and a reply with result 1 closes the screen with RESULT_OK.
 */
public class AddStudentActivity extends BaseActivity {

    private Bundle args;
    private EditText memberEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_student);
        args = getIntent().getBundleExtra("args");
        // With no args extra an empty bundle is used, so the lookups below return null or 0
        // instead of throwing.
        if (args == null) {
            args = new Bundle();
        }
        ((TextView) findViewById(R.id.tvTitle)).setText(args.getString("title"));
        memberEdit = (EditText) findViewById(R.id.et_member);
        findViewById(R.id.btnLeft).setOnClickListener(v -> onBackPressed());
        Button okButton = (Button) findViewById(R.id.btnRight);
        okButton.setText(R.string.oprate_ok);
        okButton.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(v -> addMember());
    }

    private void addMember() {
        String member = memberEdit.getText().toString().trim();
        // Blank or whitespace-only input is dropped silently: no request is sent and no message is
        // shown.
        if (member.isEmpty()) {
            return;
        }
        // memberType is an int in the bundle but is sent as text, so 2 becomes "2" and a missing
        // key sends "0".
        NetworkClient.getInstance().baseUrl(ApiConstants.BASE_URL).create(TeachingPlanApi.class)
                .addClassMembers(args.getString("classId"), args.getString("courseId"),
                        String.valueOf(args.getInt("memberType")), member)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        JSONObject json = null;
                        try {
                            // A null or non-JSON body throws here and leaves json null, which is
                            // reported as the generic error below.
                            json = new JSONObject(response.body());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (json != null && json.optInt("result") == 1) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtil.showToast(AddStudentActivity.this, json == null ? getString(R.string.common_error) : json.optString("msg"));
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        ToastUtil.showToast(AddStudentActivity.this, R.string.common_error);
                    }
                });
    }
}
