/*
 * Shows a chat thread in which each PrivateMessage becomes a row, and the row's layout depends on
 * whether the author id equals the uid given at construction. getViewTypeCount and getItemViewType
 * declare these two row kinds, so the ListView only hands back a recycled row of the same kind.
 * That is what lets getView choose the layout only at inflation. Each row shows the text, the date
 * and a circle-cropped avatar loaded through Glide.
 */
package com.ralvanix.myapplication.adapter.center;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.libs.GlideCircleTransform;
import com.ralvanix.myapplication.model.center.PrivateMessage;

import java.util.LinkedList;

public class PrivateMessageAdapter extends BaseAdapter {
    static class ViewHolder {
        View layout;
        TextView authorid;
        TextView message;
        TextView dateline;
        ImageView avatar;
    }

    private LinkedList<PrivateMessage> mData;
    private Context mContext;
    /**
     * The viewing user's id; a message whose author id equals it is treated as one's own.
     */
    private int uid;

    public PrivateMessageAdapter(LinkedList<PrivateMessage> mData, Context mContext, int uid) {
        this.mData = mData;
        this.mContext = mContext;
        this.uid = uid;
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

    // Own messages and others' messages use different layouts, so recycled views must not mix.
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for one's own messages and 0 for others. The values must stay within 0 to
        // getViewTypeCount() - 1.
        return mData.get(position).getAuthorid() == uid ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView==null){
            // Uses the same test as getItemViewType. The two must agree, or a row inflated from
            // one layout could be recycled for an item of the other kind.
            if(mData.get(position).getAuthorid() == uid){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_center_message_pm_info2,parent,false);
            }else{
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_center_message_pm_info,parent,false);
            }
            holder = new ViewHolder();
            // Both layouts must provide li_dateline, li_message and li_avatar, since the holder
            // does not record which layout it came from.
            holder.dateline = convertView.findViewById(R.id.li_dateline);
            holder.message = convertView.findViewById(R.id.li_message);
            holder.avatar = convertView.findViewById(R.id.li_avatar);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.message.setText( mData.get(position).getMessage());
        holder.dateline.setText(mData.get(position).getDateline());
        // Glide loads the avatar asynchronously and crops it to a circle. Calling into on a
        // recycled ImageView replaces the request made for its earlier item.
        Glide.with(mContext).load(mData.get(position).getAvator()).transform(new GlideCircleTransform(mContext)).into(holder.avatar);
        return convertView;
    }
}
