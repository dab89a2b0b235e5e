/*
 * Shows a CardView258 as the whole screen and fills it from the first stored device with product
 * id 258. If no such device is stored, it shows a toast asking the user to configure a device
 * first. The view is created in onCreate and destroyed in onDestroy.
 */
package com.meizu.lifekit.alone;

import android.os.Bundle;
import android.view.View;

import com.meizu.lifekit.utils.common.ToastUtil;
import com.meizu.lifekit.a8.homecard.CardView258;
import com.meizu.lifekit.baseComponent.DeviceBaseActivity;
import com.meizu.lifekit.entity.Device;

public class CardViewTestActivity extends DeviceBaseActivity implements View.OnClickListener {

    private static final String TAG = CardViewTestActivity.class.getSimpleName();
    CardView258 view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = new CardView258(this);
        // Replaces the base activity's layout that super.onCreate set, so the base title bar is
        // not on screen.
        setContentView(view);
        Device device = DeviceTUtil.queryDevice(258);
        if (device != null) {
            view.refresh(device.getMac());
        } else {
            ToastUtil.show(this, "请先配置设备");
        }
    }

    @Override
    public void initTitleBar() {
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    protected void onDestroy() {
        view.destroy();
        super.onDestroy();
    }
}
