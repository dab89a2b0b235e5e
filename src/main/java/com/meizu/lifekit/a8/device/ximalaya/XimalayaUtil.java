/*
 * Converts Ximalaya open SDK results into the app's PlayList and Track entities: album track
 * lists, rank lists, banner batches, radio schedules, column tracks and search results. Each
 * converter fills the PlayList the caller passes in and returns it, or returns null when the
 * source list is empty; getAlbumPlayList has no such check. The cover and play-URL helpers pick
 * the first non-null URL in a fixed order, and the converters call them once per track.
 * setPlayList then merges a newly converted page into the list already held, for paging. The class
 * also holds the string keys and type codes that callers use.
 */
package com.meizu.lifekit.a8.device.ximalaya;

import com.meizu.lifekit.a8.entity.PlayList;
import com.ixderex.utils.LogUtil;
import com.ximalaya.ting.android.opensdk.model.column.ColumnDetailTrack;
import com.ximalaya.ting.android.opensdk.model.live.schedule.LiveAnnouncer;
import com.ximalaya.ting.android.opensdk.model.live.schedule.Schedule;
import com.ximalaya.ting.android.opensdk.model.live.schedule.ScheduleList;
import com.ximalaya.ting.android.opensdk.model.ranks.RankTrackList;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.util.ArrayList;

import org.json.JSONObject;

public class XimalayaUtil {
    public static final String TAG = XimalayaUtil.class.getSimpleName();

    public static final String ALL_XIMALAYA_HOME_DATA = "XimalayaHomeData.json"; //首页所有open_sdk所需的数据
    /**
     * Request parameter names; none of them is read inside this class.
     */
    public static final String CATEGORY_ID = "category_id";
    public static final String PAGE = "page";
    public static final String TAG_NAME = "tag_name";
    public static final String LIMIT_SIZE = "limit_size";
    public static final String RANK_KEY = "rank_key";
    public static final String TYPE = "type";
    public static final String KEYWORD = "keyword";
    public static final String PROVINCE_CODE = "province_code";
    public static final String ALBUM_ID = "album_id";
    public static final String RADIO_ID = "radio_id";

    /*
     * 喜马拉雅应用密钥
     */
    public static final String XIMALAYA_APP_SECRECT = "YOUR_XIMALAYA_APP_SECRET";

    /**
     * Category codes are kept as strings, unlike the int radio types below.
     */
    public static final String TYPE_NEWS = "1";
    public static final String TYPE_ENTERTAINMENT = "4";
    public static final String TYPE_NOVEL = "3";
    public static final String TYPE_ENGLISH = "5";
    public static final String TYPE_CROSS_TALK = "12";
    public static final String TYPE_EMOTIONAL_LIFE = "10";
    public static final String TYPE_HISTORY = "9";
    public static final String TYPE_CHILDREN_STORY = "6";

    public static final int TYPE_COUNTRY_RADIO = 1;
    public static final int TYPE_PROVINCE_RADIO = 2;
    public static final int TYPE_NETWORK_RADIO = 3;


    /**
     * These keys are case-sensitive strings; KEY_ENGLISH's value is capitalised, unlike the rest,
     * and must be matched exactly.
     */
    public static final String KEY_NEWS = "news";
    public static final String KEY_ENTERTAINMENT = "entertainment";
    public static final String KEY_NOVER = "nover";
    public static final String KEY_ENGLISH = "English";
    public static final String KEY_CROSS_TALK = "crossTalk";
    public static final String KEY_EMOTIONAL = "emotional";
    public static final String KEY_HISTORY = "history";
    public static final String KEY_CHILDREN_STORY = "childrenStory";
    public static final String KEY_COUNTRY_RADIO = "countryRadio";
    public static final String KEY_PROVINCE_RADIO = "provinceRadio";
    public static final String KEY_NETWORK_RADIO = "networkRadio";
    public static final String KEY_LOCAL_RADIO = "localRadio";

    public static final String KEY_BANNER = "banner";
    public static final String KEY_GUESS_LIKE = "guessLike";
    public static final String KEY_DATE = "date";
    public static final String KEY_SEARCH_ALBUM_LIST = "searchAlbumList";
    public static final String KEY_SEARCH_TRACKS_LIST = "searchTracksList";
    public static final String KEY_SEARCH_RADIOS_LIST = "searchRadiosList";

