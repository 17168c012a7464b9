/*
 * Binds a LinkedList of Article models to list rows inflated from list_view_article, using the
 * view holder pattern. getView inflates a row only when no recycled view is given, caches its
 * child views in a ViewHolder kept as the row's tag, and then fills the text fields. Glide loads
 * the thumbnail with rounded corners and a flag image whose address is built from the article's
 * typeid.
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
import com.ralvanix.myapplication.model.Article;

import java.util.LinkedList;

public class ArticleAdapter extends BaseAdapter {
    private LinkedList<Article> mData;
    private Context mContext;

    /**
     * Stores the caller's list by reference, so items the caller adds show up once
     * notifyDataSetChanged is called.
     */
    public ArticleAdapter(LinkedList<Article> mData, Context mContext) {
        this.mData = mData;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id, so ids are only stable while the list order does
        // not change.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated and its child lookups are cached once; recycled rows reuse the
        // holder from the tag and skip findViewById.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_view_article, viewGroup, false);
            holder = new ViewHolder();
            holder.author = view.findViewById(R.id.li_author);
            holder.view = view.findViewById(R.id.li_view);
            holder.comments = view.findViewById(R.id.li_comments);
            holder.title = view.findViewById(R.id.li_description);
            holder.dateline = view.findViewById(R.id.li_dateline);
            holder.thumb = view.findViewById(R.id.li_thumb);
            holder.flag = view.findViewById(R.id.li_flag);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        holder.author.setText(mData.get(i).getAuthor());
        holder.view.setText(mData.get(i).getView());
        holder.comments.setText(mData.get(i).getComments());
        holder.title.setText(mData.get(i).getTitle());
        holder.dateline.setText(mData.get(i).getDateline());
        // Glide loads asynchronously into the row's ImageView, so a reused row gets the new
        // thumbnail without waiting; CornersTransform rounds it with a radius argument of 5.
        Glide.with(mContext)
                .load(mData.get(i).getThumb())
                .transform(new CornersTransform(mContext, 5.0F))
                .into(holder.thumb);
        // The flag path is the typeid plus ".gif", so typeid 3 loads the image named 3.gif from
        // the flag folder.
        Glide.with(mContext)
                .load("http://img.translate-site.example/data/flag/"+mData.get(i).getTypeid()+".gif")
                .into(holder.flag);

        return view;
    }

    /**
     * Row views kept in the row's tag so rebinding a recycled row avoids repeated lookups.
     */
    static class ViewHolder {
        TextView author;
        TextView view;
        TextView comments;
        TextView title;
        TextView dateline;
        ImageView thumb;
        ImageView flag;
    }
}
