/*
 * Inflates the header layout into itself and sends clicks on its four entries to one listener,
 * chosen by view id. The add-student entry starts hidden and shows only after setClassInfo reports
 * that the class allows it.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.ClassManageInfo;

/**
 * The head of the teacher's class screen: the invite code, class settings, group management and,
 * when the teacher may add students, adding students.
 */
public class ClassManageHeaderView extends LinearLayout {

    public interface OnTeacherClassManagerHeadViewListener {
        void onClassSettingClick();

        void onGroupManageClick();

        void onAddStudentClick();

        void onInviteClick();
    }

    private final TextView inviteView;
    private final TextView addStudentView;
    private OnTeacherClassManagerHeadViewListener listener;

    public ClassManageHeaderView(Context context) {
        super(context);
        inflate(context, R.layout.view_class_manage_header, this);
        inviteView = findViewById(R.id.tv_invite);
        addStudentView = findViewById(R.id.tv_add_student);
        // Hidden until class info arrives, so it cannot show before the setting is known.
        addStudentView.setVisibility(GONE);
        OnClickListener onClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing.
                if (listener == null) {
                    return;
                }
                if (v.getId() == R.id.tv_invite) {
                    listener.onInviteClick();
                } else if (v.getId() == R.id.tv_class_setting) {
                    listener.onClassSettingClick();
                } else if (v.getId() == R.id.tv_group_manage) {
                    listener.onGroupManageClick();
                } else if (v.getId() == R.id.tv_add_student) {
                    listener.onAddStudentClick();
                }
            }
        };
        inviteView.setOnClickListener(onClick);
        findViewById(R.id.tv_class_setting).setOnClickListener(onClick);
        findViewById(R.id.tv_group_manage).setOnClickListener(onClick);
        addStudentView.setOnClickListener(onClick);
    }

    public void setOnTeacherClassManagerHeadViewListener(OnTeacherClassManagerHeadViewListener listener) {
        this.listener = listener;
    }

    public void setClassInfo(ClassManageInfo classInfo) {
        // classInfo must not be null; the invite code is shown after a fixed prefix.
        inviteView.setText("邀请码 " + classInfo.getClsInviteCode());
        // Only a value of 1 shows the entry. Any other value hides it again, so a later call can
        // remove it.
        addStudentView.setVisibility(classInfo.getAddStudentBycouseSet() == 1 ? VISIBLE : GONE);
    }
}
