/*
 * Lists recharge records, one row each, showing the end time, the order numbers, the amount and
 * the payment type. getView inflates a row and caches its views in a ViewHolder only when there is
 * no row to recycle. It then writes each field from the record at that position, appends the yuan
 * unit to the amount, and turns the raw type code into a payment-channel label.
 */
package com.ralvanix.myapplication.adapter.center;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.model.center.RechargeRecord;

import java.util.LinkedList;

public class RechargeRecordAdapter extends BaseAdapter {

    static class ViewHolder {
        TextView end_time;
        TextView out_trade_no;
        TextView total_fee;
        TextView transaction_id;
        TextView type;
    }

    /**
     * Held by reference, not copied, so the rows follow the caller's list.
     */
    private LinkedList<RechargeRecord> mData;
    private Context mContext;

    public RechargeRecordAdapter(LinkedList<RechargeRecord> mData, Context mContext) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_center_recharge_record,parent,false);
            holder = new ViewHolder();
            holder.end_time = convertView.findViewById(R.id.li_end_time);
            holder.out_trade_no = convertView.findViewById(R.id.li_out_trade_no);
            holder.total_fee = convertView.findViewById(R.id.li_total_fee);
            holder.transaction_id = convertView.findViewById(R.id.li_transaction_id);
            holder.type = convertView.findViewById(R.id.li_type);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.end_time.setText(mData.get(position).getEndTime());
        holder.out_trade_no.setText(mData.get(position).getOutTradeNo());
        // The fee is shown as given, followed by a space and "元" (yuan). For example, 12.50
        // becomes "12.50 元"; no rounding or formatting happens here.
        holder.total_fee.setText(mData.get(position).getTotalFee() + " 元");
        holder.transaction_id.setText(mData.get(position).getTransactionId());
        // Any of the codes "alipay", "alimob" or "aliapp" shows "支付宝" (Alipay). Every other value,
        // including unknown codes, shows "微信" (WeChat). A null type would throw on equals.
        String type = mData.get(position).getType();
        String typeString;
        if(type.equals("alipay") || type.equals("alimob") || type.equals("aliapp")){
            typeString = "支付宝";
        }else {
            typeString = "微信";
        }
        holder.type.setText(typeString);

        return convertView;
    }
}
