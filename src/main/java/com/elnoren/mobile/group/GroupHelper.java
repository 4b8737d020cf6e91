package com.elnoren.mobile.group;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.note.Note;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A note as the attachments it is shared as (the note itself, by the account).
 */
public class GroupHelper {

    public static List<Attachment> toAttachments(Context context, Note note, boolean byAccount) {
        List<Attachment> list = new ArrayList<>();
        list.add(ForwardHelper.toAttachment(context, note, AccountManager.getInstance().getAccount()));
        return list;
    }
}
