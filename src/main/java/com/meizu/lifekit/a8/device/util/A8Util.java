/*
 * Holds constants shared by the speaker app: playback states, broadcast actions, source, mode and
 * EQ ids, request codes, device command names and preference keys. It also has small helpers. They
 * map a province name to a region code, read the app version, and inspect the current Wi-Fi
 * network through WifiManager scan results. Other helpers compare tracks by title, artist and
 * duration, one of them against the tracks of the stored playlist with id 1. Every member is
 * static except the small event class.
 */
package com.meizu.lifekit.a8.device.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.meizu.lifekit.a8.entity.PlayList;
import com.meizu.lifekit.a8.entity.Track;
import com.ixderex.utils.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.litepal.crud.DataSupport;

/**
 * description:常量
 */
public class A8Util {

    /**
     * Playback state strings; PAUSED is declared further down with the other device values.
     */
    public static final String STARTED = "STARTED";

    public static final String ERROR = "ERROR";

    public static final String BUFFERING = "BUFFERING";

    public static final String PLAYLIST_SONGS = "playlist_songs";

    public static final String RINGTONG_ID = "ring_tong_id";

    public static final String HASLOCALMUSIC = "hasLocalMusic";
    /**
     * 准备开始
     */
    public static final String PLAY_START_ACTION = "com.meizu.lifekit.play_start.action_china";

    /**
     * Intent action strings; sender and receiver must use exactly the same constant, letters
     * included, or the broadcast is missed.
     */
    public static final String START_MUSIC_SERVICE_ACTION = "com.meizu.lifekit.MUSIC_SERVICE";
    public static final String UPDATE_PLAY_STATUS_ACTION = "com.meizu.ifekit.update_play_status.action_china";
    public static final String PLAY_SPEAKER_CHANGE_ACTION = "com.meizu.ifekit.current_play_speaker_change.action_china";
    public static final String SWITCH_DEVICE_ACTION = "com.meizu.lifekit.speaker.switch_device";
    /**
     * 播放状态改变
     */
    public static final String PLAY_STATE_CHANGE_ACTION = "com.meizu.lifekit.play_state_change.action_china";

    /**
     * 播放进度更新
     */
    public static final String PLAY_PROGRESS_CHANGE_ACTION = "com.meizu.ifekit.play_progress_change.action_china";

    /**
     * 更新进度页标准播放条进度
     */
    public static final String UPGRADE_SPEAKER_PROGRESS_CHANGE_ACTION = "com.meizu.ifekit.upgrade.speaker.progress.change_china";

    /**
     * Sent when a speaker upgrade fails, as a pair with the progress action above.
     */
    public static final String UPGRADE_SPEAKER_FAIl_ACTION = "com.meizu.ifekit.upgrade.speaker.fail_china";

    /**
     * Source ids: RADIO_MUSIC and XI_MA_LA_YA both equal 2, so code that switches on the value
     * treats them as one case; XIA_MI is 1.
     */
    public static final int RADIO_MUSIC = 2;
    public static final int XI_MA_LA_YA = 2;
    /**
     * The tag and lib strings name each source in string form next to its numeric id.
     */
    public static final String XI_MA_LA_YA_TAG = "ximalaya";
    public static final String XI_MA_LA_YA_LIB = "ximalayaMusicLib";

    public static final int XIA_MI = 1;
    public static final String XIA_MI_TAG = "xiami";
    public static final String XIA_MI_LIB = "xiamiMusicLib";

    /**
     * Content types numbered from 1 to 8, one per kind of item; 0 is not used.
     */
    public static final int MOTING_ARTIST = 1;
    public static final int MOTING_ALBUM = 2;
    public static final int MOTING_TOPIC = 3;
    public static final int MOTING_MUSIC = 4;
    public static final int MOTING_PLAYLIST = 5;
    public static final int MOTING_RADIO = 6;
    public static final int MOTING_TOPLIST = 7;
    public static final int MOTING_WEBVIEW = 8;

    /**
     * EQ mode ids; 2 has no name here, and POP_MUSIC and FLYME share the value 3.
     */
    public static final int STANDARD_MUSIC = 0;
    public static final int DIRAC_MUSIC = 1;
    public static final int POP_MUSIC = 3;
    public static final int CLASSICAL_MUSIC = 4;
    public static final int FLYME = 3;
    public static final int ROCK_MUSIC = 5;

