/*
 * Builds the forward screen's head in code: a row of at most HEADER_COUNT option cells, a row
 * holding a "更多" cell when there are more options, and a hidden "最近转发" history tag. setupOptions
 * marks each option available, then draws the first five. A tap goes to performOption, which
 * routes by icon name to one hook of the ForwardHeaderListener, or to onNoop for unavailable or
 * unknown options. Every hook call is skipped while no listener is set. The header also builds a
 * resource through ForwardResourceBuilder and a share bean from the params.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.anhuishengtushuguan.wxapi.WXShareBean;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.resource.Resource;
import com.fanzhou.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * The forward screen's head: the first HEADER_COUNT options (icon and label), a "更多" cell that
 * opens the option order, and the history tag. A tap runs the option's hook on the listener;
 * an unavailable option does nothing.
 */
public class ForwardHeader extends LinearLayout {

    /**
     * Number of cells in the option row. With 7 options, 5 cells plus 更多 are shown; with 5
     * options, 5 cells are shown and no 更多.
     */
    public static final int HEADER_COUNT = 5;

    /**
     * One hook per forwarding target. onNoop receives taps on unavailable or unrecognised options,
     * and onOptionSort receives taps on the 更多 cell.
     */
    public interface ForwardHeaderListener {
        void onCopyLink();

        void onNotebook();

        void onGroup();

        void onChat();

        void onNotice();

        void onCourse();

        void onContacts();

        void onWechat();

        void onMoments();

        void onQq();

        void onSiteMail();

        void onTopic();

        void onCreateNote();

        void onQrCode();

        void onNoticeCreate();

        void onMagazineBind();

        void onOptionSelected(String name);

        void onOptionSort();

        void onSaveToCollection();

        void onNoop();

        void onSendEmail();
    }

    private final LinearLayout optionRow;
    private final LinearLayout moreRow;
    private final TextView historyTag;
    /**
     * Null until setOnForwardListener is called; while it is null, taps on options and on 更多 do
     * nothing.
     */
    private ForwardHeaderListener listener;

