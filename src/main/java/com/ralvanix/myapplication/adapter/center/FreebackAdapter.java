/*
 * Lists feedback entries with their content, a minute-level date and a status label, and opens
 * FreeBackViewActivity for a chosen entry. The status label covers three cases: 0 reads as
 * unanswered, 1 as answered and any other value as closed. Only status 9 blanks the option text,
 * and the click handler checks the same condition before starting the detail screen. The entry id
 * travels to that screen in the Intent extras under "id".
 */
package com.ralvanix.myapplication.adapter.center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.activity.center.FreeBackViewActivity;
import com.ralvanix.myapplication.model.center.Freeback;
import com.ralvanix.myapplication.utils.TimeUtil;

import java.util.LinkedList;

public class FreebackAdapter extends BaseAdapter {
    private LinkedList<Freeback> mData;
    private Context mContext;

    public FreebackAdapter(LinkedList<Freeback> mData, Context mContext) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_center_freeback, parent, false);
            holder = new ViewHolder();
            holder.content = convertView.findViewById(R.id.li_content);
            holder.dateline = convertView.findViewById(R.id.li_dateline);
            holder.status = convertView.findViewById(R.id.li_status);
            holder.option = convertView.findViewById(R.id.li_option);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.content.setText(mData.get(position).getContent());
        // The numeric dateline is converted to a String because the TimeUtil formatter takes one.
        holder.dateline.setText(TimeUtil.TenTimestampToDateForMinute(String.valueOf(mData.get(position).getDateline())));
        // For example, 0 gives the unanswered label, 1 the answered label, and 2 or 9 the closed
        // label.
        String status = mData.get(position).getStatus() == 0 ? "未回复" : (mData.get(position).getStatus() == 1 ? "已回复" : "已关闭");
        holder.status.setText(status);
        // Only status 9 blanks the option, so a status-2 entry reads as closed but still offers
        // details.
        if (mData.get(position).getStatus() != 9) {
            holder.option.setText("查看详情");
        } else {
            holder.option.setText("");
        }
        // Reset on every bind so a recycled row acts for its current position. The status check
        // means a tap on the blank option of a status-9 entry does nothing.
        holder.option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mData.get(position).getStatus() != 9) {
                    Intent it = new Intent(mContext, FreeBackViewActivity.class);
                    Bundle bd = new Bundle();
                    bd.putInt("id", mData.get(position).getId());
                    it.putExtras(bd);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an
                    // Activity context.
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(it);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView content;
        TextView dateline;
        TextView status;
        TextView option;
    }
}
