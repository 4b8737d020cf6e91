package com.elnoren.reader.epub;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.elnoren.reader.R;
import com.elnoren.reader.util.ReadingProgressUtil;

/**
 * The reader's guide, shown once: how to turn pages, show the bars and add a bookmark. A tap
 * closes it.
 */
public class GuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_reader_epub_activity_guide);
        ReadingProgressUtil.setGuideFlag(this, 1);
        findViewById(R.id.guide_view).setOnClickListener(v -> finish());
    }
}
