/*
 * Feeds a ListView from the user's Comment entries, each list_view_center_comment row showing the
 * commented item's title, the message and the dateline. Rows are recycled, and their three
 * TextViews are cached in a ViewHolder kept as the row's tag.
 */
package com.ralvanix.myapplication.adapter.center;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.model.center.Comment;

import java.util.LinkedList;

/**
 * Each row shows one of the user's comments: the commented item's title, the text and its time.
 */
public class CommentAdapter extends BaseAdapter {
    /**
     * The caller's list, held by reference rather than copied.
     */
    private LinkedList<Comment> mData;
    private Context mContext;

    public CommentAdapter(LinkedList<Comment> mData, Context mContext) {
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
        // Ids are positions, so they change when entries move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with the parent's layout params but left unattached, since the ListView
            // attaches rows itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_center_comment, parent, false);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.li_title);
            holder.message = convertView.findViewById(R.id.li_message);
            holder.dateline = convertView.findViewById(R.id.li_dateline);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(mData.get(position).getTitle());
        holder.message.setText(mData.get(position).getMessage());
        // Unlike PunishAdapter, the dateline is shown as returned, with no TimeUtil conversion.
        holder.dateline.setText(mData.get(position).getDateline());

        return convertView;
    }

    static class ViewHolder {
        TextView title;
        TextView message;
        TextView dateline;
    }
}
