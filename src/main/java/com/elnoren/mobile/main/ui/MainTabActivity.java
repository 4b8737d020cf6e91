/*
 * Builds the home screen's list from the ENTRIES table, one inflated row per label and activity
 * class, and starts that class when the row is tapped. Before starting, a tap may prepare state
 * the target screen reads. Any class under com.selnevio.recordereditor gets the signed-in uid and
 * name written to shared preferences. The recorder's NoteListActivity also gets them as extras.
 * The course screens in COURSE_ENTRIES get CurrentCourse filled from ClazzStore when it is empty.
 * The welcome line follows AccountManager through a listener and is also drawn once at creation,
 * and the login check runs after the list and the listener are in place.
 */
package com.elnoren.mobile.main.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.email.activity.EmailPullHomeActivity;
import com.elnoren.fanya.aphone.ClazzStore;
import com.elnoren.fanya.common.model.CurrentCourse;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity2;
import com.elnoren.mobile.notify.ui.TopicDiscussionActivity;
import com.elnoren.mobile.chat.ui.FaceToFaceCreateGroupActivity;
import com.elnoren.mobile.chat.ui.SelectNewOwnerActivity;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.account.StudyCertificationActivity;
import com.elnoren.mobile.resource.ResourceSearchActivity;
import com.elnoren.mobile.resource.ui.CourseIntegrityTipsActivity;
import com.elnoren.mobile.resource.ui.FolderSortActivity;
import com.elnoren.mobile.clouddisk.ui.CloudFileDescriptionActivity;
import com.elnoren.mobile.group.ui.JoinGroupActivity;
import com.elnoren.mobile.group.ui.ReplyMeAndMyReplyActivity;
import com.elnoren.mobile.group.ui.ReplyMeListActivity;
import com.elnoren.mobile.group.ui.ReplyMeSearcherActivity;
import com.elnoren.mobile.group.ui.PariseListActivity;
import com.elnoren.mobile.group.topic.TopicCheckListActivity;
import com.elnoren.mobile.group.topic.TopicCheckBodyActivity;
import com.elnoren.mobile.group.topic.TopicCheckSearchActivity;
import com.elnoren.mobile.group.topic.SelectSmailAndTransBgActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.notify.ui.NoticeEmitListActivity;
import com.elnoren.mobile.notify.ui.NoticeSearchActivity;
import com.elnoren.mobile.notify.ui.NoticeEmitSearchActivity;
import com.elnoren.mobile.notify.ui.NoticeDraftListActivity;
import com.elnoren.mobile.notify.ui.NoticeDraftSearchActivity;
import com.elnoren.mobile.notify.ui.NoticeFolderBatchEditingActivity;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.clouddisk.ui.FileManagerActivity;
import com.elnoren.mobile.note.ui.AudioRecordActivity;
import com.elnoren.mobile.note.ui.CommLogCalanderSelectActivity;
import com.elnoren.mobile.note.ui.ShareCommonLogSearchActivity;
import com.elnoren.mobile.note.ui.ShareDynamicSearchActivity;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.ui.ShareNoteSearchActivity;
import com.elnoren.mobile.note.ui.VideoSelectActivity;
import com.elnoren.study.account.AccountListener;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.BuildDeptActivity;
import com.elnoren.study.contacts.ui.BuildFriendsGroupActivity;
import com.elnoren.study.contacts.ui.BuildNewDeptActivity;
import com.elnoren.study.contacts.ui.MovePersonToPersonGroupActivity;
import com.elnoren.study.contacts.ui.MyAttentionMemberActivity;
import com.elnoren.mobile.rklive.RkOffLineDownloadActivity;
import com.elnoren.study.contacts.ui.SearchPersonGroupMemberActivity;
import com.elnoren.study.contacts.ui.SelGroupSearchActivity;
import com.elnoren.study.contacts.ui.SystemContactsSearchActivity;
import com.selnevio.recordereditor.activity.CalendarRangeActivity;
import com.selnevio.recordereditor.activity.CommentPageActivity;
import com.selnevio.recordereditor.activity.CommentActivityBa;
import com.selnevio.recordereditor.activity.SyncClassActivity;
import com.selnevio.recordereditor.activity.syncClass.PptListActivity;
import com.selnevio.recordereditor.activity.GpsActivity;
import com.selnevio.recordereditor.activity.GestureHelpActivity;
import com.selnevio.recordereditor.activity.HistoryManagementActivity;
import com.selnevio.recordereditor.activity.MajorResourceActivity;
import com.selnevio.recordereditor.activity.NetResourceActivity;
import com.selnevio.recordereditor.activity.NoteResourceActivity;
import com.selnevio.recordereditor.activity.SubjectResourceActivity;
import com.selnevio.recordereditor.activity.WordManageActivity;
import com.elnoren.mobile.live.voicelive.VoiceActivity;
import com.elnoren.mobile.intelligentclassroom.StudentShowActivity;
import com.elnoren.mobile.intelligentclassroom.StudentShowFinishActivity;
import com.elnoren.mobile.intelligentclassroom.StudentShowNetActivity;

