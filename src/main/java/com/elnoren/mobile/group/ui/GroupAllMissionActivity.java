/*
 * Lists a group's missions in MissionFragment and offers a picker (AttachFragment) for adding new
 * ones. Tapping the add row puts the picker into fl_operation. Choosing an entry removes the
 * picker and then opens either the course editor for a result or a WebAppViewerActivity, with a
 * URL built from the group id and account ids. Back and the picker's dismiss callback both remove
 * the picker, and back only leaves the activity once the picker is no longer added. Both fragments
 * are built from the intent's extras, with "type" set to 1.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.editor.CourseEditorActivity;
import com.elnoren.mobile.fanya.ui.AttachFragment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;

public class GroupAllMissionActivity extends BaseActivity {


    private AttachFragment missionFragment;
    private Group group;
    /**
     * The request code used when the course editor is launched for a result.
     */
    private static final int REQUEST_CODE_MISSION = 34817;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_all_mission_activity);
        missionFragment = new AttachFragment();
        Bundle args = getIntent().getExtras();
        if (args != null) {
            // "type" 1 is put into the extras before they go to the picker and to MissionFragment.
            args.putInt("type", 1);
        }
        missionFragment.setArguments(args);
        missionFragment.setListener(new MissionPickerListener());
        LinearLayout mission = (LinearLayout) findViewById(R.id.mission_add);
        mission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // replace keeps at most one picker in the container, however often the row is
                // tapped.
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_operation, missionFragment).commitAllowingStateLoss();
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Every open method reads the group id from this Group.
        group = args.getParcelable("groupInfo");
        MissionFragment fragment = MissionFragment.newInstance(args);
        fragmentManager.beginTransaction().add(R.id.flMission, fragment).commitAllowingStateLoss();
    }

    private void openMissionEditor() {
        // Each open method removes the picker first, so it is gone when the user returns.
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        Intent intent = new Intent(this, CourseEditorActivity.class);
        Bundle args = new Bundle();
        // The editor receives the group id as courseId, with from and mode both 0.
        args.putString("courseId", group.getId());
        args.putInt("from", 0);
        args.putInt("mode", 0);
        intent.putExtras(args);
        ActivityLauncher.launchForResult(this, intent, REQUEST_CODE_MISSION);
    }


    private void openTestMission() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // The URL template from FanyaApiUrls is filled by String.format with the group id.
        params.setUrl(String.format(FanyaApiUrls.getTestMissionUrl(),group.getId()));
        // Every web page opened here uses client tool 1 and toolbar type 2.
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this,WebAppViewerActivity.class);
        intent.putExtra("webViewerParams",params);
        startActivity(intent);
    }

    private void openThesis() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl("");
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this,WebAppViewerActivity.class);
        intent.putExtra("webViewerParams",params);
        startActivity(intent);
    }

    private void openGrade() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // The grade template receives the group id, an empty string and 3, in that order.
        params.setUrl(String.format(FanyaApiUrls.getGradeUrl(),group.getId(),"", 3));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this,WebAppViewerActivity.class);
        intent.putExtra("webViewerParams",params);
        startActivity(intent);
    }

    private void openGroupMission() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl("");
        params.setUseClientTool(1);
        params.setToolbarType(2);
        // Only the group-mission page also sets the close-button flag for forward pages, to 0.
        params.setShowCloseBtnOnForwardPage(0);
        Intent intent = new Intent(this,WebAppViewerActivity.class);
        intent.putExtra("webViewerParams",params);
        startActivity(intent);
    }

    private void openSelPerson() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl("");
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this,WebAppViewerActivity.class);
        intent.putExtra("webViewerParams",params);
        startActivity(intent);
    }


    private void openDiscussMission() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl("");
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this,WebAppViewerActivity.class);
        intent.putExtra("webViewerParams",params);
        startActivity(intent);
    }

    private void openPreemptiveAnswer() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(FanyaApiUrls.getPreemptiveAnswerUrl(),group.getId(),3));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this,WebAppViewerActivity.class);
        intent.putExtra("webViewerParams",params);
        startActivity(intent);
    }

    private void openSignIn() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // The sign-in template receives the group id, puid, uid and 17, in that order.
        params.setUrl(String.format(FanyaApiUrls.getSignInUrl(),group.getId(), AccountManager.getInstance().getAccount().getPuid(),AccountManager.getInstance().getAccount().getUid(),17));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this,WebAppViewerActivity.class);
        intent.putExtra("webViewerParams",params);
        startActivity(intent);
    }

    private void openLive() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // The live URL is built by ApiUrls.getLiveUrl rather than by a format template.
        params.setUrl(ApiUrls.getLiveUrl(AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getUid(),group.getId(), 17));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this,WebAppViewerActivity.class);
        intent.putExtra("webViewerParams",params);
        startActivity(intent);
    }

    private void openVoteQuestion() {
        getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(FanyaApiUrls.getVoteUrl(),group.getId(),AccountManager.getInstance().getAccount().getPuid(),  AccountManager.getInstance().getAccount().getUid()));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this,WebAppViewerActivity.class);
        intent.putExtra("webViewerParams",params);
        startActivity(intent);
    }


    @Override
    public void onBackPressed() {
        // While the picker is attached, back only removes it; the activity stays open.
        if (missionFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Routes the picker's choice by the string resource id of the selected entry. Several ids
     * (pictures, notes, red packet, cloud disk, knowledge and others) have empty branches, so
     * choosing them does nothing here.
     */
    class MissionPickerListener implements AttachFragment.AttachFragmentListener {


        @Override
        public void onMissionSelected(int id) {
            // 拍照
            if (id == R.string.attach_take_pic || id == R.string.attach_picture || id == R.string.attach_note) {

            } else if (id == R.string.attach_vote_question) {
                // 投票
                openVoteQuestion();
            } else if (id == R.string.attach_my || id == R.string.attach_qa || id == R.string.attach_topic) {

            } else if (id == R.string.attach_live) {
                // 直播
                openLive();
            } else if (id == R.string.attach_sign_in) {
                //签到
                openSignIn();
            } else if (id == R.string.attach_preemptive_answer) {
                // 抢答
                openPreemptiveAnswer();
            } else if (id == R.string.attach_sel_person) {
                openSelPerson();
            } else if (id == R.string.attach_red_packet || id == R.string.attach_grouplist
                    || id == R.string.attach_wechat || id == R.string.attach_yun_pan) {

            } else if (id == R.string.attach_discuss_mission) {
                openDiscussMission();
            } else if (id == R.string.attach_group_mission) {
                //群作业
                openGroupMission();
            } else if (id == R.string.attach_grade) {
                openGrade();
            } else if (id == R.string.attach_mission_ppt) {

            } else if (id == R.string.attach_thesis) {
                openThesis();
            } else if (id == R.string.attach_knowledge || id == R.string.attach_datum) {

            } else if (id == R.string.attach_test_mission) {
                // 测验
                openTestMission();
            } else if (id == R.string.attach_missions) {
                // 作业
                openMissionEditor();
            }
        }

        @Override
        public void onOtherAction() {

        }

        @Override
        public void onDismissed() {
            // Dismissing the picker removes it the same way back does.
            getSupportFragmentManager().beginTransaction().remove(missionFragment).commitAllowingStateLoss();
        }
    }
}
