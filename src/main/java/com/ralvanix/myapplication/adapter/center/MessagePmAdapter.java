/*
 * Binds MessagePm records to list rows that show the date, the message body, a sender-to-recipient
 * heading and a new/read marker. getView inflates a row only when there is none to recycle, caches
 * its child views in a ViewHolder stored as the row's tag, and then fills every field from the
 * record at that position.
 */
package com.ralvanix.myapplication.adapter.center;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.model.center.MessagePm;

import java.util.LinkedList;

public class MessagePmAdapter extends BaseAdapter {

    static class ViewHolder {
        TextView talk_tag;
        TextView message;
        TextView dateline;
        LinearLayout box;
        TextView isnew;
    }

    /**
     * Held by reference, not copied; positions index directly into it.
     */
    private LinkedList<MessagePm> mData;
    private Context mContext;

    public MessagePmAdapter(LinkedList<MessagePm> mData, Context mContext) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_center_message_pm,parent,false);
            holder = new ViewHolder();
            holder.dateline = convertView.findViewById(R.id.li_dateline);
            holder.message = convertView.findViewById(R.id.li_message);
            holder.box = convertView.findViewById(R.id.li_box);
            holder.talk_tag = convertView.findViewById(R.id.li_talk_tag);
            holder.isnew = convertView.findViewById(R.id.li_isnew);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.dateline.setText(mData.get(position).getDateline());
        holder.message.setText(mData.get(position).getMessage());
        // Joins sender, "对" ("to"), recipient and "说：" ("said:"). For example, senders A and B
        // give "A 对 B说：".
        holder.talk_tag.setText(mData.get(position).getFromUsername() + " 对 " + mData.get(position).getToUsername() + "说：");
        // Only an isnew of "1" counts as unread: white background and badge shown. Any other value
        // is treated as read. getIsnew must not return null. Both branches reset both views for
        // the sake of recycled rows.
        if (mData.get(position).getIsnew().equals("1")) {
            holder.box.setBackgroundResource(R.color.lt_common_white);
            holder.isnew.setVisibility(View.VISIBLE);
        } else {
            holder.box.setBackgroundResource(R.color.lt_common_gay);
            holder.isnew.setVisibility(View.GONE);
        }

        return convertView;
    }
}
