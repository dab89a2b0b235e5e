/*
 * Lets the user pick tracks and save them into a playlist, either in the local database or on a
 * speaker. Tracks come either from the speaker's user playlists over HTTP (when opened from the
 * music scene) or from a local audio scan on a pool thread. Both paths add to mTrackList and send
 * GET_TRACK_LIST_DATA to a handler on a private HandlerThread. That handler dedupes, assigns
 * letter groups and sorts off the UI thread, then posts adapter setup to the UI thread. Confirm,
 * back and the back key all lead to addDataToPlayList, which mIsAddSong guards against running
 * twice at once.
 */
package com.meizu.lifekit.a8.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.adapter.SongListAdapter;
import com.meizu.lifekit.a8.device.config.HttpUtils;
import com.meizu.lifekit.a8.device.util.CharacterParser;
import com.meizu.lifekit.a8.device.util.LocalMusicUtil;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.a8.device.util.PinyinComparator;
import com.meizu.lifekit.utils.common.ToastUtil;
import com.meizu.lifekit.a8.entity.PlayList;
import com.meizu.lifekit.a8.entity.Track;
import com.ixderex.utils.LogUtil;
import com.meizu.lifekit.utils.common.ThreadPool;
import com.meizu.lifekit.utils.server.RequestListener;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * <功能描述>添加音乐页面
 */
public class AddSongListActivity extends A8BaseVolumnActivity implements View.OnClickListener {
    public static final String TAG = AddSongListActivity.class.getSimpleName();
    /**
     * Message code both loaders send once their tracks are in mTrackList; it starts dedupe, sort
     * and display on the handler thread.
     */
    public static final int GET_TRACK_LIST_DATA = 8755;
    /**
     * Empty abstract base so anonymous HttpUtils.CallBack implementations can be created inline;
     * it adds no members.
     */
    public abstract class Callback implements HttpUtils.CallBack {}
    private ListView mLvSongsList;//音乐列表
    private SongListAdapter mSongListAdapter;//音乐列表adapter

    private PinyinComparator mPinyinComparator;//排序比较类
    /**
     * Shared by the loader thread, the handler thread and the UI thread. Row positions in the
     * ListView match indexes here, which the complete click relies on.
     */
    private List<Track> mTrackList;//音乐列表数据
    /**
     * Playlists parsed from the speaker's GetAllUserPlayList reply.
     */
    private List<PlayList> mCollectList;
    private CharacterParser mCharacterParser;//拼音转化

    private View mLlComplete;//完成布局
    private TextView mConfirm;
    private ProgressBar mProgressBar;

    private Handler mHandler;
    private HandlerThread mHandlerThread;
    private Gson mGson;
    /**
     * Target playlist. In local update mode it is replaced by a database lookup by name before
     * saving.
     */
    private PlayList mPlayList;
    /**
     * Filled only by the complete click, so it is still empty when the page is left by back or
     * cancel without confirming.
     */
    private ArrayList<Track> mChosenTrackList;
    private String mPlayListName;
    private boolean mIsUpdate;
    private String mAlbumId;
    private boolean mIsFromMoting;
    private Callback mGetAllUserPlayListCallback;
    private String mSpeakerMac;
    /**
     * Set only when opened from the music scene with a non-empty speaker MAC; otherwise null,
     * which addDataToPlayList checks.
     */
    private String mSpeakerIp;

    /**
     * True while a save is in progress; a second save attempt only shows a toast.
     */
    private boolean mIsAddSong = false;

