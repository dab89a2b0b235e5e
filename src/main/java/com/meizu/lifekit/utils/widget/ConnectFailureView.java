/*
 * Shows a failure message beside a reconnect control, inflated from connect_failure_tips into this
 * FrameLayout, and forwards taps on ivReconnect to an OnReconnectListener. The message comes from
 * the failureText XML attribute and can be replaced by setReconnectText. Taps are wired only once
 * setOnReconnectListener runs.
 */
package com.meizu.lifekit.utils.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meizu.lifekit.utils.R;

public class ConnectFailureView extends FrameLayout implements View.OnClickListener
{
    private String mFailureText;

    private OnReconnectListener mOnReconnectListener;

    private TextView mTvReconnect;

    public ConnectFailureView(Context context)
    {
        super(context);
        initView(context);
    }

    public ConnectFailureView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Reads failureText before initView, which copies it onto tvReconnect only when non-empty;
        // otherwise the layout's own text stays.
        if(null != context && null != attrs)
        {
            TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.ConnectFailureView);
            this.mFailureText = typedArray.getString(R.styleable.ConnectFailureView_failureText);
            typedArray.recycle();
        }

        initView(context);
    }

    private void initView(Context context)
    {
        LayoutInflater.from(getContext()).inflate(R.layout.connect_failure_tips,this,true);
        mTvReconnect = (TextView) findViewById(R.id.tvReconnect);
        if(!TextUtils.isEmpty(mFailureText))
        {
            mTvReconnect.setText(mFailureText);
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Only ivReconnect is routed; clicks from any other view are ignored.
        if (id == R.id.ivReconnect)
        {
            if(null != mOnReconnectListener)
            {
                mOnReconnectListener.onReconnClick();
            }
        }
    }

    /**
     * 设置重新连接，刷新，重试按钮点击时的监听，开发者自己实现
     * 设置此监听之后会将ivReconnect设置点击事件
     * @see #onClick(View)
     */
    public void setOnReconnectListener(OnReconnectListener listener)
    {
        // Attaches the click handler on every call; a null listener keeps it attached, but onClick
        // then does nothing.
        findViewById(R.id.ivReconnect).setOnClickListener(this);
        this.mOnReconnectListener = listener;
    }

    public void setReconnectText(CharSequence text)
    {
        mTvReconnect.setText(text);
    }

    public void setReconnectText(int id)
    {
        // Takes a string resource id, resolved by TextView.setText.
        mTvReconnect.setText(id);
    }

    public interface OnReconnectListener
    {
        void onReconnClick();
    }
}
