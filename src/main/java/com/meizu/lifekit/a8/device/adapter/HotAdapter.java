/*
 * Lists hot search keywords as a 1-based rank plus name. getView inflates a row only when no
 * recycled view is given, and keeps the row's views in a ViewHolder stored as the view's tag. The
 * keyword list is used as passed and must not be null.
 */
package com.meizu.lifekit.a8.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meizu.lifekit.a8.R;
import com.ixderex.music.model.HotKeyword;

import java.util.List;

public class HotAdapter extends BaseAdapter {
    private Context context;
    private List<HotKeyword> mHotItems;

    public HotAdapter(Context context, List<HotKeyword> mHotItems) {
        this.context = context;
        this.mHotItems = mHotItems;
    }

    @Override
    public int getCount() {
        return mHotItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mHotItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh row needs inflating and a new holder; a recycled row already carries its
        // holder in the tag.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_hot, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvPosition = (TextView)convertView.findViewById(R.id.tv_position);
            viewHolder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        } 
        
        ViewHolder viewHolder = (ViewHolder)convertView.getTag();
        
        // The rank is the position plus one, so position 0 shows "1".
        viewHolder.tvPosition.setText(""+(position+1));
        viewHolder.tvName.setText(mHotItems.get(position).getName());
        return convertView;
    }


    class ViewHolder {
        TextView tvPosition;
        TextView tvName;
    }
}
