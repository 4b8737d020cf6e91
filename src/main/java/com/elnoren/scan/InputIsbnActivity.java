/*
 * Takes an ISBN typed by the user and hands it back to the calling activity as the result extra
 * under ISBN_KEY, then closes. The back view closes without setting a result. The submit button
 * and the keyboard's Done action both call submitIsbn. That method rejects blank input with a
 * toast and keeps the screen open.
 */
package com.elnoren.scan;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class InputIsbnActivity extends AppCompatActivity {
    public static final String ISBN_KEY = "isbn";

    private EditText isbnEditText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowUtils.applyStatusBarStyle(this);

        setContentView(R.layout.cscan_activity_input_isbn);

        findViewById(R.id.tv_left)
                .setOnClickListener(clickListener);
        isbnEditText = findViewById(R.id.et_input);
        isbnEditText.setOnEditorActionListener(editorActionListener);
        findViewById(R.id.btn_submit)
                .setOnClickListener(clickListener);
    }

    /**
     * Input is trimmed first, so "  9787 " is returned as "9787". Returns true only after a
     * RESULT_OK result has been set and finish() called.
     */
    private boolean submitIsbn() {
        String isbn = isbnEditText.getText().toString().trim();

        if (isbn.length() == 0) {
            Toast.makeText(this, "请输入ISBN号", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Hides the soft keyboard before finishing.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(isbnEditText.getWindowToken(), 0);

        Intent data = new Intent();
        data.putExtra(ISBN_KEY, isbn);
        setResult(RESULT_OK, data);
        finish();
        return true;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_left) {
                finish();
            } else if (id == R.id.btn_submit) {
                submitIsbn();
            }
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (v.getId() == R.id.et_input && actionId == EditorInfo.IME_ACTION_DONE) {
                // The return value is inverted. On blank input the Done action is consumed and the
                // keyboard stays open. After a successful submit it returns false, leaving the
                // event to default handling.
                return !submitIsbn();
            }
            return false;
        }
    };
}
