package com.meizu.lifekit.utils.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.meizu.lifekit.utils.R;

public class LifeKitAlertDialog extends Dialog
{
    private String mTitle;
    private String mMessage;
    private String mPositiveButtonText;
    private String mNegativeButtonText;
    private View.OnClickListener mOnPositiveClickListener;
    private View.OnClickListener mOnNegativeClickListener;
    private Context mContext;

    /**
     * Shared handler for both buttons. The dialog is dismissed after any click, whether or not a
     * listener is set.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            if (id == R.id.tv_cancel)
            {
                if(mOnNegativeClickListener != null)
                    mOnNegativeClickListener.onClick(v);
            }
            else if (id == R.id.tv_confirm)
            {
                if(mOnPositiveClickListener != null)
                    mOnPositiveClickListener.onClick(v);
            }
            dismiss();
        }
    };

    public LifeKitAlertDialog(Context context)
    {
        super(context);
        mContext = context;
    }

    /**
     * The layout is chosen from mTitle only when the dialog is first created. Title, text and
     * listener values must therefore be set before show(); later changes are not applied to the
     * views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A non-null title selects the titled layout. With no title, a layout without a title view
        // is used, so tv_dialog_title is only looked up here.
        if(mTitle != null)
        {
            setContentView(R.layout.dialog_text_with_title);
            TextView tvTitle = (TextView) findViewById(R.id.tv_dialog_title);
            tvTitle.setText(mTitle);
        }
        else
        {
            setContentView(R.layout.dialog_text_without_title);
        }
        TextView tvNegative = (TextView) findViewById(R.id.tv_cancel);
        TextView tvPositive = (TextView) findViewById(R.id.tv_confirm);
        tvNegative.setOnClickListener(mOnClickListener);
        tvPositive.setOnClickListener(mOnClickListener);
        // A null button text keeps the label from the layout.
        if(mNegativeButtonText != null)
        {
            tvNegative.setText(mNegativeButtonText);
        }
        if(mPositiveButtonText != null)
        {
            tvPositive.setText(mPositiveButtonText);
        }
        if(mMessage != null)
        {
            TextView textView = (TextView) findViewById(R.id.tv_text);
            textView.setText(mMessage);
        }
    }

    public void setMessage(String message)
    {
        mMessage = message;
    }
    public void setMessage(int strId)
    {
        // Resolves the string immediately with the constructor's context.
        mMessage = mContext.getResources().getString(strId);
    }
    public void setTitle(String mTitle)
    {
        this.mTitle = mTitle;
    }
    /**
     * Overrides Dialog.setTitle, so the framework title is replaced by this dialog's own title
     * view. Because of FEATURE_NO_TITLE, the window title is never shown.
     */
    @Override
    public void setTitle(int titleId)
    {
        this.mTitle = mContext.getResources().getString(titleId);
    }

    /**
     * Set a listener to be invoked when the positive button of the dialog is pressed.
     *
     * @param text     The text to display in the positive button.
     * @param listener The
     *                 {@link android.view.View.OnClickListener} to use.
     */
    public void setPositiveButton(String text, final View.OnClickListener listener)
    {
        this.mPositiveButtonText = text;
        this.mOnPositiveClickListener = listener;
    }

    /**
     * Set a listener to be invoked when the negative button of the dialog is pressed.
     *
     * @param text     The text to display in the negative button.
     * @param listener The
     *                 {@link android.view.View.OnClickListener} to use.
     */
    public void setNegativeButton(String text, final View.OnClickListener listener)
    {
        this.mNegativeButtonText = text;
        this.mOnNegativeClickListener = listener;
    }

    /**
     * Set a listener to be invoked when the positive button of the dialog is pressed.
     *
     * @param textId     The text ID to display in the positive button.
     * @param listener The
     *                 {@link android.view.View.OnClickListener} to use.
     */
    public void setPositiveButton(int textId, final View.OnClickListener listener)
    {
        this.mPositiveButtonText = mContext.getResources().getString(textId);
        this.mOnPositiveClickListener = listener;
    }

    /**
     * Set a listener to be invoked when the negative button of the dialog is pressed.
     *
     * @param textId     The text ID to display in the negative button.
     * @param listener The
     *                 {@link android.view.View.OnClickListener} to use.
     */
    public void setNegativeButton(int textId, final View.OnClickListener listener)
    {
        this.mNegativeButtonText = mContext.getResources().getString(textId);
        this.mOnNegativeClickListener = listener;
    }

    /**
     * Set a listener to be invoked when the positive button of the dialog is pressed.
     *
     * @param listener The
     *                 {@link android.view.View.OnClickListener} to use.
     */
    public void setPositiveButton(final View.OnClickListener listener)
    {
        this.mOnPositiveClickListener = listener;
    }

    /**
     * Set a listener to be invoked when the negative button of the dialog is pressed.
     *
     * @param listener The
     *                 {@link android.view.View.OnClickListener} to use.
     */
    public void setNegativeButton(final View.OnClickListener listener)
    {
        this.mOnNegativeClickListener = listener;
    }
}
