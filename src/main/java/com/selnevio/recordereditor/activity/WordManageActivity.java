/*
 * Lets the logged-in user review and delete saved quick phrases. The user id read from shared
 * preferences drives a GET that appends results to the phrases list, which PhraseAdapter renders
 * in a left-aligned flow layout. Taps toggle each bean's selected flag, and the select-all label
 * works as a two-state switch. Confirming deletion removes the selected beans locally at once,
 * sends their ids in a DELETE request, and sets RESULT_OK. The submit button turns red when
 * anything is selected and grey otherwise, and an empty list swaps the list and controls for a
 * no-data tip.
 */
package com.selnevio.recordereditor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.core.xutils.XutilsFacade;
import com.selnevio.core.xutils.common.Callback;
import com.selnevio.core.xutils.http.HttpMethod;
import com.selnevio.core.xutils.http.HttpRequest;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.adapter.PhraseAdapter;
import com.selnevio.recordereditor.entity.PhraseBean;
import com.selnevio.recordereditor.service.RecorderService;
import com.xiaofeng.flowlayoutmanager.Alignment;
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Route(path = "/recordereditor/activity/WordManageActivity")
public class WordManageActivity extends BaseActivity {
    public static final String TAG = "WordManageActivity";

    private RecyclerView phraseList;
    /**
     * Initialized to the activity itself when the object is constructed. It is handed to the
     * adapter.
     */
    private Context context = this;
    private PhraseAdapter phraseAdapter;
    private TextView selectAllButton;
    private View submitButton;

    private SharedPreferences preferences;
    private View noDataTip;

