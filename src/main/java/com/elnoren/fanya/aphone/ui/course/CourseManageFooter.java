/*
 * A course-management footer panel that inflates its own layout and offers show and hide methods
 * for each section: chapter switch, task publish, clone, delete, class and team management, course
 * weight and sync. Clicks and switch changes go to a single CourseManageListener set through
 * setOnClickListener. The click handlers skip a null listener, but the logo, task-sync and sync
 * switch handlers call it directly, so it must be set before a user can toggle those switches. The
 * task publish, clone and delete sections are shown either when no CourseAuthority is set or when
 * its courseset flag equals 1. The switch-binding methods set the checked state first and attach
 * the change listener afterwards.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseSetting;
import com.elnoren.library.util.SafeRunner;
import com.elnoren.library.util.ThrowingRunnable;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.CourseSync;
import com.elnoren.study.account.model.Account;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.kyleduo.switchbutton.SwitchButton;

public class CourseManageFooter extends LinearLayout {
    private View rootView;
    private View chapterSwitchLayout;
    private View taskPublishLayout;
    private View cloneLayout;
    private View syncLayout;
    private View courseLogoLayout;
    private SwitchButton logoSwitch;
    private TextView publishView;
    private TextView deleteView;
    private TextView syncView;
    private SwitchButton syncSwitch;
    private TextView syncTipsView;
    private TextView syncToClazzView;
    private SwitchButton taskSyncSwitch;
    private TextView clazzNumView;
    private View courseWeightLayout;
    private View clazzManageLayout;
    private TextView teamManageView;

    private Course course;
    private CourseAuthority courseAuthority;
    private Account user;

    /**
     * One receiver shared by every click and switch callback in this footer; assigning it again
     * replaces it for all of them at once.
     */
    private CourseManageListener listener;

    public CourseManageFooter(Context context) {
        this(context, null);
    }

    public CourseManageFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseManageFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // With a non-null root, inflate attaches the layout to this view and returns the root, so
        // rootView is the footer itself and hideRootView hides the whole panel.
        rootView = inflate(getContext(), R.layout.course_manage_footer, this);
        chapterSwitchLayout = findViewById(R.id.rl_chapter_switch);
        taskPublishLayout = findViewById(R.id.rl_task_publish);
        publishView = (TextView) findViewById(R.id.tv_publish);
        cloneLayout = findViewById(R.id.rl_clone);
        deleteView = (TextView) findViewById(R.id.tv_delete);
        syncView = (TextView) findViewById(R.id.tv_sync);
        syncTipsView = (TextView) findViewById(R.id.tv_sync_tips1);
        syncToClazzView = (TextView) findViewById(R.id.task_sync_to_clazz);
        taskSyncSwitch = (SwitchButton) findViewById(R.id.task_sync_switch_button);
        // The tips line stays hidden until applySyncState reports status 1.
        syncTipsView.setVisibility(View.GONE);
        courseWeightLayout = findViewById(R.id.ll_course_weight);
        clazzManageLayout = findViewById(R.id.ll_clazz_mange);
        clazzNumView = (TextView) findViewById(R.id.tv_clazz_num);
        teamManageView = (TextView) findViewById(R.id.tv_team_manage);
        syncLayout = findViewById(R.id.rl_sync);

        clazzManageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClazzManageClick();
                }
            }
        });

        teamManageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTeamManageClick();
                }
            }
        });

        courseWeightLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCourseWeightClick();
                }
            }
        });

        // A long press copies the full plain text of the tips view. That includes the instructions
        // and both copies of the invite code, not just the code.
        syncTipsView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyInviteCode();
                return true;
            }
        });
        syncSwitch = (SwitchButton) findViewById(R.id.sync_switch_button);
        taskPublishLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTaskPublishClick();
                }
            }
        });
        cloneLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloneClick();
                }
            }
        });
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick();
                }
            }
        });
        courseLogoLayout = findViewById(R.id.rl_course_logo_switch);
        logoSwitch = (SwitchButton) findViewById(R.id.logo_switch_button);
        // The chapter switch starts hidden; only showChapterSwitch reveals it.
        hideChapterSwitch();
    }

    private void copyInviteCode() {
        String code = syncTipsView.getText().toString();
        StringUtils3.copyToClipboard(getContext(), code);
        ToastUtil.showToast(getContext(), "复制成功");
    }

    /**
     * 显示章节开关
     */
    public void showChapterSwitch() {
        if (chapterSwitchLayout != null) {
            chapterSwitchLayout.setVisibility(VISIBLE);
        }
    }

    public void bindLogoSwitch() {
        // Only the first setting counts: a hiddencoursecover of 1 unchecks the switch and any
        // other value checks it. With no coursesetting at all the switch is unchecked. A
        // coursesetting whose data list is null or empty, or whose first entry is null, leaves the
        // switch as it was.
        if (course != null && course.coursesetting != null) {
            if (course.coursesetting.getData() != null && !course.coursesetting.getData().isEmpty()) {
                CourseSetting.Setting setting = course.coursesetting.getData().get(0);
                if (setting != null) {
                    if (setting.getHiddencoursecover() == 1) {
                        logoSwitch.setChecked(false);
                    } else {
                        logoSwitch.setChecked(true);
                    }
                }
            }
        } else {
            logoSwitch.setChecked(false);
        }

        // The listener is attached after the state is set, so the first bind is not reported. On a
        // repeat call, the listener from the earlier call is still attached while setChecked runs,
        // so that change does reach listener.onLogoSwitchChanged.
        logoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onLogoSwitchChanged(buttonView, isChecked);
            }
        });
    }

    public void setTaskSyncChecked(int openSyncJob) {
        // Only the value 1 checks the switch; 0 or any other value unchecks it. As with the logo
        // switch, a repeat call reports its setChecked change through the previously attached
        // listener.
        taskSyncSwitch.setChecked(openSyncJob == 1);
        taskSyncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onTaskSyncChanged(buttonView, isChecked);
            }
        });
    }

    /**
     * 隐藏章节开关
     */
    public void hideChapterSwitch() {
        if (chapterSwitchLayout != null) {
            chapterSwitchLayout.setVisibility(GONE);
        }
    }

    /**
     * 隐藏班级管理
     */
    public void hideClazzManage() {
        if (clazzManageLayout != null) {
            clazzManageLayout.setVisibility(GONE);
        }
    }

    /**
     * 显示班级管理
     */
    public void showClazzManage() {
        if (clazzManageLayout != null) {
            clazzManageLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * 隐藏团队管理
     */
    public void hideTeamManage() {
        if (teamManageView != null) {
            teamManageView.setVisibility(GONE);
        }
    }

    /**
     * 显示同步
     */
    public void showSync() {
        if (syncLayout != null) {
            syncLayout.setVisibility(VISIBLE);
        }
    }

    public void hideSync() {
        if (syncLayout != null) {
            syncLayout.setVisibility(GONE);
        }
    }

    /**
     * 显示团队管理
     */
    public void showTeamManage() {
        if (teamManageView != null) {
            teamManageView.setVisibility(VISIBLE);
        }
    }

    /**
     * This overload takes a CourseManageListener and only stores it; the inherited View click
     * listener is not touched.
     */
    public void setOnClickListener(CourseManageListener listener) {
        this.listener = listener;
    }

    /**
     * The course must be non-null because its class list is read right away. Store it before
     * bindLogoSwitch, which reads its settings.
     */
    public void setCourse(Course course) {
        this.course = course;
        if (courseWeightLayout != null) {
            // The course weight row appears only when the course has at least one class; showing
            // it also clears the class count text.
            if (course.clazzList == null || course.clazzList.isEmpty()) {
                courseWeightLayout.setVisibility(View.GONE);
            } else {
                courseWeightLayout.setVisibility(View.VISIBLE);
                clazzNumView.setText("");
            }
        }
    }

    /**
     * 显示克隆按钮
     */
    public void showClone() {
        if (cloneLayout != null) {
            // With no authority the clone entry is shown; otherwise it is shown only when
            // courseset equals 1, so a value of 0 or 2 hides it.
            if (courseAuthority == null) {
                cloneLayout.setVisibility(VISIBLE);
            } else {
                if (courseAuthority != null && courseAuthority.getCourseset() == 1) {
                    cloneLayout.setVisibility(VISIBLE);
                } else {
                    cloneLayout.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * 隐藏克隆按钮
     */
    public void hideClone() {
        if (cloneLayout != null) {
            cloneLayout.setVisibility(GONE);
        }
    }

    /**
     * 显示删除按钮
     */
    public void showDelete() {
        if (deleteView != null) {
            // This uses the same rule as showClone: shown with no authority, otherwise only when
            // courseset equals 1.
            if (courseAuthority == null) {
                deleteView.setVisibility(VISIBLE);
            } else {
                if (courseAuthority != null && courseAuthority.getCourseset() == 1) {
                    deleteView.setVisibility(VISIBLE);
                } else {
                    deleteView.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Setting the authority re-evaluates task publish visibility straight away, overriding any
     * earlier showTaskPublish or hideTaskPublish call. Clone and delete change only on their next
     * showClone or showDelete call.
     */
    public void setCourseAuthority(CourseAuthority courseAuthority) {
        this.courseAuthority = courseAuthority;
        updateTaskPublishVisibility();
    }

    /**
     * 隐藏任务发布
     */
    public void hideTaskPublish() {
        if (taskPublishLayout != null) {
            taskPublishLayout.setVisibility(GONE);
        }
    }

    /**
     * 显示任务发布
     */
    public void showTaskPublish() {
        if (taskPublishLayout != null) {
            taskPublishLayout.setVisibility(VISIBLE);
        }
    }

    private void updateTaskPublishVisibility() {
        // For example, an authority with courseset 0 hides the publish row, while a null authority
        // shows it.
        if (courseAuthority != null) {
            if (courseAuthority.getCourseset() == 1) {
                taskPublishLayout.setVisibility(VISIBLE);
            } else {
                taskPublishLayout.setVisibility(GONE);
            }
        } else {
            taskPublishLayout.setVisibility(VISIBLE);
        }
    }

    public void setTvPublish(int pos) {
        if (publishView != null) {
            // A pos of 1 picks the "publish to students" text and 2 the QR-code text; any other
            // value leaves the current text unchanged.
            if (pos == 1) {
                publishView.setText(getContext().getResources().getString(R.string.course_task_publish_to_student));
            } else if (pos == 2) {
                publishView.setText(getContext().getResources().getString(R.string.course_task_publish_qr_code));
            }
        }
    }

    public void hideRootView() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    public void setUser(Account user) {
        this.user = user;
    }

    public void applySyncState(CourseSync sync) {
        setSyncCode(sync);
    }

    private void setSyncCode(final CourseSync sync) {
        // The listener is removed first so that the setChecked calls below are not reported as
        // user changes.
        syncSwitch.setOnCheckedChangeListener(null);
        // The listener is re-attached only at the end of this body, so if anything before that
        // throws, the switch stays without a listener.
        SafeRunner.run(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                // Any status other than 1 unchecks the switch and resets the texts.
                if (sync.getStatus() == 1) {
                    syncSwitch.setChecked(true);
                    syncTipsView.setVisibility(View.VISIBLE);
                    // The tips markup shows a resource prefix, the invite code in blue, a line
                    // break, classroom viewing instructions and the code again; Html.fromHtml
                    // turns it into styled text.
                    String tips = getResources().getString(R.string.course_sync_tip1)
                            + "<font color='#0099ff' size='13'>" + sync.getInviteCode()
                            + "</font><br>教室观看：在教室电脑浏览器输入<font color='#0099ff' size='13'> x.example</font>，输入邀请码："
                            + "<font color='#0099ff' size='13'>" + sync.getInviteCode()
                            + "</font>";
                    syncTipsView.setText(Html.fromHtml(tips));
                    // The code is located inside the composed label so that only the code is
                    // coloured. For example, a label "Sync" with code "AB12" gives "Sync：AB12", a
                    // start index of 5 and an end index of 9. indexOf takes the first match, so a
                    // code that also appears inside the label text would colour that earlier spot
                    // instead.
                    String syncTxt = getResources().getString(R.string.course_sync) + "：" + sync.getInviteCode();
                    String syncCode = sync.getInviteCode();
                    int startIndex = syncTxt.indexOf(syncCode);
                    int endIndex = startIndex + syncCode.length();
                    SpannableStringBuilder style = new SpannableStringBuilder(syncTxt);
                    style.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), startIndex,
                            endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    syncView.setText(style);
                } else {
                    syncSwitch.setChecked(false);
                    syncView.setText(getResources().getString(R.string.course_sync));
                    syncTipsView.setVisibility(View.GONE);
                }
                // This is re-attached last, after the programmatic state change, so only later
                // user toggles reach listener.onSyncSwitchChanged.
                syncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        listener.onSyncSwitchChanged(buttonView, isChecked);
                    }
                });

            }
        });
    }

    public void setClazz(int size) {

    }
}
