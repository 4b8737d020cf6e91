/*
 * Shows a fixed help screen with two ways of putting files into the PC sync cloud drive, and a
 * back button that closes it. onCreate inflates the layout and then initViews sets up the title
 * bar, makes the description block visible and fills the first two tip views with the constant
 * strings below. The third tip view is looked up but its text is not changed here, so it keeps
 * whatever the layout gives it.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.CloudTextView;

public class CloudFileDescriptionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Both tip texts are set at runtime from these constants rather than from resources, so
     * changing the wording means editing them here.
     */
    private static final String pcLoginTip = "在电脑端登录示例网站个人空间（登录地址：space.example），在“电脑同步云盘”页面上传文件";
    private static final String pcDownloadTip = "在电脑上下载安装“示例云盘”客户端软件（下载地址：disk.example），拷贝文件至“电脑同步云盘”文件夹";
    private Button backButton;
    private TextView titleView;
    private CloudTextView tip1View;
    private CloudTextView tip2View;
    private TextView tip3View;
    private View descriptionLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_file_description);
        initViews();
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.btnLeft);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getResources().getString(R.string.bookCollections_PCSyncCloudDrive));

        tip1View = (CloudTextView) findViewById(R.id.tvTip1);
        tip2View = (CloudTextView) findViewById(R.id.tvTip2);
        tip3View = (TextView) findViewById(R.id.tvTip3);

        descriptionLayout = findViewById(R.id.description_layout);
        // The layout is shown explicitly here, so the XML may keep it hidden by default.
        descriptionLayout.setVisibility(View.VISIBLE);

        tip1View.setText(pcLoginTip);
        tip2View.setText(pcDownloadTip);
    }

    @Override
    public void onClick(View view) {
        // Only the title bar's left button is handled; any other view registered with this
        // listener is ignored.
        if (view.getId() == R.id.btnLeft) {
            finish();
        }
    }
}
