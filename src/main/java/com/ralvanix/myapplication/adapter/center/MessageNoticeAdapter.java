/*
 * Binds MessageNotice records to list rows and marks each row as new or read through its
 * background colour and a badge. The messageType string fixed at construction steers getView in
 * two ways: "translate" inverts the isnew flag before it is read, and "notice" also puts the
 * record's title in the system tag. Rows are recycled through a ViewHolder kept in each row's tag.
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
import com.ralvanix.myapplication.model.center.MessageNotice;

import java.util.LinkedList;

public class MessageNoticeAdapter extends BaseAdapter {

    static class ViewHolder {
        TextView id;
        TextView system_tag;
        TextView dateline;
        TextView note;
        LinearLayout box;
        TextView isnew;
    }

    private LinkedList<MessageNotice> mData;
    private Context mContext;
    /**
     * Compared with equals on every getView call, so it must not be null. Values other than
     * "translate" and "notice" use the flag as it is and show no title.
     */
    private String messageType;

    public MessageNoticeAdapter(LinkedList<MessageNotice> mData, Context mContext, String messageType) {
        this.mData = mData;
        this.messageType = messageType;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_center_message_notice,parent,false);
            holder = new ViewHolder();
            holder.dateline = convertView.findViewById(R.id.li_dateline);
            holder.note = convertView.findViewById(R.id.li_note);
            holder.box = convertView.findViewById(R.id.li_box);
            holder.system_tag = convertView.findViewById(R.id.system_tag);
            holder.isnew = convertView.findViewById(R.id.li_isnew);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.dateline.setText(mData.get(position).getDateline());
        holder.note.setText(mData.get(position).getNote());

        String isnew = mData.get(position).getIsnew();
        // Under "translate" the flag is flipped: "0" becomes "1" and any other value becomes "0".
        // A record with isnew "0" is therefore shown as new.
        if (messageType.equals("translate")) {
            if(isnew.equals("0")){
                isnew = "1";
            }else{
                isnew = "0";
            }
        }
        // "1" gives a white background with the badge shown, and any other value gives the grey
        // background with the badge hidden. Both branches set both views, because a recycled row
        // keeps the previous item's state.
        if(isnew.equals("1")){
            holder.box.setBackgroundResource(R.color.lt_common_white);
            holder.isnew.setVisibility(View.VISIBLE);
        }else{
            holder.box.setBackgroundResource(R.color.lt_common_gay);
            holder.isnew.setVisibility(View.GONE);
        }
        // Only "notice" writes the title. For other types the system tag keeps the text from the
        // layout.
        if(messageType.equals("notice")){
            holder.system_tag.setText(mData.get(position).getTitle());
        }

        return convertView;
    }
}
