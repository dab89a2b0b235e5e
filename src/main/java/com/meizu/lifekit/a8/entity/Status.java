/*
 * This class has getters only, so its values are set by reflection from the JSON, and
 * SpeakerDevice.setStatus keeps the latest one in memory.
 */
package com.meizu.lifekit.a8.entity;

/**
 * The speaker's reply to GET /Status: {"status":0,"data":{playList, trackIndex, playMode, status,
 * elapsedTime, EQMode, inputSource, isFavorite}}, whose data is a PlayInfo.
 */
public class Status {
    private int status;
    private PlayInfo data;

    public int getStatus() {
        return status;
    }

    public PlayInfo getData() {
        return data;
    }
}
