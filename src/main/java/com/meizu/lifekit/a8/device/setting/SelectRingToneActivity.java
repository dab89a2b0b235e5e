/*
 * Lets the user pick an alarm ringtone from a built-in default entry and the speaker's own
 * playlists, then returns the choice as playlist JSON plus its album id. initData puts the default
 * entry at the head of the adapter's list and starts an asynchronous GET of GetAllUserPlayList on
 * port 7766 of the speaker's IP. The callback reads data.playList, appends the playlists that have
 * tracks on the UI thread, and preselects the one whose album id equals the incoming playListId.
 * Taps update the same three fields. The back icon and the back key both return those fields with
 * RESULT_OK.
 */
package com.meizu.lifekit.a8.device.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.A8BaseVolumnActivity;
import com.meizu.lifekit.a8.device.adapter.RingtoneAdapter;
import com.meizu.lifekit.a8.device.config.HttpUtils;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.a8.entity.PlayList;
import com.meizu.lifekit.a8.entity.Track;
import com.ixderex.utils.LogUtil;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 铃声选择界面
 */
public class SelectRingToneActivity extends A8BaseVolumnActivity implements View.OnClickListener {
    public static final String TAG = SelectRingToneActivity.class.getSimpleName();

    private String mUrl;

    private Gson mGson;

    private List<PlayList> mSongsList;

    /**
     * mRingToneId starts as the caller's playListId and then follows taps; mPlayListStr stays null
     * until the request completes or an item is tapped.
     */
    private String mRingToneId, mPlayListStr;

    private String mSpeakerMac, mSpeakerIp;

    private PlayList mPlayList;

    private ListView mLvRingtone;

    private View mScanProgressView;

    private Callback mGetPlayListCallback;

    private RingtoneAdapter mRingtoneAdapter;

    /**
     * -1 means no row is selected; the value is handed to the adapter as is.
     */
    private int mSelectPosition = -1;

    /**
     * Album id given to the built-in default entry; if the incoming id equals it, that entry is
     * preselected at once, without waiting for the request.
     */
    public static final String DEFAULT_ALBUM_ID = "000000";

