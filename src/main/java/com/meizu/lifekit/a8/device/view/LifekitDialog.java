/*
 * Shows a dialog that cannot be cancelled, with an optional title, an optional message and two
 * text buttons. Every setter only stores a value; onCreate applies them when the dialog is first
 * created, so setters must be called before it is first shown. The layout is chosen by whether a
 * title is set. Both buttons share one click listener, which calls the caller's listener for that
 * button and then always dismisses.
 */
package com.meizu.lifekit.a8.device.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.meizu.lifekit.a8.R;

public class LifekitDialog extends Dialog {
    private String mTitle;
    private String mMessage;
    private String mPositiveButtonText;
    private String mNegativeButtonText;
    private View.OnClickListener mOnPositiveClickListener;
    private View.OnClickListener mOnNegativeClickListener;
    /**
     * Dismisses after either button, even when no listener was supplied for it.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_cancel:
                    if (mOnNegativeClickListener != null) {
                        mOnNegativeClickListener.onClick(view);
                    }
                    break;
                case R.id.tv_confirm:
                    if (mOnPositiveClickListener != null) {
                        mOnPositiveClickListener.onClick(view);
                    }
                    break;
                default:
                    break;
            }
            dismiss();
        }
    };
    /**
     * Used to resolve the string-id overloads when they are called.
     */
    private Context mContext;

    public LifekitDialog(Context context) {
        super(context);
        mContext = context;
        // The back key and touches outside do not close it; only the buttons do.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (mTitle != null) {
            setContentView(R.layout.dialog_text_with_title);
            TextView title = (TextView) findViewById(R.id.tv_dialog_title);
            title.setText(mTitle);
        } else {
            setContentView(R.layout.dialog_text_without_title);
        }
        TextView negativeButton = (TextView) findViewById(R.id.tv_cancel);
        TextView positiveButton = (TextView) findViewById(R.id.tv_confirm);
        negativeButton.setOnClickListener(mOnClickListener);
        positiveButton.setOnClickListener(mOnClickListener);
        // The negative button is hidden when it has no text. The positive button keeps the
        // layout's own text when none is set.
        if (mNegativeButtonText != null) {
            negativeButton.setText(mNegativeButtonText);
        } else {
            negativeButton.setVisibility(View.GONE);
        }
        if (mPositiveButtonText != null) {
            positiveButton.setText(mPositiveButtonText);
        }
        // The message view is made visible only when a message is set; otherwise it keeps the
        // visibility given in the layout.
        if (mMessage != null) {
            TextView textView = (TextView) findViewById(R.id.tv_text);
            textView.setVisibility(View.VISIBLE);
            textView.setText(mMessage);
        }
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setMessage(int messageId) {
        mMessage = mContext.getResources().getString(messageId);
    }

    /**
     * Stores the title for onCreate instead of setting a window title, since the title bar is
     * removed there.
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Resolves the id at once, so it needs a valid resource id at call time.
     */
    @Override
    public void setTitle(int titleId) {
        mTitle = mContext.getResources().getString(titleId);
    }

    /**
     * Set the text and listener of positive button
     *
     * @param positiveButtonText
     * @param onClickListener
     */
    public void setPositiveButton(String positiveButtonText, View.OnClickListener onClickListener) {
        mPositiveButtonText = positiveButtonText;
        mOnPositiveClickListener = onClickListener;
    }

    /**
     * Set the text and listener of negative button
     *
     * @param negativeButtonText
     * @param onClickListener
     */
    public void setNegativeButton(String negativeButtonText,
                                  View.OnClickListener onClickListener) {
        mNegativeButtonText = negativeButtonText;
        mOnNegativeClickListener = onClickListener;
    }

    public void setPositiveButton(int positiveButtonTextId, View.OnClickListener onClickListener) {
        mPositiveButtonText = mContext.getResources().getString(positiveButtonTextId);
        mOnPositiveClickListener = onClickListener;
    }

    public void setNegativeButton(int negativeButtonTextId, View.OnClickListener onClickListener) {
        mNegativeButtonText = mContext.getResources().getString(negativeButtonTextId);
        mOnNegativeClickListener = onClickListener;
    }

    /**
     * Set the listener of positive button
     *
     * @param onClickListener
     */
    public void setPositiveButton(View.OnClickListener onClickListener) {
        mOnPositiveClickListener = onClickListener;
    }

    /**
     * Set the listener of negative button
     *
     * @param onClickListener
     */
    public void setNegativeButton(View.OnClickListener onClickListener) {
        mOnNegativeClickListener = onClickListener;
    }
}