    /**
     * The same list instance is handed to the adapter, so every change to it here is followed by
     * notifyDataSetChanged.
     */
    private List<PhraseBean> phrases = new ArrayList<>();
    private AlertDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.word_manage_layout);
        preferences = getSharedPreferences("elnoren_userinfo_share_prefrence", MODE_PRIVATE);
        // Defaults to an empty string when no login id is stored. The load and delete requests are
        // still sent with that value.
        final String userId = preferences.getString("login_user_id", "");
        // The request starts before the views and adapter are assigned below. Its callback uses
        // phraseList, phraseAdapter, noDataTip and both buttons, so these must be set by the time
        // it runs.
        loadPhrases(userId);
        //返回按钮
        findViewById(R.id.manage_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        noDataTip = findViewById(R.id.no_data_tip);
        selectAllButton = (TextView) findViewById(R.id.manage_select_all);
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is chosen by comparing the current label with two string resources,
                // ignoring case. A label matching neither does nothing.
                String text = selectAllButton.getText().toString();
                if (text.equalsIgnoreCase(getString(R.string.search_all_select))) {
                    for (int i = 0; i < phrases.size(); i++) {
                        PhraseBean commentBean = phrases.get(i);
                        commentBean.setSelected(true);
                    }
                    phraseAdapter.notifyDataSetChanged();
                    selectAllButton.setText(getString(R.string.search_all_select_cancel));
                    submitButton.setBackground(getResources().getDrawable(R.drawable.circle_red_corner));
                } else if (text.equalsIgnoreCase(getString(R.string.search_all_select_cancel))) {
                    for (int i = 0; i < phrases.size(); i++) {
                        PhraseBean commentBean = phrases.get(i);
                        commentBean.setSelected(false);
                    }
                    phraseAdapter.notifyDataSetChanged();
                    selectAllButton.setText(getString(R.string.search_all_select));
                    submitButton.setBackground(getResources().getDrawable(R.drawable.circle_grey_corner));
                }
            }
        });
        submitButton = findViewById(R.id.manage_submit_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(userId);
            }
        });
        setupList();

    }

    /**
     * Builds and shows the delete confirmation. Its OK button performs the deletion.
     */
    private void showDeleteDialog(final String userId) {
        //显示是否删除弹出框
        View view = LayoutInflater.from(this).inflate(R.layout.confirm_info_layout, null);
        TextView confirmtv = (TextView) view.findViewById(R.id.confirm_tv);
        confirmtv.setText(getString(R.string.play_delete_tips));
        confirmDialog = new AlertDialog.Builder(this, R.style.ios_dialog)
                .setCancelable(true)
                .create();
        // setView gets a second inflated copy. After show(), setContentView replaces the window
        // content with `view`, and that is the copy whose buttons are wired below.
        confirmDialog.setView(getLayoutInflater().inflate(R.layout.confirm_info_layout, null));
        confirmDialog.show();
        confirmDialog.setContentView(view);
        View canacleButton = view.findViewById(R.id.dialog_cancel_btn);
        View okBurrton = view.findViewById(R.id.dialog_ok_btn);
        TextView okTv = (TextView) view.findViewById(R.id.dialog_ok_tv);
        okTv.setText(getString(R.string.play_delete));
        canacleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
            }
        });
        okBurrton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除选中的常用语
                List<String> delIds = new ArrayList<>();
                // Removing through the iterator lets beans be deleted while the list is being
                // walked, without a ConcurrentModificationException.
                for (Iterator<PhraseBean> iterator = phrases.iterator(); iterator.hasNext(); ) {
                    PhraseBean commentBean = iterator.next();
                    if (commentBean.isSelected()) {
                        delIds.add(commentBean.getPhraseid());
                        iterator.remove();
                    }
                }
                phraseAdapter.notifyDataSetChanged();
                // The local removal does not wait for the server. The request is sent even when
                // nothing was selected, with an empty id list. On failure, deletePhrases only
                // shows a toast and the removed beans stay gone.
                deletePhrases(userId, delIds);
                // When no phrases remain, the list and controls are hidden and only the no-data
                // tip stays visible.
                if (phrases.size() == 0) {

                    submitButton.setVisibility(View.GONE);
                    selectAllButton.setVisibility(View.GONE);
                    phraseList.setVisibility(View.GONE);
                    noDataTip.setVisibility(View.VISIBLE);
                }
                // Set after every confirmed deletion, so a caller started for result sees
                // RESULT_OK.
                setResult(RESULT_OK);
                // Every selected bean was just removed, so nothing is selected any more and the
                // button goes back to grey.
                submitButton.setBackground(getResources().getDrawable(R.drawable.circle_grey_corner));
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setupList() {
        phraseList = (RecyclerView) findViewById(R.id.commont_list);
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        flowLayoutManager.setAlignment(Alignment.LEFT);
        phraseList.setLayoutManager(flowLayoutManager);
        phraseAdapter = new PhraseAdapter(context,
                phrases,
                true,
                new PhraseAdapter.ItemListener() {
                    @Override
                    public void onWordClick(String word) {

                    }

                    @Override
                    public void onWordLongClick(String word) {

                    }

                    @Override
                    public void onAddClick() {

                    }

                    @Override
                    public void onItemClick(View text) {
                        // The item's index is read from the view's tag, which must hold an Integer
                        // index into phrases for the cast and lookup to work.
                        int pos = (int) text.getTag();
                        PhraseBean commentBean = phrases.get(pos);
                        if (commentBean.isSelected()) {
                            commentBean.setSelected(false);
                        } else {
                            commentBean.setSelected(true);
                        }
                        // The button is reset to grey first, then set red if any bean is still
                        // selected. For example, with two phrases, deselecting the only selected
                        // one leaves it grey.
                        submitButton.setBackground(getResources().getDrawable(R.drawable.circle_grey_corner));
                        // Writes the same bean object back to its own position. The toggle above
                        // already changed it in place.
                        phrases.set(pos, commentBean);
                        for (int i = 0; i < phrases.size(); i++) {
                            PhraseBean phraseBean = phrases.get(i);
                            if (phraseBean.isSelected()) {
                                submitButton.setBackground(getResources().getDrawable(R.drawable.circle_red_corner));
                            }

                        }
                        phraseAdapter.notifyDataSetChanged();
                    }
                });
        phraseList.setItemAnimator(new DefaultItemAnimator());

        phraseList.setAdapter(phraseAdapter);
    }

    /**
     * The user id goes in the "userid" parameter and the whole id list in "phraseidArray", sent
     * with the DELETE method.
     */
    private void deletePhrases(String referid, List<String> ids) {
        HttpRequest httpRequest = new HttpRequest("http://api.example/newnote/deletequickphrase");
        httpRequest.addParameter("userid", referid);
        httpRequest.addParameter("phraseidArray", ids);
        Log.i(TAG, httpRequest.toString());
        XutilsFacade.http().request(HttpMethod.DELETE, httpRequest, new Callback.RequestCallback() {
            @Override
            public void onFinished() {
                Log.i(TAG, "Delete phrases request end.");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, ex.toString());
                Toast.makeText(WordManageActivity.this, getString(R.string.word_delete_failed),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onSuccess(Object result) {
                Log.i(TAG, "Delete Phrases by userid:" + result);
                JSONObject jsonObject = JSON.parseObject((String) result);
                // A false "statu" only shows a toast. The local list was already changed before
                // this reply.
                boolean statu = jsonObject.getBoolean("statu");
                if (!statu) {
                    Toast.makeText(WordManageActivity.this, getString(R.string.word_delete_failed),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Broadcasts the pause action on resume, in addition to BaseActivity's start and pause
        // broadcasts.
        Intent intent = new Intent();
        intent.setAction(RecorderService.ACTION_ACTIVITY_PAUSE);
        sendBroadcast(intent);
    }

    private void loadPhrases(final String userid) {
        HttpRequest httpRequest = new HttpRequest("http://api.example/newnote/selectquickphrase");
        httpRequest.addQueryParameter("userid", userid);
        Log.i(TAG, httpRequest.toString());
        XutilsFacade.http().get(httpRequest, new Callback.RequestCallback() {
            @Override
            public void onFinished() {
                Log.i(TAG, "Get user's phrases end.");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, ex.toString());

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onSuccess(Object result) {
                // A null or empty "data" array switches to the empty state. Otherwise its beans
                // are appended to phrases, not substituted for them, and the list and controls are
                // shown.
                JSONObject jsonObject = JSON.parseObject((String) result);
                JSONArray data = jsonObject.getJSONArray("data");
                Log.i(TAG, "Get Phrases by userid:" + (data != null ? data.toJSONString() : null));
                if (data != null && data.size() > 0) {
                    // The array is serialized again and then parsed into PhraseBean objects
                    // through fastjson's typed parseArray.
                    List<PhraseBean> recordedDatas = JSON.parseArray(data.toJSONString(), PhraseBean.class);

                    for (PhraseBean question : recordedDatas) {
                        phrases.add(question);
                    }
                    phraseList.setVisibility(View.VISIBLE);
                    phraseAdapter.notifyDataSetChanged();
                    noDataTip.setVisibility(View.GONE);
                    submitButton.setVisibility(View.VISIBLE);
                    selectAllButton.setVisibility(View.VISIBLE);
                } else {
                    phraseList.setVisibility(View.GONE);
                    noDataTip.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.GONE);
                    selectAllButton.setVisibility(View.GONE);
                }
            }
        });

    }


}
