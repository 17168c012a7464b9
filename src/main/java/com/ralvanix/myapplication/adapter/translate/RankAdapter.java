/*
 * Binds a LinkedList of Rank items to a ListView as a ranking list, one user per row with a name,
 * a numeric total, a circular avatar and a unit label. The adapter receives the label key once in
 * its constructor, and getView maps it to the same unit text for every row. Rows are inflated from
 * list_view_trans_rank only when nothing is recycled, and their child views are cached in a
 * ViewHolder kept as the row's tag.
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
import com.ralvanix.myapplication.model.translate.Rank;

import java.util.LinkedList;

public class RankAdapter extends BaseAdapter {

    private LinkedList<Rank> mData;
    private Context mContext;
    /**
     * This is the ranking key chosen by the creator of the adapter; it fixes the unit text shown
     * next to every row's total.
     */
    private String label;

    public RankAdapter(LinkedList<Rank> data, Context c, String label) {
        mData = data;
        mContext = c;
        this.label = label;
    }

    /**
     * 返回所要显示的item数量
     */
    @Override
    public int getCount() {
        // The count is read from the shared list on each call, so items added to it appear after
        // the owner notifies the adapter.
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position is returned as the row id, which is only stable while the list order stays
        // the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //自定义的ListView，控制每个item的信息
        // Here view may be passed in for re-use, or we make a new one.
        // Every time getView is called, a view should be returned.
        RankAdapter.ViewHolder holder;
        // A new row is built only when none is recycled, and its holder is saved in the tag for
        // later reuse.
        if (convertView == null) {
            //加载布局为一个视图
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_trans_rank, parent, false);
            holder = new RankAdapter.ViewHolder();
            holder.username = convertView.findViewById(R.id.li_username);
            holder.total = convertView.findViewById(R.id.li_total);
            holder.avatar = convertView.findViewById(R.id.li_avatar);
            holder.label = convertView.findViewById(R.id.li_label);
            convertView.setTag(holder);
        } else {
            //取得ViewHolder缓存数据
            //convertView 为将要滚出屏即将要进屏的view，此对象上一次被init过
            holder = (RankAdapter.ViewHolder) convertView.getTag();
        }

        holder.username.setText(mData.get(position).getUsername());
        // The int is converted to a String first, because TextView.setText(int) would treat the
        // number as a resource id.
        holder.total.setText(Integer.toString(mData.get(position).getTotal()));
        //设置显示的图片
        Glide.with(mContext)
                .load(mData.get(position).getAvatar())
                .transform(new GlideCircleTransform(mContext))
                .into(holder.avatar);
        // The unit starts empty, so a label that is null or not one of the four known keys shows a
        // blank unit; "money" and "award" share the same text.
        String labelString = "";
        if ("comment".equals(label)) {
            labelString = "评论";
        } else if ("deal".equals(label)) {
            labelString = "次使用";
        } else if ("money".equals(label) || "award".equals(label)) {
            labelString = "龙币";
        }
        // Set on every call, because a recycled row keeps whatever unit text it showed before.
        holder.label.setText(labelString);

        return convertView;
    }


    /**
     * Caches one row's four child views so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView username;
        TextView total;
        TextView label;
        //图片资源为ImageView
        ImageView avatar;
    }

}
