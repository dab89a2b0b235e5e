/*
 * This class has getters only, so its values are set by reflection from the reply, matched on
 * field names. Renaming a field loses that key, and a key missing from the reply leaves null or 0.
 */
package com.meizu.lifekit.a8.entity;

/**
 * The speaker's reply to GET /Info: {"status":0,"data":{...}}; data.deviceID is the speaker's MAC.
 */
public class Info {
    private int status;
    /**
     * This is null if the reply has no data, and SpeakerDevice(Info) then fails with a
     * NullPointerException.
     */
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String deviceID;
        private String ip;
        private String deviceName;
        private String deviceVersion;
        private int deviceVersionCode;
        private String country;
        private String deviceBootVer;
        private String deviceBSPVer;
        private String deviceKernelVer;
        private String release;
        /**
         * This is the one Data value that SpeakerDevice(Info) does not copy.
         */
        private int currentVolume;

        public String getDeviceID() {
            return deviceID;
        }

        public String getIp() {
            return ip;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getDeviceVersion() {
            return deviceVersion;
        }

        public int getDeviceVersionCode() {
            return deviceVersionCode;
        }

        public String getCountry() {
            return country;
        }

        public String getDeviceBootVer() {
            return deviceBootVer;
        }

        public String getDeviceBSPVer() {
            return deviceBSPVer;
        }

        public String getDeviceKernelVer() {
            return deviceKernelVer;
        }

        public String getRelease() {
            return release;
        }

        public int getCurrentVolume() {
            return currentVolume;
        }
    }
}
