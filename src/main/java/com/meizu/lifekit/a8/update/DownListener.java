/*
 * Callbacks for a download's start, saved file path, failure and progress.
 */
package com.meizu.lifekit.a8.update;

public interface DownListener {
    void downStart();

    void downSuccess(String filePath);

    void downFailed(String error);

    void downProgress(int max,long progress);
}
