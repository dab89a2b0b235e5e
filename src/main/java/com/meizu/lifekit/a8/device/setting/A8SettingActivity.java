/*
 * Settings screen for one speaker, picked by the "deviceMac" intent extra. It loads the stored
 * SpeakerDevice record, shows the speaker name and the app version, and sends row taps to the
 * clock, speaker, local-music, guide and upgrade screens. Each onStart first asks the device for
 * its live info, then asks the upgrade server for the newest firmware. The parsed reply fills the
 * upgrade fields and mNewestVersion, which together show or hide the upgrade hint and decide
 * whether the upgrade row opens A8upDateActivity or shows an up-to-date toast. Two broadcast
 * receivers are registered in initEvent and removed in onDestroy: one resets the hint after an
 * upgrade finishes, the other switches the displayed device.
 */
package com.meizu.lifekit.a8.device.setting;

import android.app.Dialog;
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

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meizu.lifekit.a8.A8Application;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.A8BaseVolumnActivity;
import com.meizu.lifekit.a8.device.LocalMusicActivity;
import com.meizu.lifekit.a8.device.config.HttpUtils;
import com.meizu.lifekit.a8.device.config.MeizuA8ConfigActivity;
import com.meizu.lifekit.a8.device.util.A8ServerWrapper;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.utils.common.ToastUtil;
import com.meizu.lifekit.a8.entity.Info;
import com.meizu.lifekit.a8.entity.SpeakerDevice;
import com.meizu.lifekit.utils.common.AppUtil;
import com.ixderex.utils.LogUtil;
import com.meizu.lifekit.utils.common.ThreadPool;
import com.meizu.lifekit.utils.server.RequestListener;
import com.meizu.lifekit.utils.widget.LifeKitAlertDialog;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class A8SettingActivity extends A8BaseVolumnActivity implements View.OnClickListener {
    private RelativeLayout mRlSpeakerClock;
    private RelativeLayout mRSpeakerSetting;
    private RelativeLayout mRlFirmwareUpgrade, mRlUpgradeTips, mRUserGuide, mRlOnlineMusic, mRlSpeakerLocal;
    private RelativeLayout mRlJoinQqGroup;
    /**
     * Filled by mCallback from the upgrade server's JSON and passed as extras to A8upDateActivity;
     * they stay null until a JSON reply has been parsed.
     */
    private String upDateSize, upDateMsg, upDateVersion;
    private String mDeviceMac;
    private String mIp;
    private String mReleaseValue;
    private ProgressDialog mProgressDialog;
    private UpDateFinishReceiver upDateFinishReceiver;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor mEditor;
    private Dialog mUpgradeDialog;
    /**
     * Device record used for version checks: first read from the local database in initData, then
     * replaced by the device's live info on each successful checkUpdate.
     */
    private SpeakerDevice mSpeakerInfo;
    /**
     * Raw upgrade-server body, forwarded unchanged to the upgrade screen as UPDATE_JSON_DATA.
     */
    private String mUpdateJsonData;
    private BroadcastReceiver mReceiver;

    private TextView mTvSpeakerName;
    private TextView mTxVer, mTxVerNum;

    @Override
    public void initTitleBar() {
        setDeviceName(R.string.a8_speaker_settings);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_a8_setting);
        // initView must run first, because initEvent attaches listeners to the views it finds and
        // initData writes the speaker name into mTvSpeakerName.
        initView();
        initEvent();
        initData();
        A8Application.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.e(TAG, "onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the screen becomes visible, including on return from the upgrade screen.
        // The hint is hidden and mNewestVersion is reset to 0, so the upgrade row reports "latest"
        // until a fresh server reply proves otherwise.
        mRlUpgradeTips.setVisibility(View.GONE);
        mNewestVersion = 0;
        checkUpdate();
    }

    private Gson mGson;

    private void initData() {
        sharedPreferences = getSharedPreferences("UPDATA", MODE_PRIVATE);
        mDeviceMac = getIntent().getStringExtra("deviceMac");
        mGson = new Gson();

        // LitePal query by MAC. An empty list leaves mSpeakerInfo null and the name blank until
        // checkUpdate succeeds, and mIp stays null in that case.
        List<SpeakerDevice> speakerDeviceList = DataSupport.where("devicemac=?", mDeviceMac).find(SpeakerDevice.class);
        if (!speakerDeviceList.isEmpty()) {
            mSpeakerInfo = speakerDeviceList.get(0);
            mIp = mSpeakerInfo.getIp();
            mReleaseValue = mSpeakerInfo.getRelease() + "";

            mTvSpeakerName.setText(mSpeakerInfo.getDeviceName());
        }
        // View changes are posted through runOnUiThread, so this callback can run on any thread
        // without touching views directly.
        mCallback = new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                if (result != null) {
                    LogUtil.e(TAG, "mCallback= " + result);
                    mUpdateJsonData = result;
                    // A reply starting with this fixed non-JSON text means the server has no
                    // upgrade configuration, so only the hint is hidden and no fields change.
                    if (result.startsWith("没有可用的升级配置信息")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mRlUpgradeTips.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        try {
                            JSONObject updateJsonObject = new JSONObject(mUpdateJsonData);
                            // Each getInt or getString throws JSONException when its key is
                            // missing, and the exception is caught below. Fields read before the
                            // failing key keep their new values: if "packageSize" is absent,
                            // mNewestVersion is already updated but upDateSize and upDateVersion
                            // keep their old values.
                            int versionCode = updateJsonObject.getInt("versionCode");
                            upDateMsg = updateJsonObject.getString("updateDetail");
                            LogUtil.e(TAG, "updateDetail" + upDateMsg);
                            LogUtil.d(TAG, "音箱服务器上的最新版本为：" + versionCode);
                            mNewestVersion = versionCode;
                            upDateSize = updateJsonObject.getString("packageSize");
                            upDateVersion = updateJsonObject.getString("version");
                            // Example: server versionCode 12 against a device versionCode of 10
                            // shows the hint; 10 against 10 hides it.
                            if (versionCode > mSpeakerInfo.getDeviceVersionCode()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogUtil.e(TAG, "有新版本" + upDateVersion);
                                        mRlUpgradeTips.setVisibility(View.VISIBLE);
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRlUpgradeTips.setVisibility(View.GONE);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onRequestFail(Request request, IOException e) {
                LogUtil.e(TAG, "request = " + request.toString() + "e.getMessage" + e.getMessage());
            }
        };

        // Only logs a successful response; failures are ignored.
        mSetReleaseCallback = new HttpUtils.CallBack() {

            @Override
            public void onRequestComplete(String result) {
                LogUtil.e(TAG, "mSetReleaseCallback" + result);
            }

            @Override
            public void onRequestFail(Request request, IOException e) {

            }
        };
    }

    private HttpUtils.CallBack mCallback, mSetReleaseCallback;

    public void initView() {
        mRlSpeakerClock = (RelativeLayout) findViewById(R.id.rl_a8_speaker_clock);
        mRlOnlineMusic = (RelativeLayout) findViewById(R.id.rl_a8_online_music);
        mRSpeakerSetting = (RelativeLayout) findViewById(R.id.rl_a8_speaker_setting);
        mRlFirmwareUpgrade = (RelativeLayout) findViewById(R.id.rl_a8_speaker_upgrade);
        mRlUpgradeTips = (RelativeLayout) findViewById(R.id.rl_upgrade);
        mRUserGuide = (RelativeLayout) findViewById(R.id.rl_a8_user_guide);
        mRlJoinQqGroup = (RelativeLayout) findViewById(R.id.rl_join_qq_group);
        //app版本号显示
        mTxVer = (TextView) findViewById(R.id.tv_app_ver);
        mTxVerNum = (TextView) findViewById(R.id.tv_app_ver_num);
        // Shows this app's own version name, not the speaker firmware version.
        mTxVerNum.setText(AppUtil.getVersionName(this));

        mRlSpeakerLocal = (RelativeLayout) findViewById(R.id.rl_a8_speaker_local);
        mTvSpeakerName = (TextView) findViewById(R.id.tv_speaker_name);
    }

    public void initEvent() {
        mRlSpeakerClock.setOnClickListener(this);
        mRlFirmwareUpgrade.setOnClickListener(this);
        mRSpeakerSetting.setOnClickListener(this);
        mRUserGuide.setOnClickListener(this);
        mRlJoinQqGroup.setOnClickListener(this);
        mRlSpeakerLocal.setOnClickListener(this);
        mRlOnlineMusic.setOnClickListener(this);
        // Both receivers are registered once here, and onDestroy unregisters them.
        registerReceiver();
        registerSwitchReceiver();
    }

    /**
     * Listens for "show_dialog" broadcasts, which UpDateFinishReceiver handles.
     */
    public void registerReceiver() {
        upDateFinishReceiver = new UpDateFinishReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("show_dialog");
        registerReceiver(upDateFinishReceiver, intentFilter);
    }

    /**
     * 启动service获取播放器状态
     */
    public void getStatus() {
        // The service reads the MSG value from the extras bundle. setPackage limits the action to
        // this app's package, which Android requires before startService will accept an intent
        // that names only an action.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("MSG", 11);
        intent.putExtras(bundle);
        intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
        intent.setPackage("com.meizu.lifekit.a8");
        startService(intent);
    }

    /**
     * Deletion runs on ThreadPool, away from the UI thread, with the waiting dialog shown first.
     * Every row for mDeviceMac is deleted only if the lookup finds at least one. On success it
     * returns to MeizuA8ConfigActivity and finishes this screen; otherwise it shows a failure
     * toast. The waiting dialog is dismissed on both paths.
     */
    public void showUnbindDeviceDialog() {
        LifeKitAlertDialog alertDialog = new LifeKitAlertDialog(this);
        alertDialog.setMessage(R.string.a8_confirm_to_unbind_speaker);
        alertDialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWaitingDialog();
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<SpeakerDevice> speakerDeviceList = DataSupport.where("devicemac=?", mDeviceMac).find(SpeakerDevice.class);
                        if (speakerDeviceList != null && !speakerDeviceList.isEmpty()) {
                            DataSupport.deleteAll(SpeakerDevice.class, "devicemac=?", mDeviceMac);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissWaitingDialog();
                                    ToastUtil.show(A8SettingActivity.this, R.string.unbind_success);
                                    Intent intent = new Intent(A8SettingActivity.this, MeizuA8ConfigActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissWaitingDialog();
                                    ToastUtil.show(A8SettingActivity.this, R.string.unbind_failed);
                                }
                            });
                        }

                    }
                });
            }
        });
        alertDialog.show();

    }

    /**
     * Creates one ProgressDialog on first use and reuses it on later calls.
     */
    private void showWaitingDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getResources().getString(R.string.unbing));
        }
        mProgressDialog.show();
    }

    /**
     * Dismisses only when the dialog exists and is showing, so calling this without an earlier
     * show does nothing.
     */
    private void dismissWaitingDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_a8_speaker_local:
                Intent intent = new Intent(this, LocalMusicActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_a8_online_music:
                ToastUtil.show(this, getString(R.string.not_support));
                break;
            case R.id.rl_a8_speaker_clock:
                Intent clockIntent = new Intent(this, A8ClockSettingActivity.class);
                clockIntent.putExtra("deviceMac", mDeviceMac);
                startActivity(clockIntent);
                break;
            case R.id.rl_a8_speaker_setting:
                Intent speakerIntent = new Intent(this, SpeakerSettingActivity.class);
                speakerIntent.putExtra("deviceMac", mDeviceMac);
                startActivity(speakerIntent);
                break;
            case R.id.rl_a8_speaker_upgrade:
                LogUtil.e(TAG, "mNewestVersion == " + mNewestVersion);
                // Falls back to the database when neither initData nor checkUpdate has supplied a
                // record; this query runs on the UI thread. If no record is found, the tap does
                // nothing.
                if (mSpeakerInfo == null) {
                    List<SpeakerDevice> speakerDeviceList = DataSupport.where("devicemac=?", mDeviceMac).find(SpeakerDevice.class);
                    if (!speakerDeviceList.isEmpty()) {
                        mSpeakerInfo = speakerDeviceList.get(0);
                    }
                }
                if (mSpeakerInfo != null) {
                    LogUtil.e(TAG, "mSpeakerInfo.getDeviceVersionCode() == " + mSpeakerInfo.getDeviceVersionCode());
                    // mNewestVersion stays 0 until the upgrade server answers, so a tap before the
                    // reply, or after the finish broadcast, always shows the up-to-date toast.
                    if (mNewestVersion > mSpeakerInfo.getDeviceVersionCode()) {
                        Intent updateIntent = new Intent(this, A8upDateActivity.class);
                        updateIntent.putExtra("NewVersion", upDateVersion);
                        updateIntent.putExtra("NewVersionSize", upDateSize);
                        updateIntent.putExtra("NewVersionMsg", upDateMsg);
                        updateIntent.putExtra("NowVersion", mSpeakerInfo.getDeviceVersion());
                        updateIntent.putExtra("IP", mIp);
                        updateIntent.putExtra("UPDATE_JSON_DATA", mUpdateJsonData);
                        updateIntent.putExtra("deviceMac", mDeviceMac);
                        startActivity(updateIntent);
                    } else {
                        ToastUtil.show(this, R.string.about_update_latest);

                    }
                }
                break;
            case R.id.rl_a8_user_guide:
                Intent intent2 = new Intent(this, UserGuideActivity.class);
                startActivity(intent2);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null checks keep unregistering tied to whether each receiver was actually created.
        if (upDateFinishReceiver != null) {
            unregisterReceiver(upDateFinishReceiver);
        }
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    private boolean checkUpdate() {
        // The IP comes from MeizuA8Utils by MAC, not from mIp, so a switch broadcast that changed
        // mDeviceMac makes the next check query the new device.
        String ip = MeizuA8Utils.getDeviceIp(mDeviceMac);
        A8ServerWrapper.getInstance().queryInfo(ip, new RequestListener() {
            @Override
            public void onSuccess(String message) {
                // Only a message containing "{" is parsed as Info JSON. Any other message is
                // ignored, so no upgrade request is made and the hint stays hidden from onStart.
                if (message.contains("{")) {
                    JsonParser jsonParser = new JsonParser();
                    JsonObject json = jsonParser.parse(message).getAsJsonObject();
                    Gson gson = new Gson();
                    Info info = gson.fromJson(json, Info.class);
                    SpeakerDevice device = MeizuA8Utils.info2SpeakerDevice(info);
                    mSpeakerInfo = device;
                    mIp = mSpeakerInfo.getIp();
                    mReleaseValue = mSpeakerInfo.getRelease()+"";

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTvSpeakerName.setText(mSpeakerInfo.getDeviceName());
                        }
                    });
                    if (device != null) {
                        // Builds the upgrade URL from the device's version code, release and MAC;
                        // the reply goes to mCallback, which updates mNewestVersion and the hint.
                        HttpUtils.doGetAsyn(String.format(A8ServerWrapper.SPEAKER_UPGRADE_URL, device.getDeviceVersionCode(), device.getRelease() + "", device.getDeviceMac()), mCallback);
                    }
                }
            }

            @Override
            public void onError(String error) {
                LogUtil.e(TAG, "error = " + error);
                mRlUpgradeTips.setVisibility(View.GONE);
            }
        });
        // The query is asynchronous, so the result is never known here. The method always returns
        // false, and onStart ignores the return value.
        return false;
    }

    /**
     * 0 means no newer firmware is known yet. It is set from the server's versionCode in mCallback
     * and reset to 0 by onStart and by a finished upgrade.
     */
    private int mNewestVersion;

    /**
     * After a "show_dialog" broadcast carrying FINSH=true, hides the hint and zeroes
     * mNewestVersion, so the upgrade row reports "latest" until the next onStart check. A missing
     * FINSH extra defaults to false and changes nothing.
     */
    class UpDateFinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("show_dialog")) {
                boolean isFinsh = intent.getBooleanExtra("FINSH", false);
                if (isFinsh) {
                    mRlUpgradeTips.setVisibility(View.GONE);
                    mNewestVersion = 0;
                }
            }
        }
    }

    /**
     * Switches the displayed device from broadcast extras. mDeviceMac, mIp and the name are
     * replaced, and missing extras become null. mSpeakerInfo is not touched, so upgrade
     * comparisons keep using the previous device's record until the next checkUpdate replaces it.
     */
    public void registerSwitchReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mDeviceMac = intent.getStringExtra("deviceMac");
                mIp = intent.getStringExtra("IP");
                String name = intent.getStringExtra("speaker_name");
                mTvSpeakerName.setText(name);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.meizu.lifekit.speaker.switch_device");
        registerReceiver(mReceiver, intentFilter);
    }
}