    /**
     * Play mode ids, numbered 0 to 3 with no gaps.
     */
    public static final int orderPlayMode = 0;
    public static final int randomPlayMode = 1;
    public static final int listLoopPlayMode = 2;
    public static final int singleLoopPlayMode = 3;

    public static final String KEY_FRAGMENT_TYPE = "fragment_type";
    public static final String MY_MOTING_FRAGMENT = "mymotingfragment";

    /**
     * Request codes that identify which screen started a request; they must stay distinct from
     * each other.
     */
    public static final int REQUEST_FROM_MUSIC_HOME_ACTIVITY = 129;
    public static final int REQUEST_FROM_COLLECT_ACTIVITY = 145;
    public static final String KEY_FROM = "from";
    public static final String KEY_FROM_MOTING = "is_from_moting";
    public static final String CAN_NOT_CONNECT_SPEAKER = "can not connect speaker";

    public static final String SHOW_DIALOG = "show_dialog";
    public static final String SPEAKER_SHARE_PREF_NAME = "speaker_share_preference_name";
    public static final String SPEAKER_MAC = "speaker_mac";
    public static final String SPEAKER_NAME = "speaker_name";

    public static final String SP_A8_SPEAKER = "a8_speaker";
    public static final String SP_KEY_A8_TRACK_INFO = "a8_track_info";

    public  static final String KEY_ALARM_CLOCK_INFO = "alarmClockInfo";
    public  static final String KEY_RELEASE = "release";

    /**
     * Alarm request and result codes, consecutive from 0x1122 (4386) to 0x1126 (4390).
     */
    public static final int REQUEST_ADD_ALARM_CLOCK = 0x1122;
    public static final int REQUEST_DEL_ALARM_CLOCK = 0x1123;
    public static final int REQUEST_EDIT_ALARM_CLOCK = 0x1124;
    public static final int RESULT_DEL_CLOCK = 0x1125;
    public static final int REQUEST_SELECT_RING= 0x1126;

    /**
     * Length caps of 16 for a device name and 24 for a playlist name.
     */
    public static final int DEVICE_NAME_LENGTH_LIMIT = 16;
    public static final int PLAY_LIST_NAME_LIMITED = 24;

    /**
     * Port of the speaker's HTTP interface; A8ServerWrapper joins it with the IP and a command
     * name to form request URLs.
     */
    public static final int PORT = 7766;

    public static final String PACKAGE_NAME = "com.meizu.lifekit.a8";
    public static final String DATA_SOURCE_TYPE = "data_source_type";

    /**
     * Preference and extra keys; each string must match exactly on the read side and the write
     * side.
     */
    public static final String NEED_UPDATE = "needUpdate";

    public static final String FIRSTSTART = "firstStart";

    public static final String APPSETTING = "APPSETTING";

    public static final String LOCAL_MUSIC = "localmusic";

    public static final String MY_MUSIC = "myMusic";

    public static final String EMPTY_ALBUM = "empty_album";

    //更新时检测更新
    public static final String QUIT_UPDATE_VIEW = "quit_update";

    public static final String TRACK_COVER_URL = "track_cover_url";
    public static final String TRACK_NAME = "track_name";
    public static final String TRACK_ARTIST = "track_artist";
    public static final String SPEAKER_VOLUME = "VOLUME";
    public static final String VOLUMN_VALUE = "volumn_value";

    public static final String SHOW_CATEGORYVIEW = "SHOW_CATEGORYVIEW";

    public static final String CP_DLNA = "dlan_player";

    public static final String DISPLAY_ADD_TO_PLAYLIST = "displayAddToPlaylist";
    public static final String ADD_USER_PLAYLIST = "AddUserPlayList";
    public static final String DEL_USER_PLAYLIST = "DelUserPlayList";

