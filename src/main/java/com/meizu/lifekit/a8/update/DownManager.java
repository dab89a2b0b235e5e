package com.meizu.lifekit.a8.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.update.dialog.DownDialog;

import java.io.File;

/**
 * 应用更新：弹出下载对话框，确认后下载安装包并显示进度和速度，下载完成后打开安装界面
 */
public class DownManager implements DownListener {
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private DownDialog mDialog;
    private long mStartTime;
    private int mLastProgress = -1;

    public DownManager(Context context) {
        mContext = context;
    }

    public void downSatrt(final String url, final String filePath, String desc) {
        mDialog = new DownDialog(mContext);
        mDialog.setOnDialogClickListener(new DownDialog.DownDialogListener() {
            @Override
            public void sure() {
                new DownUtil().download(url, filePath, DownManager.this);
            }

            @Override
            public void noSure() {
            }
        });
        mDialog.show(desc);
    }

    @Override
    public void downStart() {
        mStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void downProgress(int max, long progress) {
        final int percent = max > 0 ? (int) (progress * 100 / max) : 0;
        // 每个百分点刷新一次
        if (percent == mLastProgress) {
            return;
        }
        mLastProgress = percent;
        final long speed = progress * 1000 / 1024 / Math.max(1, SystemClock.elapsedRealtime() - mStartTime);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDialog.updateView(percent, mContext.getString(R.string.activity_home_downloading), speed);
            }
        });
    }

    @Override
    public void downSuccess(final String filePath) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDialog.dissmiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public void downFailed(final String error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDialog.updateView(-1, error, 0);
            }
        });
    }
}
