/*
 * Shows the user's playlists stored on the current speaker in a grid inside MusicHomeActivity, and
 * lets the user open, create and delete them. On each resume the fragment rebuilds the speaker
 * request URL and sends an asynchronous GET. Its callback filters the returned playlists, stores
 * them in mSongsList, refreshes the adapter and seeds local AddToPlayList rows. Tapping the grid's
 * last cell opens a naming dialog that either posts a new empty playlist or opens a song picker.
 * Long-pressing enters a multiple-choice mode driven by the host's title bar, from which checked
 * playlists are posted for deletion. Views owned by the host activity (title bar, head, delete and
 * play bars, progress bar, view pager) are looked up by id and toggled directly, so the host is
 * expected to contain them.
 */
package com.meizu.lifekit.a8.device.moting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.A8StatusEvent;
import com.meizu.lifekit.a8.device.AddSongListActivity;
import com.meizu.lifekit.a8.device.EmptySongsActivity;
import com.meizu.lifekit.a8.device.MusicHomeActivity;
import com.meizu.lifekit.a8.device.adapter.PlayListGridViewAdapter;
import com.meizu.lifekit.a8.device.adapter.SpeakerSwitchAdapter;
import com.meizu.lifekit.a8.device.config.HttpUtils;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.utils.common.ToastUtil;
import com.meizu.lifekit.a8.device.view.EditDialog;
import com.meizu.lifekit.a8.device.view.MyViewPager;
import com.meizu.lifekit.a8.device.view.PlayListGridView;
import com.meizu.lifekit.a8.entity.AddToPlayList;
import com.meizu.lifekit.a8.entity.PlayList;
import com.meizu.lifekit.a8.entity.SpeakerDevice;
import com.meizu.lifekit.a8.entity.Track;
import com.meizu.lifekit.utils.common.AppUtil;
import com.ixderex.utils.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Fragment for the speaker's playlist grid; it is its own click listener for the delete bar and
 * the title bar's back and select-all buttons, all wired in initEvent.
 */
public class MyMotingFragment extends Fragment implements View.OnClickListener {



    public static final String TAG = MyMotingFragment.class.getSimpleName();

    private PlayListGridView mGvPlayList;

    private PlayListGridViewAdapter mPlayListGridViewAdapter;

    /**
     * IP of the current speaker, read from MusicHomeActivity in updateData; used to build mUrl and
     * passed to EmptySongsActivity.
     */
    private String mSpeakerIp=null;

    private Gson mGson;

    private int mIndex;

    /**
     * Every SpeakerDevice row stored through LitePal, reloaded in updateData on each resume.
     */
    private List<SpeakerDevice> mSpeakerList;

    /**
     * Number of playlists left after filtering in the load callback; a value of one or less makes
     * that callback delete every stored AddToPlayList row.
     */
    private int mPlayListCount=0;

    private ImageLoader mImageLoader;

    private ImageLoaderConfiguration mConfig;

    private DisplayImageOptions mOptions;

    /**
     * Playlists from the last load, after filtering; null until a load succeeds, which the
     * item-click handler checks first. Grid positions index this list, and position size() is the
     * extra new-playlist cell after the last playlist.
     */
    private List<PlayList> mSongsList;

    /**
     * Host activity viewed as PlayListClicked, set in initData only when the activity implements
     * that interface.
     */
    private PlayListClicked mplayListClicked;

    private int mCurentSpeakerPosition = 0;

    private RelativeLayout mRlHomeHead;

    private RelativeLayout mRlTitleBar;

    private RelativeLayout mRlDelete;

    private RelativeLayout mRlPlay;

    /**
     * Set true just before AddSongListActivity is opened for a new playlist name; also writable
     * through setUpdateUIFlag.
     */
    private boolean isNeedUpdateUI = false;

    /**
     * GetAllUserPlayList endpoint on the current speaker, rebuilt in updateData on each resume and
     * used by updateMyCollectsUI.
     */
    private String mUrl;

    /**
     * Shared callback for playlist loads, created in initData and handed to each GET sent by
     * updateMyCollectsUI.
     */
    private Callback mPlayListCallBack;

    private String mDeviceMac;

    /**
     * Name entered in the new-playlist dialog, trimmed and with newlines removed.
     */
    private String mPlayListName;

    /**
     * Host activity captured in initData; used for toasts, runOnUiThread and view lookups, so
     * initData must run before any of those.
     */
    private Activity mContext;

    /**
     * Raw playList array from the last load response, taken before the filtering step.
     */
    private JsonArray mJsonArray;

    /**
     * These three title-bar text views stay null when the host has no title bar with the expected
     * id.
     */
    private TextView mTvSelectConut;

