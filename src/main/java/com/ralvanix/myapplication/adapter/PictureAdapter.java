/*
 * Feeds a ListView from a list of Picture entries, each row showing a thumbnail with title, views,
 * comments and dateline. getView recycles rows through a ViewHolder kept as the row's tag and sets
 * the four texts directly. Glide then loads the entry's thumb into the ImageView through
 * CornersTransform, so each thumbnail is drawn with rounded corners.
 */
package com.ralvanix.myapplication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.libs.CornersTransform;
import com.ralvanix.myapplication.model.Picture;

import java.util.LinkedList;

/**
 * Binds each Picture to one row of list_view_picture: a rounded thumb, the title, counts and date.
 */
public class PictureAdapter extends BaseAdapter {
    /**
     * Held by reference, so the caller's later edits show after the adapter is told its data
     * changed.
     */
    private LinkedList<Picture> mData;
    private Context mContext;

    public PictureAdapter(LinkedList<Picture> mData, Context mContext) {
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
        // Ids are positions, so they change whenever entries move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The row gets the parent's layout params but is not attached, since the ListView
            // attaches it.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_picture, parent, false);
            holder = new ViewHolder();
            holder.thumb = convertView.findViewById(R.id.li_thumb);
            holder.title = convertView.findViewById(R.id.li_description);
            holder.view = convertView.findViewById(R.id.li_view);
            holder.comments = convertView.findViewById(R.id.li_comments);
            holder.dateline = convertView.findViewById(R.id.li_dateline);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(mData.get(position).getTitle());
        holder.view.setText(mData.get(position).getView());
        holder.comments.setText(mData.get(position).getComments());
        holder.dateline.setText(mData.get(position).getDateline());
        // On a recycled row, Glide replaces the ImageView's earlier request, so a thumb still
        // loading for a previous position does not land here. A new CornersTransform with radius 5
        // is built for each bind, but its id depends only on the radius, so cached results are
        // shared.
        Glide.with(mContext)
                .load(mData.get(position).getThumb())
                .transform(new CornersTransform(mContext, 5.0F))
                .into(holder.thumb);

        return convertView;
    }

    static class ViewHolder {
        ImageView thumb;
        TextView title;
        TextView view;
        TextView comments;
        TextView dateline;
    }
}
