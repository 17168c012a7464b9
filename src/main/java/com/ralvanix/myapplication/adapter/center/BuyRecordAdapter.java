/*
 * Feeds a ListView from BuyRecord entries, each row inflated from list_view_center_buy_record and
 * showing the title and the add time. Rows are recycled, with their two TextViews cached in a
 * ViewHolder stored as the row's tag.
 */
package com.ralvanix.myapplication.adapter.center;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.model.center.BuyRecord;

import java.util.LinkedList;

/**
 * Each row shows one bought article: its title and the time it was bought.
 */
public class BuyRecordAdapter extends BaseAdapter {
    /**
     * The caller's list, held by reference.
     */
    private LinkedList<BuyRecord> mData;
    private Context mContext;

    public BuyRecordAdapter(LinkedList<BuyRecord> mData, Context mContext) {
        this.mData = mData;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not record ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The row is not attached here; the ListView adds it.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_center_buy_record, parent, false);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.li_title);
            holder.add_time = convertView.findViewById(R.id.li_add_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(mData.get(position).getTitle());
        // The add time is shown exactly as getAddTime returns it, with no formatting.
        holder.add_time.setText(mData.get(position).getAddTime());

        return convertView;
    }

    static class ViewHolder {
        TextView title;
        TextView add_time;
    }
}
