/*
 * Binds a LinkedList of Article items to a ListView, one row per item. getView inflates
 * list_view_trans only when no recycled row is passed in, and caches the row's child views in a
 * ViewHolder stored as the row's tag, so recycled rows skip the findViewById lookups. Every call
 * refills all text fields from the item at that position and starts a Glide load for the flag
 * image. The list is kept by reference, so getCount always reflects its current size.
 */
package com.ralvanix.myapplication.adapter.translate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.model.translate.Article;

import java.util.LinkedList;

public class ArticleAdapter extends BaseAdapter {

    private LinkedList<Article> mData;
    private Context mContext;

    public ArticleAdapter(LinkedList<Article> data, Context c) {
        mData = data;
        mContext = c;
    }

    /**
     * 返回所要显示的item数量
     */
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
        // The row id is just the position, so ids shift whenever items are inserted or removed
        // ahead of a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //自定义的ListView，控制每个item的信息
        // Here view may be passed in for re-use, or we make a new one.
        // Every time getView is called, a view should be returned.
        ArticleAdapter.ViewHolder holder;
        // A null convertView means there is no row to recycle; inflating with attachToRoot false
        // lets the ListView add the row itself while still using the parent's layout params.
        if (convertView == null) {
            //加载布局为一个视图
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_trans, parent, false);
            holder = new ArticleAdapter.ViewHolder();
            holder.author = convertView.findViewById(R.id.li_author);
            holder.view = convertView.findViewById(R.id.li_view);
            holder.comments = convertView.findViewById(R.id.li_comments);
            holder.title = convertView.findViewById(R.id.li_description);
            holder.dateline = convertView.findViewById(R.id.li_dateline);
            holder.flag = convertView.findViewById(R.id.li_flag);
            // The tag is the only link between a row and its holder; the else branch below depends
            // on it being set here.
            convertView.setTag(holder);
        } else {
            //取得ViewHolder缓存数据
            //convertView 为将要滚出屏即将要进屏的view，此对象上一次被init过
            holder = (ArticleAdapter.ViewHolder) convertView.getTag();
        }



        // Every field is reassigned on each call, because a recycled row still shows the previous
        // item's values.
        holder.author.setText(mData.get(position).getAuthor());
        holder.view.setText(mData.get(position).getView());
        holder.comments.setText(mData.get(position).getComments());
        holder.title.setText(mData.get(position).getTitle());
        // The flag URL below is the fixed image path plus the item's classid plus ".gif"; for
        // example, classid 3 makes the URL end in "/3.gif".
        holder.dateline.setText(mData.get(position).getDateline());
        //设置显示的图片
        Glide.with(mContext).load("http://img.newsapp.example/data/flag/" + mData.get(position).getClassid() + ".gif").into(holder.flag);

        return convertView;
    }


    /**
     * Holds the row's child views, filled once per inflated row, so later calls on a recycled row
     * avoid findViewById.
     */
    static class ViewHolder {
        TextView author;
        TextView view;
        TextView comments;
        TextView title;
        TextView dateline;
        //图片资源为ImageView
        ImageView flag;
    }

}
