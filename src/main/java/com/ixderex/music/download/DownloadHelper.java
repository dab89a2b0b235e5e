/*
 * Keeps the process-wide download directory, first taken from ConfigurationHelper when the class
 * loads and replaceable at run time, and classifies a status code as an error.
 */
package com.ixderex.music.download;

import com.ixderex.music.helper.ConfigurationHelper;

/**
 * Download directory and status helpers shared by the controller and the download threads.
 */
public class DownloadHelper {
    /** Directory new downloads are saved in; DownloadManager.setSavePath changes it. */
    public static String DEFAULT_DL_SUBDIR = ConfigurationHelper.getDefaultDownloadPath();

    public static void setDirPath(String dirPath) {
        DEFAULT_DL_SUBDIR = dirPath;
    }

    /**
     * True for the 4xx and 5xx codes, which DownloadStatus uses as its error statuses too.
     */
    public static boolean isStatusError(int status) {
        // Example: 404 and 500 are errors; 399 and 600 are not.
        return status >= 400 && status < 600;
    }
}
