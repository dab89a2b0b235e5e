/*
 * Shows the user's playlists for the current speaker in a grid, loaded from the local database or
 * from a speaker response in the JSON callback, and lets the user open, play, create or
 * bulk-delete them. The lifecycle sets the order. onActivityCreated wires the views, the data and
 * the listeners, and each onResume re-reads the speaker details from the host and reloads the grid
 * from the database. Long-pressing a cell enters a multi-select mode that borrows the host
 * activity's title bar, delete bar and view pager, and exitChoiceMode gives them back. After each
 * load or delete, the playlist rows, the grid adapter, mSongsList and mAbumNameList are brought
 * back in step, and a small handler hides the progress bar one second later.
 */
package com.meizu.lifekit.a8.device;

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
import android.widget.AbsListView;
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
import org.litepal.crud.DataSupport;

/**
 * The grid shows mSongsList plus one trailing cell for creating a playlist. The code below treats
 * position mSongsList.size(), which is also getCount() - 1, as that cell, and treats position 0 as
 * a list that cannot be selected for deletion.
 */
public class MyMusicFragment extends Fragment implements View.OnClickListener {
    /**
     * Created in initData on the thread running onActivityCreated, so the delayed messages it
     * receives run on that thread's looper.
     */
    private UiHandler mUiHandler;

    public static final String TAG = MyMusicFragment.class.getSimpleName();
    public static final int MAX_PLAYLIST_COUNT = 30;

    /**
     * Message code sent to mUiHandler to hide the progress bar; it is sent with a 1000 ms delay
     * after the grid is refreshed or a delete fully succeeds.
     */
    public static final int HIDE_PROGRESS_BAR = 32;

    /**
     * Raw playList array from the last speaker response that had a data object, kept alongside the
     * parsed lists.
     */
    private JsonArray mJsonArray;

    private DisplayImageOptions mOptions;
    private ImageLoaderConfiguration mConfig;
    private ImageLoader mImageLoader;
    /**
     * The host activity when it implements PlayListClicked, otherwise null; when set, tapping a
     * non-empty list plays it instead of opening it.
     */
    private PlayListClicked mplayListClicked;

    private SpeakerSwitchAdapter mSpeakerSwitchAdapter;
    private PlayListGridViewAdapter mPlayListGridViewAdapter;

    private Activity mContext;

    /**
     * MAC of the current speaker. It is re-read on each load and each delete and written into
     * every seeded AddToPlayList row.
     */
    private String mDeviceMac;
    private String mPlayListName;

    private Gson mGson;

    private String mUrl;
    private String mSpeakerIp = null;

    /**
     * True between enterChoiceMode and exitChoiceMode.
     */
    private boolean mInselectMode;
    private int mIndex;
    private int mPlayListCount = 0;
    private int mCurentSpeakerPosition = 0;//当前音箱位置
    /**
     * Set when the user leaves to pick songs for a new list; setUpdateUIFlag lets callers change
     * it.
     */
    private boolean isNeedUpdateUI = false;
    /**
     * Playlists currently shown, without lists whose track list is null and without the
     * play-history list. It is null until the first load, and while it is null a tap on a cell
     * shows the connect-to-speaker toast.
     */
    private List<PlayList> mSongsList;
    private List<SpeakerDevice> mSpeakerList;
    private RelativeLayout mRlProgressBar;
    private RelativeLayout mRlTitleBar;
    private RelativeLayout mRlHomeHead;
    private RelativeLayout mRlDelete;
    private RelativeLayout mRlPlay;

    private TextView mTvSelectConut;
    private TextView mTvSelect;
    private TextView mTvBack;
    private int mFragmentIndex;
    private PlayListGridView mGvPlayList;
    /**
     * Album names of the shown lists, rebuilt by setAbumNameList and used to reject duplicate
     * names for new lists.
     */
    private List<String> mAbumNameList;

    /**
     * Implemented by a host activity that can play a whole list; initData picks it up with an
     * instanceof check.
     */
    public interface PlayListClicked {
        public void playCollect(PlayList playList);
    }


    public boolean isInselectMode() {
        return mInselectMode;
    }