    /**
     * Picks the smallest cover that exists: small, else middle, else large. Only null counts as
     * missing, so an empty small URL is returned as is. Example: small null, middle "m", large "l"
     * gives "m"; all three null gives null.
     */
    public  static String getAlbumCoverUrl(TrackList trackList){
            String coverSmall =trackList.getCoverUrlSmall();
            String coverMiddle=trackList.getCoverUrlMiddle();
            String coverLarge=trackList.getCoverUrlLarge();
            if (coverSmall == null) {
                if (coverMiddle != null) {
                    coverSmall = coverMiddle;
                } else {
                    coverSmall = coverLarge;
                }
            }
            return coverSmall;
    }

    /**
     * Same small, middle, large fallback as getAlbumCoverUrl, applied to a single track.
     */
    public  static String getTrackCoverUrl(Track track){
        String coverSmall =track.getCoverUrlSmall();
        String coverMiddle=track.getCoverUrlMiddle();
        String coverLarge=track.getCoverUrlLarge();
        if (coverSmall == null) {
            if (coverMiddle != null) {
                coverSmall = coverMiddle;
            } else {
                coverSmall = coverLarge;
            }
        }
        return coverSmall;
    }

    /**
     * playUrl32 and playUrl64 are JSON key names, not URLs. optString returns "" for a missing
     * key, so the 64 value wins only when it is non-empty, and otherwise the 32 value is returned.
     * Example: {"u64":"", "u32":"a"} gives "a". If both keys are missing, the result is "".
     */
    public static String getColumnPlayUrl(String playUrl32,String playUrl64,JSONObject jsonObject){
        String trackPlayUrl32=jsonObject.optString(playUrl32);
        String trackPlayUrl64=jsonObject.optString(playUrl64);
        String playUrl;
        if(trackPlayUrl64 == null || trackPlayUrl64.isEmpty()){
            playUrl=trackPlayUrl32;
        }else {
            playUrl=trackPlayUrl64;
        }
        return  playUrl;
    }

    /**
     * Fallback order is 64 m4a, then 64, then 32, then 24 m4a. Only null is treated as missing,
     * and the result is null when all four are null.
     */
    public static String getTrackPlayUrl(Track track) {
        String playUrlLargeAAC = track.getPlayUrl64M4a();
        String playUrlLarge = track.getPlayUrl64();
        String playUrlSmall = track.getPlayUrl32();
        String playUrlLargeHigh = track.getPlayUrl24M4a();
        if (playUrlLargeAAC == null) {
            if (playUrlLarge != null) {
                playUrlLargeAAC = playUrlLarge;
            } else {
                if (playUrlSmall != null) {
                    playUrlLargeAAC = playUrlSmall;
                } else {
                    playUrlLargeAAC = playUrlLargeHigh;
                }
            }
        }
        return playUrlLargeAAC;
    }

    /**
     * Both times must be zero-padded "HH:mm": the hour and minute are cut at fixed positions 0-2
     * and 3-5. A shorter string throws StringIndexOutOfBoundsException, and non-digits throw
     * NumberFormatException. Returns end minus start in seconds.
     */
    public static int getRadioDuration(String startTime,String endTime){
        // An end of exactly "00:00" means midnight at the end of the day. Without this remap, a
        // programme from 22:30 to 00:00 would give 0 - 81000; with it, the result is 86400 - 81000
        // = 5400.
        if(endTime.equals("00:00")){
            endTime="24:00";
        }
        String hour1 = startTime.substring(0, 2);
        String minute1 = startTime.substring(3, 5);
        String hour2 = endTime.substring(0,2);
        String minute2 = endTime.substring(3, 5);

        Integer second1 = (60 * 60) * Integer.valueOf(hour1) + 60 * Integer.valueOf(minute1) ;
        Integer second2 = (60 * 60) * Integer.valueOf(hour2) + 60 * Integer.valueOf(minute2);

        int duration=second2-second1;
        return duration;
    }