    @Override
    public void initTitleBar() {
        setDeviceName(R.string.a8_add_music);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData and initEvent, because the posted UI work and the
        // listeners use the views it looks up.
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_add_song_list);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the handler thread's looper; a load that finishes after this sends a message that
        // is never handled.
        mHandlerThread.quit();
    }

    public void initView() {
        mLvSongsList = (ListView) findViewById(R.id.lv_songs);
        mLlComplete = findViewById(R.id.ll_complete);
        mProgressBar = (ProgressBar) findViewById(R.id.add_song_progress_bar);
        mConfirm = (TextView) findViewById(R.id.confirm_text_view);

    }

    public void initData() {
        mIsFromMoting = getIntent().getBooleanExtra("is_from_moting", false);
        // Defaults to false here, while the iv_back click reads the same extra with a default of
        // true.
        mIsUpdate = getIntent().getBooleanExtra("update_playlist", false);
        if (mIsUpdate) {
            mAlbumId = getIntent().getStringExtra("albumId");
        }
        mPlayList = new PlayList();
        mChosenTrackList = new ArrayList<>();
        mPlayListName = getIntent().getStringExtra("playlist_name");
        mGson = new Gson();
        // The thread must be started before its looper is handed to the Handler below.
        mHandlerThread = new HandlerThread("mHandlerThread");
        mHandlerThread.start();
        mGetAllUserPlayListCallback = new Callback() {
            @Override
            public void onRequestComplete(String result) {
                if (result != null) {
                    JsonParser jsonParser = new JsonParser();
                    // Expects a reply shaped like {"data":{"playList":[...]}}; a missing key or
                    // non-object reply throws instead of returning.
                    JsonArray jsonArray = jsonParser.parse(result).getAsJsonObject().getAsJsonObject("data").getAsJsonArray
                            ("playList");
                    mCollectList = mGson.fromJson(jsonArray, new TypeToken<List<PlayList>>() {
                    }.getType());
                    // If the list is empty, no message is sent, so the progress bar stays up and
                    // no adapter is ever set.
                    if (!mCollectList.isEmpty()) {
                        for (int i = 0 ; i < mCollectList.size() ; i++) {
                            if (mCollectList.get(i).getTrackList() != null) {
                                for (int j = 0 ; j < mCollectList.get(i).getTrackList().size() ; j++) {
                                    // Tracks from every playlist are flattened into one list;
                                    // duplicates across playlists are removed by the handler.
                                    mTrackList.add(mCollectList.get(i).getTrackList().get(j));
                                }
                            }
                        }
                        mHandler.sendEmptyMessage(GET_TRACK_LIST_DATA);
                    }
                }
            }
            @Override
            public void onRequestFail(Request request, IOException e) {
                LogUtil.e(TAG, "request = " + request.toString() + "e.getMessage" + e.getMessage());
            }
        };

        // Bound to the background looper, so the dedupe and sort below do not block the UI thread.
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case GET_TRACK_LIST_DATA:
                        // 按TrackID去除重复的歌曲
                       for (int i = 0; i < mTrackList.size(); i++) {
                            for (int j = mTrackList.size() -1 ; j > i; j--) {
                                if (mTrackList != null  && mTrackList.get(j) != null  && mTrackList.get(i)!= null &&
                                        mTrackList.get(j).getTrackID()!= null  && mTrackList.get(j).getTrackID().equals
                                        (mTrackList.get(i).getTrackID())) {
                                    mTrackList.remove(j);
                                }
                            }
                       }
                        /**
                         * 如果是本地音乐，把每首歌复制为新的Track对象
                         */
                        if (!mIsFromMoting) {
                                // Remove then add at the same index swaps in a fresh Track
                                // carrying only these nine fields, keeping order and size; any
                                // other field of the scanned track is dropped.
                                for (int i = 0; i < mTrackList.size(); i++) {
                                    Track track = new Track();
                                    track.setPlayUrl(mTrackList.get(i).getPlayUrl());
                                    track.setCp(mTrackList.get(i).getCp());
                                    track.setTrackTitle(mTrackList.get(i).getTrackTitle());
                                    track.setDuration(mTrackList.get(i).getDuration());
                                    track.setTrackID(mTrackList.get(i).getTrackID());
                                    track.setArtistID(mTrackList.get(i).getArtistID());
                                    track.setAlbumName(mTrackList.get(i).getAlbumName());
                                    track.setArtistName(mTrackList.get(i).getArtistName());
                                    track.setCoverUrl(mTrackList.get(i).getCoverUrl());
                                    mTrackList.remove(i);
                                    mTrackList.add(i,track);
                                }
                        }

                        // Letter groups are assigned before the sort runs.
                        filledData(mTrackList);
                        // 根据a-z进行排序源数据
                        Collections.sort(mTrackList, mPinyinComparator);
                        // Views may only be touched on the UI thread, so adapter creation and
                        // choice setup are posted there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSongListAdapter = new SongListAdapter(getApplicationContext(), mTrackList, mLvSongsList);
                                mLvSongsList.setAdapter(mSongListAdapter);
                                // Multi-choice mode and its title bar are set up only once, even
                                // if the data message arrives again.
                                if (mLvSongsList.getChoiceMode() != ListView.CHOICE_MODE_MULTIPLE) {
                                    enterChoiceMode();
                                }
                                updateSelectedCount();
                                mSongListAdapter.notifyDataSetChanged();
                                mProgressBar.setVisibility(View.GONE);
                            }
                        });
                        break;
                }
            }
        };
        // Created after the handler but before either load starts, so neither loader can find it
        // null.
        mTrackList = new ArrayList<Track>();
        mCharacterParser = new CharacterParser();
        mPinyinComparator = new PinyinComparator();
        //从音乐场景过来
        if (mIsFromMoting) {
            // If no current speaker MAC is found, nothing is requested and the list stays empty
            // with the progress bar showing.
            mSpeakerMac = MeizuA8Utils.getCurrentSpeakerMac(this);
            if (!TextUtils.isEmpty(mSpeakerMac)) {
                mSpeakerIp = MeizuA8Utils.getDeviceIp(mSpeakerMac);
                String url = MeizuA8Utils.getUrl(mSpeakerIp, "7766", "GetAllUserPlayList");
                // The reply is handled by mGetAllUserPlayListCallback; a failure is only logged.
                HttpUtils.doGetAsyn(url, mGetAllUserPlayListCallback);
            }
            //在其他地方添加歌曲至歌单中:
        } else {
            getAllPlayList();
        }
    }

    /**
     * 从本地获取
     */
    private void getAllPlayList() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Scanning runs on a pool thread. The results are appended to the shared list
                // before the handler is told to process it.
                ArrayList<Track> trackArrayList =  LocalMusicUtil.scanAllAudioFiles(AddSongListActivity.this);//获取全盘音乐文件
                mTrackList.addAll(trackArrayList);
                mHandler.sendEmptyMessage(GET_TRACK_LIST_DATA);
            }
        });

    }

    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mLlComplete.setOnClickListener(this);
        // The ListView toggles the checked state itself; the click only refreshes the count, title
        // and buttons.
        mLvSongsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mLvSongsList.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
                    updateSelectedCount();
                    mSongListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void filledData(List<Track> date) {
        for (int i = 0; i < date.size(); i++) {
            Track track = new Track();
            // getSelling turns the title into pinyin, from which only the first letter is used.
            String pinyin = mCharacterParser.getSelling(date.get(i).getTrackTitle());
            // Takes the first pinyin letter of the title. Any result that is not A-Z after
            // upper-casing is grouped under "#". An empty pinyin string is also grouped under
            // "#".
            String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
            // Example: a title whose pinyin starts with "s" becomes "S" and passes; one starting
            // with "9" fails and goes under "#".
            if (sortString.matches("[A-Z]")) {
                date.get(i).setSortLetters(sortString.toUpperCase());
            } else {
                date.get(i).setSortLetters("#");
            }
        }
    }
    /**
     * Swaps the title bar to cancel/select-all first; the list's choice mode is switched after.
     */
    private void enterChoiceMode() {
        updateChoiceUi();
        mLvSongsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    private void exitChoiceMode() {
        mLvSongsList.setChoiceMode(ListView.CHOICE_MODE_NONE);
        // Clears every checked state, so chosen tracks must be collected before this runs, as the
        // complete click does.
        mLvSongsList.clearChoices();
        exitChoiceUi();
        mSongListAdapter.notifyDataSetChanged();
    }

    private void selectedAll() {
        // Checks every row, even beyond 100; updateSelectedCount then disables the complete
        // button.
        for (int i = 0; i < mSongListAdapter.getCount(); i++) {
            mLvSongsList.setItemChecked(i, true);
        }
        mSongListAdapter.notifyDataSetChanged();
        updateSelectedCount();
    }

    private void unSelectedAll() {
        mLvSongsList.clearChoices();
        mSongListAdapter.notifyDataSetChanged();
        updateSelectedCount();
    }

    /**
     * 选中的数量
     */
    private void updateSelectedCount() {
        // Null until the list has loaded; row clicks or toggles before that change nothing here.
        if (mSongListAdapter != null) {
            setDeviceName(String.format(getResources().getString(R.string.scene_choice_mode_title),
                    mLvSongsList.getCheckedItemCount()));
            if (mLvSongsList.getCheckedItemCount() > 0) {
                mLlComplete.setVisibility(View.VISIBLE);
            } else {
                mLlComplete.setVisibility(View.GONE);
            }

            // The toggle offers "choose all" only while not every row is checked and fewer than
            // 100 are. Example: 150 rows with 100 checked shows "choose nothing", so the next tap
            // clears all rather than exceeding the cap.
            if (mLvSongsList.getCheckedItemCount() != mSongListAdapter.getCount() &&
                    mLvSongsList.getCheckedItemCount() < 100) {
                mTvFunction.setText(R.string.choose_all);
            } else {
                mTvFunction.setText(R.string.choose_nothing);
            }
            // 限制一首歌单内最多存在100首歌曲
            if (mLvSongsList.getCheckedItemCount() > 100) {
                mLlComplete.setEnabled(false);
                mConfirm.setText("歌单内最多添加100首歌曲");
            } else {
                mLlComplete.setEnabled(true);
                mConfirm.setText(R.string.confirm);
            }

        }
    }



    private void updateChoiceUi() {
        // Hides the normal back and function icons and shows text buttons in their place, both
        // routed to onClick.
        mIvBack.setVisibility(View.GONE);
        mIvFunction.setVisibility(View.GONE);
        mTvFunction.setText(R.string.choose_all);
        mTvFunction.setVisibility(View.VISIBLE);
        mTvFunction.setTextColor(getResources().getColor(R.color.add_song_blue));
        mTvFunction.setOnClickListener(this);
        mTvBack.setText(R.string.cancel);
        mTvBack.setVisibility(View.VISIBLE);
        mTvBack.setTextColor(getResources().getColor(R.color.add_song_blue));
        mTvBack.setOnClickListener(this);
        // The title starts at a count of zero, since nothing is checked yet.
        setDeviceName(String.format(getResources().getString(R.string.scene_choice_mode_title), 0));
    }

    /**
     * 退出选择音乐状态ui
     */
    private void exitChoiceUi() {
        // Restores the icon bar and hides the complete button and the text buttons shown in choice
        // mode.
        mIvBack.setVisibility(View.VISIBLE);
        mIvFunction.setVisibility(View.VISIBLE);
        mTvFunction.setVisibility(View.GONE);
        mLlComplete.setVisibility(View.GONE);
        mTvBack.setVisibility(View.GONE);
        setDeviceName(R.string.a8_add_music);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // If the extra is absent this defaults to true, so back saves; only an explicit
                // false skips the save.
                boolean isAddplayList = getIntent().getBooleanExtra("update_playlist", true);
                if (isAddplayList) {
                    addDataToPlayList();
                }
                break;
            case R.id.tv_back:
                // Cancel still saves, using whatever mChosenTrackList holds, which is empty unless
                // complete was used.
                addDataToPlayList();
                break;
            case R.id.tv_function:
                // Same rule as the label in updateSelectedCount: when everything or at least 100
                // rows are checked, the tap clears them; otherwise it checks all.
                if (mLvSongsList.getCheckedItemCount() == mSongListAdapter.getCount() ||
                        mLvSongsList.getCheckedItemCount() >= 100) {
                    unSelectedAll();
                } else {
                    selectedAll();
                }
                break;
            case R.id.ll_complete:
                // Index i is both the list index and the row position, since the adapter was built
                // from mTrackList.
                for (int i = 0; i < mTrackList.size(); i++) {
                    if (mLvSongsList.isItemChecked(i)) {
                        mChosenTrackList.add(mTrackList.get(i));
                    }
                }
                // Runs after collecting, because leaving choice mode clears the checked states.
                exitChoiceMode();
                addDataToPlayList();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //退出
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // Back triggers a save and returns false without calling super.onKeyDown; the save
                // paths call finish.
                addDataToPlayList();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 保存歌单到数据库或音箱
     */
    private void addDataToPlayList() {

        if (mIsAddSong) {
            // The toast is posted because this method can be reached from HTTP callback threads.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(AddSongListActivity.this, R.string.a8_adding_song);
                }
            });

        } else {
            mIsAddSong = true;
            // The playlist named "我的收藏" is treated as favourites and is handled apart from
            // ordinary playlists.
            if (mPlayListName != null && mPlayListName.equals("我的收藏")) {
                if (!mIsFromMoting) {
                    // Eager findFirst loads the first stored PlayList together with its associated
                    // tracks, then replaces its tracks with the chosen ones.
                    PlayList playList = DataSupport.findFirst(PlayList.class, true);
                    playList.setTrackList(mChosenTrackList);
                    // The playlist is saved first, then each track. On failure the flag is cleared
                    // but the page stays open.
                    if (playList.save()) {
                        for (Track track : mChosenTrackList) {
                            track.save();
                        }
                        mIsAddSong = false;
                        finish();
                    } else {
                        mIsAddSong = false;
                    }
                } else {
                    String url = MeizuA8Utils.getUrl(mSpeakerIp, "7766", "AddFavourite");
                    Map<String, Object> data = new HashMap<String, Object>();
                    // Only a non-empty selection is sent to the speaker; with nothing chosen the
                    // page just closes.
                    if ((mChosenTrackList != null) && (mChosenTrackList.size() >= 1)) {
                        data.put("trackList", mChosenTrackList);

                        MeizuA8Utils.addFavourite(new RequestListener() {
                            @Override
                            public void onSuccess(String result) {
                                // finish is called from the callback thread here, while the error
                                // path posts its toast and finish to the UI thread.
                                finish();
                                mIsAddSong = false;
                            }

                            @Override
                            public void onError(String error) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(AddSongListActivity.this, R.string.error_adding_song);
                                        finish();
                                    }
                                });
                                mIsAddSong = false;
                            }
                        }, url, mGson.toJson(data));
                    } else {
                        finish();
                    }
                }
            } else {
                if (mIsUpdate) {
                    if (!mIsFromMoting) {
                        // Local update reloads the stored playlist by album name; speaker update
                        // keeps the new PlayList with only the album ID set.
                        mPlayList = DataSupport.where("albumName=?", mPlayListName).findFirst(PlayList.class, true);
                    }
                    mPlayList.setAlbumId(mAlbumId);
                } else {
                    // New playlists and the artist fields get the literal string "null", not a
                    // null reference.
                    mPlayList.setAlbumId("null");
                }
                mPlayList.setArtistId("null");
                mPlayList.setAlbumName(mPlayListName);
                mPlayList.setArtistName("null");
                if (!mChosenTrackList.isEmpty()) {
                    // The cover of the first chosen track becomes the playlist cover.
                    mPlayList.setAlbumCoverUrl(mChosenTrackList.get(0).getCoverUrl());
                    LogUtil.e(TAG, "url ==" + mPlayList.getAlbumCoverUrl());
                } else {
                    LogUtil.e(TAG, "url ==" + "null");
                    mPlayList.setAlbumCoverUrl("null");
                }
                mPlayList.setTrackList(mChosenTrackList);
                if (!mIsFromMoting) {
                    // On success the flag is left set, since the page finishes right after the
                    // tracks are saved.
                    if (mPlayList.save()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressBar.setVisibility(View.GONE);
                            }
                        });
                        for (Track track : mChosenTrackList) {
                            track.save();
                        }
                        finish();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressBar.setVisibility(View.GONE);
                                ToastUtil.show(AddSongListActivity.this, R.string.error_adding_song);
                                finish();
                                mIsAddSong = false;
                            }
                        });
                    }

                } else {
                    Map<String, Object> map = new HashMap<>();
                    // The request body is {"playList": {...}} serialized by Gson, including the
                    // chosen track list.
                    map.put("playList", mPlayList);
                    String param = mGson.toJson(map);
                    // With no speaker IP, nothing is sent; the flag is cleared and the page
                    // closes.
                    if (mSpeakerIp == null) {
                        mIsAddSong = false;
                        finish();
                    }
                    if (mSpeakerIp != null) {
                        String url = null;
                        // Update mode calls UpdateUserPlayList on port 7766; otherwise
                        // AddUserPlayList.
                        if (mIsUpdate) {
                            url = MeizuA8Utils.getUrl(mSpeakerIp, "7766", "UpdateUserPlayList");
                        } else {
                            url = MeizuA8Utils.getUrl(mSpeakerIp, "7766", "AddUserPlayList");
                        }
                        LogUtil.e(TAG, "url == " + url);
                        LogUtil.e(TAG, "param == " + param);
                        try {
                            // Set directly, without posting, since the request is started from a
                            // UI-thread click or key handler.
                            mProgressBar.setVisibility(View.VISIBLE);

                            HttpUtils.doPostAsyn(url, param, new Callback() {
                                @Override
                                public void onRequestComplete(String result) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mProgressBar.setVisibility(View.GONE);
                                            }
                                        });
                                        // A null reply, a non-zero status and an unparsable reply
                                        // all go through onRequestFail with null arguments. Its
                                        // body never reads those arguments, so the shared error
                                        // path is reused.
                                        if (result == null) {
                                            LogUtil.e(TAG, "result is null");
                                            onRequestFail(null, null);
                                            return;
                                        }
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            int status = jsonObject.getInt("status");
                                            // Only status 0 counts as success and closes the page;
                                            // the flag is not cleared in that case.
                                            if (status == 0) {
                                                finish();
                                            } else {
                                                onRequestFail(null, null);
                                            }
                                        } catch (JSONException e) {
                                            LogUtil.e(TAG, "error === " + e.getMessage());
                                            onRequestFail(null, null);
                                        }
                                }

                                @Override
                                public void onRequestFail(Request request, IOException e) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mProgressBar.setVisibility(View.GONE);
                                            ToastUtil.show(AddSongListActivity.this, R.string.error_adding_song);
                                            finish();
                                            mIsAddSong = false;
                                        }
                                    });
                                }
                            });
                        } catch (Exception e) {
                            // Catches only exceptions thrown while starting the request, and shows
                            // the same error handling as a failed reply.
                            LogUtil.e(TAG, "error === " + e.getMessage());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressBar.setVisibility(View.GONE);
                                    ToastUtil.show(AddSongListActivity.this, R.string.error_adding_song);
                                    finish();
                                    mIsAddSong = false;
                                }
                            });
                        }
                    }
                }
            }
        }

    }
}
