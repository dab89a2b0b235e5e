/*
 * Settings screen for one saved speaker, picked by the "deviceMac" extra of the launching intent.
 * onCreate finds the four rows, attaches click handling and registers a receiver for the
 * switch-device broadcast. It then loads the speaker's IP and name from the LitePal SpeakerDevice
 * table. The rows open the switch, equalizer and detail screens or start unbinding. Unbinding
 * deletes the row on a pool thread and posts the result back to the UI thread, while a switch
 * broadcast replaces the shown MAC, IP and name.
 */
package com.meizu.lifekit.a8.device.setting;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.lifekit.a8.A8Application;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.A8BaseVolumnActivity;
import com.meizu.lifekit.a8.device.config.MeizuA8ConfigActivity;
import com.meizu.lifekit.a8.device.util.A8ServerWrapper;
import com.meizu.lifekit.utils.common.ToastUtil;
import com.meizu.lifekit.a8.entity.SpeakerDevice;
import com.meizu.lifekit.utils.common.ThreadPool;
import com.meizu.lifekit.utils.widget.LifeKitAlertDialog;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 音箱设置界面，
 */
public class SpeakerSettingActivity extends A8BaseVolumnActivity implements View
      .OnClickListener {
    private RelativeLayout mRlSpeakerEqualizer;
    private RelativeLayout mRlSpeakerInfo;
    private RelativeLayout mRlSpeakerUnbind;
    private RelativeLayout mRlSpeakerSwitch;
    private TextView mTvName;
    /**
     * Created and registered in registerReceiver during initEvent, and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver;
    /**
     * Built on the first unbind and reused for later ones.
     */
    private ProgressDialog mProgressDialog;
    private  SharedPreferences sharedPreferences;
    /**
     * IP of the current speaker, set by initData or a switch broadcast; it stays null when no row
     * matches the MAC.
     */
    private String mIp;
    /**
     * MAC from the launching intent, replaced by the latest switch broadcast; both the unbind
     * query and the detail screen use it.
     */
    private String mDeviceMac;

    @Override
    public void initTitleBar() {
        setDeviceName(R.string.a8_speaker_setting);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_speaker_setting);
        // Views must be found first, because initEvent attaches listeners to them and initData
        // writes into mTvName.
        initView();
        initEvent();
        initData();
        A8Application.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // No extras are passed; the switch screen reads all saved speakers itself.
            case R.id.rl_a8_speaker_switch: {
                Intent intent = new Intent(this, SpeakerSwitchActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.rl_a8_equalizer: {
                Intent intent = new Intent(this, SetEqualizerActivity.class);
                // Passes mIp, which is null if initData found no row for the MAC.
                intent.putExtra("IP",mIp);
                startActivity(intent);
                break;
            }

            case R.id.rl_a8_speaker_info:
                Intent intent = new Intent(this, SpeakerDetailActivity.class);
                // Passes the current MAC, which may have changed since launch through a switch
                // broadcast.
                intent.putExtra("deviceMac", mDeviceMac);
                startActivity(intent);
                break;
            case R.id.rl_a8_speaker_unbind:
                showUnbindDeviceDialog();
                break;
            default:
                break;
        }
    }

    public void initView() {
        mRlSpeakerEqualizer = (RelativeLayout) findViewById(R.id
                .rl_a8_equalizer);
        mRlSpeakerInfo = (RelativeLayout) findViewById(R.id
                .rl_a8_speaker_info);
        mRlSpeakerUnbind = (RelativeLayout) findViewById(R.id
                .rl_a8_speaker_unbind);
        mRlSpeakerSwitch = (RelativeLayout) findViewById(R.id
                .rl_a8_speaker_switch);
        mTvName = (TextView) findViewById(R.id.tv_speaker_name);
    }

    public void initEvent() {
        mRlSpeakerEqualizer.setOnClickListener(this);
        mRlSpeakerInfo.setOnClickListener(this);
        mRlSpeakerUnbind.setOnClickListener(this);
        mRlSpeakerSwitch.setOnClickListener(this);
        // Registering here pairs with the unregister in onDestroy.
        registerReceiver();
    }

    private void initData() {
        sharedPreferences = getSharedPreferences("UPDATA", 0);
        mDeviceMac = getIntent().getStringExtra("deviceMac");
        // The "=?" placeholder binds the MAC as an argument instead of joining it into the
        // condition string.
        List<SpeakerDevice> speakerDeviceList = DataSupport.where
                ("devicemac" +
                "=?", mDeviceMac).find(SpeakerDevice.class);
        // With several rows only the first is used; with none, mIp stays null and the name view
        // keeps its layout text.
        if (!speakerDeviceList.isEmpty()) {
            mIp = speakerDeviceList.get(0).getIp();
            mTvName.setText(speakerDeviceList.get(0).getDeviceName());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against the case where registerReceiver never ran, so unregisterReceiver is only
        // called for a registered receiver.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    public void showUnbindDeviceDialog() {
        LifeKitAlertDialog alertDialog = new LifeKitAlertDialog(this);
        alertDialog.setMessage(R.string.a8_confirm_to_unbind_speaker);
        alertDialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The waiting dialog is shown before the background job, and each of its two
                // outcome branches dismisses it on the UI thread.
                showWaitingDialog();
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The database lookup and delete run on a ThreadPool thread, so UI work
                        // after them goes through runOnUiThread.
                        List<SpeakerDevice> speakerDeviceList = DataSupport
                                .where("devicemac" + "=?", mDeviceMac)
                                .find(SpeakerDevice.class);
                        // The lookup by MAC decides between success and failure; only this
                        // speaker's row is deleted.
                        if (null != speakerDeviceList && !speakerDeviceList
                                .isEmpty()) {
                            DataSupport.deleteAll(SpeakerDevice.class, "devicemac=?", mDeviceMac);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissWaitingDialog();
                                    ToastUtil.show(SpeakerSettingActivity
                                            .this, R.string.unbind_success);
                                    // After a successful unbind it opens MeizuA8ConfigActivity,
                                    // sets the static isCheckUpdate flag and closes this screen.
                                    startActivity(new Intent(
                                            SpeakerSettingActivity.this,
                                            MeizuA8ConfigActivity.class));
                                    A8ServerWrapper.isCheckUpdate = true;
                                    finish();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissWaitingDialog();
                                    ToastUtil.show(SpeakerSettingActivity
                                            .this, R.string.unbind_failed);
                                }
                            });
                        }
                    }
                });
            }
        });
        alertDialog.show();
    }

    private void showWaitingDialog() {

        // Only the first call builds the dialog and sets its message; later calls reshow the same
        // instance.
        if (null == mProgressDialog) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog
                    .setMessage(getResources().getString(R.string.unbing));
        }
        mProgressDialog.show();
    }

    private void dismissWaitingDialog() {
        // The isShowing check makes this a no-op when the dialog was never created or is already
        // gone.
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();

        }
    }

    public void registerReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without a MAC, or whose MAC has no saved row, leaves the screen
                // unchanged.
                String deviceMac = intent.getStringExtra("deviceMac");
                if (deviceMac == null) {
                    return;
                }
                List<SpeakerDevice> speakerDeviceList = DataSupport.where
                        ("devicemac" +
                        "=?", deviceMac).find(SpeakerDevice.class);
                if (speakerDeviceList == null || speakerDeviceList.isEmpty()) {
                    return;
                }
                SpeakerDevice speakerDevice = speakerDeviceList.get(0);
                // The MAC is replaced only after its row is found, so mDeviceMac, mIp and the
                // shown name all come from the same row.
                mDeviceMac = deviceMac;
                mIp = speakerDevice.getIp();
                mTvName.setText(speakerDevice.getDeviceName());
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        // Must match the action string SpeakerSwitchActivity sends when a speaker is tapped.
        intentFilter.addAction("com.meizu.lifekit.speaker.switch_device");
        registerReceiver(mReceiver, intentFilter);
    }
}