    /**
     * Fallback order is 64 AAC, then 64 TS, then 24 AAC, then 24 TS. getRelatedProgram is called
     * once per URL and must be non-null.
     */
    public static String getRadioPlayUrl(Schedule schedule) {
        String rate64AacUrl = schedule.getRelatedProgram().getRate64AacUrl();
        String rate64TsUrl = schedule.getRelatedProgram().getRate64TsUrl();
        String rate24AacUrl = schedule.getRelatedProgram().getRate24AacUrl();
        String rate24TsUrl = schedule.getRelatedProgram().getRate24TsUrl();
        if (rate64AacUrl == null) {
            if (rate64TsUrl != null) {
                rate64AacUrl = rate64TsUrl;
            } else {
                if(rate24AacUrl != null){
                    rate64AacUrl = rate24AacUrl;
                } else {
                    rate64AacUrl = rate24TsUrl;
                }
            }
        }
        return rate64AacUrl;
    }

    /**
     * Writes album metadata into playList and returns that same object. The album title is reused
     * as the artist name and the album id as the artist id. The total count is the source's total,
     * not the size of this page: a first page of 20 tracks from a 135-track album gives a total of
     * 135. An empty track list yields an empty list rather than null.
     */
    public static PlayList getAlbumPlayList(TrackList trackList,PlayList playList) {
        playList.setAlbumId(trackList.getAlbumId()+"");//唯一标识专辑ID
        playList.setAlbumName(trackList.getAlbumTitle());//专辑名称
        String albumCoverUrl=getAlbumCoverUrl(trackList);
        playList.setAlbumCoverUrl(albumCoverUrl);
        playList.setArtistName(trackList.getAlbumTitle());
        playList.setArtistId(trackList.getAlbumId()+"");
        playList.setTotalCount(trackList.getTotalCount());//可播放列表数

        ArrayList<com.meizu.lifekit.a8.entity.Track> plTrackList=new ArrayList<>();
        // Each SDK track is converted to an entity Track in source order. Every track must have a
        // non-null announcer, or the loop throws.
        int size=trackList.getTracks().size();
        for(int i=0;i<size;i++){
            com.meizu.lifekit.a8.entity.Track pltrack=new com.meizu.lifekit.a8.entity.Track();
            com.ximalaya.ting.android.opensdk.model.track.Track trackTemp=
                    (com.ximalaya.ting.android.opensdk.model.track.Track) (trackList.getTracks()).get(i);
            pltrack.setArtistName(trackTemp.getAnnouncer().getNickname());
            pltrack.setArtistID(trackTemp.getAnnouncer().getAnnouncerId()+"");
            // The provider tag is the same fixed "ximalaya_player" for every track.
            pltrack.setCp("ximalaya_player");//必填
            pltrack.setDuration(trackTemp.getDuration());//曲目长度，单位是秒
            // The numeric data id is turned into a string to serve as the track id.
            pltrack.setTrackID(trackTemp.getDataId()+"");//曲目标识，批次内唯一
            String playUrl=getTrackPlayUrl(trackTemp);
            pltrack.setPlayUrl(playUrl);
            pltrack.setTrackTitle(trackTemp.getTrackTitle());//曲目标题
            pltrack.setCoverUrl(getTrackCoverUrl(trackTemp));
            plTrackList.add(pltrack);
        }
        playList.setTrackList(plTrackList);

        return playList;
    }

