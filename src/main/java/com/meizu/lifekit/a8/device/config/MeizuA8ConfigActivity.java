/*
 * Collects the Wi-Fi name and password a speaker should join, or goes straight to the music home
 * screen when a speaker is already stored and no new setup was asked for. onCreate runs initData
 * before initUi, because setWifiData, called at the end of initUi, reads the SSID, saved configs
 * and scan list that initData fills. A broadcast receiver keeps mConnectSSID and the scan list
 * current and runs setWifiData again on each network state change. The start button stores the
 * typed values through setWifiInfo into a WifiConfigInfo and SharedPreferences, then passes that
 * object to MeizuA8WifiActivity.
 */
package com.meizu.lifekit.a8.device.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.A8BaseVolumnActivity;
import com.meizu.lifekit.a8.device.MusicHomeActivity;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.utils.common.ToastUtil;
import com.meizu.lifekit.a8.entity.PlayList;
import com.meizu.lifekit.a8.entity.SpeakerDevice;
import com.meizu.lifekit.entity.WifiConfigInfo;
import com.meizu.lifekit.utils.WifiInfoUtil;
import com.meizu.lifekit.utils.common.AppUtil;
import com.ixderex.utils.LogUtil;
import com.meizu.lifekit.utils.common.WifiUtil;
import com.meizu.lifekit.utils.widget.LifeKitAlertDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.litepal.crud.DataSupport;

public class MeizuA8ConfigActivity extends A8BaseVolumnActivity implements View.OnClickListener {

    private static final String TAG = MeizuA8ConfigActivity.class.getSimpleName();

    /**
     * Android input type value: the text class (0x1) combined with the password variation (0x80),
     * which hides typed characters; onClick compares against it to decide which way to toggle.
     */
    private static final int INPUT_PWD_TYPE = 0x00000081;
    private static final int WIFI_REQUEST_CODE = 0x1000;

    private ImageView mIvGuide;
    private TextView mTvGuide, mTvNetwork;

    private Button mBtnConfig;

    private WifiManager mWifiManager;

    private WifiAdapter mWifiAdapter;

    private List<ScanResult> mScanResults;

    private List<WifiConfigInfo> mAllWifiConfigInfos;

    /**
     * Read from the CONFIG_NEW extra; when true, stored speakers are deleted and setup runs even
     * if speakers exist.
     */
    private boolean mRmOldDeviceFlg = false;

    private BroadcastReceiver mReceiver;

    /**
     * SSID the phone is connected to, and empty after a disconnect broadcast; it prefills the name
     * field, is moved to the front of the sorted scan list and is marked in the list rows.
     */
    private String mConnectSSID;

    /**
     * Only compared with 258 in onClick; with this value the start button needs an SSID but
     * accepts an empty password.
     */
    private int mProductId = 258;
    /**
     * Config passed to the next screen; initData sets it from a saved config matching the current
     * SSID, and setWifiInfo replaces it on each start tap.
     */
    private WifiConfigInfo mWifiConfigInfo;
    private LifeKitAlertDialog mWifiDialog;
    private SharedPreferences wifiPref;
    private SharedPreferences.Editor wifiPrefEditor;
    private EditText mSsidEditText, mPwdEditText;
    private CheckBox mRememberCheckBox;
    private View mViewWifiName, mViewWifiPwd;

    /**
     * Time of the last launch of the system Wi-Fi settings from the name field, used to throttle
     * repeated launches.
     */
    private long mLastTime;

    private ImageView mIvPwdStatusChange; // 用于切换wifi密码状态的控件

    /**
     * Scan result whose SSID matched the last setWifiData call; setWifiInfo takes its BSSID from
     * here.
     */
    private ScanResult mSelectScanResult;

    private Context mContext;

    @Override
    public void initTitleBar() {
        // Hides the base class title bar; this screen handles back through its own iv_back view.
        mTitleBarLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_a8_config);
        initData();
        initUi();

        // GPS is switched on only when the app holds the secure-settings permission and GPS is
        // currently off.
        if (AppUtil.hasSecureSettingsPermission(this) && !AppUtil.isGpsOPen(this)) {
            AppUtil.openGps(this);
        }

        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate and runs before the base class is torn down.
        unregisterReceiver();

