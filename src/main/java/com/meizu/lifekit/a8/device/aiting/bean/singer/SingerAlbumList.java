/*
 * Response for a singer's albums, reusing the album detail's value type so that both parse into
 * the same entries.
 */
package com.meizu.lifekit.a8.device.aiting.bean.singer;

import com.meizu.lifekit.a8.device.aiting.bean.album.AlbumInfo;

import java.util.List;

/**
 * 歌手专辑列表的响应: value 中每项与专辑详情的 value 同形
 */
public class SingerAlbumList {

    private Object message;
    private int code;
    private Object redirect;
    private Object pointResult;
    private List<AlbumInfo.ValueBean> value;
}
