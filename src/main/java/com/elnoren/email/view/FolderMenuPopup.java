/*
 * Builds the menu's text rows once in the constructor; setOnItemClickListener passes clicks
 * straight to the list. The listener therefore gets only a row position and must rebuild the same
 * order from isInbox and currentBox to know which row was tapped.
 */
package com.elnoren.email.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.enums.EmailEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The folder menu of the mail home: the folders other than the shown one, then batch editing and,
 * from the inbox, folder management and settings. The unread box also offers "mark all read".
 */
public class FolderMenuPopup extends PopupWindow {
    private final ListView listView;

    public FolderMenuPopup(Context context, boolean isInbox, int currentBox) {
        super(context);
        List<String> items = new ArrayList<String>();
        // Each pair holds an EmailEntry code and the string resource of that folder's name, and
        // currentBox is compared against the code.
        int[][] folders = { { EmailEntry.INBOX.getEntry(), R.string.inbox }, { EmailEntry.NOREADBOX.getEntry(), R.string.no_read_box },
                { EmailEntry.STARBOX.getEntry(), R.string.starbox }, { EmailEntry.DRAFTBOX.getEntry(), R.string.draftbox },
                { EmailEntry.SENTBOX.getEntry(), R.string.sendbox }, { EmailEntry.DELETEBOX.getEntry(), R.string.deletebox },
                { EmailEntry.JUNKBOX.getEntry(), R.string.junkbox } };
        for (int[] folder : folders) {
            // Only the shown folder is left out; for example, from the inbox with isInbox true the
            // rows are the six other folders, batch editing, folder management and settings, nine
            // in all.
            if (folder[0] != currentBox) {
                items.add(context.getString(folder[1]));
            }
        }
        // Placed after the folders and before batch editing, this row shifts every later position
        // by one in the unread box.
        if (currentBox == EmailEntry.NOREADBOX.getEntry()) {
            items.add(context.getString(R.string.all_set_read_box));
        }
        items.add(context.getString(R.string.batch_editing));
        if (isInbox) {
            items.add(context.getString(R.string.email_folder));
            items.add(context.getString(R.string.setting));
        }
        listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, R.layout.item_email_folder_menu, R.id.folder_name, items));
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes focus and its list gets key input.
        setFocusable(true);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
