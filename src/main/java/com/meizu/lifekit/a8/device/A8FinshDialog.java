/*
 * Dialog with a single finish button and a message, used here to report outcomes such as a
 * firmware upgrade result. The setters only store the text and button action, and the text is
 * applied when the dialog builds its view, so setMessage must come before the first show. Clicking
 * the finish button runs the caller's listener and then dismisses the dialog.
 */
package com.meizu.lifekit.a8.device;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.meizu.lifekit.a8.R;

/**
 * 描    述: 升级结果提示对话框
 */
public class A8FinshDialog extends Dialog {
    private String mMessage;
    private View.OnClickListener mFinishClickListener;

    /**
     * Every click dismisses after the caller's listener runs, so listeners need not dismiss the
     * dialog themselves.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_finish:
                    if (mFinishClickListener != null) {
                        mFinishClickListener.onClick(v);
                    }
                    break;
            }
            dismiss();
        }
    };

    public A8FinshDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_updata_finish);
        TextView finishView = (TextView) findViewById(R.id.tv_finish);
        finishView.setOnClickListener(mOnClickListener);
        // An empty or unset message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(mMessage)) {
            TextView msg = (TextView) findViewById(R.id.tv_text);
            msg.setText(mMessage);
        }
    }

    public void setFinishButton(View.OnClickListener onClickListener) {
        this.mFinishClickListener = onClickListener;
    }

    public void setMessage(String msg){
        this.mMessage=msg;
    }

}
