/*
 * Shows a fixed gesture help layout whose only wired control is a back button that closes the
 * screen.
 */
package com.selnevio.recordereditor.activity;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.selnevio.recordereditor.R;

@Route(path = "/recordereditor/activity/GestureHelpActivity")
public class GestureHelpActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_help);
        // Finishing returns the user to whichever screen opened this help page.
        findViewById(R.id.top_menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GestureHelpActivity.this.finish();
            }
        });
    }
}
