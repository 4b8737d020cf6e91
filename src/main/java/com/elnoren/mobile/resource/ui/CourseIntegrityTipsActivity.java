/*
 * Shows a static course integrity tips screen: it inflates its layout, sets the title to the
 * course string, and closes when the left title-bar button is tapped. It reads no extras and loads
 * no data.
 */
package com.elnoren.mobile.resource.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

public class CourseIntegrityTipsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_integrity_tips);
        TextView titleView = findViewById(R.id.tvTitle);
        titleView.setText(R.string.course);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