    public void setInselectMode(boolean inselectMode) {
        this.mInselectMode = inselectMode;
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
        LogUtil.d(TAG, "onActivityCreated");
        // The order matters: initData binds its adapter to the grid found by initView, and
        // initEvent attaches listeners to views from initView and uses the adapter made in
        // initData.
        initView();
        initData();
        initEvent();
    }

    public void initView() {

        // Only the grid lives in this fragment's layout. The title bar, header, delete and play
        // bars and the progress bar are looked up in the host activity's layout, so each is null
        // if the host lacks it.
        mGvPlayList = (PlayListGridView) getView().findViewById(R.id.gv_my_playlist);
        mRlTitleBar = (RelativeLayout) getActivity().findViewById(R.id.music_home_layout_title_bar);
        mRlHomeHead = (RelativeLayout) getActivity().findViewById(R.id.rl_home_head);
        mRlDelete = (RelativeLayout) getActivity().findViewById(R.id.rl_delete);
        mRlPlay = (RelativeLayout) getActivity().findViewById(R.id.rl_play_control);
        // The title-bar text views exist only when the host provides the bar; initEvent skips
        // listeners for any left null.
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
        // Re-reads the speaker address first, then reloads playlists from the database, so lists
        // created or changed in other screens show up on return.
        updateData();
        updateMySpeakersUI();
        updateMyCollectsUI();
        LogUtil.e(TAG, "=====onResume====");

    }

    public void updateData() {
        // Only a LocalMusicActivity host supplies the current speaker IP; with any other host the
        // speaker fields keep their earlier values.
        if (this.isAdded() && getActivity() instanceof LocalMusicActivity) {
            LocalMusicActivity localMusicHomeActivity =
                    (LocalMusicActivity) getActivity();
            mSpeakerIp = localMusicHomeActivity.getCurrentSpeakerIp();
            mSpeakerList = DataSupport.findAll(SpeakerDevice.class);
            // The URL is built from the speaker IP, the fixed port string and the
            // GetAllUserPlayList command.
            mUrl = MeizuA8Utils.getUrl(mSpeakerIp, "7766", "GetAllUserPlayList");
            mDeviceMac = MeizuA8Utils.getCurrentSpeakerMac(mContext);
        }
    }

    public void updateMySpeakersUI() {
    }

