/*
 * Binds a list of Cash records to the rows of a ListView, one row per record. getView inflates the
 * row layout only when there is no row to recycle, caches the row's child views in a ViewHolder
 * stored as the row's tag, then fills each field from the record at that position. The list is
 * held by reference, so edits to it appear only after the adapter is told the data changed.
 */
package com.ralvanix.myapplication.adapter.center;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.model.center.Cash;

import java.util.LinkedList;

public class CashAdapter extends BaseAdapter {

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups; one instance
     * lives in each row's tag.
     */
    static class ViewHolder {
        TextView id;
        TextView cash_class;
        TextView cash;
        TextView cash_end;
        TextView cash_time;
        TextView remark;
        LinearLayout remark_area;
    }

    /**
     * Held by reference, not copied, so the rows follow whatever the caller's list holds.
     */
    private LinkedList<Cash> mData;
    private Context mContext;

    public CashAdapter(LinkedList<Cash> mData, Context mContext) {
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
        // Ids are positions, so they shift when records are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no row to reuse; inflating with attachToRoot false
        // lets the ListView add the row itself.
        if(convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_center_cash,parent,false);
            holder = new ViewHolder();
            holder.cash_class = convertView.findViewById(R.id.li_cash_class);
            holder.cash = convertView.findViewById(R.id.li_cash);
            holder.cash_end = convertView.findViewById(R.id.li_cash_end);
            holder.cash_time = convertView.findViewById(R.id.li_cash_time);
            holder.remark = convertView.findViewById(R.id.li_remark);
            holder.remark_area = convertView.findViewById(R.id.li_remark_area);
            convertView.setTag(holder);
        }else{
            // A recycled row still carries the holder that was set when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.cash_class.setText(mData.get(position).getCashclass());
        holder.cash.setText(mData.get(position).getCash());
        holder.cash_end.setText(mData.get(position).getCashEnd());
        holder.cash_time.setText(mData.get(position).getCashTime());

        // An empty remark hides the whole remark area. The else branch must set VISIBLE again,
        // because a recycled row may have been hidden for an earlier item. A null remark would
        // throw on equals.
        String remark = mData.get(position).getRemark();
        if(remark.equals("")){
            holder.remark_area.setVisibility(View.GONE);
        }else{
            holder.remark.setText(remark);
            holder.remark_area.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
