/*
 * Acts as a launcher screen that, as soon as it is created, forwards to one of two flows based on
 * the stored SpeakerDevice rows. If any exist it opens the music home page for the first one; if
 * none exist it opens the A8 configuration flow for product id 258. It also wires three buttons:
 * one opens the configuration flow, one opens the CardViewTestActivity card screen, and one opens
 * the music home page for the first stored Device with product id 258.
 */
package com.meizu.lifekit.alone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.MusicHomeActivity;
import com.meizu.lifekit.a8.device.config.MeizuA8ConfigActivity;
import com.meizu.lifekit.utils.common.ToastUtil;
import com.meizu.lifekit.a8.entity.SpeakerDevice;
import com.meizu.lifekit.entity.Device;
import com.meizu.lifekit.entity.WifiConfigInfo;

import java.util.List;

import org.litepal.crud.DataSupport;

public class MainAloneActivity extends Activity implements View.OnClickListener {

    private static final String TAG = MainAloneActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alone_main);
        initData();
    }

    private void initData() {
        // Listeners are attached before the redirect, so the buttons already work whenever this
        // activity is shown again behind the launched one.
        findViewById(R.id.btn_config_flow).setOnClickListener(this);
        findViewById(R.id.btn_home_card).setOnClickListener(this);
        findViewById(R.id.btn_detail).setOnClickListener(this);
        // Every stored speaker's IP and MAC is logged, but only the first speaker in the list is
        // handed on.
        List<SpeakerDevice> speakerDeviceList = DataSupport.findAll(SpeakerDevice.class);
        if (speakerDeviceList != null && !speakerDeviceList.isEmpty()) {

            for (int i = 0; i < speakerDeviceList.size(); i++) {
                String deviceMac = speakerDeviceList.get(i).getDeviceMac();
                String deviceIp = speakerDeviceList.get(i).getIp();
                Log.d(TAG, "音箱IP= " + deviceIp + " mac = "+deviceMac);
            }
            Intent musicHomeIntent =
                    new Intent(this, MusicHomeActivity.class);
            // MusicHomeActivity receives the first speaker's MAC under the extra key deviceMac,
            // the same key the detail button uses.
            musicHomeIntent.putExtra("deviceMac", speakerDeviceList.get(0)
                    .getDeviceMac());
            startActivity(musicHomeIntent);

        } else {
            final Intent intent;
            intent = new Intent(MainAloneActivity.this,
                    MeizuA8ConfigActivity.class);
            // Same extra and value as the config-flow button, so both paths open the configuration
            // screen for product 258.
            intent.putExtra("detail_product_id", 258);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_config_flow:
                WifiConfigInfo configInfo = new WifiConfigInfo();
                configInfo.setSsid("wifi_test_360");
                configInfo.setPassword("11112222");
                Intent intent;
                intent = new Intent(MainAloneActivity.this,
                        MeizuA8ConfigActivity.class);
                intent.putExtra("detail_product_id", 258);
                startActivity(intent);
                break;
            case R.id.btn_home_card:
                Intent intentCard = new Intent(this, CardViewTestActivity.class);
                startActivity(intentCard);
                break;
            case R.id.btn_detail:
                // Reads the Device table by product id 258 through DeviceTUtil, not the
                // SpeakerDevice list used in initData.
                Device device = DeviceTUtil.queryDevice(258);
                if (device != null) {
                    Intent musicHomeIntent =
                            new Intent(this, MusicHomeActivity.class);
                    musicHomeIntent.putExtra("deviceMac", device.getMac());
                    startActivity(musicHomeIntent);
                }else{
                    ToastUtil.show(this,"请先配置设备");
                }
                break;
        }
    }

}