import java.util.Arrays;
import java.util.List;

/**
 * The home screen: who is signed in, and an entry for each screen that opens on its own. With no
 * account, the account core opens the login screen over it.
 */
public class MainTabActivity extends BaseActivity {

    /**
     * Label and screen of each entry.
     */
    private static final Object[][] ENTRIES = {
            {R.string.entry_email_home, EmailPullHomeActivity.class},
            {R.string.entry_create_notice, CreateNoticeActivity2.class},
            {R.string.entry_topic_discussion, TopicDiscussionActivity.class},
            {R.string.entry_certification, StudyCertificationActivity.class},
            {R.string.entry_audio_record, AudioRecordActivity.class},
            {R.string.entry_commlog_calander_select, CommLogCalanderSelectActivity.class},
            {R.string.entry_share_note_list, ShareNoteListActivity.class},
            {R.string.entry_share_note_search, ShareNoteSearchActivity.class},
            {R.string.entry_share_commonlog_search, ShareCommonLogSearchActivity.class},
            {R.string.entry_share_dynamic_search, ShareDynamicSearchActivity.class},
            {R.string.entry_video_select, VideoSelectActivity.class},
            {R.string.entry_resource_search, ResourceSearchActivity.class},
            {R.string.entry_course_integrity_tips, CourseIntegrityTipsActivity.class},
            {R.string.entry_folder_sort, FolderSortActivity.class},
            {R.string.entry_join_group, JoinGroupActivity.class},
            {R.string.entry_reply_me_my_reply, ReplyMeAndMyReplyActivity.class},
            {R.string.entry_reply_me_list, ReplyMeListActivity.class},
            {R.string.entry_reply_me_search, ReplyMeSearcherActivity.class},
            {R.string.entry_praise_list, PariseListActivity.class},
            {R.string.entry_topic_check_list, TopicCheckListActivity.class},
            {R.string.entry_topic_check_body, TopicCheckBodyActivity.class},
            {R.string.entry_topic_check_search, TopicCheckSearchActivity.class},
            {R.string.entry_select_emoji, SelectSmailAndTransBgActivity.class},
            {R.string.entry_scan, com.elnoren.scan.ScanActivity.class},
            {R.string.entry_notice_list, NoticeListActivity.class},
            {R.string.entry_notice_emit_list, NoticeEmitListActivity.class},
            {R.string.entry_notice_search, NoticeSearchActivity.class},
            {R.string.entry_notice_emit_search, NoticeEmitSearchActivity.class},
            {R.string.entry_notice_draft_list, NoticeDraftListActivity.class},
            {R.string.entry_notice_draft_search, NoticeDraftSearchActivity.class},
            {R.string.entry_notice_folder_batch, NoticeFolderBatchEditingActivity.class},
            {R.string.entry_build_dept, BuildDeptActivity.class},
            {R.string.entry_build_new_dept, BuildNewDeptActivity.class},
            {R.string.entry_build_friends_group, BuildFriendsGroupActivity.class},
            {R.string.entry_move_person_group, MovePersonToPersonGroupActivity.class},
            {R.string.entry_my_attention_member, MyAttentionMemberActivity.class},
            {R.string.entry_system_contacts_search, SystemContactsSearchActivity.class},
            {R.string.entry_search_person_group_member, SearchPersonGroupMemberActivity.class},
            {R.string.entry_sel_group_search, SelGroupSearchActivity.class},
            {R.string.entry_cloud_file_list, CloudFileListActivity.class},
            {R.string.entry_file_manager, FileManagerActivity.class},
            {R.string.entry_select_new_owner, SelectNewOwnerActivity.class},
            {R.string.entry_face_to_face_create_group, FaceToFaceCreateGroupActivity.class},
            {R.string.entry_face_to_face_create_group_new, com.elnoren.mobile.chat.ui.FaceToFaceCreateGroupNewActivity.class},
            {R.string.entry_wifi_punch, com.elnoren.mobile.wifi.WiFiPunchMainActivity.class},
            {R.string.entry_note_calendar_range, CalendarRangeActivity.class},
            {R.string.entry_net_resource, NetResourceActivity.class},
            {R.string.entry_subject_resource, SubjectResourceActivity.class},
            {R.string.entry_note_resource, NoteResourceActivity.class},
            {R.string.entry_major_resource, MajorResourceActivity.class},
            {R.string.entry_note_history, HistoryManagementActivity.class},
            {R.string.entry_note_gesture_help, GestureHelpActivity.class},
            {R.string.entry_note_word_manage, WordManageActivity.class},
            {R.string.entry_note_gps, GpsActivity.class},
            {R.string.entry_note_comment_ba, CommentActivityBa.class},
            {R.string.entry_sync_class, SyncClassActivity.class},
            {R.string.entry_ppt_list, PptListActivity.class},
            {R.string.entry_note_comment_page, CommentPageActivity.class},
            {R.string.entry_voice_live, VoiceActivity.class},
            {R.string.entry_student_show, StudentShowActivity.class},
            {R.string.entry_student_show_finish, StudentShowFinishActivity.class},
            {R.string.entry_student_show_net, StudentShowNetActivity.class},
            {R.string.entry_cloud_file_description, CloudFileDescriptionActivity.class},
            {R.string.entry_schedule, com.elnoren.mobile.mobileoa.schedule.ScheduleListActivity.class},
            {R.string.entry_recorder, com.elnoren.mobile.graphicwork.RecorderActivity.class},
            {R.string.entry_rk_offline_download, RkOffLineDownloadActivity.class},
            {R.string.entry_discuss, com.elnoren.fanya.aphone.ui.discuss.DiscussActivity.class},
            {R.string.entry_discuss_new, com.elnoren.fanya.aphone.ui.discuss.DiscussNewActivity.class},
            {R.string.entry_select_knowledge, com.elnoren.fanya.aphone.ui.discuss.SelectKnowledgeActivity.class},
            {R.string.entry_course_knowledge, com.elnoren.fanya.aphone.ui.course.CourseKnowledgeActivity.class},
            {R.string.entry_select_note_type, com.selnevio.recordereditor.activity.SelectNoteTypeActivity.class},
            {R.string.entry_recorder_note_list, com.selnevio.recordereditor.activity.NoteListActivity.class},
            {R.string.entry_create_course, com.elnoren.mobile.resource.ui.CreateCourseActivity.class},
    };