    /**
     * Loads every PlayList row with its associated rows (the true flag asks LitePal for eager
     * loading), filters the result, pushes it to the grid and keeps the AddToPlayList table in
     * step. The database work runs on the calling thread, and only the adapter update is posted to
     * the UI thread.
     */
    public void getPlayListFormDataBase() {
        List<PlayList> songsList = DataSupport.findAll(PlayList.class, true);//获取数据对象

        // mSongsList and songsList are the same list object, so the clear and addAll below also
        // leave mSongsList filtered.
        mSongsList = songsList;
        List<PlayList> tempList = new ArrayList<PlayList>();
        Log.d(TAG, "获取到的歌单的数量为songsList.size=" + songsList.size());
        for (int i = 0; i < songsList.size(); i++) {
            int count = 0;
            // Drops lists whose track list is null and the list named 播放历史 (play history); count
            // only flags the current list and is reset on each pass.
            if ((songsList.get(i).getTrackList() == null) || (songsList.get(i).getAlbumName().equals("播放历史"))) {
                Log.d(TAG, "出现空歌单");
                count += 1;
            }
            if (count == 0) {
                tempList.add(songsList.get(i));
            }
        }
        songsList.clear();
        songsList.addAll(tempList);

        if (songsList != null) {
            mPlayListCount = songsList.size();
            // Keeps the duplicate-name check in step with what the grid shows.
            setAbumNameList(songsList);
        }


        // Adapter changes must happen on the UI thread; mUiHandler hides the progress bar one
        // second later.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPlayListGridViewAdapter.setData(songsList);
                mPlayListGridViewAdapter.notifyDataSetChanged();
                mUiHandler.sendEmptyMessageDelayed(HIDE_PROGRESS_BAR, 1000);
            }
        });
        LogUtil.e(TAG, "mPlayListCount = " + mPlayListCount);
        mDeviceMac = MeizuA8Utils.getCurrentSpeakerMac(mContext);
        /*初始化数据库信息*/
        if (mPlayListCount <= 1) {
            DataSupport.deleteAll(AddToPlayList.class);

        } else {
            /*数据库为空时才添加数据*/
            List<AddToPlayList> addToPlayLists = DataSupport.findAll(AddToPlayList.class);
            if ((addToPlayLists != null) && (addToPlayLists.isEmpty())) {
                for (int i = 0; i < songsList.size(); i++) {
                    AddToPlayList addToPlayList = new AddToPlayList();

                    String title = songsList.get(i).getAlbumName();
                    // A title containing ' 电台' is passed through getSubString with that marker and
                    // then stored as both the title and the nickname.
                    if (title.contains(" 电台")) {
                        title = MeizuA8Utils.getSubString(songsList.get(i).getAlbumName(), " 电台");
                    }
                    addToPlayList.setDeviceMac(mDeviceMac);
                    addToPlayList.setTitle(title);
                    addToPlayList.setNickName(title);
                    MeizuA8Utils.saveAddToPlaylist(addToPlayList);
                }


            }
        }


    }

    /**
     * Refreshes the collection grid by reloading from the database synchronously on the caller's
     * thread.
     */
    public void updateMyCollectsUI() {
        getPlayListFormDataBase();

    }

    /**
     * Posts to the UI thread, so it may be called from any thread; showMusicHomeHeadView does not
     * post and must run on the UI thread.
     */
    public void hideMusicHomeHeadView() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRlHomeHead.setVisibility(View.GONE);
            }
        });
    }

    public void showMusicHomeHeadView() {
        mRlHomeHead.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the handler, the adapter and the response callback. It must run after initView
     * because the adapter is bound to mGvPlayList, and the adapter receives mSongsList, which is
     * null before the first load.
     */
    public void initData() {
        mUiHandler = new UiHandler(this);
        mContext = this.getActivity();
        mGson = new Gson();
        mImageLoader = ImageLoader.getInstance();
        if (getActivity() instanceof PlayListClicked) {
            this.mplayListClicked = (PlayListClicked) getActivity();
        }
        mPlayListGridViewAdapter = new PlayListGridViewAdapter(mContext, mSongsList, mImageLoader, mGvPlayList);
        mGvPlayList.setAdapter(mPlayListGridViewAdapter);
        mDeviceMac = MeizuA8Utils.getCurrentSpeakerMac(mContext);
        // Handles the speaker's playlist response. It parses result as a JSON object, reads
        // data.playList into PlayList objects, then applies the same filtering, grid update and
        // AddToPlayList seeding as getPlayListFormDataBase.
        mPlayListCallBack = new Callback() {
            @Override
            public void onRequestComplete(final String result) {

                Log.d(TAG, "result ==" + result);

                if (result != null) {
                    JsonParser jsonParser = new JsonParser();
                    JsonObject jsonObject = jsonParser.parse(result).getAsJsonObject();

                    // A missing or JSON-null data member leaves the grid and the lists untouched.
                    JsonObject obj = jsonObject.getAsJsonObject("data");
                    if (!(obj == null) && !(obj.isJsonNull())) {
                        JsonArray jsonArray = obj.getAsJsonArray("playList");
                        mJsonArray = jsonArray;
                        Gson gson = new Gson();

                        List<PlayList> songsList = gson.
                                fromJson(jsonArray, new TypeToken<List<PlayList>>() {
                                }.getType());
                        mSongsList = songsList;

                        /*处理null数据问题*/
                        List<PlayList> tempList = new ArrayList<PlayList>();
                        Log.d(TAG, "获取到的歌单的数量为songsList.size=" + songsList.size());
                        for (int i = 0; i < songsList.size(); i++) {
                            int count = 0;
                            if ((songsList.get(i).getTrackList() == null) || (songsList.get(i).getAlbumName().equals("播放历史"))) {
                                Log.d(TAG, "出现空歌单");
                                count += 1;
                            }
                            if (count == 0) {
                                tempList.add(songsList.get(i));
                            }
                            // For the list named 我的收藏 (my favourites), every locally stored Track
                            // row is appended to its track list. The list object was already added
                            // to tempList, so the shown list also gets the extra tracks.
                            if (songsList.get(i).getAlbumName().equals("我的收藏")) {
                                List<Track> trackList = DataSupport.findAll(Track.class);
                                PlayList playList = songsList.get(i);
                                ArrayList<Track> oldTrackList = playList.getTrackList();
                                oldTrackList.addAll(trackList);
                                playList.setTrackList(oldTrackList);
                            }
                        }
                        songsList.clear();
                        songsList.addAll(tempList);

                        if (songsList != null) {
                            mPlayListCount = songsList.size();
                            setAbumNameList(songsList);
                        }


                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mPlayListGridViewAdapter.setData(songsList);
                                mPlayListGridViewAdapter.notifyDataSetChanged();
                                mUiHandler.sendEmptyMessageDelayed(HIDE_PROGRESS_BAR, 1000);
                            }
                        });
                        LogUtil.e(TAG, "mPlayListCount = " + mPlayListCount);
                        mDeviceMac = MeizuA8Utils.getCurrentSpeakerMac(mContext);
                        /*初始化数据库信息*/
                        if (mPlayListCount <= 1) {
                            DataSupport.deleteAll(AddToPlayList.class);

                        } else {
                            /*数据库为空时才添加数据*/
                            List<AddToPlayList> addToPlayLists = DataSupport.findAll(AddToPlayList.class);
                            if ((addToPlayLists != null) && (addToPlayLists.isEmpty())) {
                                for (int i = 0; i < songsList.size(); i++) {
                                    AddToPlayList addToPlayList = new AddToPlayList();

                                    String title = songsList.get(i).getAlbumName();
                                    if (title.contains(" 电台")) {
                                        title = MeizuA8Utils.getSubString(songsList.get(i).getAlbumName(), " 电台");
                                    }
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

            // On a network failure the progress bar is hidden; the toast and the A8StatusEvent
            // post on EventBus happen only while Wi-Fi is connected.
            @Override
            public void onRequestFail(Request request, IOException e) {

                LogUtil.e(TAG, "request = " + request.toString() + "e.getMessage" + e.getMessage());

                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressBar();
                        if (AppUtil.isWifiConnected(getActivity())) {
                            ToastUtil.show(mContext, R.string.a8_load_track_playlist_fail);
                            EventBus.getDefault().post(new A8StatusEvent("can not connect speaker"));
                        }
                    }
                });
            }
        };

    }

    /**
     * Looks the bar up by id in the host activity on every call rather than using mRlTitleBar.
     */
    private void showTitleBar() {
        mContext.findViewById(R.id.music_home_layout_title_bar).setVisibility(View.VISIBLE);
    }

    private void hideTitleBar() {
        mContext.findViewById(R.id.music_home_layout_title_bar).setVisibility(View.GONE);
    }


    /**
     * 进入选择模式
     */
    private void enterChoiceMode(int position) {
        // Swaps the play bar for the delete bar, hides the header and shows the title bar with
        // cancel, select-all and a zero count before switching the grid to multiple choice.
        mRlPlay.setVisibility(View.GONE);
        mRlDelete.setVisibility(View.VISIBLE);
        setInselectMode(true);
        hideMusicHomeHeadView();
        showTitleBar();
        updateEnterChoiceUi();

        // Choices are cleared before the mode switch so no stale checks survive. The long-pressed
        // cell is pre-checked unless it is position 0, which cannot be deleted; a long press on
        // cell 2, for example, starts with a count of 1.
        mGvPlayList.clearChoices();
        mGvPlayList.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
        if (position != 0) {
            mGvPlayList.setItemChecked(position, true);
            updateSelectedCount();
        }
        mPlayListGridViewAdapter.notifyDataSetChanged();
        // Paging is locked while selecting so a swipe cannot move to another page with choices
        // pending; exitChoiceMode unlocks it.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyViewPager vw_pager = (MyViewPager) getActivity().findViewById(R.id.vw_pager);
                vw_pager.setScrollble(false);
            }
        });

    }

    /**
     * 全选
     */
    private void selectAll() {
        // Checks positions 1 to getCount() - 2, skipping the protected first list and the trailing
        // new-list cell. With 5 lists the adapter has 6 cells, and positions 1 to 4 get checked.
        for (int i = 0; i < mPlayListGridViewAdapter.getCount() - 1; i++) {
            if (i != 0) {
                mGvPlayList.setItemChecked(i, true);
            }
        }
        updateSelectedCount();
    }

    /**
     * 全不选
     */
    private void unSelectAll() {
        // Clears every check and refreshes the cells so their selected look is redrawn.
        mGvPlayList.clearChoices();
        mPlayListGridViewAdapter.notifyDataSetChanged();
        updateSelectedCount();
    }

    private void updateSelectedCount() {
        //最后一项为新建歌单，不可选中
        mGvPlayList.setItemChecked(mPlayListGridViewAdapter.getCount() - 1, false);

        int selectedCount;
        if (mGvPlayList.getCheckedItemCount() == 0) {
            selectedCount = 0;
        } else {
            selectedCount = mGvPlayList.getCheckedItemCount();
        }

        // scene_choice_mode_title is used as a format string with one integer slot for the count.
        mTvSelectConut.setText(String.format(getString(R.string.scene_choice_mode_title), selectedCount));

        // getCount() - 2 is the number of selectable cells, meaning all but the first list and the
        // new-list cell. When all of them are checked the button offers deselect-all, and onClick
        // uses the same test to choose between unSelectAll and selectAll.
        if (mGvPlayList.getCheckedItemCount() == mPlayListGridViewAdapter.getCount() - 2) {
            mTvSelect.setText(R.string.choose_nothing);
        } else {
            mTvSelect.setText(R.string.choose_all);
        }
    }

    /**
     * Resets the title-bar texts and colours to their selection-mode state, with the count at 0.
     */
    private void updateEnterChoiceUi() {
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
     * Undoes enterChoiceMode. The null checks let it run before initData has created the adapter,
     * and setting choice mode to none stops the grid from tracking checks.
     */
    public void exitChoiceMode() {
        mRlDelete.setVisibility(View.GONE);
        mRlPlay.setVisibility(View.VISIBLE);
        showMusicHomeHeadView();
        hideTitleBar();
        setInselectMode(false);
        if (mGvPlayList != null && mPlayListGridViewAdapter != null) {
            mGvPlayList.setChoiceMode(GridView.CHOICE_MODE_NONE);
            mGvPlayList.clearChoices();
            mPlayListGridViewAdapter.notifyDataSetChanged();
        }
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyViewPager vw_pager = (MyViewPager) getActivity().findViewById(R.id.vw_pager);
                vw_pager.setScrollble(true);
            }
        });
    }


    /**
     * Overrides the IP only until the next updateData call, which onResume makes and which
     * re-reads the IP from a LocalMusicActivity host.
     */
    public void setMyCurrentSpeakerIp(String ip) {
        mSpeakerIp = ip;
    }


    @Override
    public void onPause() {
        LogUtil.d(TAG, "onPause");

        super.onPause();
    }


    @Override
    public void onDestroyView() {
        LogUtil.d(TAG, "onDestroyView");
        // The response callback refers to views and the adapter, so it is dropped together with
        // the view.
        mPlayListCallBack = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Registers this fragment as the click listener for the delete bar and for the cancel and
     * select-all texts, each only if found in the host, and installs the grid's click and
     * long-press handlers.
     */
    public void initEvent() {
        if (mRlDelete != null) {
            mRlDelete.setOnClickListener(this);
        }
        if (mTvBack != null) {
            mTvBack.setOnClickListener(this);
        }
        if (mTvSelect != null) {
            mTvSelect.setOnClickListener(this);
        }
        mGvPlayList.setOnItemLongClickListener(new GridView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Long-pressing the trailing new-list cell does nothing. Returning true consumes
                // the event, so no normal click follows.
                if (position != mGvPlayList.getCount() - 1) {
                    enterChoiceMode(position);
                }

                return true;
            }
        });
        mGvPlayList.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Outside choice mode a tap creates, plays or opens a list; inside it, the grid
                // itself toggles the tapped cell's check.
                if (mGvPlayList.getChoiceMode() != AbsListView.CHOICE_MODE_MULTIPLE) {

                    // No load has finished yet, so there is nothing to open.
                    if (mSongsList == null) {
                        ToastUtil.show(getActivity(), "请连接音箱后重试");

                    } else if (position == mSongsList.size()) {

                        // The tapped cell is the trailing new-list cell, so a dialog asks for the
                        // new list's name.
                        EditDialog editDialog = new EditDialog(mContext, new EditDialog.OnEditDialogInterface() {
                            @Override
                            public void onConfirm(String text) {
                                // The name is trimmed and stripped of newlines, then rejected if
                                // it matches a shown list or is empty. The 24 limit is checked
                                // with getLength on the raw text, not on the trimmed name.
                                mPlayListName = text.trim().replace("\n", "");
                                if (isContainAbumName(mPlayListName)) {
                                    ToastUtil.show(mContext, R.string.play_list_cannot_be_repeat);
                                } else if (!TextUtils.isEmpty(mPlayListName)) {
                                    if (MeizuA8Utils.getLength(text) > 24) {
                                        ToastUtil.show(mContext, R.string.a8_play_list_name_too_long);
                                    } else {
                                        // hasLocalMusic in the APPSETTING preferences defaults to
                                        // true, so without a stored value the user is sent to pick
                                        // songs; only when it is false is an empty list saved
                                        // directly.
                                        boolean hasLocalMusic = getActivity().getSharedPreferences("APPSETTING", 0).getBoolean("hasLocalMusic", true);
                                        if (!hasLocalMusic) {
                                            // The string "null" fills the id, artist and cover
                                            // fields of a list created without songs; the album
                                            // name carries the user's chosen name.
                                            PlayList playList = new PlayList();
                                            playList.setAlbumId("null");
                                            playList.setArtistId("null");
                                            playList.setArtistName("null");
                                            playList.setAlbumCoverUrl("null");
                                            playList.setAlbumName(mPlayListName);
                                            ArrayList<Track> trackArrayList = new ArrayList<Track>();
                                            playList.setTrackList(trackArrayList);
                                            // If save returns false, only a log line is written
                                            // and the grid is not refreshed.
                                            if (playList.save()) {
                                                mContext.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        updateMyCollectsUI();
                                                    }
                                                });

                                            } else {
                                                LogUtil.e(TAG, "database save err!!!");
                                            }
                                        } else {
                                            // Marks that the grid needs refreshing after
                                            // AddSongListActivity, which receives the chosen name.
                                            isNeedUpdateUI = true;
                                            Intent intent = new Intent(getActivity(), AddSongListActivity.class);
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
                        editDialog.setTitle(R.string.a8_new_song_list);
                        // Suggests a default name numbered by the current list count: with 3 lists
                        // the adapter has 4 cells and the text becomes 歌单3.
                        editDialog.setText("歌单" + (mPlayListGridViewAdapter.getCount() - 1));
                        editDialog.show();
                    } else {
                        // A tap on a list with a null track list does nothing.
                        if (mSongsList.get(position).getTrackList() != null) {
                            // A host that plays whole lists (PlayListClicked) is handed the list.
                            if (mplayListClicked != null && !mSongsList.get(position).getTrackList().isEmpty()) {
                                mplayListClicked.playCollect(mSongsList.get(position));
                            } else if (!mSongsList.get(position).getTrackList().isEmpty()) {
                                // Without a playing host, a non-empty list opens
                                // PlaylistSongsActivity with the whole PlayList serialized into
                                // the intent, together with the speaker IP.
                                Intent intent = new Intent(mContext, PlaylistSongsActivity.class);
                                LogUtil.e(TAG, "mPlaylist mSongsList.get(position) = " + mSongsList.get(position));
                                intent.putExtra("playlist_songs", (Serializable) mSongsList.get(position));
                                intent.putExtra(MeizuA8Utils.DEVICE_IP_CONDITION, mSpeakerIp);
                                startActivity(intent);
                            } else {
                                // An empty list opens EmptySongsActivity with its name, album id
                                // and speaker IP, flagged as an update of an existing list.
                                Intent intent = new Intent(getActivity(), EmptySongsActivity.class);
                                intent.putExtra("playlist_name", mSongsList.get(position).getAlbumName());
                                intent.putExtra("albumId", mSongsList.get(position).getAlbumId());
                                intent.putExtra("IP", mSpeakerIp);
                                intent.putExtra("update_playlist", true);
                                startActivity(intent);
                            }
                        }
                    }

                } else {
                    // In choice mode the grid has already toggled the tapped cell. A tap on the
                    // first list is undone with a toast, a tap on the new-list cell changes
                    // nothing here, and any other tap refreshes the cells and the count.
                    if (position == mSongsList.size() || position == 0) {
                        if (position == 0) {
                            mGvPlayList.setItemChecked(0, false);
                            ToastUtil.show(mContext, getString(R.string.a8_rm_favourite_album_tips));
                        }
                    } else {
                        mPlayListGridViewAdapter.notifyDataSetChanged();
                        updateSelectedCount();
                    }
                }


            }
        });


    }


    public void setIndex(int index) {
        mIndex = index;
    }

    /**
     * Lets the anonymous handler in initData be kept in the typed field mPlayListCallBack; its two
     * methods come from HttpUtils.CallBack.
     */
    public abstract class Callback implements HttpUtils.CallBack {
    }

    private Callback mPlayListCallBack;


    //启动音乐服务
    public void startMusicService(String ip, String deviceMac) {
        // Targets the music service by action name, limited to the app package by setPackage. The
        // bundle carries the IP and message code 13, and the MAC travels as a separate extra.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("IP", ip);
        bundle.putInt("MSG", 13);
        intent.putExtras(bundle);
        intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
        intent.setPackage("com.meizu.lifekit.a8");
        intent.putExtra("deviceMac", deviceMac);
        getActivity().startService(intent);
        Log.d(TAG, "start music service");
    }

    /**
     * Lets a caller set or clear the flag that the new-list flow sets before opening the song
     * picker.
     */
    public void setUpdateUIFlag(boolean isNeedUpdateUI) {
        this.isNeedUpdateUI = isNeedUpdateUI;

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Gathers the names of the checked lists, leaves choice mode, deletes each name's
            // PlayList rows in order, then rebuilds the grid without the names that were deleted.
            case R.id.rl_delete:
                final Gson gson = new Gson();
                PlayList currentPlayList = new PlayList();
                final List<String> list = new ArrayList<>();
                Map<String, String> map = new HashMap<String, String>();
                // Names are read while the checks still exist, before exitChoiceMode clears them;
                // unchecked cells add nothing.
                for (int i = 0; i < mPlayListGridViewAdapter.getCount(); i++) {
                    if ((mGvPlayList.isItemChecked(i))) {
                        currentPlayList = (PlayList) mPlayListGridViewAdapter.getItem(i);
                        String albumId = currentPlayList.getAlbumId();
                        list.add(currentPlayList.getAlbumName());

                    }
                }
                // With nothing checked, only a toast is shown and the grid stays in choice mode.
                if (list.isEmpty()) {
                    ToastUtil.show(mContext, R.string.a8_playlist_can_not_delete);
                } else {

                    // Called on the UI thread, runOnUiThread runs the task at once, so the grid
                    // leaves choice mode before the database work below.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            exitChoiceMode();
                        }
                    });
                    final String deviceMac = MeizuA8Utils.getCurrentSpeakerMac(mContext);
                    mDeviceMac = deviceMac;
                    mFragmentIndex = ((LocalMusicActivity) mContext).getFragmentIndex();
                    // The progress bar is shown only when the host reports fragment index 2, while
                    // the hide steps below run either way.
                    if (mFragmentIndex == 2) {
                        showProgressBar();
                    }
                    boolean isDelAll = false;
                    int index = 0;
                    // Deleting stops at the first name that removes no rows. isDelAll ends true
                    // only if every name removed at least one row, and index then points at the
                    // failing name.
                    for (index = 0; index < list.size(); index++) {
                        if (DataSupport.deleteAll(PlayList.class, "albumName=?", list.get(index)) <= 0) {
                            isDelAll = false;
                            LogUtil.e(TAG, "删除失败");
                            break;

                        } else {
                            isDelAll = true;
                        }

                    }
                    // On full success the progress bar hides after the usual 1000 ms delay.
                    if (isDelAll) {
                        mUiHandler.sendEmptyMessageDelayed(HIDE_PROGRESS_BAR, 1000);
                    } else {
                        // The toast names the failed list, and the list is then cut back to the
                        // names before it. For example, [A, B, C] with B failing gives index 1,
                        // removes C and B, and leaves [A], so only A leaves the grid.
                        ToastUtil.show(mContext, mContext.getString(R.string.a8_delete_track) + ":" + list.get(index) + mContext.getString(R.string.a8_fail));
                        int size = list.size();
                        for (int i = size - 1; i >= index; i--) {

                            list.remove(i);
                        }
                        hideProgressBar();
                    }
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Rebuilds the shown lists from mSongsList without any name in list.
                            // For each removed list, titleList gets its only track's title when it
                            // has one track, its album name when it has more, and nothing when it
                            // is empty. removePlayListInfo then receives these titles with the
                            // speaker MAC.
                            List<PlayList> songlist = new ArrayList<PlayList>();
                            songlist.clear();
                            List<String> titleList = new ArrayList<String>();
                            for (int i = 0; i < mSongsList.size(); i++) {
                                int count = 0;
                                for (int j = 0; j < list.size(); j++) {
                                    if (mSongsList.get(i).getAlbumName().equals(list.get(j))) {
                                        count++;
                                    }

                                }
                                LogUtil.e(TAG, "count = " + count);
                                if (count == 0) {
                                    songlist.add(mSongsList.get(i));
                                } else {
                                    if (mSongsList.get(i).getTrackList().size() == 1) {
                                        titleList.add(mSongsList.get(i).getTrackList().get(0).getTrackTitle());
                                    } else if (mSongsList.get(i).getTrackList().size() > 1) {
                                        titleList.add(mSongsList.get(i).getAlbumName());
                                    }

                                }

                            }
                            MeizuA8Utils.removePlayListInfo(deviceMac, titleList);
                            mSongsList.clear();
                            mSongsList.addAll(songlist);
                            // mSongsList keeps its object identity while its contents are
                            // replaced, and the name list is rebuilt so a deleted name can be
                            // reused.
                            setAbumNameList(mSongsList);
                            LogUtil.e(TAG, "songlist = " + songlist.toString());
                            mPlayListGridViewAdapter.setData(songlist);
                            mPlayListGridViewAdapter.notifyDataSetChanged();
                        }
                    });
                }
                break;
            case R.id.tv_music_home_back:
                exitChoiceMode();
                break;
            case R.id.tv_music_home_function:
                // Toggles between select-all and deselect-all using the same full-selection test
                // that updateSelectedCount uses for the button label.
                if (mGvPlayList.getCheckedItemCount() == mPlayListGridViewAdapter.getCount() - 2) {
                    unSelectAll();
                } else {
                    selectAll();
                }
                break;
        }

    }

    /**
     * 隐藏进度条
     */
    private void hideProgressBar() {
        // The null check is needed because the bar comes from the host activity and may be
        // missing; it is called from the handler, the failure callback and the delete flow.
        if (mRlProgressBar != null)
            mRlProgressBar.setVisibility(View.GONE);
    }

    /**
     * 显示进度条
     */
    private void showProgressBar() {
        mRlProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the name list with a new one on each call; an empty or null input leaves it empty,
     * so no name counts as a duplicate.
     */
    public void setAbumNameList(List<PlayList> songsList) {
        mAbumNameList = null;
        mAbumNameList = new ArrayList<String>();
        if (songsList != null && songsList.size() > 0) {
            for (PlayList playList : songsList) {
                mAbumNameList.add(playList.getAlbumName());
            }
        }
    }

    /**
     * Exact, case-sensitive match against the shown names; a null name or a list not yet built
     * returns false.
     */
    public boolean isContainAbumName(String abumName) {
        if (abumName != null && mAbumNameList != null) {
            return mAbumNameList.contains(abumName);
        } else {
            return false;
        }
    }

    /**
     * Runs HIDE_PROGRESS_BAR messages on the looper of the thread that created it, ignores other
     * codes, and calls the fragment stored at construction.
     */
    private static class UiHandler extends Handler {
        private WeakReference<MyMusicFragment> mFragmentRefer;
        private MyMusicFragment mMyMusicFragment;

        private UiHandler(MyMusicFragment fragmentRefer) {
            this.mFragmentRefer = new WeakReference<MyMusicFragment>(fragmentRefer);
            this.mMyMusicFragment = mFragmentRefer.get();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDE_PROGRESS_BAR:
                    mMyMusicFragment.hideProgressBar();
                    break;
            }
        }
    }
}
