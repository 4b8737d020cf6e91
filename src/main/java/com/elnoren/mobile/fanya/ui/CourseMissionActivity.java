/*
 * Hosts a course's mission list and a pop-up menu for adding missions, and launches a page for
 * each menu choice. The list fragment goes into flMission once, and the menu fragment is placed
 * into fl_operation each time the add button is tapped. Both fragments get the same argument
 * Bundle: the launch extras with "type" set to 0. When a menu entry is chosen, the listener first
 * removes the menu, then opens the matching page. Most pages are web pages built from the course
 * id and the current account's puid; the course editor is instead opened for a result. The course
 * parsed from the extras and the single reused menu fragment are the state that every launcher
 * shares.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.fanya.common.api.FanyaApiUrls;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.PageLauncher;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.editor.CourseEditorActivity;
import com.elnoren.mobile.login.LoginHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;

/**
 * 手动添加任务页面
 */
public class CourseMissionActivity extends BaseActivity {

    /**
     * Request code for the course editor launch in openMissionEditor.
     */
    private static final int REQUEST_CODE_MISSION = 34817;

    /**
     * Created once in onCreate and reused: it is added when the add button is tapped, removed by
     * hideAttachView, and its isAdded state decides what back does.
     */
    private AttachFragment attachFragment;
    private Course course;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_mission_activity);
        attachFragment = new AttachFragment();
        // If the activity was started without extras, bd is null, course stays null, and the
        // fragments get null arguments.
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            this.course = bd.getParcelable("course");
            // This writes into the same Bundle object that both fragments receive below, so both
            // of them see type 0.
            bd.putInt("type", 0);
        }
        attachFragment.setArguments(bd);
        attachFragment.setListener(new MissionAttachListener());
        ((LinearLayout) findViewById(R.id.mission_add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replace rather than add, so repeated taps keep at most this one fragment in
                // fl_operation. commitAllowingStateLoss lets the commit run even after the state
                // is saved, but the change is then not restored.
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_operation, attachFragment).commitAllowingStateLoss();
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager has already restored the list
        // fragment. This check stops a second copy from being added.
        if (fm.findFragmentById(R.id.flMission) == null) {
            MissionListFragment mListFragment = MissionListFragment.newInstance(bd);
            fm.beginTransaction().add(R.id.flMission, mListFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Maps the string resource id of the chosen menu entry to a launcher method. Only one branch
     * runs for each selection.
     */
    class MissionAttachListener implements AttachFragment.AttachFragmentListener {

        @Override
        public void onMissionSelected(int title) {
            if (title == R.string.attach_take_pic) {

            } else if (title == R.string.attach_picture) {

            } else if (title == R.string.attach_note) {
            } else if (title == R.string.attach_vote_question) {
                openVotePage();
            } else if (title == R.string.attach_my || title == R.string.attach_qa || title == R.string.attach_topic) {
            } else if (title == R.string.attach_live) {
                openLivePage();
            } else if (title == R.string.attach_sign_in) {//签到
                openSignInPage();
            } else if (title == R.string.attach_preemptive_answer) {//抢答
                openPreemptiveAnswerPage();
            } else if (title == R.string.attach_sel_person) {//选人
                openSelPersonPage();
            } else if (title == R.string.attach_red_packet) {

            } else if (title == R.string.attach_grouplist) {

            } else if (title == R.string.attach_wechat) {

            } else if (title == R.string.attach_yun_pan) {

            } else if (title == R.string.attach_discuss_mission) {//讨论
                openDiscussPage();
            } else if (title == R.string.attach_group_mission) {//分组
                openGroupMissionPage();
            } else if (title == R.string.attach_grade) {//评分
                openGradePage();
            } else if (title == R.string.attach_mission_ppt) {//ppt练习
                openMissionPptPage();
            } else if (title == R.string.attach_thesis) {//论文提交
                openThesisPage();
            } else if (title == R.string.attach_knowledge) {//知识竞赛
                openKnowledgePage();
            } else if (title == R.string.attach_datum) {//资料分享
                openDatumPage();
            } else if (title == R.string.attach_test_mission) {//课堂测验
                openTestMissionPage();
            } else if (title == R.string.attach_missions) { //课堂任务
                openMissionEditor();
            }
        }

        /**
         * Closing the menu from inside the fragment removes it in the same way the back button
         * does.
         */
        @Override
        public void onDismissed() {
            hideAttachView();
        }

        /**
         * The menu's extra action opens the personal mission library instead of a single mission
         * type.
         */
        @Override
        public void onOtherAction() {
            openPersonalMissionLibrary();
        }

    }

    /**
     * 打开个人任务库
     */
    private void openPersonalMissionLibrary() {
        // Each launcher removes the menu before it starts the next screen, so the menu is gone
        // when the user comes back.
        hideAttachView();
        Intent intent = new Intent(this, PersonalMissionLibrary.class);
        Bundle bundle = new Bundle();
        // The same Course parcelable received in onCreate is passed on under the same "course"
        // key.
        bundle.putParcelable("course", course);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 打开课堂任务编辑页面
     */
    private void openMissionEditor() {
        hideAttachView();
        Bundle bundle = new Bundle();
        // The editor gets only the course id, plus fixed from 0 and mode 0.
        bundle.putString("courseId", course.id);
        bundle.putInt("from", 0);
        bundle.putInt("mode", 0);
        PageLauncher.startForResult(this, CourseEditorActivity.class, bundle, REQUEST_CODE_MISSION);
    }

    /**
     * 打开课堂测验页面
     */
    private void openTestMissionPage() {
        hideAttachView();
        WebViewerParams params = new WebViewerParams();
        // String.format fills the template's placeholders in order: course id, an empty string,
        // then puid. Each template takes its own number and order of values, and too few arguments
        // for the template make format throw.
        String url = String.format(FanyaApiUrls.buildTestMissionUrl(), course.id, "", AccountManager
                .getInstance().getAccount().getPuid());
        params.setUrl(url);
        // All web launchers in this activity use client tool 1 and toolbar type 2.
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * 打开资料页面
     */
    private void openDatumPage() {
        hideAttachView();
        WebViewerParams params = new WebViewerParams();
        // Unlike the test page, a literal 0 goes before puid here. For example, the order is
        // course id, "", 0, puid.
        String url = String.format(FanyaApiUrls.buildDatumUrl(), course.id, "", 0, AccountManager.getInstance().getAccount().getPuid());
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * 打开知识竞赛页面
     */
    private void openKnowledgePage() {
        hideAttachView();
        WebViewerParams params = new WebViewerParams();
        String url = String.format(FanyaApiUrls.buildKnowledgeUrl(), course.id, "", AccountManager
                .getInstance().getAccount().getPuid(), 0);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * 打开论文提交页面
     */
    private void openThesisPage() {
        hideAttachView();
        WebViewerParams params = new WebViewerParams();
        // Five values in the order course id, "", 0, puid, "". The grade, select-person and
        // preemptive-answer launchers add a trailing 1 to this pattern.
        String url = String.format(FanyaApiUrls.buildThesisUrl(), course.id, "", 0, AccountManager
                .getInstance().getAccount().getPuid(), "");
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * 打开Ppt练习页面
     */
    private void openMissionPptPage() {
        hideAttachView();
        WebViewerParams params = new WebViewerParams();
        String url = String.format(FanyaApiUrls.buildMissionPptUrl(), course.id, "", AccountManager
                .getInstance().getAccount().getPuid(), 0);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * 打开评分页面
     */
    private void openGradePage() {
        hideAttachView();
        WebViewerParams params = new WebViewerParams();
        String url = String.format(FanyaApiUrls.buildGradeUrl(), course.id, "", 0, AccountManager
                .getInstance().getAccount().getPuid(), "", 1);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * 打开分组页面
     */
    private void openGroupMissionPage() {
        hideAttachView();
        WebViewerParams params = new WebViewerParams();
        String url = String.format(FanyaApiUrls.buildGroupMissionUrl(), course.id, ""
                ,  AccountManager.getInstance().getAccount().getPuid(), 1);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * 打开选人页面
     */
    private void openSelPersonPage() {
        hideAttachView();
        WebViewerParams params = new WebViewerParams();
        String url = String.format(FanyaApiUrls.buildSelPersonUrl(), course.id, "", 0, AccountManager
                .getInstance().getAccount().getPuid(), "", 1);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * 打开讨论页面
     */
    private void openDiscussPage() {
        hideAttachView();
        WebViewerParams params = new WebViewerParams();
        // Six values: course id, "", puid, 2, "", 0.
        String url = String.format(FanyaApiUrls.buildDiscussUrl(), course.id, "", AccountManager
                .getInstance().getAccount().getPuid(), 2, "", 0);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * 打开抢答页面
     */
    private void openPreemptiveAnswerPage() {
        hideAttachView();
        WebViewerParams params = new WebViewerParams();
        String url = String.format(FanyaApiUrls.buildPreemptiveAnswerUrl(), course.id, "", 0, AccountManager
                .getInstance().getAccount().getPuid(), "", 1);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * 打开签到页面
     */
    private void openSignInPage() {
        hideAttachView();
        WebViewerParams params = new WebViewerParams();
        String url = String.format(FanyaApiUrls.buildSignInUrl(), course.id, "", AccountManager
                .getInstance().getAccount().getPuid(), 0, 1);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * 打开直播页面
     */
    private void openLivePage() {
        // The live page is reached only through the login check. loadLivePageUrl runs in
        // onLoggedIn, so the menu stays open until login succeeds.
        LoginHelper.checkLogin(this, new LoginHelper.LoginCallback() {
            @Override
            public void onLoggedIn() {
                loadLivePageUrl();
            }
        });
    }

    private void loadLivePageUrl() {
        hideAttachView();
        WebViewerParams params = new WebViewerParams();
        // Built by ApiUrls directly instead of by formatting a FanyaApiUrls template.
        String url = ApiUrls.buildLivePageUrl(course.id, "", AccountManager
                .getInstance().getAccount().getPuid(), 0);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * 打开投票页面
     */
    private void openVotePage() {
        hideAttachView();
        WebViewerParams params = new WebViewerParams();
        // Vote is the only page that receives both the account's puid and its uid, followed by 0
        // and 1.
        String url = String.format(FanyaApiUrls.buildVoteUrl(), course.id, "", AccountManager
                .getInstance().getAccount().getPuid(), AccountManager
                .getInstance().getAccount().getUid(), 0, 1);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void hideAttachView() {
        // Removal uses the same state-loss-tolerant commit as the add, so it also works after the
        // state is saved.
        getSupportFragmentManager().beginTransaction().remove(attachFragment).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // A back press with the menu showing only closes the menu. The next press leaves the
        // activity.
        if (attachFragment.isAdded()) {
            hideAttachView();
            return;
        }
        super.onBackPressed();
    }
}
