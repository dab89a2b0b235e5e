/*
 * Shows the stored details of one speaker and lets the user rename it. The speaker is found in the
 * LitePal SpeakerDevice table by the "deviceMac" extra, and that record fills the version, MAC, IP
 * and name rows. A rename runs in a chain: the EditDialog input is cleaned and checked, POSTed as
 * {"deviceName": ...} to the speaker's Rename command on port 7766, and mRenameCallBack turns the
 * reply into a RENAME_SUCCESS or RENAME_FAIL message for mUiHandler. On success the handler writes
 * the new name to the database, starts LocalMusicService, refreshes both name views and broadcasts
 * the switch_device action. The app's versionCode is also shown.
 */
package com.meizu.lifekit.a8.device.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.lifekit.a8.A8Application;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.A8BaseVolumnActivity;
import com.meizu.lifekit.a8.device.LocalMusicService;
import com.meizu.lifekit.a8.device.config.HttpUtils;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.utils.common.ToastUtil;
import com.meizu.lifekit.a8.device.view.EditDialog;
import com.meizu.lifekit.a8.entity.SpeakerDevice;
import com.ixderex.utils.LogUtil;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class SpeakerDetailActivity extends A8BaseVolumnActivity implements View.OnClickListener {
    public static final String TAG = SpeakerDetailActivity.class.getSimpleName();
    private TextView mTvBspVer;//bsp版本信息
    private TextView mTvFirmwareVer;//固件版本信息
    private TextView mTvLinuxVer;//linux版本信息
    private TextView mTvId;
    private TextView mTvIpAddress;
    private TextView mTvSpeakerName;//设备名字
    private TextView mTvAppBuildTime;
    private RelativeLayout rlSpeakerName;
    /**
     * Null when no row matches the MAC. In that case refreshUI is skipped in onCreate and
     * mRenameCallBack is never built.
     */
    private SpeakerDevice mSpeakerInfo;
    private static final String PORT = "7766";
    /**
     * The cleaned name from the dialog, kept so the handler can write it to the database after the
     * speaker accepts it.
     */
    private String mSpeakerName;
    private Callback mRenameCallBack;
    private Context mContext;
    private String mIp;
    private String mDeviceMac;
    /**
     * Message codes for mUiHandler, which only need to be distinct.
     */
    private static final int RENAME_SUCCESS = 4096;
    private static final int RENAME_FAIL = 4113;


    /**
     * A Handler created without a Looper binds to the thread that builds the activity, the main
     * thread, so callback messages from any thread are handled on the UI thread.
     */
    private Handler mUiHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case RENAME_SUCCESS:
                    // The row is read again by MAC, and the new name is set and saved on that
                    // fresh copy.
                    List<SpeakerDevice> list = DataSupport.where("devicemac=?",
                            mDeviceMac).find(SpeakerDevice.class);
                    if (!list.isEmpty()) {
                        mSpeakerInfo = list.get(0);
                        mSpeakerInfo.setDeviceName(mSpeakerName);
                        mSpeakerInfo.saveThrows();
                    }

                    // Guards against mSpeakerInfo being null when no record was found.
                    if (mSpeakerInfo != null) {
                        ToastUtil.show(getApplicationContext(), R.string.alter_device_name_success);
                        Intent stopIntent = new Intent(SpeakerDetailActivity.this, LocalMusicService.class);
                        stopIntent.putExtra("key_command", 11);
                        startService(stopIntent);
                        refreshUI();
                        // Receivers of this action get the renamed speaker's MAC, IP and new name.
                        final Intent intent = new Intent();
                        intent.putExtra("deviceMac", mSpeakerInfo.getDeviceMac());
                        intent.putExtra("IP", mSpeakerInfo.getIp());
                        intent.putExtra("speaker_name", mSpeakerName);
                        intent.setAction("com.meizu.lifekit.speaker.switch_device");
                        sendBroadcast(intent);

                    }
                    break;
                case RENAME_FAIL:
                    ToastUtil.show(getApplicationContext(), R.string.alter_device_name_failed);
                    break;
            }
        }
    };

    @Override
    public void initTitleBar() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_speaker_detail);
        initView();
        initData();
        initEvent();
        // refreshUI dereferences mSpeakerInfo, so it is called only when initData found the
        // record.
        if (mSpeakerInfo != null) {
            refreshUI();
        }
        A8Application.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.rl_speaker_name://修改音箱名称
                rename();
                break;
        }
    }

    public void initView() {
        mTvSpeakerName = (TextView) findViewById(R.id.tv_speaker_current_name);
        rlSpeakerName = (RelativeLayout) findViewById(R.id.rl_speaker_name);
        mTvBspVer = (TextView) findViewById(R.id.tv_bsp_version_info);
        mTvFirmwareVer = (TextView) findViewById(R.id.tv_firmware_version_info);
        mTvLinuxVer = (TextView) findViewById(R.id.tv_linux_version_info);
        mTvId = (TextView) findViewById(R.id.tv_id_info);
        mTvIpAddress = (TextView) findViewById(R.id.tv_ip_info);
        mTvAppBuildTime = (TextView) findViewById(R.id.tv_app_build_time);

    }

    public void initData() {
        mContext = this;
        // The MAC is the only key used to find the speaker record.
        mDeviceMac = getIntent().getStringExtra("deviceMac");
        //根据音箱的macAddress地址
        List<SpeakerDevice> list = DataSupport.where("devicemac=?",
                mDeviceMac).find(SpeakerDevice.class);
        if (list != null && !list.isEmpty()) {
            mSpeakerInfo = list.get(0);
            mIp = mSpeakerInfo.getIp();
            Log.d(TAG, "音箱名字=" + mSpeakerInfo.getDeviceName());
            mTvSpeakerName.setText(mSpeakerInfo.getDeviceName());
            mTvBspVer.setText(mSpeakerInfo.getDeviceBSPVer());
            mTvFirmwareVer.setText(mSpeakerInfo.getDeviceVersion());
            mTvLinuxVer.setText(mSpeakerInfo.getDeviceKernelVer());
            mTvId.setText(mSpeakerInfo.getDeviceMac());
            mTvIpAddress.setText(mSpeakerInfo.getIp());
            // Null, a non-zero status and unparsable JSON all map to RENAME_FAIL, and only status
            // 0 maps to RENAME_SUCCESS. All UI work is left to the handler.
            mRenameCallBack = new Callback() {
                @Override
                public void onRequestComplete(final String result) {
                    LogUtil.e(TAG, "rename result = " + result);
                    if (result == null) {
                        mUiHandler.sendEmptyMessage(RENAME_FAIL);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int status = jsonObject.getInt("status");
                            if (status == 0) {
                                mUiHandler.sendEmptyMessage(RENAME_SUCCESS);
                            } else {
                                mUiHandler.sendEmptyMessage(RENAME_FAIL);
                            }
                        } catch (JSONException e) {
                            mUiHandler.sendEmptyMessage(RENAME_FAIL);
                            LogUtil.e(TAG, "JSONException =  " + e.toString());
                        }
                    }
                }

                @Override
                public void onRequestFail(Request request, IOException e) {
                    LogUtil.e(TAG, "request = " + request.toString() + "e.getMessage" + e.getMessage());
                    mUiHandler.sendEmptyMessage(RENAME_FAIL);
                }
            };
        }
        // The label ends up as, for example, " Version：25" for versionCode 25. Any exception in
        // this block is swallowed and the label keeps its layout text.
        try {
            ApplicationInfo ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), 0);
            ZipFile zf = new ZipFile(ai.sourceDir);
            ZipEntry ze = zf.getEntry("classes.dex");
            long time = ze.getTime();
            SimpleDateFormat.getInstance().format(new Date(time));
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = pInfo.versionCode;
            mTvAppBuildTime.setText(" Version：" + versionCode);
            zf.close();
        } catch (Exception e) {
        }

    }

    public void initEvent() {
        rlSpeakerName.setOnClickListener(this);
    }

    /**
     * Opens a dialog pre-filled with the current name. Confirm runs the checks in order:
     * non-empty, no listed punctuation, length within the limit, then the POST.
     */
    private void rename() {
        EditDialog editDialog = new EditDialog(this, new EditDialog.OnEditDialogInterface() {
            @Override
            public void onConfirm(String text) {
                // The name is trimmed first and newlines are then removed, so "Living\nRoom "
                // becomes "LivingRoom".
                mSpeakerName = text.trim().replace("\n", "");
                if (!TextUtils.isEmpty(mSpeakerName)) {
                    // The class holds ASCII and full-width punctuation, and one match rejects the
                    // name. Hyphen, underscore and space are not listed, so "My-Speaker_2" passes.
                    String regEx = "[`~!@#$%^&*()+=|{}:;,\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
                    Pattern p = Pattern.compile(regEx);
                    Matcher m = p.matcher(mSpeakerName);
                    if (m.find()) {
                        ToastUtil.show(SpeakerDetailActivity.this, R.string.a8_speaker_name_error);
                    } else {
                        // The limit is 16 as measured by MeizuA8Utils.getLength, on the trimmed name.
                        int nameLen = MeizuA8Utils.getLength(mSpeakerName);
                        if (nameLen > 16) {
                            ToastUtil.show(SpeakerDetailActivity.this, R.string.a8_name_too_long);
                        } else {
                            JSONObject speakerName = new JSONObject();
                            try {
                                speakerName.put("deviceName", mSpeakerName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The IP comes from the stored record, not from an intent extra.
                            String url = MeizuA8Utils.getUrl(mIp, PORT, "Rename");
                            try {
                                HttpUtils.doPostAsyn(url, speakerName.toString(), mRenameCallBack);
                            } catch (Exception e) {
                                LogUtil.e(TAG, "Exception =" + e.toString());
                                // A synchronous failure to start the post shows the same failure
                                // toast as a bad reply.
                                mUiHandler.sendEmptyMessage(RENAME_FAIL);
                            }
                        }
                    }
                } else {
                    // Reached when cleaning leaves nothing, for example "  \n ".
                    ToastUtil.show(SpeakerDetailActivity.this, R.string.device_name_can_not_be_empty);
                }

            }

            @Override
            public void onCancel() {

            }
        });
        editDialog.setTitle(R.string.rename);
        // The dialog is pre-filled with the name shown on this screen.
        editDialog.setText(mTvSpeakerName.getText().toString());
        editDialog.show();
    }

    public void refreshUI() {
        // Updates both the inherited title view and the name row on this screen.
        mTvDeviceName.setText(mSpeakerInfo.getDeviceName());
        mTvSpeakerName.setText(mSpeakerInfo.getDeviceName());
    }

    /**
     * Adds nothing to HttpUtils.CallBack. mRenameCallBack is declared with this type.
     */
    public abstract class Callback implements HttpUtils.CallBack {
    }
}
