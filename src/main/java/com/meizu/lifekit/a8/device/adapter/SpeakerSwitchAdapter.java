/*
 * Lists speaker devices by name and marks at most one as the speaker currently controlled. The
 * scan flag picks one of two row layouts, and the ViewHolder looks up either the access icon or
 * the select checkbox to match, so getView touches the checkbox only outside scan mode.
 * setItemChecked records the marked position and triggers a rebind that moves the label and
 * checkbox.
 */
package com.meizu.lifekit.a8.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.entity.SpeakerDevice;

import java.util.List;

public class SpeakerSwitchAdapter extends BaseAdapter {

    private Context mContext;
    private List<SpeakerDevice> mListInfo;
    private ViewHolder mViewHolder;
    /**
     * -1 marks no speaker, since no row position equals it.
     */
    private int mCheckedItemPosition = -1;
    /**
     * Chooses between the black and the standard unchecked checkbox drawable for unmarked rows
     * outside scan mode.
     */
    private boolean mTextColorFlag;
    private boolean mIsFromScanActivity;

    public SpeakerSwitchAdapter(Context context, List<SpeakerDevice> listInfo, boolean textColorFlag, boolean isFromScanActivity) {
        mContext = context;
        mListInfo = listInfo;
        mTextColorFlag = textColorFlag;
        mIsFromScanActivity = isFromScanActivity;
    }

    @Override
    public int getCount() {
        return mListInfo.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mListInfo.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            if (!mIsFromScanActivity) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_speaker_switch_layout, null);

            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_scan_speaker_layout, null);

            }

            // mViewHolder is overwritten on every bind, so it holds the holder of whichever row
            // was bound last.
            mViewHolder = new ViewHolder(convertView);


            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        mViewHolder.speakerName.setText(mListInfo.get(position).getDeviceName());

        // The marked row gets the current-control label and the selected checkbox; other rows get
        // empty status text, which clears a label left on a recycled row.
        if (mCheckedItemPosition == position) {
            mViewHolder.speakerControlStatus.setText(R.string.a8_current_control);
            if (!mIsFromScanActivity) {
                mViewHolder.iVSelect.setBackgroundResource(R.drawable.ic_checkbox_select);
            }
        } else {
            mViewHolder.speakerControlStatus.setText("");
            if (!mIsFromScanActivity) {
                if (mTextColorFlag) {
                    mViewHolder.iVSelect.setBackgroundResource(R.drawable.ic_checkbox_normal_black);
                } else {
                    mViewHolder.iVSelect.setBackgroundResource(R.drawable.ic_checkbox_normal);
                }
            }
        }


        return convertView;
    }


    public void setItemChecked(int position) {
        mCheckedItemPosition = position;
        // notifyDataSetChanged makes visible rows rebind, moving the label and checkbox from the
        // old row to the new one.
        notifyDataSetChanged();
    }


    /**
     * Not static because it reads the adapter's scan flag to choose which icon to look up; in scan
     * mode iVSelect stays null, otherwise ivAccess does.
     */
    public class ViewHolder {
        private TextView speakerName;

        private TextView speakerControlStatus;

        private ImageView iVSelect;
        private ImageView ivAccess;

        public ViewHolder(View view) {
            if (mIsFromScanActivity) {
                ivAccess = (ImageView) view.findViewById(R.id.iv_access);
            } else {
                iVSelect = (ImageView) view.findViewById(R.id.iv_select_to_control);
            }
            speakerName = (TextView) view.findViewById(R.id.tv_speaker_name);
            speakerControlStatus = (TextView) view.findViewById(R.id.tv_current_speaker);
        }


    }

    /**
     * Returns the holder of the last row bound, or null before any getView call.
     */
    public ViewHolder getViewHolder() {
        return mViewHolder;
    }
}
