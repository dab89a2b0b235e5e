/*
 * Describes an installable update package: an integer type, a version string and integer version
 * code, a partition name, detail text, a numeric length, a separate size string, a download URL
 * and an MD5 string. Every setter stores its argument and returns this, so a package can be built
 * in one chained expression such as new
 * UpdatePack().setVersion(v).setVersionCode(c).setDownloadURL(u). Nothing is validated, and unset
 * fields read as null or 0.
 */
package com.meizu.lifekit.a8.device.model;

/**
 * 安装包信息
 */
public class UpdatePack {
    private int updateType;
    private String version;
    private int versionCode;
    private String updatePartition;
    private String updateDetail;
    /**
     * Kept as a long and set apart from packageSize, so this class does not keep the number and
     * the size text in agreement.
     */
    private long packageLength;
    private String packageSize;
    private String downloadURL;
    private String md5;

    public int getUpdateType() {
        return updateType;
    }

    public UpdatePack setUpdateType(int updateType) {
        this.updateType = updateType;
        return this;
    }

    public String getVersion() {
        return version;
    }

    public UpdatePack setVersion(String version) {
        this.version = version;
        return this;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public UpdatePack setVersionCode(int versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public String getUpdatePartition() {
        return updatePartition;
    }

    public UpdatePack setUpdatePartition(String updatePartition) {
        this.updatePartition = updatePartition;
        return this;
    }

    public String getUpdateDetail() {
        return updateDetail;
    }

    public UpdatePack setUpdateDetail(String updateDetail) {
        this.updateDetail = updateDetail;
        return this;
    }

    public long getPackageLength() {
        return packageLength;
    }

    public UpdatePack setPackageLength(long packageLength) {
        this.packageLength = packageLength;
        return this;
    }

    public String getPackageSize() {
        return packageSize;
    }

    public UpdatePack setPackageSize(String packageSize) {
        this.packageSize = packageSize;
        return this;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public UpdatePack setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
        return this;
    }

    public String getMD5() {
        return md5;
    }

    public UpdatePack setMD5(String md5) {
        this.md5 = md5;
        return this;
    }
}
