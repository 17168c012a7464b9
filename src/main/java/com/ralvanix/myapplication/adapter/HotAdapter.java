/*
 * Binds a list of Hot items to article rows in a BaseAdapter-backed list. getView inflates
 * list_view_article only when there is no recycled row, and caches the child views in a ViewHolder
 * stored as the row's tag. It then fills the text fields and derives a tag label and background
 * color from the item's client value. Glide loads the thumbnail, falling back to a bundled
 * drawable, and a flag image chosen by typeid. The list is held by reference, so changes to it
 * appear only after the adapter is notified.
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
import com.ralvanix.myapplication.model.Hot;
import com.ralvanix.myapplication.utils.TimeUtil;

import java.util.LinkedList;

public class HotAdapter extends BaseAdapter {
    /**
     * Shared with the caller by reference; getCount and getView read it directly, so a null list
     * fails in getCount.
     */
    private LinkedList<Hot> mData;
    private Context mContext;

    public HotAdapter(LinkedList<Hot> mData, Context mContext) {
        this.mData = mData;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null, so callers must look items up in their own list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so an id moves to another item after an insertion or
        // removal.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // With no recycled row the views are looked up once; otherwise the holder stored as the
        // tag at inflation is reused, skipping findViewById.
        if (convertView == null) {
            // attachToRoot is false so the list attaches the row itself while the parent still
            // supplies layout params.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_article, parent, false);
            holder = new ViewHolder();
            holder.author = convertView.findViewById(R.id.li_author);
            holder.view = convertView.findViewById(R.id.li_view);
            holder.comments = convertView.findViewById(R.id.li_comments);
            holder.title = convertView.findViewById(R.id.li_description);
            holder.dateline = convertView.findViewById(R.id.li_dateline);
            holder.thumb = convertView.findViewById(R.id.li_thumb);
            holder.flag = convertView.findViewById(R.id.li_flag);
            holder.tag = convertView.findViewById(R.id.li_tag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.author.setText(mData.get(position).getAuthor());
        holder.view.setText(mData.get(position).getView());
        holder.comments.setText(mData.get(position).getComments());
        holder.title.setText(mData.get(position).getTitle());
        holder.dateline.setText(TimeUtil.TenTimestampToDate(mData.get(position).getDateline()));

        // Label and background both come from client: 2 gives the second label on red, 4 the third
        // on green, and any other value, e.g. 0 or 3, the default label on blue.
        holder.tag.setText(getTagString(mData.get(position).getClient()));
        holder.tag.setBackgroundResource(getColorResource(mData.get(position).getClient()));
        // An empty thumb string falls back to the bundled thumb_logo; both branches use the same
        // 5.0 corner transform so rows look alike.
        if (!"".equals(mData.get(position).getThumb())) {
            Glide.with(mContext).load(mData.get(position).getThumb()).transform(new CornersTransform(mContext, 5.0F)).into(holder.thumb);
        } else {
            Glide.with(mContext).load(R.drawable.thumb_logo).transform(new CornersTransform(mContext, 5.0F)).into(holder.thumb);
        }
        // The flag URL is built from typeid, so each type id maps to its own gif.
        Glide.with(mContext).load("http://img.portal.example/data/flag/" + mData.get(position).getTypeid() + ".gif").into(holder.flag);
        return convertView;
    }

    /**
     * Returned unchanged for any client other than 2 or 4.
     */
    private String getTagString(int client) {
        String tagString = "网贴翻译";
        if (client == 2) {
            tagString = "翻译平台";
        } else if (client == 4) {
            tagString = "图说世界";
        }
        return tagString;
    }

    /**
     * Must keep the same client cases as getTagString so each label keeps its color.
     */
    private int getColorResource(int client) {
        return client == 2 ? R.color.lt_common_red : (client == 4 ? R.color.lt_common_green : R.color.lt_common_blue);
    }

    /**
     * Cached per row so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView author;
        TextView view;
        TextView comments;
        TextView title;
        TextView dateline;
        ImageView thumb;
        ImageView flag;
        TextView tag;
    }
}
