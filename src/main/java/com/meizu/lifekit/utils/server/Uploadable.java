/*
 * Items exposing a MAC string, a settable upload state and a re-upload flag.
 */
package com.meizu.lifekit.utils.server;

public interface Uploadable
{
    String getMac();

    /**
     * 获取上传状态
     */
    int getUploaded();

    /**
     * 设置上传状态
     */
    void setUploaded(int uploaded);

    boolean isReUploadable();
}
