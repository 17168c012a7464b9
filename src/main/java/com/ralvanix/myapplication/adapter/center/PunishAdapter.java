/*
 * Feeds a ListView from Punish records, each list_view_center_punish row showing the time, the
 * message, the penalty type and the reason. Rows are recycled through a ViewHolder kept as the
 * row's tag. Unlike the message and the reason, the dateline and the type go through
 * String.valueOf first. The dateline is then passed to TimeUtil.TenTimestampToDateForMinute, and
 * its result is what the row shows.
 */
package com.ralvanix.myapplication.adapter.center;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.model.center.Punish;
import com.ralvanix.myapplication.utils.TimeUtil;

import java.util.LinkedList;

/**
 * Each row shows one penalty record: its time, the punished message, the penalty type and the
 * reason.
 */
public class PunishAdapter extends BaseAdapter {
    /**
     * The caller's list, held by reference.
     */
    private LinkedList<Punish> mData;
    private Context mContext;

    public PunishAdapter(LinkedList<Punish> mData, Context mContext) {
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
            // The row is inflated unattached; the ListView adds it.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_center_punish, parent, false);
            holder = new ViewHolder();
            holder.dateline = convertView.findViewById(R.id.li_dateline);
            holder.message = convertView.findViewById(R.id.li_message);
            holder.punish_type = convertView.findViewById(R.id.li_punish_type);
            holder.reason = convertView.findViewById(R.id.li_reason);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // setText must get text, not a raw number, because its int form looks the value up as a
        // string resource id; String.valueOf supplies that text here.
        holder.dateline.setText(TimeUtil.TenTimestampToDateForMinute(String.valueOf(mData.get(position).getDateline())));
        holder.message.setText(mData.get(position).getMessage());
        // The code gives the type no meaning, so its number is shown as it is.
        holder.punish_type.setText(String.valueOf(mData.get(position).getPunishType()));
        holder.reason.setText(mData.get(position).getReason());

        return convertView;
    }

    static class ViewHolder {
        TextView dateline;
        TextView message;
        TextView punish_type;
        TextView reason;
    }
}