    /**
     * On an empty rank list, only the local reference is set to null, so the caller's object is
     * left untouched and null is returned. Otherwise the ids are the literal string "null", and
     * the cover and artist name come from the first track's cover and title.
     */
    public static PlayList getTrackPlayList(RankTrackList rankTrackList, PlayList playList, String rankName) {
        if(rankTrackList.getTrackList().isEmpty()){
            playList = null;
        } else {
            playList.setAlbumId("null");//唯一标识专辑ID
            playList.setAlbumName(rankName);//专辑名称
            playList.setAlbumCoverUrl(getTrackCoverUrl((Track) rankTrackList.getTrackList().get(0)));
            playList.setArtistName(((Track) (rankTrackList.getTrackList().get(0))).getTrackTitle());
            playList.setArtistId("null");
            // The total comes from the rank list's total count, not the size of this page.
            playList.setTotalCount(rankTrackList.getTotalCount());//可播放列表数

            ArrayList<com.meizu.lifekit.a8.entity.Track> plTrackList=new ArrayList<>();
            int size=rankTrackList.getTrackList().size();
            for(int i=0;i<size;i++){
                com.meizu.lifekit.a8.entity.Track pltrack=new com.meizu.lifekit.a8.entity.Track();
                com.ximalaya.ting.android.opensdk.model.track.Track trackTemp=
                        (com.ximalaya.ting.android.opensdk.model.track.Track) (rankTrackList.getTrackList()).get(i);
                pltrack.setArtistName(trackTemp.getAnnouncer().getNickname());
                pltrack.setArtistID(trackTemp.getAnnouncer().getAnnouncerId()+"");
                pltrack.setCp("ximalaya_player");//必填
                pltrack.setDuration(trackTemp.getDuration());//曲目长度，单位是秒
                pltrack.setTrackID(trackTemp.getDataId()+"");//曲目标识，批次内唯一
                String playUrl=getTrackPlayUrl(trackTemp);
                pltrack.setPlayUrl(playUrl);
                pltrack.setTrackTitle(trackTemp.getTrackTitle());//曲目标题
                pltrack.setCoverUrl(getTrackCoverUrl(trackTemp));
                plTrackList.add(pltrack);
            }
            playList.setTrackList(plTrackList);
        }
        return playList;
    }

    /**
     * Same conversion as getTrackPlayList, for a banner's batch of tracks. The banner title is
     * used as the album name.
     */
    public static PlayList getBannerTrackPlayList(BatchTrackList rankTrackList, PlayList playList, String bannerTitle) {
        if(rankTrackList.getTracks().isEmpty()){
            playList = null;
        } else {
            playList.setAlbumId("null");//唯一标识专辑ID
            playList.setAlbumName(bannerTitle);//专辑名称
            playList.setAlbumCoverUrl(getTrackCoverUrl((Track) rankTrackList.getTracks().get(0)));
            playList.setArtistId("null");
            playList.setArtistName(((Track) (rankTrackList.getTracks().get(0))).getTrackTitle());
            playList.setTotalCount(rankTrackList.getTotalCount());//可播放列表数

            ArrayList<com.meizu.lifekit.a8.entity.Track> plTrackList=new ArrayList<>();
            int size=rankTrackList.getTracks().size();
            for(int i=0;i<size;i++){
                com.meizu.lifekit.a8.entity.Track pltrack=new com.meizu.lifekit.a8.entity.Track();
                com.ximalaya.ting.android.opensdk.model.track.Track trackTemp=
                        (com.ximalaya.ting.android.opensdk.model.track.Track) rankTrackList.getTracks().get(i);
                pltrack.setArtistName(trackTemp.getAnnouncer().getNickname());
                pltrack.setArtistID(trackTemp.getAnnouncer().getAnnouncerId()+"");
                pltrack.setCp("ximalaya_player");//必填
                pltrack.setDuration(trackTemp.getDuration());//曲目长度，单位是秒
                pltrack.setTrackID(trackTemp.getDataId()+"");//曲目标识，批次内唯一
                String playUrl=getTrackPlayUrl(trackTemp);
                pltrack.setPlayUrl(playUrl);
                pltrack.setTrackTitle(trackTemp.getTrackTitle());//曲目标题
                pltrack.setCoverUrl(getTrackCoverUrl(trackTemp));
                plTrackList.add(pltrack);
            }
            playList.setTrackList(plTrackList);
        }
        return playList;
    }

