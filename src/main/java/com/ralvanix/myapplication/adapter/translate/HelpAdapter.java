/*
 * Feeds a ListView from Help entries, each list_view_trans_help row showing a title and its
 * answer. Rows are recycled, with both TextViews cached in a ViewHolder stored as the row's tag.
 */
package com.ralvanix.myapplication.adapter.translate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.model.translate.Help;

import java.util.LinkedList;

/**
 * Binds each Help entry to one row of list_view_trans_help: its title and its answer.
 */
public class HelpAdapter extends BaseAdapter {

    /**
     * The caller's list, held by reference.
     */
    private LinkedList<Help> mData;
    private Context mContext;

    /**
     * Takes the data list first and the Context second, like the other adapters.
     */
    public HelpAdapter(LinkedList<Help> data, Context c) {
        mData = data;
        mContext = c;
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
        HelpAdapter.ViewHolder holder;
        if (convertView == null) {
            // Inflated with the parent's layout params but not attached, since the ListView adds
            // rows itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_trans_help, parent, false);
            holder = new HelpAdapter.ViewHolder();
            holder.title = convertView.findViewById(R.id.li_title);
            holder.content = convertView.findViewById(R.id.li_content);
            convertView.setTag(holder);
        } else {
            // Recycled rows come from the branch above, so their tag is this ViewHolder.
            holder = (HelpAdapter.ViewHolder) convertView.getTag();
        }

        holder.title.setText(mData.get(position).getTitle());
        holder.content.setText(mData.get(position).getContent());

        return convertView;
    }

    static class ViewHolder {
        TextView title;
        TextView content;
    }

}