    /**
     * The entries whose screens read the current course and class.
     */
    private static final List<Class<?>> COURSE_ENTRIES = Arrays.asList(
            com.elnoren.fanya.aphone.ui.discuss.DiscussActivity.class,
            com.elnoren.fanya.aphone.ui.discuss.DiscussNewActivity.class,
            com.elnoren.fanya.aphone.ui.discuss.SelectKnowledgeActivity.class,
            com.elnoren.fanya.aphone.ui.course.CourseKnowledgeActivity.class);

    /**
     * Set in onCreate before the account listener is registered or showAccount first runs, because
     * showAccount writes to it on every account change.
     */
    private TextView welcomeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, since tv_welcome and
        // ll_entries come from activity_main_tab.
        setContentView(R.layout.activity_main_tab);
        welcomeView = findViewById(R.id.tv_welcome);
        // Each row is added here in ENTRIES order, so the order of the table is the order on
        // screen.
        ViewGroup entries = findViewById(R.id.ll_entries);
        // Each lambda captures its own row of the table. (int) entry[0] unboxes the Integer
        // resource id while the row is built, but entry[1] is only cast when the row is tapped, so
        // a wrongly typed class cell fails only on tap.
        for (final Object[] entry : ENTRIES) {
            // Inflated with attachToRoot false so the container's layout params apply while the
            // row is still added explicitly below. The root of item_main_entry must be a TextView
            // or this cast fails.
            TextView item = (TextView) LayoutInflater.from(this).inflate(R.layout.item_main_entry, entries, false);
            item.setText((int) entry[0]);
            item.setOnClickListener(v -> {
                // Inside the lambda, this is still the activity, so the intent is built with the
                // activity as context. The unchecked cast relies on the table's second column.
                Intent intent = new Intent(this, (Class<? extends Activity>) entry[1]);
                // The match is by package-name prefix, so every class under
                // com.selnevio.recordereditor gets the preference write, including PptListActivity
                // in the syncClass subpackage. commit() writes synchronously, so the values are
                // stored before startActivity runs further down.
                if (((Class<?>) entry[1]).getName().startsWith("com.selnevio.recordereditor.")) {
                    // the recorder's screens send the user that its note list keeps, so each entry keeps the signed-in one
                    getSharedPreferences("elnoren_userinfo_share_prefrence", MODE_PRIVATE).edit()
                            .putString("login_user_id", AccountManager.getInstance().getUid())
                            .putString("login_user_personal_name", AccountManager.getInstance().getUserName()).commit();
                }
                // Compared by identity of the Class object. NoteListActivity is itself under the
                // recorder package, so it gets both the preference write above and these extras.
                // Because of the else-if, a recorder screen never goes through the course branch.
                if (entry[1] == com.selnevio.recordereditor.activity.NoteListActivity.class) {
                    // the recorder's note list keeps the user it is given for the recorder's other screens
                    intent.putExtra("userId", AccountManager.getInstance().getUid());
                    // The uid and name are read at tap time, not at creation, so the account
                    // signed in at the moment of the tap is the one sent.
                    intent.putExtra("userName", AccountManager.getInstance().getUserName());
                } else if (COURSE_ENTRIES.contains(entry[1]) && CurrentCourse.course == null) {
                    // the course and discussion screens show the course opened last
                    CurrentCourse.clazz = ClazzStore.getLastClazz(this);
                    // CurrentCourse is only filled while course is null, so a course already
                    // chosen elsewhere is kept. If ClazzStore gives no last class, clazz is set to
                    // null, course stays null, and the screen opens without one.
                    CurrentCourse.course = CurrentCourse.clazz == null ? null : CurrentCourse.clazz.course;
                }
                // Every row is started whatever the branches did. The preferences, extras and
                // CurrentCourse must all be set before this call, because the started screen gets
                // only what exists by now.
                startActivity(intent);
            });
            // The list is built once per onCreate from the static table, so a recreated activity
            // builds it again.
            entries.addView(item);
        }
        // The listener only redraws the welcome line, because the entry list does not depend on
        // the account.
        AccountManager.getInstance().addAccountListener(this, new AccountListener() {
            @Override
            public void onAccountChanged() {
                showAccount();
            }
        });
        // Called directly so the welcome line is filled at creation without waiting for an account
        // change.
        showAccount();
        // Checked after the list and the listener are set up, so the home screen is complete
        // beneath whatever toLogin opens.
        if (AccountManager.getInstance().needsLogin()) {
            AccountManager.getInstance().toLogin();
        }
    }

    /**
     * The name is read from AccountManager on each call, so the line matches the current account
     * however often the listener fires.
     */
    private void showAccount() {
        String name = AccountManager.getInstance().getUserName();
        // A null name clears the line instead of being formatted into main_welcome. Otherwise the
        // name is passed as the single argument of main_welcome.
        welcomeView.setText(name == null ? "" : getString(R.string.main_welcome, name));
    }
}