        super.onDestroy();
    }

    /**
     * 初始化视图
     */
    private void initUi() {
        mIvGuide = (ImageView) findViewById(R.id.iv_guide_tips);
        mTvGuide = (TextView) findViewById(R.id.tv_guide_tips);
        mTvNetwork = (TextView) findViewById(R.id.tv_guide_network);
        mBtnConfig = (Button) findViewById(R.id.btn_start_config);

        findViewById(R.id.iv_back).setOnClickListener(this);
        mBtnConfig.setOnClickListener(this);

        mViewWifiPwd = findViewById(R.id.view_wifi_pwd);
        mViewWifiName = findViewById(R.id.view_wifi_name);
        mSsidEditText = (EditText) findViewById(R.id.haier_config_ssid_et);
        mPwdEditText = (EditText) findViewById(R.id.haier_config_pwd_et);
        // Starts with the password hidden; the typeface is reset because a password input type
        // otherwise gives the field a monospace font.
        mPwdEditText.setInputType(INPUT_PWD_TYPE);
        mPwdEditText.setTypeface(Typeface.DEFAULT);
        mRememberCheckBox = (CheckBox) findViewById(R.id.ckb_remember_password);

        mIvPwdStatusChange = (ImageView) findViewById(R.id.iv_wifi_encrypt);
        mIvPwdStatusChange.setOnClickListener(this);
        mIvPwdStatusChange.setImageResource(R.drawable.img_wifi_encrypt);

        mSsidEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the name field opens the system Wi-Fi settings, so the network is
                // changed there; one gesture sends several touch events, so launches less than
                // 1000 ms apart are dropped, and returning false lets the field still handle the
                // touch.
                if (System.currentTimeMillis() - mLastTime > 1000) {
                    mLastTime = System.currentTimeMillis();
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                return false;
            }
        });

        mPwdEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A blue underline marks the focused password field; gaining focus also turns the
                // name underline back to the divider colour.
                if (hasFocus) {
                    mViewWifiPwd.setBackgroundColor(getResources().getColor(R.color.common_blue));
                    mViewWifiName.setBackgroundColor(getResources().getColor(R.color.common_divider));
                } else {
                    mViewWifiPwd.setBackgroundColor(getResources().getColor(R.color.common_divider));
                }
            }
        });

        // Fills the form from the SSID found by initData; if that branch did not run the SSID is
        // null, the password stays empty and nothing is highlighted.
        setWifiData(mConnectSSID);
    }

    public void initPlayList() {
        // save a playList
        PlayList playList = new PlayList();
        // The artist id is the four-letter text "null", not a null reference; the favourites name
        // is used for the album id, artist name and album name.
        playList.setArtistId("null");
        playList.setAlbumId(getString(R.string.a8_my_favourite));
        playList.setArtistName(getString(R.string.a8_my_favourite));
        playList.setAlbumName(getString(R.string.a8_my_favourite));
        playList.save();
    }

    /**
     * 首次启动的时候，创建默认收藏歌单
     */
    private void appFirstInit() {
        SharedPreferences sharedPreferences = this.getSharedPreferences("APPSETTING", MODE_PRIVATE);
        // The flag defaults to true, so the favourites playlist is saved on the first run; the
        // flag is then set to false, which makes later runs skip the save.
        boolean isFirst = sharedPreferences.getBoolean("firstStart", true);
        if (isFirst) {
            initPlayList();

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("firstStart", false);
            editor.apply();// 提交修改
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        appFirstInit();

        mRmOldDeviceFlg = getIntent().getBooleanExtra("CONFIG_NEW", false);
        List<SpeakerDevice> speakerDeviceList = DataSupport.findAll(SpeakerDevice.class);
        // The Wi-Fi setup state (SSID, saved configs, scan list) is prepared when no speaker is
        // stored, or when a new speaker is to be configured in place of the stored ones.
        if (null == speakerDeviceList || speakerDeviceList.isEmpty() || mRmOldDeviceFlg) {
            //wifi配置中，删除旧设备
            DataSupport.deleteAll(SpeakerDevice.class);

            // Current phone SSID; it becomes the default network name and the entry moved to the
            // front of the scan list.
            mConnectSSID = WifiUtil.getWifiSsid(getApplicationContext());

            LogUtil.w(TAG, "initData  mConnectSSID = " + mConnectSSID);
            mAllWifiConfigInfos = WifiInfoUtil.queryAllWifiInfo();

            mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            // Wi-Fi is switched on if off; the scan list read next may then be empty or stale
            // until a SCAN_RESULTS_AVAILABLE broadcast triggers getScanResults.
            if (!mWifiManager.isWifiEnabled()) {
                mWifiManager.setWifiEnabled(true);
            }

            mScanResults = mWifiManager.getScanResults();

            if (mAllWifiConfigInfos != null) {
                // When several saved configs share the SSID, the last one in the list wins because
                // the loop does not break.
                for (WifiConfigInfo info : mAllWifiConfigInfos) {
                    if (info.getSsid().equals(mConnectSSID)) {
                        mWifiConfigInfo = info;
                    }
                }
            }

            sortScanResults(mScanResults);
        } else {
            //已有设备存在，并且是设备原流程对上网，则直接启动首页
            //取当前音箱的MAC
            String mac = MeizuA8Utils.getCurrentSpeakerMac(this);
            // Index 0 is the fallback when no stored speaker has the current speaker MAC or that
            // MAC is null; with several matches the last one is used.
            int pos = 0;
            for (int i = 0; i < speakerDeviceList.size(); i++) {
                String speakerDeviceMac = speakerDeviceList.get(i).getDeviceMac();
                String ip = speakerDeviceList.get(i).getIp();
                Log.d(TAG, "音箱IP= " + ip + " mac = " + speakerDeviceMac);
                if (mac != null && mac.equals(speakerDeviceMac)) {
                    pos = i;
                }
            }
            Intent intentHome = new Intent(MeizuA8ConfigActivity.this, MusicHomeActivity.class);
            intentHome.putExtra("deviceMac", speakerDeviceList.get(pos).getDeviceMac());
            startActivity(intentHome);
            // finish only schedules the close; onCreate still goes on to initUi and
            // registerReceiver.
            finish();
        }
    }

    /**
     * Refreshes the form for one SSID: restores the remember checkbox, refills the password only
     * when remembering is on and the stored SSID is the same, highlights the password underline
     * when a saved config has that SSID, and records the matching scan result. Example: with
     * "Home" stored and remembering on, calling with "Home" restores the stored password, while
     * calling with "Office" clears the field.
     */
    protected void setWifiData(String ssid) {
        mSsidEditText.setText(ssid);

        if (wifiPref == null) {
            wifiPref = getSharedPreferences("wifiPref", Context.MODE_PRIVATE);
        }

        // Remembering counts as on until setWifiInfo stores false.
        boolean isRememberBoxChecked = wifiPref.getBoolean("isRememberBoxChecked", true);
        mRememberCheckBox.setChecked(isRememberBoxChecked);

        String prevSsid = wifiPref.getString("ssid", "");

        if (isRememberBoxChecked && prevSsid.equals(ssid)) {
            String passWord = wifiPref.getString("password", "");
            mPwdEditText.setText(passWord);
        } else {
            mPwdEditText.setText("");
        }

        mViewWifiPwd.setBackgroundColor(getResources().getColor(R.color.common_divider));
        if (mAllWifiConfigInfos != null) {
            for (WifiConfigInfo info : mAllWifiConfigInfos) {
                if (info.getSsid().equals(ssid)) {
                    mViewWifiPwd.setBackgroundColor(getResources().getColor(R.color.common_blue));
                }
            }
        }

        if (mScanResults != null && mScanResults.size() > 0) {
            for (ScanResult result : mScanResults) {
                if (result.SSID.equals(ssid)) {
                    mSelectScanResult = result;

                    // An open network only shows a tip asking for an encrypted one; the result is
                    // still selected, and the loop stops at the first result with that SSID.
                    if (!AppUtil.isWifiNeedPsw(result)) {
                        ToastUtil.show(this, R.string.select_encrypted_wifi_tips);
                    }
                    break;
                }
            }
        }

        mSsidEditText.requestFocus();
    }


    /**
     * Removes duplicate and empty SSIDs from the given list in place, then puts the connected
     * network first. The HashMap keyed by SSID keeps the last result seen for each name, so for
     * [A1, B, A2] with B connected the list becomes B, A2; the other entries follow the map's
     * iteration order, not signal strength.
     */
    private void sortScanResults(List<ScanResult> scanResults) {
        if (scanResults != null) {
            HashMap<String, ScanResult> tempMap = new HashMap<>();
            for (ScanResult result : scanResults) {
                tempMap.put(result.SSID, result);
            }
            Set<String> keys = tempMap.keySet();
            // The list is cleared only after every entry is in the map, so it can be rebuilt from
            // the map alone.
            scanResults.clear();
            Iterator<String> keysItr = keys.iterator();
            while (keysItr.hasNext()) {
                String noUse = keysItr.next();
                if (!TextUtils.isEmpty(noUse)) {
                    if (noUse.equals(mConnectSSID)) {
                        // Inserting at index 0 keeps the connected network first, since every
                        // later entry is appended after it.
                        scanResults.add(0, tempMap.get(noUse));
                    } else {
                        scanResults.add(tempMap.get(noUse));
                    }
                }
            }
        }
    }


    public void registerReceiver() {
        // The null check means a second call registers nothing new.
        if (mReceiver == null) {
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null && intent.getAction() != null) {
                        String action = intent.getAction();
                        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                            // New scan results rebuild and re-sort the list.
                            getScanResults();
                        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                            int wifistate = intent
                                    .getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                                            WifiManager.WIFI_STATE_DISABLED);
                            switch (wifistate) {
                                default:
                                    break;
                            }
                        } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                            if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                                mConnectSSID = "";
                            } else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                                mConnectSSID = WifiUtil.getWifiSsid(MeizuA8ConfigActivity.this, info);
                                if (mWifiAdapter != null) {
                                    mWifiAdapter.notifyDataSetChanged();
                                }
                            }
                            // Runs for every network state, intermediate ones included, so the
                            // form follows mConnectSSID; after a disconnect it is called with an
                            // empty string.
                            setWifiData(mConnectSSID);
                        }
                    }
                }
            };
            registerReceiver(mReceiver, mFilter);
        }
    }

    public void unregisterReceiver() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * 获取Wifi扫描结果并刷新列表
     */
    private void getScanResults() {

        // mWifiManager is only set in the setup branch of initData; without it the scan broadcast
        // does nothing.
        if (mWifiManager != null) {
            mScanResults = mWifiManager.getScanResults();

            sortScanResults(mScanResults);

            if (mWifiAdapter != null) {
                mWifiAdapter.setList(mScanResults);
                mWifiAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Builds the config from the typed values plus the phone's local IP, adding the BSSID only
     * when the typed SSID matches the selected scan result. With isA8Device true a null or empty
     * password becomes an empty string; onClick passes false, so the password is taken as typed.
     */
    public void setWifiInfo(boolean isA8Device, String ssid, String pwd) {
        WifiConfigInfo wifiConfigInfo = new WifiConfigInfo();
        wifiConfigInfo.setSsid(ssid);
        if (isA8Device && TextUtils.isEmpty(pwd)) {
            pwd = "";
        }
        wifiConfigInfo.setPassword(pwd);
        wifiConfigInfo.setIp(AppUtil.getLocalIPAddress());
        if (mSelectScanResult != null && ssid.equals(mSelectScanResult.SSID)) {
            wifiConfigInfo.setBssid(mSelectScanResult.BSSID);
        }

        // The config is added to the saved list only when remembering is on, but it becomes
        // mWifiConfigInfo either way.
        if (mRememberCheckBox.isChecked()) {
            WifiInfoUtil.saveWifiInfo(wifiConfigInfo);
        }

        mWifiConfigInfo = wifiConfigInfo;

        wifiPref = getSharedPreferences("wifiPref", Context.MODE_PRIVATE);

        wifiPrefEditor = wifiPref.edit();

        if (mRememberCheckBox.isChecked()) {
            wifiPrefEditor.putBoolean("isRememberBoxChecked", true);
            wifiPrefEditor.putString("ssid", ssid);
            wifiPrefEditor.putString("password", pwd);
        } else {
            // Clearing drops any stored SSID and password, so setWifiData will not refill them
            // while remembering is off.
            wifiPrefEditor.clear();
            wifiPrefEditor.putBoolean("isRememberBoxChecked", false);
        }

        wifiPrefEditor.apply();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (WIFI_REQUEST_CODE == requestCode) {
            if (resultCode == RESULT_OK) {
                // A RESULT_OK reply must carry an intent with the chosen config under wifi_info;
                // the label then shows its SSID and the button switches to the start text.
                mWifiConfigInfo = data.getParcelableExtra("wifi_info");
                if (mWifiConfigInfo != null) {
                    mTvNetwork.setText(getString(R.string.brdlnk_config_network_tips) + mWifiConfigInfo.getSsid());
                    mBtnConfig.setText(R.string.start_config);
                }
            } else {
                if (resultCode == 1000) {
                    // For result code 1000, the password prompt appears only when no config or no
                    // password is held.
                    if (mWifiConfigInfo == null || TextUtils.isEmpty(mWifiConfigInfo.getPassword())) {
                        ToastUtil.show(this, getString(R.string.hint_please_input_wifi_password));
                        mBtnConfig.setText(R.string.wifi_config);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Runs before the view switch, so while no network is connected every click, back
        // included, only shows the dialog; the dialog is built once and reused.
        if (!AppUtil.isNetworkConnected(this)) {
            if (mWifiDialog == null) {
                mWifiDialog = new LifeKitAlertDialog(MeizuA8ConfigActivity.this);
                mWifiDialog.setMessage(R.string.turn_on_wifi_tips);

                mWifiDialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                    }
                });
            }
            mWifiDialog.show();
            return;
        }

        switch (v.getId()) {
            case R.id.btn_start_config:
                String pwd = mPwdEditText.getText().toString();
                String ssid = mSsidEditText.getText().toString();

                // Values are stored before validation, so the preferences and saved list change
                // even when the checks below stop the flow.
                setWifiInfo(false, ssid, pwd);
                if (mProductId == 258) {
                    if (TextUtils.isEmpty(ssid)) {
                        ToastUtil.show(this, R.string.hint_please_input_wifi_ssid);
                        return;
                    }
                } else {
                    // Both fields are needed here, and a missing password is reported before a
                    // missing SSID.
                    if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(ssid)) {
                        if (TextUtils.isEmpty(pwd)) {
                            ToastUtil.show(this, getString(R.string.hint_please_input_wifi_password));
                        } else {
                            ToastUtil.show(this, R.string.turn_on_wifi_tips);
                        }
                        return;
                    }
                }
                Intent intent = new Intent(this, MeizuA8WifiActivity.class);
                // mWifiConfigInfo is the object setWifiInfo just built; finish removes this screen
                // from the back stack.
                intent.putExtra("wifi_info", mWifiConfigInfo);
                intent.putExtra("detail_product_id", mProductId);
                startActivity(intent);
                finish();


                break;
            case R.id.iv_wifi_encrypt: {
                // 点击后切换密码可见状态
                if (mPwdEditText.getInputType() == INPUT_PWD_TYPE) {
                    // Any input type other than INPUT_PWD_TYPE makes the next tap hide the
                    // password again.
                    mPwdEditText.setInputType(128);
                    mIvPwdStatusChange.setImageResource(R.drawable.img_wifi_unencrypt);
                } else {
                    mPwdEditText.setInputType(INPUT_PWD_TYPE);
                    mIvPwdStatusChange.setImageResource(R.drawable.img_wifi_encrypt);
                }
                mPwdEditText.setTypeface(Typeface.DEFAULT);
                // Puts the cursor after the last character once the input type has changed.
                mPwdEditText.setSelection(mPwdEditText.getText().length());
                break;
            }
            case R.id.iv_back:
                onBackPressed();

                break;

            default:
                break;
        }
    }

    /**
     * Wi-Fi适配器：配适网络列表
     */
    private class WifiAdapter extends BaseAdapter {
        /**
         * Rows show each scan result's SSID, a connected marker when it equals mConnectSSID, and
         * an icon for encrypted or open networks; setList only swaps the backing list, so
         * notifyDataSetChanged must follow, as in getScanResults.
         */
        LayoutInflater inflater;

        List<ScanResult> list;

        private WifiAdapter(Context context, List<ScanResult> list) {
            inflater = LayoutInflater.from(context);
            this.list = list;
        }


        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the ScanResult.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and recycled; the ViewHolder kept in the tag avoids repeated
            // findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_wifi, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.ssid = (TextView) convertView.findViewById(R.id.item_ssid);
                viewHolder.connectState = (TextView) convertView.findViewById(R.id.item_connect_state);
                viewHolder.signalState = (ImageView) convertView.findViewById(R.id.item_signal);

                convertView.setTag(viewHolder);
            }

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            ScanResult scanResult = list.get(position);
            viewHolder.ssid.setText(scanResult.SSID);
            // INVISIBLE rather than GONE keeps the marker's space in every row.
            viewHolder.connectState.setVisibility(scanResult.SSID.equals(mConnectSSID) ? View.VISIBLE : View.INVISIBLE);
            viewHolder.signalState.setImageResource(AppUtil.isWifiNeedPsw(scanResult) ? R.drawable.ic_wifi_signal_encrypt : R.drawable.ic_wifi_signal_not_encrypt);

            return convertView;
        }

        public void setList(List<ScanResult> list) {
            this.list = list;
        }

        class ViewHolder {
            TextView ssid, connectState;
            ImageView signalState;
        }
    }

}
