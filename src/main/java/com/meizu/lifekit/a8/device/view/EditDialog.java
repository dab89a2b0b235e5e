/*
 * Wraps an AlertDialog.Builder around an inflated EditText layout. setTitle and setText adjust it
 * before show, and the positive button hands the raw text to onConfirm.
 */
package com.meizu.lifekit.a8.device.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.meizu.lifekit.a8.R;

/**
 * 输入框对话框(新建/重命名播放列表, 重命名音箱): 确定时把输入的文字交给回调
 */
public class EditDialog {
    private final AlertDialog.Builder mBuilder;
    private final EditText mEtInput;

    public interface OnEditDialogInterface {
        void onConfirm(String text);

        /**
         * This default does nothing, so callers need to implement only onConfirm.
         */
        default void onCancel() {
        }
    }

    public EditDialog(Context context, final OnEditDialogInterface listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_editext, null);
        mEtInput = (EditText) view.findViewById(R.id.et_input);
        mBuilder = new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is passed untrimmed and may be empty; AlertDialog closes the
                        // dialog after this button is handled.
                        listener.onConfirm(mEtInput.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                });
    }

    public void setTitle(int titleId) {
        // This only changes the builder, so it must be called before show.
        mBuilder.setTitle(titleId);
    }

    public void setText(String text) {
        mEtInput.setText(text);
        if (text != null) {
            // Puts the cursor after the text. A null text leaves the field empty and skips this
            // step.
            mEtInput.setSelection(text.length());
        }
    }

    public void show() {
        // Each call builds a new dialog from the builder.
        mBuilder.show();
    }
}
