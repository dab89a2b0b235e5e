/*
 * Builds operation reports of a given type, either with one number or with a song's id, artist id
 * and bitrate. It also maps quality names to kilobit rates for that bitrate.
 */
package com.ixderex.statistics;

import com.ixderex.music.model.Music;

public class OperationStatistics extends StatisticsXmlBuilder {

    /**
     * Unrecognized or null names give 0, and the FLAC name maps to 700.
     */
    public static int bitrateOf(String bitrate) {
        int rate = 0;
        if ("MP3-128K-FTD".equals(bitrate)) {
            rate = 128;
        } else if ("MP3-192K-FTD".equals(bitrate)) {
            rate = 192;
        } else if ("MP3-256K-FTD".equals(bitrate)) {
            rate = 256;
        } else if ("MP3-320K-FTD".equals(bitrate)) {
            rate = 320;
        } else if ("FLAC-1000K-FTD".equals(bitrate)) {
            rate = 700;
        }
        return rate;
    }

    private long startTime = -1, endTime = -1;

    public OperationStatistics( int reportType, long int1) {
        super(reportType);
        addValue("int1", int1);
        EndBuildXml(true);
    }

    public OperationStatistics(int reportType, Music songInfo, int bitrate) {
        super(reportType);
        // A null song is logged, and the constructor returns before any field is added or
        // EndBuildXml is called.
        if (songInfo == null) {
            StatisticsLog.logError("OperationStatics", "songInfo is null.");
            return;
        }
        addValue("int1", songInfo.mId);
        addValue("int2", songInfo.mArtistId);
        addValue("int4", bitrate);
        EndBuildXml(true);
    }

    @Override
    public void EndBuildXml(boolean writeFromTag) {
        super.EndBuildXml(writeFromTag);
    }

    @Override
    public void EndBuildXmlNotPush() {
        super.EndBuildXmlNotPush();
    }

}