    /**
     * Command names sent to the speaker as the last part of the request URL; Info and Status are
     * the ones queryInfo and queryStatus use.
     */
    public static final String INFO = "Info";
    public static final String STATUS = "Status";
    public static final String LOGIN = "Login";
    public static final String PLAY = "Play";
    public static final String PAUSE_CMD = "Pause";
    public static final String SUSPEND = "Suspend";
    public static final String RESUME = "Resume";
    public static final String RENAME = "Rename";
    public static final String NEXT  = "Next";
    public static final String PREV  = "Prev";
    public static final String SEEK  = "Seek";
    public static final String REVERSE  = "Reverse";
    public static final String GET_VOLUME  = "GetVolume";
    public static final String SET_VOLUME  = "SetVolume";
    public static final String GET_ALARM  = "GetAlarm";
    public static final String SET_ALARM  = "SetAlarm";
    public static final String GET_SUSPEND  = "GetSuspend";
    public static final String SET_EQMODE  = "SetEQMode";
    public static final String SET_PLAY_MODE = "SetPlayMode";
    public static final String REMOVE_FAVOURITE = "RemoveFavourite";
    public static final String KEY_TRACKLIST = "trackList";
    public static final String ADD_FAVOURITE = "AddFavourite";
    public static final String GET_ALL_USER_PLAYLIST = "GetAllUserPlayList";
    public static final String GET_KEY_MAP = "GetKeyMap";

    //更新
    public static final String UPGRADE = "Upgrade";
    /**
     * Keys of the upgrade information fields.
     */
    public static final String NOW_VERSION = "NowVersion";
    public static final String NEW_VERSION = "NewVersion";
    public static final String NEW_VERSION_SIZE = "NewVersionSize";
    public static final String NEW_VERSION_MSG = "NewVersionMsg";

    public static final String UPDATA = "UPDATA";
    public static final String UPDATA_TIME = "UPDATA_TIME";
    public static final String UPDATE_JSON_DATA = "UPDATE_JSON_DATA";
    public static final String CHANGE_DEVICE = "change_device";
    public static final String MSG = "MSG";
    public static final String SPEAKER_VERSION_CODE = "versionCode";
    public static final String SPEAKER_IP = "IP";
    /**
     * Selection clause with two placeholders, bound in order to the device MAC and then to the
     * title.
     */
    public static final String DEVICE_MAC_AND_TITLE_CONDITION = "deviceMac=? and title=?";


    public static final String SET_KEY_MAP = "SetKeyMap";
    public static final String UPDATE_USER_PLAYLIST = "UpdateUserPlayList";
    public static final String UPDATE_PLAY_LIST = "UpdatePlayList";
    public static final String SET_RELEASE = "SetRelease";

    public static final String CHANGE_VOLUME = "change_volume";
    public static final String PAUSED = "PAUSED";
    /**
     * Action of the broadcast that queryConStatus sends with the input source.
     */
    public static final String CONNECT_TYPE = "CONNECT_TYPE";

    public static final String PLAYLIST_NAME = "playlist_name";
    public static final String PLAYLIST = "playList";
    public static final String PLAYLIST_ID = "playListId";
    public static final String TRACK_INDEX = "trackIndex";
    public static final String PLAYMODE = "playMode";

    //EQ mode
    public static final String KEY_EQMODE = "EQMode";

    public static final String KEY_VOLUME = "volume";
    public static final String KEY_ALBUM_ID = "albumId";
    public static final String KEY_UPDATE_PLAYLIST = "update_playlist";
    public static final String KEY_ADD_PLAYLIST = "add_playlist";
    public static final String KEY_MOTING_TYPE = "moting_type";

    private static final String TAG = A8Util.class.getSimpleName();

    /**
     * Maps a short province name, with no suffix, to a six-digit region code ending in 0000. The
     * map is public and mutable, and the static block below fills it once.
     */
    public static final Map<String, Integer> sProvinceCodeMap = new HashMap<>();