    /**
     * Radio schedules become tracks. The total is the schedule count, but the loop keeps only
     * schedules whose program has at least one announcer. Example: 5 schedules, 2 of them with no
     * announcer, give a total of 5 and 3 tracks. The album cover is the first schedule's
     * background picture, and the artist name is empty.
     */
    public static PlayList getRadioPlayList(ScheduleList radioTrackList, PlayList playList, String radioName) {
        if(radioTrackList.getmScheduleList().isEmpty()){
            playList = null;
        } else {
            playList.setAlbumId("null");//唯一标识专辑ID
            playList.setAlbumName(radioName);//专辑名称
            playList.setArtistId("null");
            playList.setArtistName("");
            playList.setTotalCount(radioTrackList.getmScheduleList().size());//可播放列表数
            playList.setAlbumCoverUrl(((Schedule) radioTrackList.getmScheduleList().get(0)).getRelatedProgram().getBackPicUrl());

            ArrayList<com.meizu.lifekit.a8.entity.Track> plTrackList=new ArrayList<>();
            int size=radioTrackList.getmScheduleList().size();
            for(int i=0;i<size;i++){
                com.meizu.lifekit.a8.entity.Track pltrack=new com.meizu.lifekit.a8.entity.Track();
                com.ximalaya.ting.android.opensdk.model.live.schedule.Schedule trackTemp=
                        (com.ximalaya.ting.android.opensdk.model.live.schedule.Schedule) radioTrackList.getmScheduleList().get(i);
                // The track id and cover are set before the announcer check, but a skipped
                // schedule's pltrack is never added to the list.
                pltrack.setTrackID(trackTemp.getDataId()+"");//曲目标识，批次内唯一
                pltrack.setCoverUrl(trackTemp.getRelatedProgram().getBackPicUrl());
                // Only the first announcer is used for the artist name and id.
                if(!trackTemp.getRelatedProgram().getAnnouncerList().isEmpty()){
                    pltrack.setArtistName(((LiveAnnouncer) trackTemp.getRelatedProgram().getAnnouncerList().get(0)).getNickName());
                    pltrack.setArtistID(((LiveAnnouncer) trackTemp.getRelatedProgram().getAnnouncerList().get(0)).getLiveAnnouncerId()+"");
                    pltrack.setCp("ximalaya_player");//必填
                    // Start and end times are logged at error level for every kept schedule.
                    LogUtil.e(TAG, "schedule.getStartTime() = " + trackTemp.getStartTime());
                    LogUtil.e(TAG, "schedule.getEndTime() = " + trackTemp.getEndTime());
                    // The duration comes from the schedule's "HH:mm" strings, not from a stored
                    // length, so a malformed time throws here.
                    pltrack.setDuration(getRadioDuration(trackTemp.getStartTime(),trackTemp.getEndTime()));//曲目长度，单位是秒
                    String playUrl=getRadioPlayUrl(trackTemp);
                    pltrack.setPlayUrl(playUrl);
                    pltrack.setTrackTitle(trackTemp.getRelatedProgram().getProgramName());//曲目标题
                    plTrackList.add(pltrack);
                }
            }
            playList.setTrackList(plTrackList);
        }
        return playList;
    }

    /**
     * Column tracks are converted like album tracks. The total is the size of this list, and the
     * album-level artist name is empty.
     */
    public static PlayList getColumnTrackPlayList(ColumnDetailTrack columnDetailTrack, PlayList playList, String columnTitle) {
        if(columnDetailTrack.getTrackList().isEmpty()){
            playList = null;
        } else {
            playList.setAlbumId("null");//唯一标识专辑ID
            playList.setAlbumName(columnTitle);//专辑名称
            playList.setArtistName("");
            playList.setArtistId("null");
            playList.setTotalCount(columnDetailTrack.getTrackList().size());//可播放列表数
            playList.setAlbumCoverUrl(getTrackCoverUrl((Track) columnDetailTrack.getTrackList().get(0)));

            ArrayList<com.meizu.lifekit.a8.entity.Track> plTrackList=new ArrayList<>();
            int size=columnDetailTrack.getTrackList().size();
            for(int i=0;i<size;i++){
                com.meizu.lifekit.a8.entity.Track pltrack=new com.meizu.lifekit.a8.entity.Track();
                com.ximalaya.ting.android.opensdk.model.track.Track trackTemp=
                        (com.ximalaya.ting.android.opensdk.model.track.Track) (columnDetailTrack.getTrackList()).get(i);
                pltrack.setArtistName(trackTemp.getAnnouncer().getNickname());
                pltrack.setArtistID(trackTemp.getAnnouncer().getAnnouncerId()+"");
                pltrack.setCp("ximalaya_player");//必填
                pltrack.setDuration(trackTemp.getDuration());//曲目长度，单位是秒
                pltrack.setTrackID(trackTemp.getDataId()+"");//曲目标识，批次内唯一
                String playUrl=getTrackPlayUrl(trackTemp);
                pltrack.setPlayUrl(playUrl);
                pltrack.setTrackTitle(trackTemp.getTrackTitle());//曲目标题
                pltrack.setCoverUrl(getTrackCoverUrl(trackTemp));
                plTrackList.add(pltrack);
            }
            playList.setTrackList(plTrackList);
        }
        return playList;
    }

