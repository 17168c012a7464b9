/*
 * Shows message notices as filtered text, each with a new-message marker. getView passes each
 * message through filter. Status 1 hides the marker and greys the text; any other status shows the
 * marker in the normal font color. The Activity is used only for filter's screen-width lookup,
 * while mContext inflates rows and resolves colors.
 */
package com.ralvanix.myapplication.adapter.center;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.model.center.Message;
import com.ralvanix.myapplication.utils.CommonUtil;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageAdapter extends BaseAdapter {
    private LinkedList<Message> mData;
    private Context mContext;
    /**
     * Used only by filter to read the screen width in dp.
     */
    private Activity activity;

    public MessageAdapter(LinkedList<Message> mData, Context mContext, Activity activity) {
        this.mData = mData;
        this.mContext = mContext;
        this.activity = activity;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_center_message, parent, false);
            holder = new ViewHolder();
            holder.message = convertView.findViewById(R.id.li_message);
            holder.flag = convertView.findViewById(R.id.new_flag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String message = mData.get(position).getMessage();
        holder.message.setText(filter(message));

        // Only status 1 counts as read; any other value, including 0, shows the marker. Both
        // branches set visibility and color so a recycled row never keeps the previous row's
        // style.
        if (mData.get(position).getStatus() == 1) {
            holder.flag.setVisibility(View.GONE);
            holder.message.setTextColor(ContextCompat.getColor(mContext, R.color.lt_common_font_color_gay));
        } else {
            holder.flag.setVisibility(View.VISIBLE);
            holder.message.setTextColor(ContextCompat.getColor(mContext, R.color.lt_common_font_color));
        }

        return convertView;
    }

    // Strips markup and shortens the quoted part to fit the screen width
    private String filter(String message){
        message = message.replaceAll("&nbsp;", "");
        message = message.replaceAll("<img[^>]*>", "");
        // Opening anchor tags and, on the next line, closing ones are removed separately, so the
        // link text itself stays.
        message = message.replaceAll("<a[^>]*>","");
        message = message.replaceAll("<\\/a>","");
        // Greedy: this removes everything from the first 【 to the last 】 on a line, including text
        // between two separate bracketed parts.
        message = message.replaceAll("【.*】","");

        // Also greedy: it spans from the first “ to the last ”, so only one quoted region is
        // shortened.
        Pattern p = Pattern.compile("“.*”");
        Matcher m = p.matcher(message);
        // With no quoted part, the message comes back with only the markup removed.
        if(m.find()){
            int width = 24;
            int dp = CommonUtil.getScreenDpWidth(activity);
            // The width scales with the screen: 380 dp gives 24, 360 dp gives 22 and 760 dp gives 48.
            width = dp * width / 380;
            String contend = m.group();
            contend = CommonUtil.getSubString(contend, width);
            // An ellipsis and closing mark are appended whatever length getSubString returns.
            contend = contend + "…”";
            // quoteReplacement stops a $ or \ inside the quote from being read as a group
            // reference.
            message = message.replaceAll("“.*”", Matcher.quoteReplacement(contend));
        }

        return message;
    }

    /**
     * Cached per row so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        TextView message;
        ImageView flag;
    }
}
