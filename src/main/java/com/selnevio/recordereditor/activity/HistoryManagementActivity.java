/*
 * Lists the saved history entries as selectable tags and lets the user delete a chosen subset.
 * Entries live in a SharedPreferences string set under "history_datas"; each may be
 * "text!!!@@@timestamp", and only the text is shown. loadHistory sorts them newest first, and
 * initTags adds them in that order, so a tag's position always equals its index in historyList.
 * Deletion removes the entries from a copy of the stored set, removes the tags and list items,
 * then writes the copy back. Both back paths return RESULT_OK to the caller.
 */
package com.selnevio.recordereditor.activity;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.selnevio.core.views.components.TagContainerLayout;
import com.selnevio.core.views.components.TagView;
import com.selnevio.recordereditor.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Route(path = "/recordereditor/activity/HistoryManagementActivity")
public class HistoryManagementActivity extends BaseActivity {
    private SharedPreferences sp;
    private TagContainerLayout tagContainer;
    private Button selectAll;

    /**
     * Kept in the same order as the tags so that a selected tag position indexes the matching
     * stored entry.
     */
    private List<String> historyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_management);
        sp = getSharedPreferences("elnoren_userinfo_share_prefrence", MODE_PRIVATE);
        initTags();
        selectAll = (Button) findViewById(R.id.select_all);
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's label decides which way it toggles; the label update sits inside
                // the loop, so with no tags it stays unchanged.
                if (selectAll.getText().equals(getString(R.string.search_all_select))) {
                    for (int i = 0; i < tagContainer.getTags().size(); i++) {
                        tagContainer.selectTagView(i);
                        selectAll.setText(getString(R.string.search_all_select_cancel));
                        // A red background marks that something is selected and a grey one that
                        // nothing is, here and in the tag click handler.
                        findViewById(R.id.remove_btn).setBackground(getResources().getDrawable(R.drawable.circle_red_corner));
                    }
                } else {
                    for (int i = 0; i < tagContainer.getTags().size(); i++) {
                        tagContainer.deselectTagView(i);
                        selectAll.setText(getString(R.string.search_all_select));

                        findViewById(R.id.remove_btn).setBackground(getResources().getDrawable(R.drawable.circle_grey_corner));
                    }
                }
            }
        });
        findViewById(R.id.top_menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                HistoryManagementActivity.this.finish();
            }
        });
        findViewById(R.id.remove_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
    }

    private AlertDialog confirmDiag;

    private void showDeleteDialog() {
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.confirm_info_layout, null);
        ((TextView) dialogLayout.findViewById(R.id.confirm_tv)).setText(getString(R.string.play_delete_tips));
        // The dialog is shown before setContentView because the dialog's window content can only
        // be replaced once it exists.
        confirmDiag = new AlertDialog.Builder(this, R.style.ios_dialog).setCancelable(true).create();
        confirmDiag.setView(getLayoutInflater().inflate(R.layout.confirm_info_layout, null));
        confirmDiag.show();
        //使用setContentView替换整个对话框的布局
        confirmDiag.setContentView(dialogLayout);
        final View cancelView = dialogLayout.findViewById(R.id.dialog_cancel_btn);
        final View okView = dialogLayout.findViewById(R.id.dialog_ok_btn);
        ((TextView) dialogLayout.findViewById(R.id.dialog_ok_tv)).setText(getString(R.string.play_delete));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDiag != null) {
                    confirmDiag.dismiss();
                }
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Integer> selectedTagViewPositions = tagContainer.getSelectedTagViewPositions();

                // 复制一份,直接修改返回的集合不会被写入
                Set<String> temp = new HashSet<String>(sp.getStringSet("history_datas", new HashSet<String>()));
                if (selectedTagViewPositions != null && historyList != null && temp != null) {
                    // Stored strings are removed using the full historyList entry, including any
                    // timestamp suffix, not the shortened tag text.
                    for (int i = 0; i < selectedTagViewPositions.size(); i++) {
                        int index = selectedTagViewPositions.get(i);
                        if (index <= historyList.size()) {
                            temp.remove(historyList.get(index));
                        }
                    }
                    // Positions are fetched again each pass because removing a tag shifts the ones
                    // after it; removing the same position from historyList keeps both lists
                    // aligned.
                    while (tagContainer.getSelectedTagViewPositions().size() > 0) {
                        int pos = tagContainer.getSelectedTagViewPositions().get(0);
                        tagContainer.removeTag(pos);
                        historyList.remove(pos);
                    }
                    SharedPreferences.Editor e = sp.edit();
                    e.putStringSet("history_datas", temp);
                    // commit writes synchronously, so the stored set is updated before the dialog
                    // closes.
                    e.commit();
                    findViewById(R.id.remove_btn).setBackground(getResources().getDrawable(R.drawable.circle_grey_corner));
                }
                if (confirmDiag != null) {
                    confirmDiag.dismiss();
                }

            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sets the result like the top back button, so leaving by either route reports
            // RESULT_OK.
            setResult(RESULT_OK);
            HistoryManagementActivity.this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initTags() {
        tagContainer = (TagContainerLayout) findViewById(R.id.history_tags);
        historyList = loadHistory();
        // An empty history hides the tag container and shows the no-data tip instead.
        if (historyList.size() > 0) {
            tagContainer.setBackgroundColor(getResources().getColor(R.color.white));
            tagContainer.setBorderWidth(0);
            tagContainer.setBorderColor(getResources().getColor(R.color.trans_white));
            tagContainer.setTagTextSize(getResources().getDimension(R.dimen.font_leve6_size));
            tagContainer.setIsTagViewClickable(true);
            tagContainer.setIsTagViewSelectable(true);
            tagContainer.setOnTagClickListener(new TagView.OnTagClickListener() {
                @Override
                public void onTagClick(int position, String text) {

                    TagView tagView = tagContainer.getTagView(position);
                    if (tagView.getIsViewSelected()) {
                        tagView.deselectView();

                        // The delete button goes grey only when the last selected tag is cleared.
                        if (tagContainer.getSelectedTagViewPositions().isEmpty()) {
                            findViewById(R.id.remove_btn).setBackground(getResources().getDrawable(R.drawable.circle_grey_corner));
                        }
                    } else {
                        tagView.selectView();
                        findViewById(R.id.remove_btn).setBackground(getResources().getDrawable(R.drawable.circle_red_corner));
                    }
                }

                @Override
                public void onTagLongClick(int position, String text) {
                }

                @Override
                public void onTagCrossClick(int position) {
                }

                @Override
                public void onSelectedTagDrag(int position, String text) {

                }
            });

            if (historyList != null) {
                for (String temp : historyList) {
                    if (temp != null && temp.contains("!!!@@@")) {
                        // Only the part before the separator is shown, e.g. "abc!!!@@@" plus a
                        // timestamp becomes the tag "abc".
                        String s = temp.split("!!!@@@")[0];
                        tagContainer.addTag(s);
                    } else {
                        tagContainer.addTag(temp);
                    }
                }
            }
            findViewById(R.id.no_data_tip).setVisibility(View.GONE);
        } else {
            tagContainer.setVisibility(View.GONE);
            findViewById(R.id.no_data_tip).setVisibility(View.VISIBLE);
        }
    }

    private List<String> loadHistory() {

        Set<String> temp = sp.getStringSet("history_datas", new HashSet<String>());
        String[] strings = temp.toArray(new String[temp.size()]);
        Arrays.sort(strings, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                // Sorts newest first; an entry with no separator or an unparsable timestamp counts
                // as null and sorts after all dated ones, and two null entries compare equal.
                return compareHistory(o1, o2);
            }

            public int compareHistory(String o1, String o2) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date1 = parseHistoryDate(o1, format);
                Date date2 = parseHistoryDate(o2, format);
                if (date1 == null || date2 == null) {
                    // For date1 null and date2 set this gives 1 - 0 = 1, placing o1 later; the
                    // reverse gives -1.
                    return (date1 == null ? 1 : 0) - (date2 == null ? 1 : 0);
                }
                // Arguments are reversed so later dates come first.
                return date2.compareTo(date1);
            }

            private Date parseHistoryDate(String s, SimpleDateFormat format) {
                if (!s.contains("!!!@@@")) {
                    return null;
                }
                try {
                    // The text after the separator is parsed with the "yyyy-MM-dd HH:mm:ss"
                    // pattern built in compareHistory.
                    return format.parse(s.split("!!!@@@")[1]);
                } catch (ParseException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public boolean equals(Object obj) {
                return true;
            }
        });


        // Copied into an ArrayList so that historyList.remove in the delete handler works on a
        // resizable list.
        List<String> temps = new ArrayList<String>(Arrays.asList(strings));
        int count = temps.size();
        return temps;
    }

}