    static {
        sProvinceCodeMap.put("北京", 110000);
        sProvinceCodeMap.put("天津", 120000);
        sProvinceCodeMap.put("上海", 310000);
        sProvinceCodeMap.put("重庆", 500000);
        sProvinceCodeMap.put("河北", 130000);
        sProvinceCodeMap.put("山西", 140000);
        sProvinceCodeMap.put("辽宁", 210000);
        sProvinceCodeMap.put("吉林", 220000);
        sProvinceCodeMap.put("黑龙江", 230000);
        sProvinceCodeMap.put("江苏", 320000);
        sProvinceCodeMap.put("浙江", 330000);
        sProvinceCodeMap.put("安徽", 340000);
        sProvinceCodeMap.put("福建", 350000);
        sProvinceCodeMap.put("江西", 360000);
        sProvinceCodeMap.put("山东", 370000);
        sProvinceCodeMap.put("河南", 410000);
        sProvinceCodeMap.put("湖北", 420000);
        sProvinceCodeMap.put("湖南", 430000);
        sProvinceCodeMap.put("广东", 440000);
        sProvinceCodeMap.put("甘肃", 620000);
        sProvinceCodeMap.put("四川", 510000);
        sProvinceCodeMap.put("贵州", 520000);
        sProvinceCodeMap.put("海南", 460000);
        sProvinceCodeMap.put("云南", 530000);
        sProvinceCodeMap.put("青海", 630000);
        sProvinceCodeMap.put("陕西", 610000);
        sProvinceCodeMap.put("广西", 450000);
        sProvinceCodeMap.put("西藏", 540000);
        sProvinceCodeMap.put("宁夏", 640000);
        sProvinceCodeMap.put("新疆", 650000);
        sProvinceCodeMap.put("内蒙古", 150000);
    }

    /**
     * Matches by substring, so "广东省" contains "广东" and yields 440000. A HashMap key set has no
     * fixed order, so if the input contains two keys either may win. Null, empty or unmatched
     * input falls back to 110000, the code stored for 北京.
     */
    public static int getProvinceCode(String province) {
        int code = 0;
        if (!TextUtils.isEmpty(province)) {
            Set<String> keySet = sProvinceCodeMap.keySet();
            for (String key : keySet) {
                if (province.contains(key)) {
                    code = sProvinceCodeMap.get(key);
                    break;
                }
            }
        }
        // 0 marks no match; no entry in the map is 0, so the fallback never hides a real result.
        if (code == 0) {
            code = 110000;
        }
        return code;
    }

