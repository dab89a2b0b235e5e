/*
 * Runs one app update from confirmation to install. downSatrt shows the notes, and the dialog's
 * sure() starts DownUtil.downFile with this object as the listener. The DownListener callbacks
 * then update the dialog and finally launch the installer. Progress and result callbacks arrive
 * off the main thread, so every dialog change is posted through runOnUiThread. downStart resets
 * mStartTime and mLastPercent, which downProgress then reads.
 */
package com.meizu.lifekit.a8.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.update.dialog.DownDialog;

import java.io.File;

/**
 * 应用升级: DownDialog 先显示更新说明, 用户确认后下载安装包并显示进度与速度, 下载完成后打开安装界面
 */
public class DownManager implements DownListener {
    private final Activity mActivity;
    private final DownDialog mDownDialog;
    private final DownUtil mDownUtil = new DownUtil();
    /**
     * Taken from elapsedRealtime, so a wall-clock change during the download cannot distort the
     * speed.
     */
    private long mStartTime;
    private int mLastPercent;

    public DownManager(Activity activity) {
        mActivity = activity;
        mDownDialog = new DownDialog(activity);
    }

    /**
     * @param url  安装包地址
     * @param path 保存路径
     * @param desc 更新说明
     */
    public void downSatrt(final String url, final String path, String desc) {
        mDownDialog.setOnDialogClickListener(new DownDialog.DownDialogListener() {
            @Override
            public void sure() {
                mDownUtil.downFile(url, path, DownManager.this);
            }

            // Declining starts no download.
            @Override
            public void noSure() {
            }
        });
        mDownDialog.show(desc);
    }

    @Override
    public void downStart() {
        mStartTime = SystemClock.elapsedRealtime();
        // A computed percent is never -1, so the first report, even at 0%, redraws the dialog.
        mLastPercent = -1;
    }

    @Override
    public void downProgress(int max, long progress) {
        // 长度未知时不显示进度; 百分比变化时才刷新界面
        if (max <= 0) {
            return;
        }
        // Long arithmetic keeps progress * 100 from overflowing; for example, 500000 of 2000000
        // bytes gives 25.
        final int percent = (int) (progress * 100 / max);
        if (percent == mLastPercent) {
            return;
        }
        // This is stored before posting, so later chunks at the same percent are skipped. For
        // speed, 512000 bytes after 2000 ms gives 512000 * 1000 / 1024 / 2000 = 250, and
        // Math.max(1, ...) stops a zero elapsed time from dividing by zero.
        mLastPercent = percent;
        // 字节/毫秒 换算成 kb/s
        final long speed = progress * 1000 / 1024 / Math.max(1, SystemClock.elapsedRealtime() - mStartTime);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDownDialog.updateView(percent, mActivity.getString(R.string.a8_app_downloading), speed);
            }
        });
    }

    @Override
    public void downSuccess(final String filePath) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDownDialog.dissmiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // With the package-archive MIME type, ACTION_VIEW opens an installer for the saved
                // file, and NEW_TASK starts it in its own task.
                intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(intent);
            }
        });
    }

    @Override
    public void downFailed(final String error) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The error text goes in as the status, with -1 as the percent and 0 as the speed.
                mDownDialog.updateView(-1, error, 0);
            }
        });
    }
}
