/*
 * Feeds a ListView from Favorite entries using list_view_trans rows. Each row shows author, views,
 * comments, title and dateline as text, plus a flag image. getView recycles rows through a
 * ViewHolder kept as the row's tag. On each bind it builds the flag's address from the entry's
 * class id and hands it to Glide for the flag ImageView.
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
import com.ralvanix.myapplication.model.center.Favorite;

import java.util.LinkedList;

/**
 * Binds each favourited article to a list_view_trans row, the same row the translated article
 * list uses, with the flag loaded from the class id.
 */
public class FavoriteAdapter extends BaseAdapter {
    /**
     * The caller's list, held by reference, so its later edits appear after the adapter is told
     * its data changed.
     */
    private LinkedList<Favorite> mData;
    private Context mContext;

    public FavoriteAdapter(LinkedList<Favorite> mData, Context mContext) {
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
        // Ids are positions, not favourite ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The layout must hold all six ids looked up below, li_flag among them; a missing one
            // leaves a null holder field that the setText and into calls further down would use.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_trans, parent, false);
            holder = new ViewHolder();
            holder.author = convertView.findViewById(R.id.li_author);
            holder.view = convertView.findViewById(R.id.li_view);
            holder.comments = convertView.findViewById(R.id.li_comments);
            holder.title = convertView.findViewById(R.id.li_description);
            holder.dateline = convertView.findViewById(R.id.li_dateline);
            holder.flag = convertView.findViewById(R.id.li_flag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.author.setText(mData.get(position).getAuthor());
        holder.view.setText(mData.get(position).getView());
        holder.comments.setText(mData.get(position).getComments());
        holder.title.setText(mData.get(position).getTitle());
        holder.dateline.setText(mData.get(position).getDateline());
        // classid 3 loads .../flag/3.gif
        Glide.with(mContext).load("http://img.newsapp.example/data/flag/" + mData.get(position).getClassid() + ".gif").into(holder.flag);

        return convertView;
    }

    static class ViewHolder {
        TextView author;
        TextView view;
        TextView comments;
        TextView title;
        TextView dateline;
        ImageView flag;
    }
}