    /**
     * Returns 0 when the package info cannot be read, after logging the exception message.
     */
    public static int getVersionCode(Context context) {
        int versioncode = 0;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versioncode = pi.versionCode;
        } catch (Exception e) {
            LogUtil.d("VersionInfo", e.getMessage());
        }
        return versioncode;
    }

    /**
     * 检测是否是企业wifi连接
     *
     * @param context
     */
    public static boolean isWifiEAP(Context context) {
        // Returns true only when the first scan result with the connected SSID lists WPA together
        // with EAP. For example, "[WPA2-EAP-CCMP][ESS]" gives true and "[WPA2-PSK-CCMP][ESS]"
        // gives false.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        // getSSID returns the name wrapped in double quotes; dropping the first and last character
        // leaves the bare name to compare with the scan results.
        ssid = ssid.substring(1, ssid.length() - 1);
        LogUtil.e(TAG, "ssid my = " + ssid);
        List<ScanResult> list = wifiManager.getScanResults();
        for (ScanResult scResult : list) {
            LogUtil.e(TAG, "scResult.SSID = " + scResult.SSID);
            // The first same-named result decides. Results with empty capabilities are skipped,
            // and EAP returns true; for every other outcome the break below ends the scan.
            if (!TextUtils.isEmpty(scResult.SSID) && scResult.SSID.equals(ssid)) {
                String capabilities = scResult.capabilities;
                LogUtil.e(TAG, "capabilities=" + capabilities);
                if (TextUtils.isEmpty(capabilities)) {
                    continue;
                }

                // These are case-sensitive substring tests, so both the upper-case and lower-case
                // spellings are checked.
                if (capabilities.contains("WPA") || capabilities.contains("wpa")) {
                    if (capabilities.contains("EAP") || capabilities.contains("eap")) {
                        LogUtil.e(TAG, "EAP");
                        return true;
                    } else {
                        LogUtil.e(TAG, "wpa");
                    }
                } else if (capabilities.contains("WEP") || capabilities.contains("wep")) {
                    LogUtil.e(TAG, "wep");
                } else {
                    LogUtil.e(TAG, "wifi no");
                }
                break;
            }
        }
        return false;
    }

    /**
     * 检测是否是5g频段
     *
     * @param context
     */
    public static boolean isWifi5G(Context context) {
        // Decides from the first scan result whose SSID equals the connected one; no match, or no
        // usable SSID, gives false.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String tempSsidString = wifiInfo.getSSID();
        // A null SSID, or one of two characters or fewer such as an empty quoted pair, is treated
        // as not being on 5 GHz.
        if (tempSsidString == null || tempSsidString.length() <= 2) {
            return false;
        }
        String wifiSsid = tempSsidString.substring(1, tempSsidString.length() - 1);
        List<ScanResult> scanResults = wifiManager.getScanResults();
        for (ScanResult scanResult : scanResults) {
            if (scanResult.SSID.equals(wifiSsid)) {
                int frequency = scanResult.frequency;
                LogUtil.e(TAG, "frequency" + frequency);
                // Frequency is in MHz: 5180 reads as "5180" and starts with "5", giving true,
                // while 2412 gives false.
                if (String.valueOf(frequency).startsWith("5")) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Returns "" when there is no connection info, the SSID is null or shorter than two
     * characters, or it is "<unknown ssid>"; otherwise it returns the SSID with its first and last
     * characters removed.
     */
    public static String getWifiSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String wifiSsid = "";
        if (wifiInfo != null) {
            wifiSsid = wifiInfo.getSSID();
        }
        // strip the surrounding quotes of a known SSID
        if (wifiSsid != null && wifiSsid.length() >= 2 && !"<unknown ssid>".equals(wifiSsid)) {
            wifiSsid = wifiSsid.substring(1, wifiSsid.length() - 1);
        } else {
            wifiSsid = "";
        }
        return wifiSsid;
    }

    /**
     * Carries one boolean fixed at construction; it has no setter.
     */
    public static class A8IsWifiEvent {
        boolean isWifiPlay;

        public A8IsWifiEvent(boolean isWifiPlay) {
            this.isWifiPlay = isWifiPlay;
        }

        public boolean isWifiPlay() {
            return isWifiPlay;
        }
    }

    /**
     * 判断一首歌是否已经添加过
     */
    public static boolean isCollectionSong(Track track) {
        // Only the title, artist and duration are compared; the album is filled in but not
        // checked.
        boolean result = false;
        if (track != null) {
            Track tr;
            // Changes the caller's track: a null artist or album is replaced by "<unknown>" so the
            // artist equals call below does not fail on null.
            if (track.getArtistName() == null) {
                track.setArtistName("<unknown>");
            }
            if (track.getAlbumName() == null) {
                track.setAlbumName("<unknown>");
            }
            // Loads the playlist with id 1 eagerly, so its associated tracks come back with it and
            // getTrackList is filled.
            PlayList pl = DataSupport.find(PlayList.class,1L,true);

            List<Track> localSongList = pl.getTrackList();
            Iterator<Track> it = localSongList.iterator();

            while (it.hasNext()) {
                tr = it.next();
                if (track.getTrackTitle().equals(tr.getTrackTitle())) {
                    if (track.getArtistName().equals(tr.getArtistName())) {
                        // A stored duration matches when it is equal or a thousand times larger.
                        // For example, 215 matches a stored 215000, and with whole-number division
                        // a stored 215999 also matches.
                        if (track.getDuration() == tr.getDuration() / 1000 || track.getDuration() == tr.getDuration()) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same matching rules as isCollectionSong for two given tracks. Returns false if either is
     * null, and only curSong gets the "<unknown>" defaults.
     */
    public static boolean compareTrace(Track curSong, Track DataBaseSong){
        boolean result = false;
        if(curSong != null && DataBaseSong!= null) {

            if (curSong.getArtistName() == null) {
                curSong.setArtistName("<unknown>");
            }
            if (curSong.getAlbumName() == null) {
                curSong.setAlbumName("<unknown>");
            }

            if(curSong.getTrackTitle().equals(DataBaseSong.getTrackTitle())){
                if(curSong.getArtistName().equals(DataBaseSong.getArtistName())){
                    // Only DataBaseSong's duration is divided by 1000, never curSong's, so the
                    // order of the arguments matters.
                    if(curSong.getDuration() == DataBaseSong.getDuration() / 1000 || curSong.getDuration() == DataBaseSong.getDuration()){
                        result = true;
                    }
                }
            }
        }
        return result;
    }

}