    private TextView mTvSelect;

    private TextView mTvBack;

    /**
     * True from enterChoiceMode until exitChoiceMode; readable by the host through isInselectMode.
     */
    private boolean mInselectMode;

    private RelativeLayout mRlProgressBar;

    /**
     * Message code handled by UiHandler; sent with a 1000 ms delay after a load or a delete, so
     * the progress bar hides one second after the grid updates.
     */
    public static final int HIDE_PROGRESS_BAR = 32;

    private UiHandler mUiHandler;

    private SpeakerSwitchAdapter mSpeakerSwitchAdapter;

    /**
     * Host page index returned by MusicHomeActivity.getFragmentIndex; the progress bar is shown
     * for deletes only when it equals 2.
     */
    private int mFragmentIndex;

    /**
     * Names of the loaded playlists, used by the create dialog to reject a name that already
     * exists.
     */
    private List<String> mAbumNameList;

    /**
     * play collect ,Notice host activity play list info.
     *
     */
    public interface PlayListClicked{
        /**
         * Receives a playlist to play; the host activity fills this role when it implements the
         * interface.
         */
        public void playCollect(PlayList playList);
    }

    public boolean isInselectMode() {
        return mInselectMode;
    }

    public void setInselectMode(boolean inselectMode) {
        mInselectMode = inselectMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_meizu_a8_my_music, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        LogUtil.d(TAG,"onActivityCreated");
        // Order matters: initData needs mGvPlayList from initView for the adapter, and initEvent
        // needs both the views and the adapter.
        initView();
        initData();
        initEvent();

    }

    public void initView(){

        // Only the grid comes from the fragment's own layout; the views below are found in the
        // host activity's layout.
        mGvPlayList = (PlayListGridView) getView().findViewById(R.id.gv_my_playlist);
        mRlTitleBar = (RelativeLayout) getActivity().findViewById(R.id.music_home_layout_title_bar);
        mRlHomeHead = (RelativeLayout) getActivity().findViewById(R.id.rl_home_head);
        mRlDelete = (RelativeLayout) getActivity().findViewById(R.id.rl_delete);
        mRlPlay = (RelativeLayout) getActivity().findViewById(R.id.rl_play_control);
        // Guarded so a missing title bar leaves the three text views null instead of throwing
        // here; initEvent checks each of them before adding a listener.
        if (mRlTitleBar != null) {
            mTvSelectConut = (TextView) mRlTitleBar.findViewById(R.id.tv_music_home_title);
            mTvSelect = (TextView) mRlTitleBar.findViewById(R.id.tv_music_home_function);
            mTvBack = (TextView) mRlTitleBar.findViewById(R.id.tv_music_home_back);
        }
        mRlProgressBar = (RelativeLayout) getActivity().findViewById(R.id.rl_progress_bar);
    }

    @Override
    public void onResume() {
        super.onResume();
        // updateData must run first because it refreshes mUrl, which updateMyCollectsUI then
        // requests.
        updateData();
        updateMySpeakersUI();
        updateMyCollectsUI();
        LogUtil.e(TAG, "=====onResume====");
    }

    public void updateData(){
        // Refreshes only while attached to MusicHomeActivity; otherwise the previous IP, URL and
        // MAC values stay as they were.
        if (isAdded()&&(getActivity() instanceof MusicHomeActivity)) {
            MusicHomeActivity musicHomeActivity= (MusicHomeActivity) getActivity();
            mSpeakerIp= musicHomeActivity.getCurrentSpeakerIp();
            mSpeakerList= DataSupport.findAll(SpeakerDevice.class);
            // The URL is built by MeizuA8Utils.getUrl from the speaker IP, the string 7766 and the
            // action name.
            mUrl= MeizuA8Utils.getUrl(mSpeakerIp, "7766", "GetAllUserPlayList");
            mDeviceMac = MeizuA8Utils.getCurrentSpeakerMac(mContext);
        }
    }

    public void updateMySpeakersUI(){
    }

    public void updateMyCollectsUI(){
        // Casts the host to MusicHomeActivity to read its page index.
        mFragmentIndex = ((MusicHomeActivity) mContext).getFragmentIndex();
        if (mFragmentIndex== 2){
        }

        // Returns at once; the response arrives in mPlayListCallBack, which updates mSongsList and
        // the grid.
        HttpUtils.doGetAsyn(mUrl,mPlayListCallBack);
    }

