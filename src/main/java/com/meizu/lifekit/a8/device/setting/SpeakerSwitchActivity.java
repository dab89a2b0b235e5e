/*
 * Lists the saved speakers from the SpeakerDevice table and checks the one whose MAC equals
 * MeizuA8Utils.getCurrentSpeakerMac. Tapping a row checks it, starts the music service with that
 * speaker's IP and MAC, and sends the switch-device broadcast with MAC, IP and name, which
 * SpeakerSettingActivity listens for. The add button asks for confirmation, then opens
 * MeizuA8ConfigActivity with "CONFIG_NEW" set and closes this screen; the other button just closes
 * it.
 */
package com.meizu.lifekit.a8.device.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.meizu.lifekit.a8.A8Application;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.A8BaseVolumnActivity;
import com.meizu.lifekit.a8.device.adapter.SpeakerSwitchAdapter;
import com.meizu.lifekit.a8.device.config.MeizuA8ConfigActivity;
import com.meizu.lifekit.a8.device.util.A8ServerWrapper;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.a8.entity.SpeakerDevice;
import com.meizu.lifekit.utils.widget.LifeKitAlertDialog;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 音箱切换界面，列出已保存的音箱并切换当前音箱；
 */

public class SpeakerSwitchActivity extends A8BaseVolumnActivity implements View.OnClickListener {
    private TextView mTvAdd;
    private TextView mTvCancel;
    private ListView mLvSpeakerList;
    /**
     * Created only when at least one saved speaker exists.
     */
    private SpeakerSwitchAdapter mSpeakerListAdapter;

    @Override
    public void initTitleBar() {
        setDeviceName(R.string.a8_speaker_switch);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_speaker_switch);
        initView();
        initEvent();
        initDate();
        A8Application.getInstance().addActivity(this);
    }

    private void initView() {
        mLvSpeakerList = (ListView) findViewById(R.id.lv_speaker_list);
        mTvAdd = (TextView) findViewById(R.id.tv_add_device);
        mTvCancel = (TextView) findViewById(R.id.tv_find_device);
    }

    private void initEvent() {
        mTvAdd.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
    }

    private void initDate() {
        List<SpeakerDevice> speakerDevices = DataSupport.findAll(SpeakerDevice.class);
        // With no saved speakers neither the adapter nor the item listener is set, so the list
        // stays empty.
        if (!speakerDevices.isEmpty()){
            mSpeakerListAdapter = new SpeakerSwitchAdapter(this,
                    speakerDevices, false,false);
            String mac = MeizuA8Utils.getCurrentSpeakerMac(this);
            // Defaults to the first row when no saved MAC matches; for example, with three
            // speakers where the current one is third, the loop stops at i = 2.
            int position = 0;
            for (int i = 0; i < speakerDevices.size(); i++) {
                SpeakerDevice device = speakerDevices.get(i);
                if (device.getDeviceMac().equals(mac)) {
                    position = i;
                    break;
                }
            }
            mLvSpeakerList.setAdapter(mSpeakerListAdapter);
            // Checked after setAdapter, so the list is bound before the marked row is set.
            mSpeakerListAdapter.setItemChecked(position);
            mLvSpeakerList.setOnItemClickListener(new AdapterView
                    .OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int
                        position, long id) {
                    // This position is the tapped row and shadows the outer one used for the
                    // initial check.
                    mSpeakerListAdapter.setItemChecked(position);
                    SpeakerDevice speakerDevice = (SpeakerDevice)
                            mSpeakerListAdapter.getItem(position);
                    String ip = speakerDevice.getIp();
                    String speakerName = speakerDevice.getDeviceName();
                    // The service is started before the broadcast, so each tap does both even if
                    // the tapped row is already checked.
                    startMusicService(ip, speakerDevice.getDeviceMac());
                    Intent intent = new Intent();
                    intent.putExtra("deviceMac", speakerDevice.getDeviceMac());
                    intent.putExtra("IP", ip);
                    intent.putExtra("speaker_name", speakerName);
                    intent.setAction("com.meizu.lifekit.speaker" +
                            ".switch_device");
                    sendBroadcast(intent);
                    // The same static flag is set by unbind in SpeakerSettingActivity and by the
                    // add path below.
                    A8ServerWrapper.isCheckUpdate = true;
                }
            });
        }
    }

    public void startMusicService(String ip, String deviceMac) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The IP and MSG code go in via a Bundle, while the MAC is added as a plain extra; all end
        // up in the same intent extras.
        bundle.putString("IP", ip);
        bundle.putInt("MSG", 13);
        intent.putExtras(bundle);
        intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
        // Setting the package makes the service intent explicit, which startService requires from
        // Android 5.0 on.
        intent.setPackage("com.meizu.lifekit.a8");
        intent.putExtra("deviceMac", deviceMac);
        startService(intent);
        Log.d(TAG,"start music service");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This id belongs to the view held in mTvCancel; it only closes the screen.
            case R.id.tv_find_device:
                finish();
                break;
            case R.id.tv_add_device:
                LifeKitAlertDialog alertDialog = new LifeKitAlertDialog
                        (SpeakerSwitchActivity.this);
                // The confirmation reuses the unbind message text before opening a new
                // configuration.
                alertDialog.setMessage(R.string.a8_confirm_to_unbind_speaker);
                alertDialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(SpeakerSwitchActivity
                                .this, MeizuA8ConfigActivity.class);
                        // The "CONFIG_NEW" extra is set to true for MeizuA8ConfigActivity to read.
                        intent.putExtra("CONFIG_NEW",true);
                        startActivity(intent);
                        A8ServerWrapper.isCheckUpdate = true;
                        finish();
                    }
                });
                alertDialog.show();
                break;
        }
    }
}
