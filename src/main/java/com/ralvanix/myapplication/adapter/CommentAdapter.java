/*
 * Binds Comment models to list rows inside a CommentActivity, including nested replies, vote
 * buttons and reply actions. getView fills a row and builds its reply views from the comment's
 * JSON child string. A vote sends a request from a background thread and, on a "success" reply,
 * bumps the count in both the model and the row. The reply button, a long press on the message and
 * a tap on a nested reply write into the activity's views and call setParentid so the activity
 * knows which comment the next reply answers. type chooses which endpoint a vote goes to.
 */
package com.ralvanix.myapplication.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.activity.CommentActivity;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.libs.GlideCircleTransform;
import com.ralvanix.myapplication.model.Comment;
import com.ralvanix.myapplication.widget.LtDialog;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class CommentAdapter extends BaseAdapter {
    private LinkedList<Comment> mData;
    /**
     * Typed as CommentActivity rather than Context because rows call findViewById, runOnUiThread
     * and setParentid on it.
     */
    private CommentActivity mContext;
    private Animation animation = null;
    /**
     * "trans" sends votes to one endpoint; any other value is passed as the type query parameter
     * of the other.
     */
    private String type;

    public CommentAdapter(LinkedList<Comment> mData, CommentActivity mContext, String type) {
        this.mData = mData;
        this.mContext = mContext;
        this.type = type;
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
        // A new row is inflated and its child views cached in a holder stored as its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_comment, parent, false);
            holder = new ViewHolder();
            holder.avatar = convertView.findViewById(R.id.li_avatar);
            holder.username = convertView.findViewById(R.id.li_username);
            holder.message = convertView.findViewById(R.id.li_message);
            holder.dateline = convertView.findViewById(R.id.li_dateline);
            holder.yes = convertView.findViewById(R.id.li_yes);
            holder.no = convertView.findViewById(R.id.li_no);
            holder.childCount = convertView.findViewById(R.id.li_child_count);
            holder.childArea = convertView.findViewById(R.id.li_child_area);
            holder.btnYes = convertView.findViewById(R.id.btn_yes_item);
            holder.btnNo = convertView.findViewById(R.id.btn_no_item);
            holder.btnReply = convertView.findViewById(R.id.btn_reply_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Recycled row: drop the replies of the previous comment
            holder.childArea.removeAllViews();
        }

        holder.username.setText(mData.get(position).getUsername());
        holder.message.setText(mData.get(position).getMessage());
        holder.dateline.setText(mData.get(position).getDateline());
        holder.yes.setText(mData.get(position).getYes());
        holder.no.setText(mData.get(position).getNo());

        // The reply count drives the layout: at 0 the reply area is hidden and the JSON child
        // string is not parsed.
        int child_count = mData.get(position).getChildCount();
        holder.childCount.setText(Integer.toString(child_count));
        Glide.with(mContext)
                .load(mData.get(position).getAvatar())
                .transform(new GlideCircleTransform(mContext))
                .into(holder.avatar);

        if (child_count == 0) {
            holder.childArea.setVisibility(View.GONE);
        } else {
            holder.childArea.setVisibility(View.VISIBLE);
            try {
                JSONArray jsonArray = new JSONArray(mData.get(position).getChild());
                // Walks the array from last to first, so replies show in reverse order; an array
                // of a, b, c appears as c, b, a. Each entry needs username, message and an integer
                // parentid, and a bad entry stops the loop after the replies already added.
                for(int i = jsonArray.length() - 1; i >= 0; i--){
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    holder.childArea.addView(addChild(
                            jsonObject.getString("username"),
                            jsonObject.getString("message"),
                            jsonObject.getInt("parentid")
                    ));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Icons are set on every bind because a recycled row would otherwise keep the previous
        // comment's vote state; a value of 1 marks a vote already cast.
        if (mData.get(position).getIsYesClick() == 1) {
            holder.btnYes.setImageResource(R.drawable.icon_thumbs_up_hover);
        } else {
            holder.btnYes.setImageResource(R.drawable.icon_thumbs_up);
        }

        if (mData.get(position).getIsNoCLick() == 1) {
            holder.btnNo.setImageResource(R.drawable.icon_thumbs_down_hover);
        } else {
            holder.btnNo.setImageResource(R.drawable.icon_thumbs_down);
        }

        // Listeners are set again on each bind so they capture the current position and holder.
        holder.btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommentAttitude(1, position, holder);
            }
        });

        holder.btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCommentAttitude(0, position, holder);
            }
        });

        holder.btnReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReplyArea(position);
            }
        });

        // Long press acts like the reply button; returning true consumes the event so no click
        // follows.
        holder.message.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showReplyArea(position);
                return true;
            }
        });

        return convertView;
    }

    /**
     * Builds one nested reply view; it is inflated with no parent, so the child area's layout
     * params apply when it is added.
     */
    private LinearLayout addChild(final String username, final String message, final int parentid) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.ac_comment_child, null);
        HtmlTextView tv_li_child = layout.findViewById(R.id.li_child);
        // Both parts are HTML-escaped before setHtml, so markup in a name or message shows as
        // plain text; only the username gets the fixed colour.
        tv_li_child.setHtml("<font color='#428bca'>"+ TextUtils.htmlEncode(username) +"</font>\uff1a" + TextUtils.htmlEncode(message));
        tv_li_child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView inputEdit = mContext.findViewById(R.id.edit_comment);
                // Prefills the input with "@" and the name followed by two spaces, so the new text
                // starts as an address to that user.
                inputEdit.setText("@"+username+"  ");

                mContext.findViewById(R.id.meng).setVisibility(View.VISIBLE);
                // Uses the reply's parentid rather than an id of the reply itself, so the answer
                // goes to the thread the reply belongs to.
                mContext.setParentid(parentid);
            }
        });
        return layout;
    }

    // ac: 1 = thumbs up, 0 = thumbs down
    private void doCommentAttitude (final int ac, final int position, final ViewHolder holder) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    String data;
                    // The vote endpoint depends on type; the comment id and the ac value go in the
                    // path or query string.
                    if(type.equals("trans")) {
                        data = GetHttpData.putHtml("https://api2.translate-site.example/api/restful/commentAttitude/"+mData.get(position).getId()+("?ac=" + Integer.toString(ac)));
                    } else {
                        data = GetHttpData.putHtml("https://api.translate-site.example/comment/commentPraise?id="+mData.get(position).getId()+"&type="+type+"&ac=" + Integer.toString(ac));
                    }
                    // The result is handled on the UI thread because it updates the model, the row
                    // views and may show a dialog.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null reply does nothing.
                            if(data != null) {
                                if (data.equals("success")) {
                                    if (ac == 1) {
                                        // Counts are kept as strings, so the value is parsed,
                                        // incremented and written back; "7" becomes "8" in both
                                        // the model and the row.
                                        int newScore = Integer.valueOf(mData.get(position).getYes()) + 1;
                                        mData.get(position).setYes(Integer.toString(newScore));
                                        holder.yes.setText(Integer.toString(newScore));
                                        holder.btnYes.setImageResource(R.drawable.icon_thumbs_up_hover);
                                        // Marking the model keeps the highlighted icon when the
                                        // row is bound again later.
                                        mData.get(position).setIsYesClick(1);

                                        animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_scale);
                                        holder.btnYes.startAnimation(animation);
                                    } else {
                                        int newScore = Integer.valueOf(mData.get(position).getNo()) + 1;
                                        mData.get(position).setNo(Integer.toString(newScore));
                                        holder.no.setText(Integer.toString(newScore));
                                        holder.btnNo.setImageResource(R.drawable.icon_thumbs_down_hover);
                                        mData.get(position).setIsNoCLick(1);

                                        animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_scale);
                                        holder.btnNo.startAnimation(animation);
                                    }
                                } else {
                                    // Any reply other than "success" shows an alert dialog with a
                                    // fixed message instead of changing the count.
                                    LtDialog ld = new LtDialog();
                                    ld.Builder(mContext, "alert").message("\u5df2\u7ecf\u53d1\u8868\u8fc7\u8bc4\u4ef7\u4e86").show();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // An exception from the request is only printed, and the row stays as it was.
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Shows the comment being answered in reply_area, reveals the meng view and makes the
     * comment's id the parent of the next reply.
     */
    private void showReplyArea (int position) {
        TextView replyArea = mContext.findViewById(R.id.reply_area);
        replyArea.setText(mData.get(position).getMessage());
        replyArea.setVisibility(View.VISIBLE);
        mContext.findViewById(R.id.meng).setVisibility(View.VISIBLE);

        mContext.setParentid(mData.get(position).getId());
    }

    /**
     * Row views cached per row, reused when ListView hands back a recycled view.
     */
    static class ViewHolder {
        LinearLayout childArea;
        TextView username;
        TextView message;
        TextView dateline;
        TextView yes;
        TextView no;
        ImageView btnYes;
        ImageView btnNo;
        ImageView avatar;
        ImageView btnReply;
        TextView childCount;
    }
}