    public ForwardHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        optionRow = new LinearLayout(context);
        addView(optionRow);
        moreRow = new LinearLayout(context);
        addView(moreRow);
        historyTag = new TextView(context);
        historyTag.setText("最近转发");
        // Hidden until setHistoryTagVisibility shows it.
        historyTag.setVisibility(GONE);
        addView(historyTag);
    }

    public void setOnForwardListener(ForwardHeaderListener listener) {
        this.listener = listener;
    }

    /** Keeps in the list only the options the header shows. */
    public static void retainHeaderOptions(List<ForwardOption> options) {
        // Trims in place from the end, so the caller's list loses entries. A list of 8 drops its
        // last 3; a list of 5 or fewer is left alone.
        while (options.size() > HEADER_COUNT) {
            options.remove(options.size() - 1);
        }
    }

    /** Marks each option available or not for what is forwarded, and shows the header's ones. */
    public void setupOptions(List<ForwardOption> options, ForwardParams params) {
        // Availability is set on the whole list, not just the shown part, so options reached
        // through 更多 carry the same flag.
        for (ForwardOption option : options) {
            option.setAvailable(isAvailable(option, params));
        }
        // Copies the list before trimming, because retainHeaderOptions shrinks its argument and
        // the caller's list must keep the rest.
        List<ForwardOption> shown = new ArrayList<>(options);
        retainHeaderOptions(shown);
        // Clearing first lets setupOptions run again without stacking old cells.
        optionRow.removeAllViews();
        for (ForwardOption option : shown) {
            optionRow.addView(optionView(option));
        }
    }

    public void setupMoreOptions(List<ForwardOption> options, ForwardParams params) {
        // Clearing first means a later call with a shorter list removes an earlier 更多 cell.
        moreRow.removeAllViews();
        if (options.size() <= HEADER_COUNT) {
            return;
        }
        // Icon id 0 leaves the cell without a drawable.
        TextView more = cell("更多", 0);
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOptionSort();
                }
            }
        });
        moreRow.addView(more);
    }

    /** WeChat, moments and QQ share one link or picture: they need exactly one attachment or picture mode. */
    private static boolean isAvailable(ForwardOption option, ForwardParams params) {
        // Matched by icon name, not label. For these three, mode 2 or exactly one attachment makes
        // the option available, while a null list or two attachments makes it unavailable; every
        // other option stays available.
        String name = option.getIcon();
        if (StringUtils3.isEqual(name, "ic_forward_weixin") || StringUtils3.isEqual(name, "ic_forward_wx_friends")
                || StringUtils3.isEqual(name, "ic_forward_qq")) {
            return params.getForwardMode() == 2 || (params.getAttachmentList() != null && params.getAttachmentList().size() == 1);
        }
        return true;
    }

    private TextView optionView(final ForwardOption option) {
        // An unavailable option shows its disabled drawable. getIdentifier looks the name up at
        // runtime and yields 0, meaning no icon, when no drawable has that name.
        String icon = option.isAvailable() ? option.getIcon() : option.getDisabledIcon();
        TextView view = cell(option.getOption(), getResources().getIdentifier(icon, "drawable", getContext().getPackageName()));
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performOption(option);
            }
        });
        return view;
    }

    private TextView cell(String text, int icon) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        // Width 0 with weight 1 splits the row evenly, so five cells each get a fifth.
        view.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    public void setHistoryTagVisibility(int visibility) {
        historyTag.setVisibility(visibility);
    }

    /** Runs the option's hook, known by its icon's name (labels follow the language). */
    public void performOption(ForwardOption option) {
        if (listener == null) {
            return;
        }
        String name = option.getIcon();
        // Availability is checked before the name, so a disabled WeChat cell sends onNoop, not
        // onWechat.
        if (!option.isAvailable()) {
            listener.onNoop();
        } else if (StringUtils3.isEqual(name, "ic_forward_note")) {
            listener.onNotebook();
        } else if (StringUtils3.isEqual(name, "ic_forward_group")) {
            listener.onGroup();
        } else if (StringUtils3.isEqual(name, "ic_forward_message")) {
            listener.onChat();
        } else if (StringUtils3.isEqual(name, "icon_forward_mail")) {
            // icon_forward_mail goes to onNoticeCreate, while ic_forward_email goes to onSendEmail
            // further down.
            listener.onNoticeCreate();
        } else if (StringUtils3.isEqual(name, "ic_forward_shufang")) {
            listener.onSaveToCollection();
        } else if (StringUtils3.isEqual(name, "ic_forward_notice")) {
            listener.onNotice();
        } else if (StringUtils3.isEqual(name, "ic_forward_weixin")) {
            listener.onWechat();
        } else if (StringUtils3.isEqual(name, "ic_forward_wx_friends")) {
            listener.onMoments();
        } else if (StringUtils3.isEqual(name, "ic_forward_qq")) {
            listener.onQq();
        } else if (StringUtils3.isEqual(name, "ic_forward_qrcode")) {
            listener.onQrCode();
        } else if (StringUtils3.isEqual(name, "ic_forward_copy_link")) {
            listener.onCopyLink();
        } else if (StringUtils3.isEqual(name, "ic_forward_email")) {
            listener.onSendEmail();
        } else if (StringUtils3.isEqual(name, "ic_forward_contribute")) {
            listener.onTopic();
        } else if (StringUtils3.isEqual(name, "ic_forward_contacts")) {
            listener.onContacts();
        } else if (StringUtils3.isEqual(name, "ic_forward_course")) {
            listener.onCourse();
        } else if (StringUtils3.isEqual(name, "icon_forward_read_book")) {
            listener.onMagazineBind();
        } else {
            // An icon name outside this chain is handled like an unavailable option.
            listener.onNoop();
        }
    }

    public Resource buildResource(SourceData sourceData, ForwardParams params) {
        // Delegates to ForwardResourceBuilder's shared instance; the header keeps no state for
        // this.
        return ForwardResourceBuilder.getInstance().buildResource(sourceData, params);
    }

    public Resource buildResource(ForwardParams params) {
        // Uses the source data carried in the params themselves.
        return buildResource(params.getSourceData(), params);
    }

    /** The single attachment's title, text, logo and share link. */
    public WXShareBean buildShareBean(ForwardParams params, boolean forMoments) {
        // Only a single attachment can be shared; none or several give null.
        List<Attachment> attachments = params.getAttachmentList();
        if (attachments == null || attachments.size() != 1) {
            return null;
        }
        Attachment attachment = attachments.get(0);
        WXShareBean bean = new WXShareBean();
        bean.setWithTargetUrl(ForwardHelper.getShareUrl(attachment));
        // A web page attachment supplies the title and logo; any other kind falls back to its type
        // label as the title, with no media.
        AttWebPage page = attachment.getAtt_web();
        if (page != null) {
            bean.setTitleText(page.getTitle());
            bean.setWithMedia(page.getLogo());
        } else {
            bean.setTitleText(attachment.getTypeLabel());
        }
        return bean;
    }
}
