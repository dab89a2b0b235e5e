/*
 * Shows the six equalizer presets of one speaker, highlights the one last stored on the phone, and
 * sends the chosen preset to the speaker. onCreate binds the views, then initData reads the stored
 * mode on a pool thread and hands it back to the UI thread through refreshView. Clicks on the
 * preset rows only change mEQMode and the highlight. Confirm posts the mode to the speaker's
 * SetEQMode command, and mEqmodeCallback stores it and closes the screen on success.
 * PlayTypeRecevice listens for CONNECT_TYPE broadcasts and sets isWifiPlay and mPlayType, which
 * decide whether confirm sends anything.
 */
package com.meizu.lifekit.a8.device.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.A8BaseVolumnActivity;
import com.meizu.lifekit.a8.device.config.HttpUtils;
import com.meizu.lifekit.a8.device.util.A8ServerWrapper;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.utils.common.ToastUtil;
import com.meizu.lifekit.a8.entity.Status;
import com.ixderex.utils.LogUtil;
import com.meizu.lifekit.utils.common.ThreadPool;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetEqualizerActivity extends A8BaseVolumnActivity implements View.OnClickListener {
    /**
     * Preset icons. Only their selected state is used, and after refreshView exactly one of them
     * is selected.
     */
    private ImageView mIvStandardMusic, mIvRadioMusic, mIvPopMusic, mIvRockMusic, mIvClassicalMusic, mIvDiracMusic;
    private TextView mTvCancel, mTvConfirm;
    private RelativeLayout mRlStandardMusic, mRlRadioMusic, mRlPopMusic, mRlRockMusic, mRlClassicalMusic, mRlDiracMusic;
    private Gson mGson;
    private String mSpeakerIp;
    private Context mContext;
    private Status mStatus;
    private int mCurrentEqMode;
    /**
     * Created in registerReceiver during onCreate and unregistered in onDestroy.
     */
    private PlayTypeRecevice playTypeRecevice;
    /**
     * Confirm is refused only after a CONNECT_TYPE broadcast reports another input than "Wifi"; when
     * /Status fails no broadcast comes and the mode can still be set.
     */
    private boolean isWifiPlay = true;
    /**
     * Label put in front of the refusal toast. Only AirPlay, BlueTooth and LineIn replace it, so
     * any other non-Wifi type keeps the previous label.
     */
    private String mPlayType = "非WIFI";
    /**
     * Preset index that confirm sends: 0 standard, 1 Dirac, 2 radio, 3 pop, 4 classical, 5 rock.
     * It stays 0 until the stored value is read.
     */
    private int mEQMode = 0;
    /**
     * Built once in initData and reused for every confirm.
     */
    private HttpUtils.CallBack mEqmodeCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_set_equalizer);
        // Must run before initData and initEvent, which set listeners on these views and post
        // refreshView against them.
        findViewByID();
        initData();
        initEvent();
        registerReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check covers the case where registerReceiver never ran.
        if (playTypeRecevice != null) {
            unregisterReceiver(playTypeRecevice);
        }
    }

    public void findViewByID() {
        mIvStandardMusic = (ImageView) findViewById(R.id.iv_standard_music);
        mIvRadioMusic = (ImageView) findViewById(R.id.iv_radio_music);
        mIvPopMusic = (ImageView) findViewById(R.id.iv_pop_music);
        mIvRockMusic = (ImageView) findViewById(R.id.iv_rock_music);
        mIvClassicalMusic = (ImageView) findViewById(R.id.iv_classical_music);
        mIvDiracMusic = (ImageView) findViewById(R.id.iv_dirac_music);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel_set_equalizer);
        mTvConfirm = (TextView) findViewById(R.id.tv_confirm_set_equalizer);
        mRlStandardMusic = (RelativeLayout) findViewById(R.id.rl_standard_music);
        mRlRadioMusic = (RelativeLayout) findViewById(R.id.rl_radio_music);
        mRlPopMusic = (RelativeLayout) findViewById(R.id.rl_pop_music);
        mRlRockMusic = (RelativeLayout) findViewById(R.id.rl_rock_music);
        mRlClassicalMusic = (RelativeLayout) findViewById(R.id.rl_classical_music);
        mRlDiracMusic = (RelativeLayout) findViewById(R.id.rl_dirac_music);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
    }

    @Override
    public void initTitleBar() {
        setDeviceName(R.string.a8_equalizer);
    }

    public void initData() {
        // Preferences are read off the main thread, and the highlight is posted back with
        // runOnUiThread because views may only be changed on the UI thread.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final SharedPreferences sp = getSharedPreferences("SetEQMode", Context.MODE_PRIVATE);
                // Gives -1 when nothing has been stored. refreshView then falls to its default
                // branch, selects standard and sets mEQMode to 0.
                mEQMode = sp.getInt("SetEQMode", -1);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshView(mEQMode);
                    }
                });
            }
        });
        mContext = this;
        mGson = new Gson();
        // Speaker address, used both for the status query and for the confirm URL.
        mSpeakerIp = getIntent().getStringExtra("IP");
        A8ServerWrapper.getInstance().queryConStatus(this, mSpeakerIp);
        mEqmodeCallback = new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(final String result) {
                // Each branch moves to the UI thread, so the toast and finish run there whichever
                // thread HttpUtils calls back on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null body counts as a failed set.
                        if (result == null) {
                            ToastUtil.show(mContext, R.string.a8_set_eqmode_fail);
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int status = jsonObject.getInt("status");
                                // Only status 0 is success. The stored value is mEQMode as it
                                // stands when the reply arrives.
                                if (status == 0) {
                                    ToastUtil.show(mContext, R.string.a8_set_eqmode_success);
                                    LogUtil.e(TAG, "mEQMode = " + mEQMode);
                                    MeizuA8Utils.saveOrUpdateEqmode(mContext, mEQMode);
                                    // The screen closes only on success, so after a failure the
                                    // user can confirm again.
                                    finish();
                                } else {
                                    ToastUtil.show(mContext, R.string.a8_set_eqmode_fail);
                                }
                            } catch (JSONException e) {
                                // Malformed JSON is only logged, with no toast, and the screen
                                // stays open.
                                LogUtil.e(TAG, "error == " + e.getMessage());
                            }
                        }
                    }
                });
            }

            @Override
            public void onRequestFail(Request request, IOException e) {
                LogUtil.e(TAG, "request == " + request + "e = " + e.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A transport failure shows the same toast as a non-zero status.
                        ToastUtil.show(mContext, R.string.a8_set_eqmode_fail);
                    }
                });
            }
        };

    }

    public void initEvent() {
        mRlStandardMusic.setOnClickListener(this);
        mRlRadioMusic.setOnClickListener(this);
        mRlPopMusic.setOnClickListener(this);
        mRlRockMusic.setOnClickListener(this);
        mRlClassicalMusic.setOnClickListener(this);
        mRlDiracMusic.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mTvConfirm.setOnClickListener(this);
    }

    public void registerReceiver() {
        playTypeRecevice = new PlayTypeRecevice();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CONNECT_TYPE");
        registerReceiver(playTypeRecevice, intentFilter);
    }

    public void refreshView(int eqMode) {
        // All six icons are cleared first so that only the matched one ends up selected.
        mIvStandardMusic.setSelected(false);
        mIvRadioMusic.setSelected(false);
        mIvPopMusic.setSelected(false);
        mIvRockMusic.setSelected(false);
        mIvClassicalMusic.setSelected(false);
        mIvDiracMusic.setSelected(false);
        // The indices do not follow the row order on screen. Dirac is 1 and radio is 2, so a
        // stored 1 selects mIvDiracMusic.
        switch (eqMode) {
            case 0:
                mIvStandardMusic.setSelected(true);
                break;
            case 1:
                mIvDiracMusic.setSelected(true);
                break;
            case 2:
                mIvRadioMusic.setSelected(true);
                break;
            case 3:
                mIvPopMusic.setSelected(true);
                break;
            case 4:
                mIvClassicalMusic.setSelected(true);
                break;
            case 5:
                mIvRockMusic.setSelected(true);
                break;
            // Any value outside 0 to 5, such as -1, shows standard and resets mEQMode so that
            // confirm sends 0.
            default:
                mIvStandardMusic.setSelected(true);
                mEQMode = 0;
        }
    }

    @Override
    public void onClick(View v) {
        // Row clicks change only the local selection. Nothing reaches the speaker until confirm.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.rl_standard_music://标准
                mEQMode = 0;
                refreshView(mEQMode);
                break;
            case R.id.rl_dirac_music://Dirac
                mEQMode = 1;
                refreshView(mEQMode);
                break;
            case R.id.rl_radio_music://收音机
                mEQMode = 2;
                refreshView(mEQMode);
                break;
            case R.id.rl_pop_music://流行
                mEQMode = 3;
                refreshView(mEQMode);
                break;
            case R.id.rl_classical_music://古典
                mEQMode = 4;
                refreshView(mEQMode);
                break;
            case R.id.rl_rock_music://摇滚
                mEQMode = 5;
                refreshView(mEQMode);
                break;
            case R.id.tv_cancel_set_equalizer://取消
                finish();
                break;
            case R.id.tv_confirm_set_equalizer://确定
                if (isWifiPlay) {
                    Map<String, Object> map = new HashMap<>();
                    // Gson turns the map into a body such as {"EQMode":3} for pop.
                    map.put("EQMode", mEQMode);
                    String param = mGson.toJson(map);
                    // The URL is built from the speaker IP, port 7766 and the command name.
                    String url = MeizuA8Utils.getUrl(mSpeakerIp, "7766", "SetEQMode");
                    try {
                        //Dirac模式下命令发送两次
                        if (mEQMode == 1) {
                            // The first Dirac post has no callback, so its reply is ignored, and
                            // only the second post decides the toast and finish.
                            HttpUtils.doPostAsyn(url, param, null);
                        }
                        HttpUtils.doPostAsyn(url, param, mEqmodeCallback);
                    } catch (Exception e) {
                        // An exception while starting the post is only logged. No toast appears
                        // and the screen stays open.
                        LogUtil.e(TAG, "error e = " + e.getMessage());
                    }
                } else {
                    // The refusal message combines mPlayType with the resource string, for example
                    // "AUX" after a LineIn broadcast.
                    ToastUtil.show(this, mPlayType + getString(R.string.a8_not_wifi_play));
                }
                break;
        }
    }

    class PlayTypeRecevice extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent filter already limits delivery to this action. The check is kept before
            // reading Type.
            if (intent.getAction().equals("CONNECT_TYPE")) {
                String type = intent.getStringExtra("Type");
                // A missing or empty Type leaves both isWifiPlay and mPlayType unchanged.
                if (type != null && !type.isEmpty()) {
                    // Exact, case-sensitive match, so "wifi" counts as non-Wifi playback.
                    if (type.equals("Wifi")) {
                        isWifiPlay = true;
                    } else {
                        isWifiPlay = false;
                        if (type.equals("AirPlay")) {
                            mPlayType = "AirPlay";
                        } else if (type.equals("BlueTooth")) {
                            mPlayType = "蓝牙";
                        } else if (type.equals("LineIn")) {
                            mPlayType = "AUX";
                        }
                    }
                } else {
                    LogUtil.e(TAG, "type is null error ");
                }
            }
        }
    }
}
