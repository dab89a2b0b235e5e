/*
 * Base activity for speaker screens that takes over the hardware volume keys and turns them into
 * speaker volume commands, shown in a seek-bar popup. mSpeakerVolumn is the shared value: onResume
 * loads it from the speaker on a pool thread, EventBus status events and seek-bar moves overwrite
 * it, key presses step it, and key release or the end of a drag sends it to the music service by
 * intent. A handler hides the popup three seconds after the last key release. A broadcast
 * receiver, live from onResume to onPause, shows the firmware upgrade result, and a second reused
 * dialog reports non-Wi-Fi playback and closes the screen.
 */
package com.meizu.lifekit.a8.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.baseComponent.DeviceBaseActivity;
import com.ixderex.utils.LogUtil;
import com.meizu.lifekit.utils.common.ThreadPool;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 功能:音响界面的基类,提供音量键调节音响音量的弹窗
 */
public abstract class A8BaseVolumnActivity extends DeviceBaseActivity {
    /**
     * Handler message that hides the volume popup; it is queued on key release and removed on the
     * next key press.
     */
    private static final int DISMISS_POP_UP_WINDOW = 0x101;
    private UpgradeFinishBoardCastReceiver upgradeFinishReceiver;
    private String mDeviceMac;
    protected SeekBar mSeekBar;
    private int mPopupHeight;
    private Handler mHandler;
    /**
     * Speaker volume in the seek bar's 0..100 range. It is written from the main thread, from the
     * pool thread in onResume and from the EventBus posting thread.
     */
    protected int mSpeakerVolumn;
    private FrameLayout mRlVolume;//音量所在的层
    private int mPopupWidth;
    private boolean mIsDismiss=false;
    protected PopupWindow mVolumePopupWindow;
    /**
     * Created once in initData and reused for the non-Wi-Fi message, while finshDialog is replaced
     * by a new instance for each upgrade result.
     */
    private A8FinshDialog dialog;
    private A8FinshDialog finshDialog;
    private boolean mIsFirstChangeVolume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_a8_base_volumn);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The volume layer is the anchor whose window the popup is shown over.
        mRlVolume=(FrameLayout)findViewById(R.id.fl_volume);
        initData();
        PushAgent.getInstance(this).onAppStart();
    }

    private void initData() {
        mDeviceMac= MeizuA8Utils.getCurrentSpeakerMac(this);
        // The popup is eleven twelfths of the screen width and a tenth of its height. The division
        // runs before the multiply, so a 1080x1920 screen gives 1080/12*11 = 990 by 1920/10 = 192
        // px.
        mPopupWidth= MeizuA8Utils.getScreenWidth(this)/12*11;
        mPopupHeight= MeizuA8Utils.getScreenHeight(this)/10;
        mHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case DISMISS_POP_UP_WINDOW:
                        // When no popup exists there is nothing to hide, so every pending message
                        // and callback on this handler is dropped instead.
                        if (mVolumePopupWindow!=null) {
                            mVolumePopupWindow.dismiss();
                        }else {
                            mHandler.removeCallbacksAndMessages(null);
                        }
                        mIsDismiss=false;
                        break;
                }
            }
        };
        dialog = new A8FinshDialog(this);
        // Cancelling the shared dialog, for example with the back key, closes the activity, just
        // as its finish button does in showDialog(String).
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
    }

    /**
     * Each call creates a new receiver. onResume calls this and onPause unregisters it, so every
     * registration is paired with one removal.
     */
    public void registerUpgradeFinshReceiver(){
        upgradeFinishReceiver = new UpgradeFinishBoardCastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("show_dialog");
        registerReceiver(upgradeFinishReceiver, intentFilter);
    }

    /**
     * 接收音响状态事件,同步音量值
     * @param event
     */
    @Subscribe
    public void onEventBackground(A8StatusEvent event) {
        // Only "change_volume" events carry a volume, and other messages are ignored. With a plain
        // @Subscribe this runs on whichever thread posts the event.
        switch (event.getMsg()) {
            case "change_volume":
                mSpeakerVolumn = event.getVolume();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        registerUpgradeFinshReceiver();
        // The speaker query runs off the main thread and its value arrives later, so a key pressed
        // right after resume steps from whatever mSpeakerVolumn already holds.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                mSpeakerVolumn= MeizuA8Utils.getSpeakerVolume(mDeviceMac);
            }
        });
        MobclickAgent.onResume(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Release sends the value built up by onKeyDown and arms the three-second hide. Returning
        // true for both volume keys, here and in onKeyDown, keeps the system from handling them.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            startVolumeAction(true);
            mHandler.sendEmptyMessageDelayed(DISMISS_POP_UP_WINDOW,3000);
        }else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            startVolumeAction(false);
            mHandler.sendEmptyMessageDelayed(DISMISS_POP_UP_WINDOW,3000);
        }else {
           return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each press or key repeat raises the volume by 4, capped at 100, so 98 becomes 102 and
        // then 100. Removing the pending hide keeps the popup open while the key is held.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            mHandler.removeMessages(DISMISS_POP_UP_WINDOW);
            mSpeakerVolumn = mSpeakerVolumn + 4;
            if (mSpeakerVolumn> 100) {
                mSpeakerVolumn = 100;
            }
            // The first press shows the popup, which sets the bar from mSpeakerVolumn; later
            // presses only move the bar.
            if (mVolumePopupWindow == null || !mVolumePopupWindow.isShowing()) {
                showVolumnPopUpwindow();
            } else {
                mSeekBar.setProgress(mSpeakerVolumn);
            }
        }else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (mHandler != null) {
                mHandler.removeMessages(DISMISS_POP_UP_WINDOW);
            }
            // Lowering by 4 is floored at 0, so a volume of 2 becomes -2 and then 0.
            mSpeakerVolumn = mSpeakerVolumn - 4;
            if (mSpeakerVolumn < 0) {
                mSpeakerVolumn = 0;
            }
            if (mVolumePopupWindow == null || !mVolumePopupWindow.isShowing()) {
                showVolumnPopUpwindow();
            } else {
                mSeekBar.setProgress(mSpeakerVolumn);
            }
        }else {
            // Any other key goes to the default handling.
            LogUtil.e(TAG,"未被拦截");
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    public void showVolumnPopUpwindow(){
        // The popup and its seek bar are built once and reused. mSeekBar stays null until the
        // first call.
        if (mVolumePopupWindow == null) {
            View convertView = LayoutInflater.from(this).inflate(R.layout.layout_volumn_popup_window, null);
            mVolumePopupWindow =new PopupWindow(convertView, mPopupWidth, mPopupHeight);
            mSeekBar= (SeekBar) convertView.findViewById(R.id.volume_seekbar);
            mSeekBar.setMax(100);

            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // This fires for user drags and for setProgress calls alike, which keeps
                    // mSpeakerVolumn equal to the bar position.
                    mSpeakerVolumn = progress;

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // When a drag ends, the final value is sent with the same MSG code the
                    // volume-up path uses.
                    Intent intent=new Intent();
                    intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
                    intent.setPackage("com.meizu.lifekit.a8");
                    intent.putExtra("MSG", 9);
                    LogUtil.e(TAG, "track mSpeakerVolumn = " + mSpeakerVolumn);
                    intent.putExtra("volumn_value",mSpeakerVolumn);
                    startService(intent);
                }
            });
            mVolumePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
        }
        mSeekBar.setProgress(mSpeakerVolumn);
        // The popup is placed at the top of the volume layer's window, 350 px down.
        mVolumePopupWindow.showAtLocation(mRlVolume, Gravity.TOP, 0, 350);

    }

    public void startVolumeAction(boolean isUp) {
        // Both branches send the current mSpeakerVolumn to the music service in the app's package
        // and differ only in the MSG code: 9 for up and 10 for down.
        if (isUp){
            //调用提高设备音量
            Intent intent=new Intent();
            intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
            intent.setPackage("com.meizu.lifekit.a8");
            intent.putExtra("MSG", 9);
            LogUtil.e(TAG, "提高音量 mSpeakerVolumn = " + mSpeakerVolumn);
            intent.putExtra("volumn_value", mSpeakerVolumn);
            startService(intent);
        }else {
            //调用降低设备音量
            Intent intent=new Intent();
            intent.setAction("com.meizu.lifekit.MUSIC_SERVICE");
            intent.setPackage("com.meizu.lifekit.a8");
            intent.putExtra("MSG", 10);
            LogUtil.e(TAG,"降低音量 mSpeakerVolumn999 = " + mSpeakerVolumn);
            intent.putExtra("volumn_value", mSpeakerVolumn);
            startService(intent);
        }
    }

    public void showDialog(boolean isSuccess){
        // A fresh dialog is built per result, and the message is set before show.
        finshDialog = new A8FinshDialog(A8BaseVolumnActivity.this);
        if (isSuccess) {
            finshDialog.setMessage(getString(R.string.a8_firmware_upgrade_success));
        } else {
            finshDialog.setMessage(getString(R.string.a8_firmware_upgrade_fail));
        }
        finshDialog.setFinishButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a success broadcasts "quit_update"; a failure just closes the dialog.
                if (isSuccess) {
                    Intent intent = new Intent();
                    intent.setAction("quit_update");
                    sendBroadcast(intent);
                }
                finshDialog.dismiss();
            }
        });
        finshDialog.show();
    }

    public void showDialog(String type) {
        // The shared dialog shows the caller's text followed by the non-Wi-Fi string. Touches
        // outside do not close it, while its button and cancel both finish the activity.
        dialog.setMessage(type + getString(R.string.a8_not_wifi_play));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setFinishButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog.show();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus registration spans onStart to onStop, so status events reach the screen while
        // it is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(upgradeFinishReceiver!=null) {
            // The receiver is non-null once onResume has run.
            unregisterReceiver(upgradeFinishReceiver);
        }
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the popup from outliving the activity's window. Clearing the field
        // makes a later hide message drop its queued callbacks instead.
        if (mVolumePopupWindow!=null) {
            mVolumePopupWindow.dismiss();
            mVolumePopupWindow=null;
        }
        super.onDestroy();
    }
    class UpgradeFinishBoardCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "FINSH" extra counts as failure. A new dialog is shown only when none
            // exists yet or the last one is closed, so repeated broadcasts do not stack dialogs.
            if (intent.getAction().equals("show_dialog")) {
                boolean isFinsh = intent.getBooleanExtra("FINSH", false);
                if (finshDialog == null) {
                    showDialog(isFinsh);
                }else if (!finshDialog.isShowing()) {
                    showDialog(isFinsh);
                }
            }

        }
    }
}