    /**
     * The only converter that also treats a null track list as empty. The album id and name come
     * from the first track's album, which must be non-null.
     */
    public static PlayList getSearchTrackPlayList(SearchTrackList searchTrackList, PlayList playList) {
        if(searchTrackList.getTracks() == null || searchTrackList.getTracks().isEmpty()){
            playList = null;
        } else {
            playList.setAlbumId(((Track) (searchTrackList.getTracks().get(0))).getAlbum().getAlbumId()+"");//唯一标识专辑ID
            playList.setAlbumName(((Track) (searchTrackList.getTracks().get(0))).getAlbum().getAlbumTitle());//专辑名称
            playList.setArtistName("");
            playList.setArtistId("null");
            // The total uses the search result's total count, which covers all pages of the
            // search.
            playList.setTotalCount(searchTrackList.getTotalCount());//可播放列表数
            playList.setAlbumCoverUrl(getTrackCoverUrl((Track) searchTrackList.getTracks().get(0)));

            ArrayList<com.meizu.lifekit.a8.entity.Track> plTrackList=new ArrayList<>();
            int size=searchTrackList.getTracks().size();
            for(int i=0;i<size;i++){
                com.meizu.lifekit.a8.entity.Track pltrack=new com.meizu.lifekit.a8.entity.Track();
                com.ximalaya.ting.android.opensdk.model.track.Track trackTemp=
                        (com.ximalaya.ting.android.opensdk.model.track.Track) (searchTrackList.getTracks()).get(i);
                pltrack.setArtistName(trackTemp.getAnnouncer().getNickname());
                pltrack.setArtistID(trackTemp.getAnnouncer().getAnnouncerId()+"");
                pltrack.setCp("ximalaya_player");//必填
                pltrack.setDuration(trackTemp.getDuration());//曲目长度，单位是秒
                pltrack.setTrackID(trackTemp.getDataId()+"");//曲目标识，批次内唯一
                String playUrl=getTrackPlayUrl(trackTemp);
                pltrack.setPlayUrl(playUrl);
                pltrack.setTrackTitle(trackTemp.getTrackTitle());//曲目标题
                pltrack.setCoverUrl(getTrackCoverUrl(trackTemp));
                plTrackList.add(pltrack);
            }
            playList.setTrackList(plTrackList);
        }
        return playList;
    }

    /**
     * pl is the list already held and currentPl the newly converted page. An empty or null pl is
     * simply replaced by currentPl. For page 1 or lower, currentPl also replaces pl. For later
     * pages, currentPl's tracks are appended after pl's, and pl's album name, cover and total are
     * kept.
     */
    public static PlayList setPlayList(PlayList pl, PlayList currentPl, int pageIndex) {
        if (pl == null || pl.getTrackList() == null || pl.getTrackList().isEmpty()) {
            pl = currentPl;
        } else {
            LogUtil.d(TAG, "playList.getAlbumName() = " + pl.getAlbumName());
            LogUtil.d(TAG, "currentPlayList.getAlbumName() = " + currentPl.getAlbumName());
            LogUtil.d(TAG, "page = " + pageIndex);
            // Example: pl holds 20 tracks, and page 2 brings 20 more, so the returned pl lists 40
            // tracks with the older ones first.
            if (pageIndex > 1) {
                ArrayList<com.meizu.lifekit.a8.entity.Track> temp = pl.getTrackList();
                temp.addAll(currentPl.getTrackList());
                pl.setTrackList(temp);
            } else {
                pl = currentPl;
            }
        }
        return pl;
    }
}
