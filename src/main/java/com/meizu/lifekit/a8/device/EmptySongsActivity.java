/*
 * Shows the screen for a speaker playlist with no songs. The playlist name, album id, update flag
 * and speaker IP come from the launching intent. The add-songs button passes these extras on to
 * AddSongListActivity and finishes, so this screen does not stay behind it. For any album id other
 * than the favourites id, a title-bar icon opens a rename dialog. The dialog changes the title at
 * once and posts an UpdateUserPlayList request with an empty track list to the speaker. The stored
 * name is only replaced when the reply carries status 0.
 */
package com.meizu.lifekit.a8.device;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.config.HttpUtils;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.utils.common.ToastUtil;
import com.meizu.lifekit.a8.device.view.EditDialog;
import com.meizu.lifekit.a8.entity.PlayList;
import com.meizu.lifekit.a8.entity.Track;
import com.ixderex.utils.LogUtil;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 没有歌曲时展示的Activity，创建歌单和跟新歌单都从这个界面过去
 *
 */
public class EmptySongsActivity extends A8BaseVolumnActivity implements View.OnClickListener {

    private Button mBtnAddSongs;
    /**
     * Name shown in the title and forwarded to the song picker; it takes a new value only after
     * the speaker confirms a rename.
     */
    private String mAlbumName;
    private String mAlbumId;
    /**
     * Passed through unchanged to the song picker.
     */
    private boolean isUpdate;
    /**
     * Last name typed into the rename dialog, trimmed and stripped of newlines; it is copied into
     * mAlbumName on success.
     */
    private String mPlayListName;
    private Gson mGson;
    private int mposition;
    /**
     * Speaker address used to build the rename request URL.
     */
    private String mIp;

    @Override
    public void initTitleBar() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_empty_songs);
        mBtnAddSongs = (Button) findViewById(R.id.btn_add_songs);
        mAlbumName = getIntent().getStringExtra("playlist_name");
        mAlbumId = getIntent().getStringExtra("albumId");
        isUpdate = getIntent().getBooleanExtra("update_playlist", false);
        mIp = getIntent().getStringExtra("IP");
        // The playlist name doubles as the screen title.
        setDeviceName(mAlbumName);
        mBtnAddSongs.setOnClickListener(this);
        mGson = new Gson();
        // Must run after the extras are read, since it tests mAlbumId and the dialog later
        // preloads mAlbumName.
        showChangeName();
    }

    private void showChangeName() {
        // For the favourites album id no rename icon is added; every other album id gets one.
        if (!mAlbumId.equals("我的收藏")) {
            //右侧图标显示，设置重命名功能
            setFunctionIcon(R.drawable.ic_rename_black, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final EditDialog reNameDialog = new EditDialog(EmptySongsActivity.this,
                            new EditDialog.OnEditDialogInterface() {
                                @Override
                                public void onConfirm(String value) {
                                    // Trimming before the empty check makes a whitespace-only name
                                    // count as empty, e.g. "  \n" becomes "" and shows the
                                    // cannot-be-empty toast.
                                    mPlayListName = value.trim().replace("\n", "");
                                    if (!TextUtils.isEmpty(mPlayListName)) {//判断输入的内容不能为空
                                        // Length is measured by MeizuA8Utils.getLength on the
                                        // dialog's raw value; anything over 24 shows a toast and
                                        // sends nothing.
                                        if (MeizuA8Utils.getLength(value) > 24) {
                                            ToastUtil.show(EmptySongsActivity.this, R.string.a8_play_list_name_too_long);
                                        } else {
                                            // The title changes at once, before the speaker
                                            // answers; mAlbumName only follows on a successful
                                            // reply.
                                            mTvTitle.setText(mPlayListName);
                                            String requestUrl = MeizuA8Utils.getUrl(mIp, "7766", "UpdateUserPlayList");
                                            // The body is a playlist with the same album id, the
                                            // new name, an empty track list and the literal text
                                            // "null" in the artist and cover fields.
                                            PlayList playList = new PlayList();
                                            playList.setAlbumId(mAlbumId);
                                            playList.setArtistId("null");
                                            playList.setArtistName("null");
                                            playList.setAlbumCoverUrl("null");
                                            playList.setAlbumName(mPlayListName);
                                            ArrayList<Track> trackArrayList = new ArrayList<Track>();
                                            playList.setTrackList(trackArrayList);
                                            // Gson serialises the map, so the body is a JSON
                                            // object with a single playList key.
                                            Map<String, Object> map = new HashMap<String, Object>();
                                            map.put("playList", playList);
                                            String param = mGson.toJson(map);
                                            try {
                                                // The reply arrives through this callback;
                                                // onRequestFail does nothing, so after a failed
                                                // request mAlbumName keeps its old value.
                                                HttpUtils.doPostAsyn(requestUrl, param, new EmptySongsActivity.Callback() {
                                                    @Override
                                                    public void onRequestComplete(String result) {
                                                        LogUtil.e(TAG, "onRequestComplete:" + result);
                                                        if (result == null) {
                                                            LogUtil.e(TAG, "result is null");
                                                        }
                                                        try {
                                                            JSONObject jsonObject = new JSONObject(result);
                                                            int status = jsonObject.getInt("status");
                                                            //status=0为创建╱重命名成功
                                                            if (status == 0) {
                                                                // Keeping the confirmed name here is what the
                                                                // add-songs button forwards to the picker.
                                                                mAlbumName = mPlayListName;
                                                                LogUtil.e(TAG, "result is not null");
                                                            }
                                                        } catch (JSONException e) {
                                                            LogUtil.e(TAG, "error === " + e.getMessage());
                                                        }
                                                    }

                                                    @Override
                                                    public void onRequestFail(Request request, IOException e) {
                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        ToastUtil.show(EmptySongsActivity.this, R.string.play_list_cannot_be_empty);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                }

                            });
                    // The dialog opens with the last confirmed name, not the last typed one.
                    reNameDialog.setText(mAlbumName);
                    reNameDialog.setTitle(R.string.a8_rename);
                    reNameDialog.show();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_songs:
                //跳转到选择歌曲界面
                Intent intent = new Intent(this, AddSongListActivity.class);
                LogUtil.e(TAG, "mAlbumName = " + mAlbumName);
                LogUtil.e(TAG, "mAlbumId = " + mAlbumId);
                LogUtil.e(TAG, "isUpdate = " + isUpdate);
                // The picker gets the same name, album id and update flag, with add_playlist set
                // to false.
                intent.putExtra("playlist_name", mAlbumName);
                intent.putExtra("albumId", mAlbumId);
                intent.putExtra("update_playlist", isUpdate);
                intent.putExtra("add_playlist", false);
                // is_from_moting is relayed from this screen's own intent, defaulting to false.
                boolean isFromMoting = getIntent().getBooleanExtra("is_from_moting",false);
                intent.putExtra("is_from_moting", isFromMoting);
                startActivity(intent);
                // Finishing here means going back from the picker skips this empty screen.
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Abstract inner type that only narrows HttpUtils.CallBack so the rename request can pass an
     * anonymous subclass; it adds no members.
     */
    public abstract class Callback implements HttpUtils.CallBack {
    }
}