    @Override
    public void  initTitleBar(){
        setDeviceName(R.string.a8_ring);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_select_ring_tone);
        initView();
        initData();
        initEvent();
    }

    public void initView() {
        mLvRingtone = (ListView) this.findViewById(R.id.lv_play_list);
        mScanProgressView = this.findViewById(R.id.scan_progress_view);
    }

    public void initData() {
        mPlayList = new PlayList();
        mRingToneId = getIntent().getStringExtra("playListId");
        LogUtil.e(TAG, "mRingToneId == " + mRingToneId);
        mGson = new Gson();
        mSpeakerMac = MeizuA8Utils.getCurrentSpeakerMac(this);
        if (!TextUtils.isEmpty(mSpeakerMac)) {
            // The IP is looked up only when a speaker MAC is stored.
            mSpeakerIp = MeizuA8Utils.getDeviceIp(mSpeakerMac);
        }
        mUrl = MeizuA8Utils.getUrl(mSpeakerIp, "7766", "GetAllUserPlayList");
        mSongsList = new ArrayList<>();

        // The adapter is given mSongsList itself, so adding to that list and calling
        // notifyDataSetChanged updates the list view.
        mRingtoneAdapter = new RingtoneAdapter(getApplicationContext(), mSongsList);
        mLvRingtone.setAdapter(mRingtoneAdapter);

        // first entry is the built-in default ringtone
        PlayList playList = new PlayList();
        ArrayList<Track> trackArrayList = new ArrayList<>();
        // The empty track list marks this entry as the default for EditSpeakerClockActivity, which
        // shows its default label for it.
        playList.setTrackList(trackArrayList);
        playList.setAlbumName(getString(R.string.a8_ring_default));
        playList.setAlbumId(DEFAULT_ALBUM_ID);

        mSongsList.add(0, playList);
        if (DEFAULT_ALBUM_ID.equals(mRingToneId)) {
            mRingtoneAdapter.setItemSelect(0);
            mRingtoneAdapter.notifyDataSetChanged();
        }

        mGetPlayListCallback = new Callback() {
            @Override
            public void onRequestComplete(String result) {
                if (result != null) {
                    JsonParser jsonParser = new JsonParser();
                    JsonElement jsonElement = jsonParser.parse(result);
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    // The playlists are expected under data.playList; a response without them
                    // is ignored.
                    if (!jsonObject.has("data") || !jsonObject.get("data").isJsonObject()
                            || !jsonObject.getAsJsonObject("data").has("playList")
                            || !jsonObject.getAsJsonObject("data").get("playList").isJsonArray()) {
                        return;
                    }
                    // The checks above guarantee that this path exists and holds an array.
                    JsonArray jsonArray = jsonObject.getAsJsonObject("data").getAsJsonArray("playList");

                    final List<PlayList> songsList = mGson.fromJson(jsonArray, new TypeToken<List<PlayList>>() {
                    }.getType());
                    // The adapter's list is changed on the UI thread only, where the list view reads it.
                    if (!songsList.isEmpty()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only playlists with at least one track are appended, after the
                                // default entry at index 0.
                                for (int i = 0; i < songsList.size(); i++) {
                                    if (songsList.get(i).getTrackList() != null && !songsList.get(i).getTrackList().isEmpty()) {
                                        mSongsList.add(songsList.get(i));
                                    }
                                }

                                LogUtil.e(TAG, "mRingToneId = " + mRingToneId);

                                // The search also covers the default entry and stops at the first
                                // match. If nothing matches, mPlayList keeps its earlier value,
                                // which is the empty PlayList from initData unless an item was
                                // tapped, and that value is what gets serialized.
                                for (int i = 0; i < mSongsList.size(); i++) {
                                    // Entries are compared by album id; a list without one matches nothing.
                                    if (mRingToneId != null && mRingToneId.equals(mSongsList.get(i).getAlbumId())) {
                                        LogUtil.e(TAG, " i = " + i);
                                        mSelectPosition = i;
                                        mPlayList = mSongsList.get(i);
                                        break;
                                    }
                                }
                                mPlayListStr = mGson.toJson(mPlayList);
                                LogUtil.e(TAG, "mPlayListStr = " + mPlayListStr);

                                mRingtoneAdapter.setItemSelect(mSelectPosition);
                                mRingtoneAdapter.notifyDataSetChanged();
                                cancelProgressView();
                            }
                        });
                    }
                }
            }

            @Override
            public void onRequestFail(Request request, IOException e) {
                // A failed request is only logged, and the list keeps just the default entry.
                LogUtil.e(TAG, "request = " + request.toString() + "e.getMessage" + e.getMessage());
            }
        };

        // At this point the list holds only the default entry, so the request starts every time
        // the activity is created.
        if (mSongsList.size() == 1) {
            showProgressView();
            HttpUtils.doGetAsyn(mUrl, mGetPlayListCallback);
        }
    }

    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mLvRingtone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped entry becomes the result at once: its JSON and album id are what the
                // exits return.
                mPlayList = (PlayList) mRingtoneAdapter.getItem(position);
                mPlayListStr = mGson.toJson(mPlayList);
                LogUtil.e(TAG, " mPlayListStr = " + mPlayListStr);
                mSelectPosition = position;
                mRingtoneAdapter.setItemSelect(mSelectPosition);
                mRingToneId = mPlayList.getAlbumId();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                Intent intent = new Intent();
                // Both exits send the current fields, so leaving without any choice returns a null
                // playList and the incoming id unchanged.
                intent.putExtra("playList", mPlayListStr);
                intent.putExtra("ring_tong_id", mRingToneId);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            // This gives the same result as the back icon, so EditSpeakerClockActivity receives
            // the choice however the screen is left.
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent();
                intent.putExtra("playList", mPlayListStr);
                intent.putExtra("ring_tong_id", mRingToneId);
                setResult(RESULT_OK, intent);
                finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showProgressView() {
        TextView tvProgressText = (TextView) mScanProgressView.findViewById(R.id.tv_progress_tips);
        tvProgressText.setText(R.string.scan_progress_tips);
        mScanProgressView.setVisibility(View.VISIBLE);
    }

    private void cancelProgressView() {
        mScanProgressView.setVisibility(View.GONE);
    }

    /**
     * This adds no members; onRequestComplete and onRequestFail come from HttpUtils.CallBack.
     */
    public abstract class Callback implements HttpUtils.CallBack {
    }
}