    /**
     * hide music home head view
     */
    public void hideMusicHomeHeadView(){
        // Posted through runOnUiThread so it can be called from any thread; showMusicHomeHeadView
        // sets visibility directly and so needs the main thread.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRlHomeHead.setVisibility(View.GONE);
            }
        });
    }

    public void showMusicHomeHeadView(){
       mRlHomeHead.setVisibility(View.VISIBLE);
    }

    public void initData(){
        //init handler to send msg
        mUiHandler=new UiHandler(this);
        // mContext is assigned only here, so every later use of mContext depends on initData
        // having run.
        mContext = getActivity();
        mGson=new Gson();
        mImageLoader=ImageLoader.getInstance();
        //notice host activity to play track
        if (getActivity() instanceof PlayListClicked) {
            mplayListClicked = (PlayListClicked) getActivity();
        }
        // On first creation mSongsList is still null here; the load callback later hands the real
        // list to the adapter through setData.
        mPlayListGridViewAdapter = new PlayListGridViewAdapter(mContext,mSongsList,mImageLoader,mGvPlayList);
        mGvPlayList.setAdapter(mPlayListGridViewAdapter);
        mDeviceMac = MeizuA8Utils.getCurrentSpeakerMac(mContext);
        mPlayListCallBack =  new Callback() {
            @Override
            public void onRequestComplete(String result) {
                Log.d(TAG,"result =="+result);
                // A null result skips all processing, leaving the grid and progress bar unchanged.
                if (result != null) {
                    JsonParser jsonParser = new JsonParser();
                    // Expects a JSON object whose data object holds a playList array; when data is
                    // absent the rest is skipped.
                    JsonObject obj = jsonParser.parse(result).getAsJsonObject().getAsJsonObject("data");
                    if (obj != null && !obj.isJsonNull()) {
                        JsonArray jsonArray = obj.getAsJsonArray("playList");
                        mJsonArray = jsonArray;
                        Gson gson = new Gson();
                        // The TypeToken supplies the generic List<PlayList> type that Gson needs
                        // to build typed elements.
                        final List<PlayList> songsList = gson.fromJson(jsonArray, new TypeToken<List<PlayList>>() {
                        }.getType());
                        // mSongsList and songsList are the same list object, so the in-place clear
                        // and addAll below also leave mSongsList filtered, keeping grid positions
                        // aligned with it.
                        mSongsList = songsList;
                        //把歌单里面歌曲为空的的歌单不显示
                        List<PlayList> songlist = new ArrayList<PlayList>();
                        Log.d(TAG,"获取到的歌单的数量为songsList.size="+songsList.size());
                        // A playlist is dropped when its track list is null or its album name is
                        // the play-history name; count is only a per-item flag. Example: of three
                        // playlists where the second has a null track list, the first and third
                        // are kept.
                        for (int i = 0; i < songsList.size(); i++) {
                           int count= 0;
                            if (songsList.get(i).getTrackList() == null||songsList.get(i).getAlbumName().equals("播放历史")) {
                                Log.d(TAG,"出现空歌单");
                                count++;
                            }
                            if (count== 0) {
                                songlist.add(songsList.get(i));
                            }
                        }
                        // The contents are replaced in place rather than reassigned, so mSongsList
                        // sees the filtered result too.
                        songsList.clear();
                        songsList.addAll(songlist);
                        // Refreshes the playlist count and the duplicate-name list from the
                        // filtered playlists.
                        if (songsList != null) {
                            mPlayListCount=songsList.size();
                            //display album name to avoid add same name
                            setAbumNameList(songsList);
                        }
                        // Adapter updates run on the main thread; UiHandler hides the progress bar
                        // one second later.
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mPlayListGridViewAdapter.setData(songsList);
                                mPlayListGridViewAdapter.notifyDataSetChanged();

                                mUiHandler.sendEmptyMessageDelayed(HIDE_PROGRESS_BAR, 1000);
                            }
                        });
                            LogUtil.e(TAG, "mPlayListCount = " + mPlayListCount);

                        // The MAC is read again here so any seeded rows use the speaker that is
                        // current when the response arrives.
                        mDeviceMac = MeizuA8Utils.getCurrentSpeakerMac(mContext);

                        // With one playlist or none left, all local AddToPlayList rows are
                        // deleted; otherwise rows are added only when that table is empty, one per
                        // playlist, tagged with the current speaker MAC.
                        if (mPlayListCount<=1) {
                            DataSupport.deleteAll(AddToPlayList.class);
                        } else {

                            List<AddToPlayList> addToPlayLists = DataSupport.findAll(AddToPlayList.class);
                            if (addToPlayLists != null && addToPlayLists.isEmpty()) {
                                for (int i = 0; i < songsList.size(); i++) {
                                    String title = songsList.get(i).getAlbumName();
                                    // Album names containing " 电台" are shortened with
                                    // MeizuA8Utils.getSubString before being saved as both title
                                    // and nick name.
                                    if (title.contains(" 电台")) {
                                        title = MeizuA8Utils.getSubString(songsList.get(i).getAlbumName(), " 电台");
                                    }
                                    AddToPlayList addToPlayList = new AddToPlayList();
                                    addToPlayList.setDeviceMac(mDeviceMac);
                                    addToPlayList.setTitle(title);
                                    addToPlayList.setNickName(title);
                                    MeizuA8Utils.saveAddToPlaylist(addToPlayList);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onRequestFail(Request request, IOException e) {
                // On network failure the progress bar is always hidden; only while Wi-Fi is
                // connected are a load-failed toast shown and an A8StatusEvent posted for other
                // EventBus subscribers.
                LogUtil.e(TAG, "request = " + request.toString() + "e.getMessage" + e.getMessage());
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressBar();
                        boolean isWifi = AppUtil.isWifiConnected(getActivity());
                        if (isWifi) {
                        ToastUtil.show(mContext, R.string.a8_load_track_playlist_fail);
                        EventBus.getDefault().post(new A8StatusEvent("can not connect speaker"));
                        }
                    }
                });
            }
        };
    }



    private void showTitleBar() {
        // Looks up the title bar by id on each call instead of using mRlTitleBar.
        mContext.findViewById(R.id.music_home_layout_title_bar).setVisibility(View.VISIBLE);
    }

    private void hideTitleBar() {
        mContext.findViewById(R.id.music_home_layout_title_bar).setVisibility(View.GONE);
    }

    /**
     * Enter multiple choice mode, checking the given position unless it is the first item.
     */
    private void enterChoiceMode(int position) {

        // Swaps the play bar for the delete bar, hides the head and shows the title bar in
        // selection style before switching the grid to multiple choice.
        mRlPlay.setVisibility(View.GONE);
        mRlDelete.setVisibility(View.VISIBLE);
        setInselectMode(true);
        hideMusicHomeHeadView();
        showTitleBar();
        updateEnterChoiceUi();
        // Checks are cleared before the mode switch so none survive from an earlier selection.
        mGvPlayList.clearChoices();
        mGvPlayList.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);

        // Position 0 is never pre-checked, and the item-click handler refuses to check it too.
        // Example: long-pressing position 3 enters the mode with one item checked and a title
        // count of 1.
        if (position!=0) {
            mGvPlayList.setItemChecked(position,true);
            updateSelectedCount();
        }


        mPlayListGridViewAdapter.notifyDataSetChanged();
        //disable scrollble
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MyViewPager)getActivity().findViewById(R.id.vw_pager)).setScrollble(false);
            }
        });
    }

    private void selectAll() {

        // Checks positions 1 through getCount()-2, skipping the first cell and the last cell.
        // Example: with getCount() of 5, positions 1, 2 and 3 are checked, which equals
        // getCount()-2, so the button switches to its deselect label.
        for (int i=0;i<mPlayListGridViewAdapter.getCount()-1;i++) {

            if (i != 0) {
                mGvPlayList.setItemChecked(i,true);
            }
        }
        updateSelectedCount();
    }

    /**
     *  unSelect all
     */
    private void unSelectAll(){
        // Clears every check, including any on position 0 or the last cell, then redraws and
        // recounts.
        mGvPlayList.clearChoices();
        mPlayListGridViewAdapter.notifyDataSetChanged();
        updateSelectedCount();
    }

    private void updateSelectedCount() {
        // The last cell is forced unchecked before counting so the new-playlist cell never adds to
        // the total.
        mGvPlayList.setItemChecked(mPlayListGridViewAdapter.getCount() - 1, false);
        int selectedCount;
        // Both branches give getCheckedItemCount(), so selectedCount is simply the number of
        // checked cells.
        if(mGvPlayList.getCheckedItemCount()==0) {
            selectedCount = 0;
        }
        else{
            selectedCount = mGvPlayList.getCheckedItemCount();
        }

        // The title shows the count through the scene_choice_mode_title format string.
        mTvSelectConut.setText(String.format(getString(R.string.scene_choice_mode_title), selectedCount));
        // When the checked count equals getCount()-2, that is every cell except the first and
        // last, the button offers to deselect; otherwise it offers to select all. onClick uses the
        // same test to choose between unSelectAll and selectAll.
        if (mGvPlayList.getCheckedItemCount()==mPlayListGridViewAdapter.getCount()-2) {
            mTvSelect.setText(R.string.choose_nothing);
        }else {
            mTvSelect.setText(R.string.choose_all);
        }

    }

    /**
     * update ui to enter choice mode,to delete music tracks
     */
    private void updateEnterChoiceUi() {
        // Shows the title bar's three text views, relabels back as cancel and resets the count to
        // 0.
        mTvSelectConut.setVisibility(View.VISIBLE);
        mTvSelect.setVisibility(View.VISIBLE);
        mTvBack.setVisibility(View.VISIBLE);
        mTvBack.setText(R.string.cancel);
        mTvBack.setTextColor(getResources().getColor(R.color.button_light));
        mTvSelect.setText(R.string.choose_all);
        mTvSelect.setTextColor(getResources().getColor(R.color.button_light));
        mTvSelectConut.setText(String.format(getString(R.string.scene_choice_mode_title), 0));
    }

    /**
     * exit choice mode delete music tracks ui change
     */
    public  void exitChoiceMode() {
        // Reverses enterChoiceMode: restores the play bar and head, hides the title bar, then
        // clears the mode flag and the checks.
        mRlDelete.setVisibility(View.GONE);
        mRlPlay.setVisibility(View.VISIBLE);
        showMusicHomeHeadView();
        hideTitleBar();
        setInselectMode(false);
        // The null checks let this run before the grid and adapter have been created.
        if (mGvPlayList != null && mPlayListGridViewAdapter!=null) {
            mGvPlayList.setChoiceMode(GridView.CHOICE_MODE_NONE);
            mGvPlayList.clearChoices();
            mPlayListGridViewAdapter.notifyDataSetChanged();
        }


        //enable scrollble
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MyViewPager)getActivity().findViewById(R.id.vw_pager)).setScrollble(true);
            }
        });
    }

    public void setMyCurrentSpeakerIp(String ip){
        // Only stores the IP; updateData overwrites it on the next resume while hosted by
        // MusicHomeActivity.
        mSpeakerIp =ip;
    }

    @Override
    public void onPause() {
        LogUtil.d(TAG,"onPause");
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        LogUtil.d(TAG,"onDestroyView");
        // Drops the shared load callback together with the view.
        mPlayListCallBack=null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy");
        super.onDestroy();

    }

    public void initEvent(){
        if (mRlDelete != null) {
            mRlDelete.setOnClickListener(this);
        }

        if (mTvBack != null) {
            mTvBack.setOnClickListener(this);
        }
        if (mTvSelect != null) {
            mTvSelect.setOnClickListener(this);
        }
        // A long press on any cell except the last enters choice mode at that position; returning
        // true consumes the gesture so no click follows.
        mGvPlayList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position!=mGvPlayList.getCount()-1) {

                    enterChoiceMode(position);
                }
                return true;
            }
        });
        mGvPlayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Outside multiple-choice mode a tap opens or creates a playlist; inside it, the
                // grid has already toggled the tapped cell before this listener runs, and the code
                // below adjusts that result.
                if (mGvPlayList.getChoiceMode()!=GridView.CHOICE_MODE_MULTIPLE) {
                    // With no loaded playlists yet, a toast asks the user to connect the speaker
                    // and try again.
                    if (mSongsList == null) {
                        ToastUtil.show(getActivity(),"请连接音箱后重试");
                    } else if (position == mSongsList.size()) {
                        EditDialog editDialog = new EditDialog(mContext, new EditDialog.OnEditDialogInterface() {
                            @Override
                            public void onConfirm(String text) {
                                // Spaces at both ends and newlines are removed before the
                                // duplicate and empty checks.
                                mPlayListName = text.trim().replace("\n", "");
                                // The checks run in this order: duplicate name, then empty name,
                                // then a length over 24 as measured by MeizuA8Utils.getLength on
                                // the untrimmed text.
                                if (isContainAbumName(mPlayListName)) {
                                    ToastUtil.show(mContext, R.string.play_list_cannot_be_repeat);
                                } else if (!TextUtils.isEmpty(mPlayListName)) {
                                    if (MeizuA8Utils.getLength(text) > 24) {
                                        ToastUtil.show(mContext, R.string.a8_play_list_name_too_long);
                                    } else {

                                        // Counts tracks across all loaded playlists, treating a
                                        // null track list as zero. Example: playlists with 0 and 2
                                        // tracks give 2, so the song picker is opened instead of
                                        // creating the playlist directly.
                                        int trackCount = 0;
                                        if (mSongsList != null && !mSongsList.isEmpty()) {
                                               for (int i=0;i<mSongsList.size();i++) {
                                                   for (int j=0;mSongsList.get(i).getTrackList() != null && j<mSongsList.get(i).getTrackList().size();j++) {
                                                    trackCount++;
                                               }
                                           }
                                        }
                                        // When no loaded playlist has any track, an empty playlist
                                        // with the chosen name is created directly on the speaker;
                                        // every field except the name is set to the string "null".
                                        if (trackCount==0) {

                                            PlayList playList = new PlayList();
                                            playList.setAlbumId("null");
                                            playList.setArtistId("null");
                                            playList.setArtistName("null");
                                            playList.setAlbumCoverUrl("null");
                                            playList.setAlbumName(mPlayListName);
                                            ArrayList<Track> trackArrayList = new ArrayList<>();
                                            playList.setTrackList(trackArrayList);

                                            Map<String, Object> map = new HashMap<String, Object>();
                                            map.put("playList", playList);
                                            // The request body is the playlist wrapped under a
                                            // playList key.
                                            String param = mGson.toJson(map);

                                            String deviceMac = MeizuA8Utils.getCurrentSpeakerMac(mContext);
                                            mDeviceMac = deviceMac;

                                            // Nothing is sent without a stored MAC for the current
                                            // speaker; the URL uses the IP looked up from that
                                            // MAC.
                                            if (!TextUtils.isEmpty(deviceMac)) {

                                                String url = MeizuA8Utils.getUrl(MeizuA8Utils.getDeviceIp(deviceMac), "7766", "AddUserPlayList");
                                                try {

                                                    HttpUtils.doPostAsyn(url, param, new Callback() {
                                                        @Override
                                                        public void onRequestComplete(String result) {

                                                            if (result == null) {
                                                                LogUtil.e(TAG, "result is null");
                                                            }
                                                            try {
                                                                LogUtil.e(TAG, "result is " + result);
                                                                // Status 0 counts as success and triggers a full
                                                                // reload on the main thread so the new playlist
                                                                // appears; any other status is only logged.
                                                                int status = new JSONObject(result).getInt("status");
                                                                if (status == 0) {
                                                                    LogUtil.e(TAG, "result is ok");
                                                                    mContext.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            updateMyCollectsUI();
                                                                        }
                                                                    });
                                                                }
                                                            } catch (JSONException e) {
                                                                LogUtil.e(TAG, "error === " + e.getMessage());
                                                            }
                                                        }

                                                        @Override
                                                        public void onRequestFail(Request request, IOException e) {

                                                            LogUtil.e(TAG, "request = " + request.toString() + "e.getMessage" + e.getMessage());
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    LogUtil.e(TAG, "error === " + e.getMessage());
                                                }
                                            }
                                        } else {
                                            // Otherwise the flag is set and AddSongListActivity
                                            // opens with the chosen name so songs can be picked
                                            // for it.
                                            isNeedUpdateUI = true;
                                        Intent intent = new Intent(getActivity(), AddSongListActivity.class);
                                            intent.putExtra("is_from_moting", true);
                                            intent.putExtra("playlist_name", mPlayListName);
                                        startActivity(intent);
                                         }

                                    }
                                } else {
                                    ToastUtil.show(getActivity(), R.string.play_list_cannot_be_empty);
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    /* 显示对话框 */
                        editDialog.setTitle(R.string.a8_new_song_list);
                        // Suggests "歌单" followed by getCount()-1; example: a getCount() of 4
                        // suggests the number 3.
                        editDialog.setText("歌单" + (mPlayListGridViewAdapter.getCount() - 1));
                        editDialog.show();

                    } else {
                        // A null track list does nothing. A non-empty list opens
                        // MotingPlaylistActivity with moting_type 5 and the PlayList as a
                        // Serializable extra; an empty list opens EmptySongsActivity with the
                        // name, album id and speaker IP.
                        if (mSongsList.get(position).getTrackList() != null) {
                            if (!mSongsList.get(position).getTrackList().isEmpty()) {
                                Intent playlistIntent = new Intent(mContext, MotingPlaylistActivity.class);
                                playlistIntent.putExtra("moting_type", 5);
                                playlistIntent.putExtra("playlist_songs", (Serializable) mSongsList.get(position));
                                startActivity(playlistIntent);
                            } else {
                                Intent intent = new Intent(getActivity(), EmptySongsActivity.class);
                                intent.putExtra("is_from_moting", true);
                                intent.putExtra("playlist_name", mSongsList.get(position).getAlbumName());
                                intent.putExtra("albumId", mSongsList.get(position).getAlbumId());
                                intent.putExtra("IP", mSpeakerIp);
                                intent.putExtra("update_playlist", true);
                                startActivity(intent);
                            }
                        }
                    }
                }else {
                        // In choice mode a tap on the last cell is ignored, and a tap on position
                        // 0 is unchecked again with a tip toast; any other tap redraws and updates
                        // the count.
                        if (position == mSongsList.size()||position==0) {
                            if (position==0) {
                                mGvPlayList.setItemChecked(0,false);
                                ToastUtil.show(mContext,getString(R.string.a8_rm_favourite_album_tips));
                            }
                        }else{
                            mPlayListGridViewAdapter.notifyDataSetChanged();
                            updateSelectedCount();
                        }
                }
            }
        });

    }

    public void setIndex(int index){
        mIndex=index;
    }

    public void startMusicService(String ip, String deviceMac){
        // Builds an intent addressed by action and package, carrying the speaker IP and an MSG
        // value of 13 in a bundle plus the MAC as a separate extra.
        Intent intent=new Intent();
        Bundle bundle=new Bundle();
        bundle.putString("IP",ip);
        bundle.putInt("MSG",13);
        intent.putExtras(bundle);
        intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
        intent.setPackage("com.meizu.lifekit.a8");
        intent.putExtra("deviceMac",deviceMac);
        getActivity().startService(intent);
        Log.d(TAG,"start music service");
    }

    public void setUpdateUIFlag(boolean isNeedUpdateUI){
        this.isNeedUpdateUI = isNeedUpdateUI;
    }


    /**
     * A Handler uses the looper of the thread that creates it; initData creates it on the main
     * thread, so hideProgressBar runs there.
     */
    private static class UiHandler extends Handler {

        private WeakReference<MyMotingFragment> mFragmentRefer;
        private MyMotingFragment mMyMusicFragment;

        private UiHandler(MyMotingFragment fragmentRefer){
            mFragmentRefer=new WeakReference<>(fragmentRefer);
            mMyMusicFragment=mFragmentRefer.get();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDE_PROGRESS_BAR:
                    mMyMusicFragment.hideProgressBar();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Abstract alias of HttpUtils.CallBack so the anonymous request callbacks here can be declared
     * as Callback; as a non-static inner class, each instance holds a reference to the fragment.
     */
    public abstract class Callback implements HttpUtils.CallBack{}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Delete bar: collects the album IDs of checked cells, leaves choice mode and posts
            // the IDs to the speaker.
            case R.id.rl_delete:
                Gson gson = new Gson();
                final List<String> list = new ArrayList<>();
                Map<String, Object> map = new HashMap<String, Object>();
                // This must run before exitChoiceMode, which clears the checks; each checked
                // position's adapter item is cast to PlayList.
                for (int i = 0; i < mPlayListGridViewAdapter.getCount(); i++) {
                    if (mGvPlayList.isItemChecked(i)) {
                        PlayList playList = (PlayList) mPlayListGridViewAdapter.getItem(i);
                        list.add(playList.getAlbumId());
                    }
                }

                // With nothing checked, a toast asks for a selection and choice mode stays on.
                if (list.isEmpty()) {
                    ToastUtil.show(mContext, R.string.a8_please_choose_playlist);
                }else{
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            exitChoiceMode();
                        }
                    });
                    LogUtil.d(TAG, "list ==== " + list.toString());
                    map.put("albumId",list);
                    // The body has the shape {"albumId":[ids...]}.
                    String param = gson.toJson(map);

                    LogUtil.d(TAG, "param === " + param);
                    final String deviceMac = MeizuA8Utils.getCurrentSpeakerMac(mContext);
                    mDeviceMac = deviceMac;
                    mFragmentIndex = ((MusicHomeActivity) mContext).getFragmentIndex();
                    // The progress bar is shown only when the host page index is 2; it is hidden
                    // after the success delay or on any failure.
                    if (mFragmentIndex==2) {
                        showProgressBar();
                    }

                   final List<String> titleList = new ArrayList<String>();
                    // Without a stored MAC nothing is sent and the grid keeps its old contents.
                    if (!TextUtils.isEmpty(deviceMac)) {

                        String url = MeizuA8Utils.getUrl(MeizuA8Utils.getDeviceIp(deviceMac), "7766", "DelUserPlayList");
                        try {

                            HttpUtils.doPostAsyn(url, param, new Callback() {
                                @Override
                                public void onRequestComplete(String result) {

                                    if (result != null) {
                                        try {
                                            int status = new JSONObject(result).getInt("status");
                                            if (status == 0) {

                                                    mContext.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Rebuilds the list without the deleted IDs. For
                                                            // each deleted playlist a title is kept for local
                                                            // cleanup: a single-track playlist gives its track
                                                            // title, a larger one gives its album name, and an
                                                            // empty one gives none. Example: deleting a
                                                            // one-track and a five-track playlist keeps the
                                                            // track title and the album name.
                                                            List<PlayList> songlist = new ArrayList<PlayList>();
                                                                songlist.clear();
                                                                for (int i = 0; i < mSongsList.size(); i++) {
                                                                    int count = 0;
                                                                    for (int j=0; j < list.size(); j++) {
                                                                        if (mSongsList.get(i).getAlbumId().equals(list.get(j))) {
                                                                           count++;
                                                                        }
                                                                    }
                                                                    LogUtil.e(TAG, "count = " + count);
                                                                    if (count == 0) {

                                                                            songlist.add(mSongsList.get(i));
                                                                    }else{
                                                                        if (mSongsList.get(i).getTrackList().size()==1) {
                                                                            titleList.add(mSongsList.get(i)
                                                                                    .getTrackList().get(0).getTrackTitle());
                                                                        }else if (mSongsList.get(i).getTrackList().size() > 1){
                                                                            titleList.add(mSongsList.get(i).getAlbumName());
                                                                        }
                                                                    }

                                                                }
                                                            // Removes the local playlist info for those titles
                                                            // under this speaker's MAC before the grid refresh.
                                                            MeizuA8Utils.removePlayListInfo(deviceMac,titleList);
                                                            // mSongsList is refilled in place so its positions
                                                            // match the adapter's new data, and the
                                                            // duplicate-name list is rebuilt from it.
                                                            mSongsList.clear();
                                                            mSongsList.addAll(songlist);
                                                            setAbumNameList(mSongsList);
                                                            LogUtil.e(TAG, "songlist = " + songlist.toString());
                                                                mPlayListGridViewAdapter.setData(songlist);
                                                                mPlayListGridViewAdapter.notifyDataSetChanged();
                                                                mUiHandler.sendEmptyMessageDelayed(HIDE_PROGRESS_BAR, 1000);

                                                        }
                                                    });
                                            }else{
                                                // A non-zero status, an unparsable response, a
                                                // network failure and an exception while sending all
                                                // lead to the same delete-failed toast and hidden
                                                // progress bar.
                                                LogUtil.e(TAG, "删除失败");
                                                mContext.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtil.show(mContext, R.string.a8_delete_track_fail);
                                                        hideProgressBar();
                                                    }
                                                });
                                            }
                                        } catch (JSONException e) {
                                            LogUtil.e(TAG, "error == " + e.getMessage());
                                            mContext.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtil.show(mContext, R.string.a8_delete_track_fail);
                                                    hideProgressBar();
                                                }
                                            });
                                        }
                                        LogUtil.e(TAG, "result === " + result);
                                    }
                                }

                                @Override
                                public void onRequestFail(Request request, IOException e) {
                                    LogUtil.e(TAG, "request = " + request.toString() + "e.getMessage" + e.getMessage());

                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.show(mContext, R.string.a8_delete_track_fail);
                                            hideProgressBar();
                                        }
                                    });
                                }
                            });
                        } catch (Exception e) {
                            LogUtil.e(TAG, "error e = " + e.getMessage());

                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(mContext, R.string.a8_delete_track_fail);
                                    hideProgressBar();
                                }
                            });
                        }
                    }
                }
                break;
            case R.id.tv_music_home_back:
                exitChoiceMode();
                break;
            case R.id.tv_music_home_function:
                // Same threshold as updateSelectedCount: when every selectable cell is checked the
                // button clears them, otherwise it checks them all.
                if (mGvPlayList.getCheckedItemCount()==mPlayListGridViewAdapter.getCount()-2) {
                    unSelectAll();
                }else {
                    selectAll();
                }
                break;
            default:
                break;
        }
    }


    private void hideProgressBar() {
        // Checked for null because initView finds this view in the host layout.
        if (mRlProgressBar != null) {
            mRlProgressBar.setVisibility(View.GONE);
        }
    }

    private void showProgressBar() {
        mRlProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Given the albumname list to display.
     * @param songsList The result of getting all playList.
     */
    public void setAbumNameList(List<PlayList> songsList){
        // Builds a fresh list on each call so names from earlier loads don't linger; null or empty
        // input leaves the list empty.
        mAbumNameList=null;
        mAbumNameList =new ArrayList<String>();
        if (songsList!=null&&songsList.size()>0) {
            for (PlayList playList:songsList) {
                mAbumNameList.add(playList.getAlbumName());
            }
        }
    }

    /**
     * Judge is containing the AbumName
     */
    public boolean isContainAbumName(String name){
        // Returns false when the name is null or before any load has built the name list, so
        // duplicates are caught only after a load.
        if ((name != null && mAbumNameList != null)) {
            return mAbumNameList.contains(name);
        }else{
            return false;
        }
    }


    public static final int MAX_PLAYLIST_COUNT = 30;
}
