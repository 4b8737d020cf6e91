package com.selnevio.recordereditor.activity;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * Description: 专业资源
 */
@Route(path = "/recordereditor/activity/MajorResourceActivity")
public class MajorResourceActivity extends BaseActivity {
}
