/*
 * Adapter for a list of play lists that shows each name and ticks one selected row. The selection
 * is held only as a position, so it refers to whatever item sits at that index. A change of
 * selection rebinds every visible row.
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
import com.meizu.lifekit.a8.entity.PlayList;

import java.util.List;

/**
 * 歌单列表(闹钟铃声、添加到歌单)：每行显示歌单名称，选中的一行打勾
 */
public class RingtoneAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The list is kept by reference, so changes its owner makes appear after notifyDataSetChanged.
     */
    private List<PlayList> mPlayLists;
    /**
     * -1 表示没有选中的歌单
     */
    private int mSelectedPosition = -1;

    public RingtoneAdapter(Context context, List<PlayList> playLists) {
        mContext = context;
        mPlayLists = playLists;
    }

    @Override
    public int getCount() {
        // 添加到歌单的弹窗在取到音箱的歌单之前就绑定了适配器, 那时还没有列表
        return mPlayLists == null ? 0 : mPlayLists.size();
    }

    @Override
    public Object getItem(int position) {
        // Only reached for positions below getCount, so the list view never calls it on a null
        // list.
        return mPlayLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are recycled: a new row is inflated only when no old one is offered, and its holder
        // is kept in the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_ringtone, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tvName.setText(mPlayLists.get(position).getAlbumName());
        // INVISIBLE rather than GONE keeps the tick's space, so names line up whether or not a row
        // is selected.
        viewHolder.ivSelect.setVisibility(position == mSelectedPosition ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    /**
     * 只有一个歌单被选中，刷新整个列表以清除上一次的勾
     */
    public void setItemSelect(int position) {
        // Passing -1 clears the selection, and a position past the end of the list ticks no row.
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        private final TextView tvName;
        private final ImageView ivSelect;

        ViewHolder(View view) {
            tvName = (TextView) view.findViewById(R.id.tv_ringtone_name);
            ivSelect = (ImageView) view.findViewById(R.id.iv_ringtone_select);
        }
    }
}
