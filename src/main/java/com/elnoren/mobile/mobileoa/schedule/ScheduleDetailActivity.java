/*
 * Shows one schedule card for viewing, editing or creating, choosing its setup by the typeFrom
 * intent extra: 0 loads a stored schedule by id, 1 builds a new card from forwarded attachment
 * JSON, -1 starts an empty card, and -2 fills the card from a parcelable. Every edit lands in the
 * shared scheduleInfo field. The remind-time, label and priority dialogs call back into it, and
 * the done icon writes it straight through ScheduleManager. saveSchedule copies the text fields
 * into scheduleInfo, then updates or inserts by mode and finishes. attContent and the attachments
 * list hold the attachment the card was built from, which showAttachments displays.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentActions;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.common.ChatModes;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.note.AttNote;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.util.DisplayUtils;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/*
 *
 * 创建或编辑卡片
 *
 */
public class ScheduleDetailActivity extends BaseActivity implements View.OnClickListener,
        RemindTimeDialog.Callback, LabelPickerDialog.Callback,
        PriorityPickerDialog.Callback {

    public EditText titleEdit, contentEdit;
    public LinearLayout fromZone;
    public TextView fromNameView, titleView, remindTimeText, labelText, priorityText;
    public ImageView priorityIcon, oneKeyTypeIcon;
    /**
     * Mode read from the intent in onCreate. saveSchedule and onBackPressed branch on it again.
     */
    public int typeFrom;
    /**
     * JSON of the linked attachment. It is cleared to an empty string when the user removes the
     * attachment, and it is written into scheduleInfo on save.
     */
    public String attContent;
    public RelativeLayout remindTimeZone, labelZone, priorityZone, remarkZone;
    /**
     * Database id of the schedule. Mode 0 uses it to load the schedule, and onBackPressed uses it
     * to reload the stored copy for comparison.
     */
    public int scheduleId;
    public Button leftButton, rightButton, rightButton2;
    public ImageView doneIcon;
    public AttachmentViewLayout attachmentLayout;
    public List<Attachment> attachments = new ArrayList<>();
    /**
     * Working copy that every dialog callback and save writes to. It is replaced by the database
     * row in mode 0, or by the parcelable in mode -2.
     */
    public ScheduleInfo scheduleInfo = new ScheduleInfo();
    /**
     * Becomes true once the remind-time dialog reports back. While it is false and no happen time
     * is stored, saveSchedule tries to parse a time from the title.
     */
    public boolean timeChanged;
    public RemindTimeDialog remindTimeDialog;
    /**
     * Holds the label picker despite its name. A new one is built on every tap of the label row.
     */
    public LabelPickerDialog remindDialog;
    public PriorityPickerDialog priorityDialog;
    /**
     * Mirrors scheduleInfo's done state, where 1 means done. The done icon toggles it.
     */
    public boolean isDone;
    public ScrollView scrollView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_oa_schedule_detail);

        // Swipe-to-close is turned off, so leaving by back runs onBackPressed, which may ask for
        // confirmation.
        SwipeBackHelper.get(this).setSwipeBackEnable(false);

        /*
         * -2：转发到我的日程
         * -1: 新建日程
         *  0: 查看日程详情:
         *  1: 消息或通知或审批转发到日程
         * */

        this.scheduleId = getIntent().getIntExtra("scheduleID", 0);
        // Missing extras default to 0, so an intent without typeFrom opens in view/edit mode.
        this.typeFrom = getIntent().getIntExtra("typeFrom", 0);
        this.attContent = getIntent().getStringExtra("attContent");

        initViews();
        if (typeFrom == 0) {
            // Mode 0 reads the stored row by id. A schedule whose happen time is set and already
            // past is marked read and written back at once.
            scheduleInfo = ScheduleDbHelper.getInstance(this).getSchedule(scheduleId);
            if (scheduleInfo != null && scheduleInfo.getHappentime() != 0 && scheduleInfo.getHappentime() < System.currentTimeMillis()) {
                scheduleInfo.setReadstate(1);
                ScheduleManager.getInstance(this).updateSchedule(scheduleInfo);
            }
            refreshViews();
            doneIcon.setVisibility(View.VISIBLE);
            // setDoneState also writes the done state through ScheduleManager, so just opening a
            // stored schedule triggers an update.
            setDoneState(scheduleInfo.getDonestate() == 1);
        } else if (typeFrom == 1) {
            //转发消息到日程
            doneIcon.setVisibility(View.GONE);
            // Without attachment JSON the card stays empty, and returning here leaves the rest of
            // onCreate unrun.
            if (StringUtils3.isEmpty(attContent)) {
                oneKeyTypeIcon.setVisibility(View.GONE);
                ToastUtil.showToast(ScheduleDetailActivity.this, "附件参数为空");
                return;
            }
            oneKeyTypeIcon.setVisibility(View.GONE);
            // dp2px converts dp to pixels. The rule matches refreshViews: a 12dp left padding when
            // attContent is present, 15dp on every side otherwise.
            int padding15 = DisplayUtils.dp2px(this, 15);
            int padding12 = DisplayUtils.dp2px(this, 12);
            if (!StringUtils3.isEmpty(attContent)) {
                titleEdit.setPadding(padding12, padding15, padding15, padding15);
            } else {
                titleEdit.setPadding(padding15, padding15, padding15, padding15);
            }
            // Parsing may yield null, in which case the card keeps only the padding set above.
            final Attachment attachment = Attachment.getAttachmentFromJson(attContent);
            if (attachment == null) {
                return;
            }
            // Type 8 is a notice. Its title is prefixed with the creator name in 【】 brackets. When
            // the title is empty, a word for the source is used instead: source 1000 and source
            // 4000 each pick their own word and icon, and any other value is treated as a plain
            // notice. For example, creator A with an empty title from source 1000 gives 【A】 站内信函.
            if (attachment.getAttachmentType() == 8) {
                //转发通知
                String title = null;
                title = attachment.getAtt_notice().getTitle();
                if (attachment.getAtt_notice().getSourceType() == 1000) {
                    if (StringUtils3.isEmpty(title)) {
                        title = "【" + attachment.getAtt_notice().getCreaterName() + "】 站内信函";
                    } else {
                        title = "【" + attachment.getAtt_notice().getCreaterName() + "】 " + title;
                    }
                    oneKeyTypeIcon.setImageResource(R.drawable.schedule_onekey_type_zhannei);
                } else if (attachment.getAtt_notice().getSourceType() == 4000) {
                    if (StringUtils3.isEmpty(title)) {
                        title = "【" + attachment.getAtt_notice().getCreaterName() + "】 审批";
                    } else {
                        title = "【" + attachment.getAtt_notice().getCreaterName() + "】 " + title;
                    }
                    oneKeyTypeIcon.setImageResource(R.drawable.schedule_onekey_type_shenpi);
                } else {
                    if (StringUtils3.isEmpty(title)) {
                        title = "【" + attachment.getAtt_notice().getCreaterName() + "】 通知";
                    } else {
                        title = "【" + attachment.getAtt_notice().getCreaterName() + "】 " + title;
                    }
                    oneKeyTypeIcon.setImageResource(R.drawable.schedule_onekey_type_notice);
                }

                titleEdit.setText(title);
                // Focus moves to the content field so a note can be typed under the prefilled
                // title.
                contentEdit.requestFocus();
                attachments.add(attachment);
                showAttachments();
                showKeyboard(contentEdit);
            } else if (attachment.getAttachmentType() == 42) {
                //转发聊天信息
                String title = null;
                // Type 42 is a chat message. The title becomes 【conversation】 followed by the
                // message text, or a fixed suffix when the text is empty.
                if (StringUtils3.isEmpty(attachment.getAtt_chat_message().getMessageContent())) {
                    title = "【" + attachment.getAtt_chat_message().getConversationName() + "】聊天消息";
                } else {
                    title = "【" + attachment.getAtt_chat_message().getConversationName() + "】" + attachment.getAtt_chat_message().getMessageContent();
                    title.trim();
                }
                //去掉空白字符
                final String text = removeWhitespace(title);

                // The fit check runs 100 ms later, after the view has been laid out, because until
                // then titleEdit.getWidth reports 0. The usable width is the field width minus
                // 20dp.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //如果一行能显示
                        if (measureTextWidth(text, titleEdit.getTextSize()) < (titleEdit.getWidth() - DisplayUtils.dp2px(ScheduleDetailActivity.this, 20))) {
                            titleEdit.setText(text);
                            titleEdit.setSelection(text.length());
                        } else {
                            //如果一行不能显示，从第15个字符起截断并加省略号
                            for (int i = 15; i < text.length(); i++) {
                                // Grows the prefix one character at a time, starting at 15. At the
                                // first length i whose prefix plus "..." is wider than the limit,
                                // it keeps i-1 characters. Example: if 30 characters plus the
                                // ellipsis first overflow, the title becomes the first 29 plus
                                // "...". If no prefix overflows, or the text has 15 characters or
                                // fewer, the title is not set here.
                                String textShow = text.substring(0, i) + "...";
                                float textwidth = measureTextWidth(textShow, titleEdit.getTextSize());
                                if (textwidth > (titleEdit.getWidth() - DisplayUtils.dp2px(ScheduleDetailActivity.this, 20))) {
                                    titleEdit.setText(text.substring(0, i - 1) + "...");
                                    titleEdit.setSelection((text.substring(0, i - 1) + "...").length());
                                    break;
                                }
                            }
                        }
                    }
                }, 100);
                oneKeyTypeIcon.setImageResource(R.drawable.schedule_onekey_type_xiaoxi);
                // The full, unshortened message text goes into the content field, while the title
                // holds the trimmed-down form.
                contentEdit.setText(attachment.getAtt_chat_message().getMessageContent());
                // The source row shows the conversation name, and tapping it opens the attachment
                // through ScheduleAttachmentLauncher.
                fromZone.setVisibility(View.VISIBLE);
                fromNameView.setText(attachment.getAtt_chat_message().getConversationName());
                fromZone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ScheduleAttachmentLauncher.open(ScheduleDetailActivity.this, attachment);
                    }
                });
                attachments.add(attachment);
                showAttachments();
            } else if (attachment.getAttachmentType() == 2) {
                //转发笔记到日程
                String title = null;
                // Type 2 is a note. It uses the same 【creator】 prefix rule, with 笔记 as the
                // fallback word and its own type icon.
                title = attachment.getAtt_note().getTitle();
                if (StringUtils3.isEmpty(title)) {
                    title = "【" + attachment.getAtt_note().getCreatorName() + "】 笔记";
                } else {
                    title = "【" + attachment.getAtt_note().getCreatorName() + "】 " + attachment.getAtt_note().getTitle();
                }
                titleEdit.setText(title);
                oneKeyTypeIcon.setImageResource(R.drawable.schedule_onekey_type_note);

                contentEdit.requestFocus();
                attachments.add(attachment);
                showAttachments();
                showKeyboard(contentEdit);
            }
        } else if (typeFrom == -1) {
            //新建日程
            doneIcon.setVisibility(View.GONE);
            // showKeyboard toggles the soft input without using its argument, so the keyboard
            // serves whichever field has focus, here the title.
            titleEdit.requestFocus();
            showKeyboard(contentEdit);
        } else if (typeFrom == -2) {
            //根据传入的卡片信息加入我的日程
            doneIcon.setVisibility(View.GONE);
            // Mode -2 takes a parcelable ScheduleInfo under cardInfo. If it is absent, the card
            // stays blank on the fresh ScheduleInfo created with the field.
            ScheduleInfo scheduleInfoTemp = getIntent().getExtras().getParcelable("cardInfo");
            if (scheduleInfoTemp != null) {
                this.scheduleInfo = scheduleInfoTemp;
                refreshViews();
            }
        }
        //隐藏消息来源区域
        if (attachments.isEmpty() || attachments.get(0).getAttachmentType() != 42) {
            // The source row stays visible only when the first attachment is a chat message of
            // type 42.
            fromZone.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the views and click listeners. It must run before refreshViews or any mode setup,
     * because those read the fields it fills.
     */
    public void initViews() {
        titleEdit = (EditText) findViewById(R.id.schedule_detail_title);
        contentEdit = (EditText) findViewById(R.id.schedule_detail_content);
        fromZone = (LinearLayout) findViewById(R.id.schedule_msg_from_zone);
        fromNameView = (TextView) findViewById(R.id.msg_from_name);
        titleView = (TextView) findViewById(R.id.tvTitle);
        leftButton = (Button) findViewById(R.id.btnLeft);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton2 = (Button) findViewById(R.id.btnRight2);
        doneIcon = (ImageView) findViewById(R.id.detail_done_icon);

        // The forward button starts hidden, and its click goes to forwardAttachment through
        // onClick.
        rightButton2.setVisibility(View.GONE);
        rightButton2.setOnClickListener(this);
        rightButton2.setBackgroundResource(R.drawable.iv_zhuanfa);

        remindTimeZone = (RelativeLayout) findViewById(R.id.schedule_detail_set_remindtime);
        priorityZone = (RelativeLayout) findViewById(R.id.schedule_detail_set_priority);
        remindTimeText = (TextView) findViewById(R.id.schedule_detail_remind_time);
        labelText = (TextView) findViewById(R.id.schedule_detail_label);
        priorityIcon = (ImageView) findViewById(R.id.schedule_detail_priority);
        attachmentLayout = (AttachmentViewLayout) findViewById(R.id.schedule_add_attachment);
        labelZone = (RelativeLayout) findViewById(R.id.detail_label_zone);

        oneKeyTypeIcon = (ImageView) findViewById(R.id.schedule_detail_onekey_type);
        remarkZone = (RelativeLayout) findViewById(R.id.beizhu_zone);

        priorityText = (TextView) findViewById(R.id.schedule_detail_priority_category);
        scrollView = (ScrollView) findViewById(R.id.schedule_detail_sv);
        titleView.setText(R.string.schedule_detail_title);
        rightButton.setText(R.string.schedule_text_confirm);
        rightButton.setTextColor(Color.parseColor("#0099FF"));
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);


        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        remindTimeZone.setOnClickListener(this);
        labelZone.setOnClickListener(this);
        priorityZone.setOnClickListener(this);
        priorityIcon.setOnClickListener(this);
        doneIcon.setOnClickListener(this);

        // Tapping the remark area makes the content field focusable again and opens the keyboard.
        remarkZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentEdit.setFocusable(true);
                contentEdit.setFocusableInTouchMode(true);
                contentEdit.requestFocus();
                showKeyboard(contentEdit);
            }
        });
    }

    /**
     * Copies scheduleInfo into the views and, when it carries attachment JSON, adds that
     * attachment to the list. It expects a non-null title, since the cursor is placed at the
     * title's length.
     */
    public void refreshViews() {
        contentEdit.setText(scheduleInfo.getContent());
        titleEdit.setText(scheduleInfo.getTitle());
        titleEdit.setSelection(scheduleInfo.getTitle().length());
        titleEdit.requestFocus();
        remindTimeText.setText(scheduleInfo.getHappentime() == 0 ?
                getResources().getString(R.string.schedule_unset) :
                ScheduleTimeUtil.formatTime(this, scheduleInfo.getHappentime()));
        // prioritynew maps 2 to high and 1 to medium. Anything else, 0 included, maps to low, with
        // a matching colour and icon.
        if (scheduleInfo.getPrioritynew() == 2) {
            priorityText.setText("高");
            priorityText.setTextColor(Color.parseColor("#ff3b30"));
            priorityIcon.setImageResource(R.drawable.schedule_edit_priority_high);
        } else if (scheduleInfo.getPrioritynew() == 1) {
            priorityText.setText("中");
            priorityText.setTextColor(Color.parseColor("#ff8d30"));
            priorityIcon.setImageResource(R.drawable.schedule_edit_priority_mid);
        } else {
            priorityText.setText("低");
            priorityText.setTextColor(Color.parseColor("#0099ff"));
            priorityIcon.setImageResource(R.drawable.schedule_edit_priority_no);
        }

        if (!StringUtils3.isEmpty(scheduleInfo.getLable())) {
            labelText.setText(scheduleInfo.getLable());
        } else {
            labelText.setText("未设置");
        }
        // attContent is taken from the stored schedule, so a later save writes back the same
        // attachment unless the user removes it.
        attContent = scheduleInfo.getAttContent();
        //有附件时左padding=12，否则四边padding=15
        int padding15 = DisplayUtils.dp2px(this, 15);
        int padding12 = DisplayUtils.dp2px(this, 12);
        if (!StringUtils3.isEmpty(attContent)) {
            titleEdit.setPadding(padding12, padding15, padding15, padding15);
        } else {
            titleEdit.setPadding(padding15, padding15, padding15, padding15);
        }
        // For loaded cards the type icon stays hidden, and only the attachment list and source row
        // show the link.
        oneKeyTypeIcon.setVisibility(View.GONE);
        if (!StringUtils3.isEmpty(attContent)) {
            final Attachment attachment = Attachment.getAttachmentFromJson(attContent);
            if (attachment == null) {
                return;
            }
            // Types 8 and 2 only join the attachment list. Type 42 also shows the source row, as
            // in mode 1. Other types add nothing.
            if (attachment.getAttachmentType() == 8) {
                //通知日程
                attachments.add(attachment);
                showAttachments();
            } else if (attachment.getAttachmentType() == 42) {
                //消息日程
                fromZone.setVisibility(View.VISIBLE);
                fromNameView.setText(attachment.getAtt_chat_message().getConversationName());
                fromZone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ScheduleAttachmentLauncher.open(ScheduleDetailActivity.this, attachment);
                    }
                });
                attachments.add(attachment);
                showAttachments();
            } else if (attachment.getAttachmentType() == 2) {
                //笔记日程
                attachments.add(attachment);
                showAttachments();
            }
        }

    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btnLeft) {
            onBackPressed();
        } else if (i == R.id.btnRight) {
            saveSchedule();
        } else if (i == R.id.schedule_detail_set_remindtime) {
            // The remind-time dialog is built on the first tap with the current scheduleInfo and
            // reused afterwards.
            if (remindTimeDialog != null) {
                remindTimeDialog.show();
            } else {
                remindTimeDialog = new RemindTimeDialog(this, scheduleInfo);
                remindTimeDialog.setCallback(this);
                remindTimeDialog.show();
            }
        } else if (i == R.id.detail_label_zone) {
            // The label picker is seeded with the current label id and name, or with an empty
            // string when no name is set.
            remindDialog = new LabelPickerDialog(this);
            remindDialog.setLabelId(scheduleInfo.getLableId());
            if (StringUtils3.isEmpty(scheduleInfo.getLable())) {
                remindDialog.setLabel("");
            } else {
                remindDialog.setLabel(scheduleInfo.getLable());
            }
            remindDialog.setCallback(this);
            remindDialog.show();
        } else if (i == R.id.schedule_detail_set_priority) {
            if (priorityDialog != null) {
                priorityDialog.show();
            } else {
                priorityDialog = new PriorityPickerDialog(this);
                priorityDialog.setCallback(this);
                priorityDialog.show();
            }
            // The shown dialog is then set to scheduleInfo's priority value.
            priorityDialog.setPriority(scheduleInfo.getPriority());
        } else if (i == R.id.btnRight2) {
            forwardAttachment();
        } else if (i == R.id.detail_done_icon) {
            // Toggling done persists immediately through setDoneState and closes the screen.
            // Changes made through the dialogs are already in scheduleInfo and get written too,
            // but typed title and content text is not copied in first.
            setDoneState(!isDone);
            OrientationListener.update(this);
            this.finish();

        }
    }


    /**
     * Any callback sets timeChanged, clears the read state and stores the remind flag as 1 or 0. A
     * happen time of 0 means no time, and the label then shows the unset text.
     */
    @Override
    public void onRemindTimeChanged(long happenTime, boolean openRemind, long remindTime) {
        timeChanged = true;
        if (happenTime != 0L) {
            scheduleInfo.setHappentime(happenTime);
            remindTimeText.setText(ScheduleTimeUtil.formatTime(this, happenTime));
        } else {
            scheduleInfo.setHappentime(happenTime);
            String unSet = getResources().getString(R.string.schedule_unset);
            remindTimeText.setText(unSet);
        }
        scheduleInfo.setRemindtime(remindTime);
        scheduleInfo.setRemindState(openRemind ? 1 : 0);
        scheduleInfo.setReadstate(0);
    }


    /**
     * Writes the value to both priority fields and to the priority name, using 0 for low, 1 for
     * medium and anything else for high.
     */
    @Override
    public void onPriorityChanged(int priority) {
        scheduleInfo.setPriority(priority);
        scheduleInfo.setPrioritynew(priority);
        scheduleInfo.setPriorityname(priority == 0 ? "低" : priority == 1 ? "中" : "高");
        priorityText.setTextColor(Color.parseColor(priority == 0 ? "#0099ff" : priority == 1 ? "#ff8d30" : "#ff3b30"));
        priorityText.setText(priority == 0 ? "低" : priority == 1 ? "中" : "高");
        priorityIcon.setImageResource(priority == 0 ? R.drawable.schedule_edit_priority_no :
                priority == 1 ? R.drawable.schedule_edit_priority_mid : R.drawable.schedule_edit_priority_high);
    }



    /**
     * Stores the picked id and name. An empty name shows 未设置.
     */
    @Override
    public void onLabelChanged(int labelId, String labelName) {
        scheduleInfo.setLableId(labelId);
        scheduleInfo.setLable(labelName);
        if (StringUtils3.isEmpty(labelName)) {
            labelText.setText("未设置");
        } else {
            labelText.setText(labelName);
        }
    }

    /*
    * 保存日程
    *
    * */
    public void saveSchedule() {
        //标题为空
        if (StringUtils3.isEmpty(titleEdit.getText().toString().trim())) {
            // A title that is blank after trimming stops the save with a toast and keeps the
            // screen open.
            ToastUtil.showToast(this, getResources().getString(R.string.schedule_title_empty_tip));
            return;
        }

        // This lookup runs only when a label name is set, and it searches by that name
        // for the current account.
        if (!StringUtils3.isEmpty(scheduleInfo.getLable())) {
            // When a label row with that name exists, its id replaces whatever id the card held.
            // Otherwise the id is left as it was.
            ScheduleLabelInfo scheduleLabelInfo = ScheduleDbHelper.getInstance(this).getLabel(scheduleInfo.getLable(),
                    AccountManager.getInstance().getAccount().getUid());
            if (scheduleLabelInfo != null) {
                scheduleInfo.setLableId(scheduleLabelInfo.getSid());
            }
        }
        // The creation time is set on every save except edits of an existing schedule.
        if (typeFrom != 0) {
            scheduleInfo.setCreattime(System.currentTimeMillis());
        }
        // Stores the trimmed text. Modes -1 and -2 below overwrite it with the untrimmed text.
        scheduleInfo.setTitle(titleEdit.getText().toString().trim());
        scheduleInfo.setContent(contentEdit.getText().toString().trim());
        scheduleInfo.setAttContent(attContent);


        //标题解析出时间保存，标题没有时间用户没设置提醒时间的情况
        if (!timeChanged && scheduleInfo.getHappentime() == 0L) {
            // A time parsed from the title is used only when none was picked and none is stored. A
            // parse exception leaves 0, which means no time.
            try {
                long timeFromTitle = ScheduleTimeUtil.parseTime(titleEdit.getText().toString().trim());
                scheduleInfo.setHappentime(timeFromTitle);
            } catch (Exception ex) {
                //解析时间异常 默认不设置时间
                scheduleInfo.setHappentime(0L);
            }
        }

        // Mode 0 updates the existing row in place and shows no toast. Modes 1, -1 and -2 log an
        // addTODO analytics event, stamp the current account id, save as a new schedule and show a
        // success toast.
        if (typeFrom == 0) {
            //编辑日程
            ScheduleManager.getInstance(this).updateSchedule(scheduleInfo);
        } else if (typeFrom == 1) {
            MobclickAgent.onEvent(getApplicationContext(), "addTODO");
            //添加日程
            scheduleInfo.setAccount(AccountManager.getInstance().getAccount().getUid());
            ScheduleManager.getInstance(this).saveSchedule(this, scheduleInfo);
            ToastUtil.showToast(this, getResources().getString(R.string.schedule_add_success));
        } else if (typeFrom == -1) {
            //新建日程
            MobclickAgent.onEvent(getApplicationContext(), "addTODO");
            scheduleInfo.setTitle(titleEdit.getText().toString());
            scheduleInfo.setContent(contentEdit.getText().toString());
            scheduleInfo.setAccount(AccountManager.getInstance().getAccount().getUid());
            scheduleInfo.setAttContent(attContent);
            ScheduleManager.getInstance(this).saveSchedule(this, scheduleInfo);
            ToastUtil.showToast(this, getResources().getString(R.string.schedule_add_success));
        } else if (typeFrom == -2) {
            //重新保存日程
            MobclickAgent.onEvent(getApplicationContext(), "addTODO");
            scheduleInfo.setTitle(titleEdit.getText().toString());
            scheduleInfo.setContent(contentEdit.getText().toString());
            scheduleInfo.setAccount(AccountManager.getInstance().getAccount().getUid());
            scheduleInfo.setAttContent(attContent);
            // Mode -2 does not keep the incoming label id. A nonzero id inserts a new label row
            // with the card's label name and uses the id insertLabel returns, while a zero id
            // stays 0. This overwrites the id found by the name lookup above.
            int labelId = 0;
            if (scheduleInfo.lableId != 0) {
                ScheduleLabelInfo info = new ScheduleLabelInfo(scheduleInfo.getLable());
                info.setCreattime(System.currentTimeMillis());
                labelId = ScheduleDbHelper.getInstance(this).insertLabel(info);
            }
            scheduleInfo.setLableId(labelId);
            ScheduleManager.getInstance(this).saveSchedule(this, scheduleInfo);
            ToastUtil.showToast(this, getResources().getString(R.string.schedule_add_success));
        }
        // Every call that gets past the title check closes the screen, whatever the mode.
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // Mode 0 copies the trimmed text into scheduleInfo and compares it with the stored row. If
        // they match, the screen closes at once. Otherwise a confirm dialog asks before leaving
        // without saving.
        if (typeFrom == 0) {
            //编辑日程
            scheduleInfo.setTitle(titleEdit.getText().toString().trim());
            scheduleInfo.setContent(contentEdit.getText().toString().trim());
            ScheduleInfo oldInfo = ScheduleDbHelper.getInstance(this).getSchedule(scheduleId);
            if (isUnchanged(oldInfo, scheduleInfo)) {
                ScheduleDetailActivity.this.finish();
                return;
            }
            ConfirmDialog confirmDialog = new ConfirmDialog(ScheduleDetailActivity.this);
            confirmDialog.setMessage(R.string.schedule_cancle_dialog_tip);
            // The dialog cannot be cancelled, so the user must pick one of its two buttons.
            confirmDialog.setCancelable(false);
            confirmDialog.setNegativeButton(R.string.schedule_cancle_text, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            confirmDialog.setPositiveButton(R.string.schedule_text_confirm, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    dialog.dismiss();
                }
            }).show();
        } else {
            //创建日程
            ConfirmDialog confirmDialog = new ConfirmDialog(ScheduleDetailActivity.this);
            // Other modes always ask before leaving, even when nothing was entered.
            confirmDialog.setMessage(R.string.schedule_cancle_dialog_tip);
            confirmDialog.setCancelable(false);
            confirmDialog.setNegativeButton(R.string.schedule_cancle_text, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            confirmDialog.setPositiveButton(R.string.schedule_text_confirm, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    dialog.dismiss();
                }
            }).show();
        }
    }


    private void showAttachments() {
        // An empty list hides the layout and skips wiring the listeners.
        if (attachments.isEmpty()) {
            attachmentLayout.setVisibility(View.GONE);
            return;
        } else {
            attachmentLayout.setShowTailView(false);//不显示添加附件按钮
            attachmentLayout.setEditMode(true);
            attachmentLayout.setAttachmentList(attachments);
            attachmentLayout.setVisibility(View.VISIBLE);
        }
        // Removing an item clears attContent, so a later save stores the schedule without its
        // attachment JSON.
        attachmentLayout.setOnItemRemovedListener(new AttachmentViewLayout.OnItemRemovedListener() {
            @Override
            public void onItemRemoved(Attachment att) {
                //删除附件
                attContent = "";
                attachments.remove(att);
            }
        });
        attachmentLayout.setOnItemClickListener(new AttachmentViewLayout.OnItemClickListener() {
            @Override
            public void onItemClick(boolean editMode, AttachmentView v) {
                Attachment attachment = v.getAttachment();
                int type = attachment.getAttachmentType();
                // Notices open through AttachmentActions. Notes open ShowNoteActivity in schedule
                // mode with the notebook and note ids. Other types, chat messages included, do
                // nothing on tap.
                if (type == 8) {
                    AttachmentActions.openNotice(ScheduleDetailActivity.this, attachment);
                } else if (type == 2) {
                    //笔记
                    AttNote note = attachment.getAtt_note();
                    if (note != null) {
                        Intent intent = new Intent(ScheduleDetailActivity.this, ShowNoteActivity.class);
                        intent.putExtra(ChatModes.KEY_MODE, ChatModes.MODE_SCHEDULE);
                        intent.putExtra("notebookCid", note.getNoteBookCid());
                        intent.putExtra("notebookName", note.getNoteBookName());
                        intent.putExtra("noteId", note.getCid());
                        startActivity(intent);
                    }
                }
            }
        });

    }

    /*
    * 延时弹出键盘。
    *
    * */
    public void showKeyboard(final EditText editText) {
        // After 300 ms it toggles the soft input. Because this is a toggle, a call made while the
        // keyboard is open closes it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
    }

    //判断是否修改过
    public boolean isUnchanged(ScheduleInfo oldInfo, ScheduleInfo newInfo) {
        // Two schedules count as unchanged when their toString outputs are equal, so only the
        // fields that toString includes are compared.
        return StringUtils3.isEqual(oldInfo.toString(),newInfo.toString());
    }


    public String removeWhitespace(String str) {
        // Returns an empty string for null. Otherwise it deletes every whitespace character, so
        // 【Team】 hi there becomes 【Team】hithere.
        return str != null ? Pattern.compile("\\s*|\t|\r|\n").matcher(str).replaceAll("") : "";
    }

    public float measureTextWidth(String text, float textSize) {
        // Measures with a fresh TextPaint that only has the text size set, not titleEdit's
        // typeface, so the result approximates the drawn width.
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        return textPaint.measureText(text);
    }

    /**
     * 转发日程，接入通用转发系统
     */
    public void forwardAttachment() {
        ToastUtil.showToast(this, "转发附件");
        // Wraps the in-memory scheduleInfo as a type 45 attachment and hands it to ForwardHelper
        // as a one-item list, with source type 45.
        Attachment attachment = new Attachment();
        attachment.setAtt_schedule(scheduleInfo);
        SourceData data = new SourceData();
        data.setChatAttachment(attachment);
        attachment.setAttachmentType(45);
        data.setSourceType(45);
        ForwardHelper.forward(this, 45, data, new ArrayList<>(Collections.singletonList(attachment)), 0);

    }

    /**
     * When done, greys both text fields and shows the grey icon, otherwise shows black text and
     * the blue icon. It then writes donestate as 1 or 0, with the whole scheduleInfo, through
     * updateSchedule.
     */
    public void setDoneState(boolean isDone) {
        this.isDone = isDone;
        titleEdit.setTextColor(this.isDone ? Color.parseColor("#999999") : Color.parseColor("#000000"));
        contentEdit.setTextColor(this.isDone ? Color.parseColor("#999999") : Color.parseColor("#000000"));
        doneIcon.setImageResource(this.isDone ? R.drawable.detail_done_icon_grey : R.drawable.detail_done_icon_blue);

        //更新日程完成体状态
        scheduleInfo.setDonestate(this.isDone ? 1 : 0);
        ScheduleManager.getInstance(this).updateSchedule(scheduleInfo);
    }
}
