/*
 * Binds a LinkedList of Author items to a ListView, where each item carries three authors shown
 * side by side as slots 1 to 3. Rows are inflated from list_view_trans_author only when no
 * recycled row is passed in, and their fifteen child views are cached in a ViewHolder kept as the
 * row's tag. Each getView call loads the three avatars through Glide with a circular transform,
 * then fills each slot's name, translation count, level and money text. The adapter keeps the
 * caller's list by reference, so the caller changes it and then notifies the adapter.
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
import com.ralvanix.myapplication.libs.GlideCircleTransform;
import com.ralvanix.myapplication.model.translate.Author;

import java.util.LinkedList;

public class AuthorAdapter extends BaseAdapter {

    private LinkedList<Author> mData;
    private Context mContext;

    public AuthorAdapter(LinkedList<Author> data, Context c) {
        mData = data;
        mContext = c;
    }

    /**
     * 返回所要显示的item数量
     */
    @Override
    public int getCount() {
        // The count is the number of Author items; each item is a whole row of three slots, not a
        // single author.
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //自定义的ListView，控制每个item的信息
        // Here view may be passed in for re-use, or we make a new one.
        // Every time getView is called, a view should be returned.
        AuthorAdapter.ViewHolder holder;
        // The view is inflated only when no recycled row is available; otherwise the holder cached
        // in the tag is reused and no lookups are done.
        if (convertView == null) {
            //加载布局为一个视图
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_trans_author, parent, false);
            holder = new AuthorAdapter.ViewHolder();
            holder.avatar1 = convertView.findViewById(R.id.li_avatar1);
            holder.avatar2 = convertView.findViewById(R.id.li_avatar2);
            holder.avatar3 = convertView.findViewById(R.id.li_avatar3);
            holder.username1 = convertView.findViewById(R.id.li_username1);
            holder.username2 = convertView.findViewById(R.id.li_username2);
            holder.username3 = convertView.findViewById(R.id.li_username3);
            holder.total1 = convertView.findViewById(R.id.li_total1);
            holder.total2 = convertView.findViewById(R.id.li_total2);
            holder.total3 = convertView.findViewById(R.id.li_total3);
            holder.lv1 = convertView.findViewById(R.id.li_lv1);
            holder.lv2 = convertView.findViewById(R.id.li_lv2);
            holder.lv3 = convertView.findViewById(R.id.li_lv3);
            holder.money1 = convertView.findViewById(R.id.li_money1);
            holder.money2 = convertView.findViewById(R.id.li_money2);
            holder.money3 = convertView.findViewById(R.id.li_money3);
            // The holder is stored on the row so that the else branch can recover all fifteen
            // views with a single getTag call.
            convertView.setTag(holder);
        } else {
            //取得ViewHolder缓存数据
            //convertView 为将要滚出屏即将要进屏的view，此对象上一次被init过
            holder = (AuthorAdapter.ViewHolder) convertView.getTag();
        }



        //设置显示的图片
        Glide.with(mContext)
                .load(mData.get(position).getAvatar1())
                .transform(new GlideCircleTransform(mContext))
                .into(holder.avatar1);
        // Each slot gets its own Glide request with a new circle transform; reloading into the
        // same ImageView on a recycled row replaces that view's earlier request.
        Glide.with(mContext)
                .load(mData.get(position).getAvatar2())
                .transform(new GlideCircleTransform(mContext))
                .into(holder.avatar2);
        Glide.with(mContext)
                .load(mData.get(position).getAvatar3())
                .transform(new GlideCircleTransform(mContext))
                .into(holder.avatar3);
        // All text is set again on every call so that a recycled row does not keep the previous
        // item's names.
        holder.username1.setText(mData.get(position).getUsername1());
        holder.username2.setText(mData.get(position).getUsername2());
        holder.username3.setText(mData.get(position).getUsername3());
        // The count is wrapped in a fixed prefix and suffix; for example, a total of 12 is shown
        // as "翻译平台 12 篇".
        holder.total1.setText("翻译平台 " + mData.get(position).getTotal1() + " 篇");
        holder.total2.setText("翻译平台 " + mData.get(position).getTotal2() + " 篇");
        holder.total3.setText("翻译平台 " + mData.get(position).getTotal3() + " 篇");
        // The level is shown after an "Lv" prefix; for example, a level of 3 is shown as "等级 Lv3".
        holder.lv1.setText("等级 Lv" + mData.get(position).getLv1());
        holder.lv2.setText("等级 Lv" + mData.get(position).getLv2());
        holder.lv3.setText("等级 Lv" + mData.get(position).getLv3());
        // The money values are passed to setText as they are, with no prefix or unit added.
        holder.money1.setText(mData.get(position).getMoney1());
        holder.money2.setText(mData.get(position).getMoney2());
        holder.money3.setText(mData.get(position).getMoney3());

        return convertView;
    }


    /**
     * The fields are grouped by slot number, and slot n uses the views whose ids end in n, from
     * li_avatar1 through li_money3.
     */
    static class ViewHolder {
        ImageView avatar1;
        ImageView avatar2;
        ImageView avatar3;
        TextView username1;
        TextView username2;
        TextView username3;
        TextView total1;
        TextView total2;
        TextView total3;
        TextView lv1;
        TextView lv2;
        TextView lv3;
        TextView money1;
        TextView money2;
        TextView money3;

    }

}
