/*
 * A heart button whose look follows mStage. setBackgroundResId supplies the two images, showStage
 * picks between them, and setState switches the stage and wraps the redraw in the callback's start
 * and end calls.
 */
package com.meizu.lifekit.a8.device.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 收藏按钮(心形): Stage.CANCEL 表示歌曲已收藏(下一步可取消), 显示收藏图; Stage.COLLECTED 表示未收藏,
 * 显示未收藏图。状态改变时依次回调开始与结束。
 */
public class CollectingView extends View {
    /**
     * The view starts as not collected, so a first setState(Stage.COLLECTED) fires no callbacks.
     */
    private Stage mStage = Stage.COLLECTED;
    private int mCollectedResId;
    private int mUncollectedResId;
    private OnCollectCallBack mCallBack;

    public enum Stage {
        CANCEL, COLLECTED
    }

    public interface OnCollectCallBack {
        void collectStartAnim();

        void cancleStartAnim();

        void collectEndAnim();

        void cancleEndAnim();
    }

    public CollectingView(Context context) {
        super(context);
    }

    public CollectingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCollectCallBack(OnCollectCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * @param collectedResId   已收藏时的图
     * @param uncollectedResId 未收藏时的图
     */
    public void setBackgroundResId(int collectedResId, int uncollectedResId) {
        mCollectedResId = collectedResId;
        mUncollectedResId = uncollectedResId;
        showStage();
    }

    public void setState(Stage stage) {
        // Setting the same stage again only redraws; the callbacks fire only on a real change.
        boolean changed = stage != mStage;
        mStage = stage;
        if (changed && mCallBack != null) {
            // On a change the order is start callback, new background, end callback. For example,
            // going from COLLECTED to CANCEL calls collectStartAnim, swaps to the collected image,
            // then calls collectEndAnim.
            if (stage == Stage.CANCEL) {
                mCallBack.collectStartAnim();
            } else {
                mCallBack.cancleStartAnim();
            }
        }
        showStage();
        if (changed && mCallBack != null) {
            if (stage == Stage.CANCEL) {
                mCallBack.collectEndAnim();
            } else {
                mCallBack.cancleEndAnim();
            }
        }
    }

    public Stage getState() {
        return mStage;
    }

    private void showStage() {
        int resId = mStage == Stage.CANCEL ? mCollectedResId : mUncollectedResId;
        // A value of 0 means that image has not been given yet, so the current background stays.
        if (resId != 0) {
            setBackgroundResource(resId);
        }
    }
}
