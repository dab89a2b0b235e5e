/*
 * Guide menu whose two rows open DlnaActivity and FaqActivity. onCreate finds the rows in
 * initView, then attaches this activity as their click listener in initEvent.
 */
package com.meizu.lifekit.a8.device.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.meizu.lifekit.a8.A8Application;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.A8BaseVolumnActivity;

public class UserGuideActivity extends A8BaseVolumnActivity implements View.OnClickListener {

    private RelativeLayout mRlDlna;
    private RelativeLayout mRlFaq;

    @Override
    public void initTitleBar() {
        setDeviceName(R.string.a8_speaker_user_guide);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_user_guide);
        // initView must run before initEvent, which sets listeners on the views it finds.
        initView();
        initEvent();
        A8Application.getInstance().addActivity(this);
    }

    @Override
    public void onClick(View v) {
        // Any other id falls through the switch and does nothing.
        switch (v.getId()) {
            case R.id.rl_dlna: {
                Intent intent = new Intent(this, DlnaActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.rl_faq: {
                Intent intent = new Intent(this, FaqActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    public void initView() {
        mRlDlna = (RelativeLayout) findViewById(R.id.rl_dlna);
        mRlFaq = (RelativeLayout) findViewById(R.id.rl_faq);
    }

    public void initEvent() {
        mRlDlna.setOnClickListener(this);
        mRlFaq.setOnClickListener(this);
    }
}
