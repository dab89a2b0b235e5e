/*
 * Guide screen on playing phone music on the speaker through DLNA; it sets its title and places a
 * fixed layout in the base activity's content area.
 */
package com.meizu.lifekit.a8.device.setting;

import android.os.Bundle;

import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.A8BaseVolumnActivity;

/**
 * 使用指南：用 DLNA 把手机里的音乐推送到音箱播放
 */
public class DlnaActivity extends A8BaseVolumnActivity {

    @Override
    public void initTitleBar() {
        setDeviceName(R.string.a8_dlna_guide_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_dlna);
    }
}
