/*
 * Wraps a non-cancelable Android dialog that first offers an update and then shows its download
 * progress. The constructor inflates the layout and wires both buttons. show() resets the dialog
 * to the offer view. Confirming switches to the progress view and calls the listener's sure(),
 * after which updateView() pushes progress, title and speed. A listener must be set before the
 * user confirms, because the confirm handler calls it directly.
 */
package com.meizu.lifekit.a8.update.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.update.view.RopeProgressBar;

public class DownDialog {

    public TextView tv_title;
    public TextView tv_speed;
    private TextView tv_desc_update;
    private TextView btn_no;
    private final TextView btn_dialog_yes;
    public RopeProgressBar view_progress;

    Context context;
    private Dialog dialog;

    /**
     * A negative progress marks failure, so the title turns red and the failed-download string
     * replaces desc. Speed is shown as passed, so 120 gives "120 kb/s".
     */
    public void updateView(int progress, String desc, long speed) {
        view_progress.setProgress(progress);

        tv_title.setText(desc);
        tv_speed.setText(speed + " kb/s");
        if (progress < 0) {
            tv_title.setTextColor(0xffff0000);
            tv_title.setText(R.string.activity_home_down_failed);
        }
    }

    DownDialogListener dialogClick;

    public DownDialog(Context context) {

        this.context = context;
        // Always true inside the constructor, so each instance builds its own Dialog.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.MyDialog);
        }
        // Android requires window features to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_down);
        // Back presses and outside touches cannot close it; only the cancel button or dissmiss()
        // can.
        dialog.setCancelable(false);
        tv_title = (TextView) dialog.findViewById(R.id.dialog_title);
        tv_desc_update = (TextView) dialog.findViewById(R.id.tv_desc_update);
        tv_speed = (TextView) dialog.findViewById(R.id.tv_speed);
        btn_no = (TextView) dialog.findViewById(R.id.tv_cancel);
        btn_dialog_yes = (TextView) dialog.findViewById(R.id.tv_confirm);
        view_progress = (RopeProgressBar) dialog.findViewById(R.id.update_progress);

        btn_dialog_yes.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                // Swaps the offer view for the progress view before handing control to the
                // listener.
                view_progress.setVisibility(View.VISIBLE);
                tv_desc_update.setVisibility(View.INVISIBLE);
                btn_dialog_yes.setVisibility(View.GONE);
                tv_speed.setVisibility(View.VISIBLE);
                dialogClick.sure();
            }
        });


        btn_no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a listener, cancel neither notifies nor closes the dialog.
                if (dialogClick != null) {
                    dialogClick.noSure();
                    dissmiss();
                }
            }
        });

    }

    public interface DownDialogListener {
        void sure();

        void noSure();
    }

    public void show(String desc) {
        view_progress.setVisibility(View.INVISIBLE);
        tv_desc_update.setVisibility(View.VISIBLE);
        // Descriptions of four characters or fewer keep whatever text the view already holds.
        if (null != desc && desc.length() > 4) {
            tv_desc_update.setText(desc);
        }
        tv_speed.setText("0kb/s");
        dialog.show();
    }

    public void dissmiss() {
        if (dialog != null) {
            // Brings back the confirm button that a confirm click hid, so the next show() offers
            // it again.
            btn_dialog_yes.setVisibility(View.VISIBLE);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }


    public void setOnDialogClickListener(DownDialogListener dc) {
        dialogClick = dc;
    }

}
