/*
 * Lets a teacher publish a question (type, expected answer, question number) to the class through
 * NoteManager.makeSubjectId, show the question code the server returns, and end the question with
 * stopAnswer. The current type, answer and code start from fragment arguments. onCreateView then
 * overwrites them from the host's saveState bundle. The fragment pushes them back through
 * onSyncStateChanged after publishing, and pushes defaults after stopping, so a rebuilt view
 * reflects the live question. The Listener must be set before onCreateView and before any click,
 * because both use it without a null check.
 */
package com.selnevio.recordereditor.activity.syncClass;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.syncClass.SyncManageFragment.Listener;
import com.selnevio.recordereditor.data.NoteManager;
import com.selnevio.recordereditor.callback.ResponseCallback;

public class TeacherInteractFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private Button publishButton;
    private NoteManager noteApi;
    private Spinner typeSpinner;
    private EditText answerEdit;
    private Listener callback;
    private TextView questionCodeText;
    private View stopQuestionView;
    private View codeArea;
    private EditText questionNoEdit;
    /**
     * Question type code sent to the server. The spinner maps position 0 to 1, position 1 to 2 and
     * position 2 to 0; the default is 1.
     */
    private int questionType = 1;
    private String curAnswer;
    /**
     * A non-empty code means a question was published, and its code area is shown when the view is
     * built.
     */
    private String curQuestionCode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            questionType = getArguments().getInt("curQuestionType",1);
            curAnswer = getArguments().getString("curAnswer");
            curQuestionCode = getArguments().getString("curQuestionCode");

        }
        noteApi = new NoteManager(getActivity());
    }

    public void setCallback(Listener callback) {
        this.callback = callback;

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_teacher_interact, container, false);
        publishButton = (Button) rootView.findViewById(R.id.publish_question);
        publishButton.setOnClickListener(this);
        typeSpinner = (Spinner) rootView.findViewById(R.id.type_interact);
        answerEdit = (EditText) rootView.findViewById(R.id.answer_et);
        codeArea = rootView.findViewById(R.id.questioin_code_area);
        questionCodeText = (TextView) rootView.findViewById(R.id.question_code_tv);
        questionNoEdit = (EditText) rootView.findViewById(R.id.question_no_et);
        stopQuestionView = rootView.findViewById(R.id.stop_question);
        stopQuestionView.setOnClickListener(this);
        // Host state takes priority over the arguments. A missing type falls back to 1, and
        // missing strings become null, which clears the answer field.
        Bundle bundle =  callback.saveState();
        if (bundle!=null){
            questionType = bundle.getInt("curQuestionType",1);
            curAnswer = bundle.getString("curAnswer");
            curQuestionCode = bundle.getString("curQuestionCode");

        }
        // spinner positions: 0 -> type 1, 1 -> type 2, 2 -> type 0
        int spinnerSelection = 0;
        if (questionType==2){
            spinnerSelection =1 ;
        }else if(questionType ==0){
            spinnerSelection = 2;
        }

        typeSpinner.setSelection(spinnerSelection);
        answerEdit.setText(curAnswer);
        if (!TextUtils.isEmpty(curQuestionCode)){
            //有题码，说明之前提交过，不用隐藏
            codeArea.setVisibility(View.VISIBLE);
            questionCodeText.setText(curQuestionCode);
        }

        // The inverse of the mapping above, so the spinner and questionType stay consistent when
        // the user changes type.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position==0){
                    questionType = 1;
                }else if (position==1){
                    questionType = 2;
                }else {
                    questionType = 0;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return rootView;
    }


    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.publish_question) {
                // The code area is hidden while the request runs. On failure it is shown again
                // only if an earlier code is still in the text view.
                codeArea.setVisibility(View.GONE);
                Bundle bundle = callback.saveState();
                String helpCode = bundle.getString("helperPass");
                String classCode = bundle.getString("codeStr");
                // helperPass is used when set, otherwise codeStr. If both are empty, no request is
                // made and the code area stays hidden.
                if (TextUtils.isEmpty(helpCode)) {
                    helpCode = classCode;
                }
                if (!TextUtils.isEmpty(helpCode)) {
                    noteApi.makeSubjectId(helpCode, questionType, answerEdit.getText().toString(), questionNoEdit.getText().toString(), new ResponseCallback<JSONObject>() {
                        @Override
                        public void onFailure(String response) {
                            if (!TextUtils.isEmpty(questionCodeText.getText())) {
                                codeArea.setVisibility(View.VISIBLE);
                            }
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), getString(R.string.publishing_failure), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onSuccess(JSONObject object) {
                            // The server flags success in "statu" and returns the new question
                            // code in "data".
                            if (object != null && object.getBoolean("statu")) {
                                stopQuestionView.setVisibility(View.VISIBLE);
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), "发布成功", Toast.LENGTH_SHORT).show();
                                }
                                codeArea.setVisibility(View.VISIBLE);
                                questionCodeText.setText(object.getString("data"));
                                if (getActivity() != null) {
                                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    // The clicked button's window token is used to close the soft
                                    // keyboard.
                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                }

                                // These keys match the ones onCreateView reads from
                                // callback.saveState(), so the published question is restored when
                                // the view is rebuilt.
                                Bundle bundle = new Bundle();
                                bundle.putInt("curQuestionType",questionType);
                                bundle.putString("curAnswer",answerEdit.getText().toString());
                                bundle.putString("curQuestionCode",object.getString("data"));
                                callback.onSyncStateChanged(bundle);

                            }
                        }
                    });
                }


        }
        if (id == R.id.stop_question) {
                // Picks the class code the same way as publishing, helperPass over codeStr. It
                // stops the question whose code is currently displayed.
                Bundle bundle = callback.saveState();
                String helpCode = bundle.getString("helperPass");
                String classCode = bundle.getString("codeStr");
                if (!TextUtils.isEmpty(helpCode)) {
                    classCode = helpCode;
                }
                if (!TextUtils.isEmpty(classCode)) {
                    noteApi.stopAnswer(classCode, questionCodeText.getText().toString(), new ResponseCallback<JSONObject>() {
                        @Override
                        public void onFailure(String response) {

                        }

                        @Override
                        public void onSuccess(JSONObject object) {
                            if (object != null && object.getBoolean("statu")) {
                                // Clears every field and resets the spinner to position 0 (type
                                // 1). It then sends the host the same defaults onCreateView falls
                                // back to, so a rebuilt view shows no active question.
                                stopQuestionView.setVisibility(View.GONE);
                                codeArea.setVisibility(View.GONE);
                                questionCodeText.setText(null);
                                questionNoEdit.setText(null);
                                answerEdit.setText(null);
                                typeSpinner.setSelection(0);

                                Bundle cleared = new Bundle();
                                cleared.putInt("curQuestionType", 1);
                                cleared.putString("curAnswer", null);
                                cleared.putString("curQuestionCode", null);
                                callback.onSyncStateChanged(cleared);
                            }
                        }
                    });
                }

        }
    }
}
