/*
 * Shows an attachment of type 37 as a folder card. bindAttachment reads the folder's JSON content
 * into a temporary NoteBook, and that NoteBook supplies the name and the icon. It then sets up the
 * remove button and the click on the whole view. The constructor inflates the layout into this
 * view and caches its children, so binding only updates views that already exist. Card clicks go
 * to the inherited actions object; the remove icon calls onRemoveClicked, and it is wired only
 * while editMode is 1.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.AttBuildSubjectFolder;
import com.elnoren.mobile.util.TextViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentViewBuildSubjectFolder extends AttachmentView {

    private Context hostContext;

    private ImageView iconView;
    private View rlContainer;

    protected TextView nameView;
    private ImageView removeView;
    private ViewGroup contentContainer;

    public View getRlcontainer() {
        return rlContainer;
    }

    public AttachmentViewBuildSubjectFolder(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewBuildSubjectFolder(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewBuildSubjectFolder(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot is true, so the layout's views become children of this view, and the
        // findViewById lookups below must come after this call.
        LayoutInflater.from(context).inflate(R.layout.attachment_view_folder, this, true);
        hostContext = context;
        iconView = findViewById(R.id.ivIcon);
        rlContainer = findViewById(R.id.rlcontainer);
        nameView = findViewById(R.id.tvName);
        removeView = findViewById(R.id.iv_remove);
        contentContainer = findViewById(R.id.rlContentContainer);
    }

    /**
     * Binds only when all three checks pass; otherwise it leaves the views as the previous binding
     * set them rather than hiding them.
     */
    @Override
    public void bindAttachment() {
        // 37: build subject folder attachment
        if (attachment != null
                && attachment.getAttachmentType() == 37
                && attachment.getAtt_createSpecialResFile() != null) {
            setResourceFolderData(attachment.getAtt_createSpecialResFile());
            updateRemoveButton();
        }
    }

    /**
     * With editMode 1 the remove icon is shown and wired to onRemoveClicked. Any other mode hides
     * it and clears its listener, so a view rebound in another mode keeps no old handler. Both
     * views then go to the base class's setRemoveVisibility.
     */
    private void updateRemoveButton() {
        if (editMode == 1) {
            removeView.setVisibility(View.VISIBLE);
            removeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRemoveClicked();
                }
            });
        } else {
            removeView.setVisibility(View.GONE);
            removeView.setOnClickListener(null);
        }
        setRemoveVisibility(removeView, contentContainer);
    }

    private void setResourceNoteBook(NoteBook noteBook) {
        TextViewUtil.setText(nameView, noteBook.getName());
        // The icon's visibility follows the notebook's isShowIcon flag, and when shown it always
        // uses the same fixed drawable.
        if (!noteBook.isShowIcon()) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.icon_att_public_folder);
        }
    }

    private void setResourceFolderData(AttBuildSubjectFolder folder) {
        NoteBook noteBook = new NoteBook();
        // -1 is the opened state that is kept if the JSON fails to parse; after a successful
        // parse, a missing shareType gives optInt's default of 0 instead.
        noteBook.setOpenedState(-1);
        try {
            // optString returns an empty string for a missing key, so an absent folderName or cfid
            // yields blank values rather than an exception. Only malformed content reaches the
            // catch, which leaves the name and cid unset.
            JSONObject jsonObject = new JSONObject(folder.getContent());
            noteBook.setName(jsonObject.optString("folderName"));
            noteBook.setOpenedState(jsonObject.optInt("shareType"));
            noteBook.setCid(jsonObject.optString("cfid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setResourceNoteBook(noteBook);
        // The card's click reports the attachment through actions, checked for null at click time,
        // rather than through attachmentClickListener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actions != null) {
                    actions.onAttachmentClick(attachment);
                }
            }
        });
    }
}
