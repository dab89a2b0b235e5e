/*
 * Frequently asked questions guide: initTitleBar supplies the title and the page body is a static
 * layout placed through the base activity's setContent.
 */
package com.meizu.lifekit.a8.device.setting;

import android.os.Bundle;

import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.A8BaseVolumnActivity;

/**
 * 使用指南：常见问题
 */
public class FaqActivity extends A8BaseVolumnActivity {

    @Override
    public void initTitleBar() {
        setDeviceName(R.string.a8_faq_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_faq);
    }
}
