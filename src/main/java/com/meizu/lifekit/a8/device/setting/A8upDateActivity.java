/*
 * Starts a firmware upgrade on a speaker and follows it until it finishes or fails. The launching
 * Intent supplies the version details, the speaker's IP and the upgrade JSON. Tapping the button
 * POSTs that JSON to the speaker's Upgrade endpoint on port 7766. A reply with status 0 swaps the
 * button for a progress bar and starts a timer. Progress broadcasts update the shared progress
 * field, and the timer task compares that field with prevProgress; if it has not moved between two
 * checks, the screen shows the upgrade as failed.
 */
package com.meizu.lifekit.a8.device.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meizu.lifekit.a8.A8Application;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.A8BaseVolumnActivity;
import com.meizu.lifekit.a8.device.FlikerProgressBar;
import com.meizu.lifekit.a8.device.MusicService;
import com.meizu.lifekit.a8.device.config.HttpUtils;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.utils.common.ToastUtil;
import com.ixderex.utils.LogUtil;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class A8upDateActivity extends A8BaseVolumnActivity implements View.OnClickListener {

    private String mIp; // 发送升级请求的ip地址
    private String mUpdateJsonData; // 升级的json参数
    private UpgradeBoardCastReceiver mUpgradeBoardCastReceiver; // 检测升级进度的广播

    private FlikerProgressBar progressBar; // 一闪一闪的进度条

    private Button btnUpdate;
    private TextView tvNewVersion;
    private TextView tvNewVersionSize;
    private TextView tvNewVersionMsg;
    private TextView tvNowVersion;
    private TextView tvMtip;
    private String nowVersion;

    private String upDateMsg, upDateSize, upDateVersion;
    // 标记是否需要升级
    private boolean needUpdate;
    private SharedPreferences sharedPreferences;
    private String mDeviceMac;
    private SharedPreferences.Editor mEditor;
    private long mExitTime;
    /**
     * progress is the last percentage broadcast, and prevProgress is the value seen at the
     * previous timer check. The main thread writes progress and the timer thread reads it. When
     * progress is 100, the button closes the screen instead of resending.
     */
    private int progress = 0, prevProgress = 0;

    /*
       定时器，检查升级是否超时
    */
    private Timer mUpgradeTimer;
    /**
     * Built in initData and passed to every POST from sendUpgradeCommand.
     */
    private HttpUtils.CallBack mUpgradeCallback;

    /*
        升级超时任务，timer -> timerTask
        每次检查时progress=prevProgress，说明卡死，任务超时
    */
    private TimerTask mUpgradeTimerTask = new TimerTask() {
        @Override
        public void run() {
            //升级进度刷新失败时提示升级失败
            if (prevProgress == progress)
                A8upDateActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        upDateFailOrFinish();
                        btnUpdate.setText("升级失败");
                        tvMtip.setText(getString(R.string.a8_upgrade_fail_tip));
                        // Cancelling here stops further checks once failure has been shown.
                        mUpgradeTimer.cancel();
                    }
                });
            // Each check compares against the value the previous check saw. For example, 40 at one
            // check and still 40 thirty seconds later reports failure.
            prevProgress = progress;
        }
    };

    @Override
    public void initTitleBar() {
        setDeviceName(R.string.a8_upgrade);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_a8_update);
        // Registered here and unregistered in onDestroy, so progress broadcasts reach this screen
        // only while it exists.
        registerUpgradeBoardCastReceiver();
        initView();
        initData();
    }

    private void initView() {
        progressBar = (FlikerProgressBar) findViewById(R.id.flikerProgressBar);
        btnUpdate = (Button) findViewById(R.id.btn_start_update);
        tvNewVersion = (TextView) findViewById(R.id.tv_new_version);
        tvNewVersionSize = (TextView) findViewById(R.id.tv_new_version_size);
        tvNewVersionMsg = (TextView) findViewById(R.id.tv_new_version_msg);
        tvNowVersion = (TextView) findViewById(R.id.tv_now_version);
        tvMtip = (TextView) findViewById(R.id.tip);
        btnUpdate.setOnClickListener(this);
        // An upgrade may already be running when the screen opens. In that case the progress bar
        // shows at once with the service's current percentage.
        if (MusicService.isUpdateing()) {
            upDateView();
            progressBar.setProgress(MusicService.upDateNum());
        }
    }

    private void initData() {
        needUpdate = getIntent().getBooleanExtra("needUpdate", false);
        upDateMsg = getIntent().getStringExtra("NewVersionMsg");
        upDateSize = getIntent().getStringExtra("NewVersionSize");
        upDateVersion = getIntent().getStringExtra("NewVersion");
        mIp = getIntent().getStringExtra("IP");
        nowVersion = getIntent().getStringExtra("NowVersion");
        mDeviceMac = getIntent().getStringExtra("deviceMac");
        // Without this extra, sendUpgradeCommand sends nothing.
        mUpdateJsonData = getIntent().getStringExtra("UPDATE_JSON_DATA");

        tvNewVersion.setText("V " + upDateVersion);
        tvNewVersionSize.setText(upDateSize);
        tvNewVersionMsg.setText(upDateMsg);
        sharedPreferences = getSharedPreferences("UPDATA", Context.MODE_PRIVATE);
        mEditor = sharedPreferences.edit();

        // 设置当前版本
        if (nowVersion != null)
            tvNowVersion.setText("当前版本 V " + nowVersion.split("@")[0]);

        mUpgradeCallback = new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(final String result) {
                // This runs on the HTTP callback thread, so view updates and toasts are posted to the
                // UI thread.
                if (result == null) {
                    showUpgradeFail();
                } else {
                    LogUtil.e(TAG, "Upgrade result = " + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A missing or non-integer "status" throws JSONException. That is logged
                        // only, so the view stays as it was.
                        int status = jsonObject.getInt("status");
                        if (status == 0) {
                            A8upDateActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    upDateView();
                                }
                            });
                            // Only the first accepted reply creates the timer. Its first check
                            // comes 20 s later, and further checks follow every 30 s.
                            if (mUpgradeTimer == null) {
                                mUpgradeTimer = new Timer();
                                //20s后进行一次升级超时检查，执行间隔为30s
                                mUpgradeTimer.schedule(mUpgradeTimerTask, 20 * 1000, 30 * 1000);
                            }
                        } else {
                            showUpgradeFail();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.e(TAG, "JSONException" + e.getMessage());
                    }
                }
            }

            @Override
            public void onRequestFail(Request request, IOException e) {
                // A network failure is only logged, and the button stays visible.
                LogUtil.e(TAG, "request = " + request.toString() + "e.getMessage" + e.getMessage());
            }
        };

    }

    public void sendUpgradeCommand() {
        // The address is built from the speaker IP taken from the Intent, port 7766 and the
        // "Upgrade" path.
        String url = MeizuA8Utils.getUrl(mIp, "7766", "Upgrade");
        if (mUpdateJsonData != null) {
            try {
                // The POST is asynchronous, and its reply arrives in mUpgradeCallback.
                HttpUtils.doPostAsyn(url, mUpdateJsonData, mUpgradeCallback);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "Exception" + e.getMessage());
            }
        }
    }

    /**
     * 接受升级广播
     */
    public void registerUpgradeBoardCastReceiver() {
        mUpgradeBoardCastReceiver = new UpgradeBoardCastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.meizu.ifekit.upgrade.speaker.progress.change_china");
        intentFilter.addAction("com.meizu.ifekit.upgrade.speaker.fail_china");
        intentFilter.addAction("quit_update");
        registerReceiver(mUpgradeBoardCastReceiver, intentFilter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_update:
                // At 100% the same button is labelled "升级完成" and closes the screen rather than
                // starting another upgrade.
                if (progress == 100)
                    finish();
                else
                    sendUpgradeCommand();
                break;
        }
    }

    /**
     * Hides the start button and shows the progress bar while the upgrade runs.
     */
    private void upDateView() {
        btnUpdate.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void showUpgradeFail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                upDateFailOrFinish();
                ToastUtil.show(getApplication(), getString(R.string.a8_upgrade_fail));
            }
        });
    }

    /**
     * Restores the button and hides the progress bar. Callers set the button text for failure or
     * completion.
     */
    private void upDateFailOrFinish() {
        btnUpdate.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (needUpdate) {
            // mExitTime starts at 0, so the first press always shows the toast. A second press
            // within 2.5 s closes the app's screens through A8Application. For example, presses at
            // 0 s and 1.8 s close them, while a second press at 3 s only shows the toast again.
            if ((System.currentTimeMillis() - mExitTime) > 2500) {
                mExitTime = System.currentTimeMillis();
                ToastUtil.show(getApplicationContext(), getString(R.string.a8_finish_press_again));
            } else {
                A8Application.getInstance().finishActivity();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer keeps its task from touching this screen's views after it is gone.
        super.onDestroy();
        if (mUpgradeTimer != null)
            mUpgradeTimer.cancel();
        if (mUpgradeBoardCastReceiver != null)
            unregisterReceiver(mUpgradeBoardCastReceiver);

    }

    /**
     * Handles the three actions registered in registerUpgradeBoardCastReceiver.
     */
    class UpgradeBoardCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.meizu.ifekit.upgrade.speaker.progress.change_china")) {
                // A broadcast without "percentage" counts as 0.
                progress = intent.getIntExtra("percentage", 0);
                upDateView();
                progressBar.setProgress(progress);
                LogUtil.e(TAG, "progress =" + progress);
                // The completion state is set here, whichever path started the upgrade.
                if (progress == 100) {
                    upDateFailOrFinish();
                    btnUpdate.setText("升级完成");
                    // 升级可能在进入本页面前已开始，此时未创建定时器
                    if (mUpgradeTimer != null)
                        mUpgradeTimer.cancel();
                }
            } else if (intent.getAction().equals("com.meizu.ifekit.upgrade.speaker.fail_china")) {
                upDateFailOrFinish();
                // On a failure broadcast the bar is cleared, so a later attempt starts from empty.
                progressBar.reset();
            } else if (intent.getAction().equals("quit_update")) {
                // Another component can close this screen by sending "quit_update".
                finish();
            }
        }
    }
}
