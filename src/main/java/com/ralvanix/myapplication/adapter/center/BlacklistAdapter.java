/*
 * Shows blacklisted users, each with a username, a circular avatar and a remove control. Tapping
 * remove opens an LtDialog confirmation, and confirming closes it and calls doRemove. doRemove
 * shows a loading dialog and sends the delete request through GetHttpData on a background thread.
 * Back on the UI thread it drops the entry from mData, clears the stored "lt_comment_blacklist"
 * value and refreshes the list. The confirm and loading dialogs share one LtDialog instance, so
 * each close acts on whichever dialog was built last.
 */
package com.ralvanix.myapplication.adapter.center;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.activity.center.BlacklistActivity;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.libs.GlideCircleTransform;
import com.ralvanix.myapplication.model.center.Blacklist;
import com.ralvanix.myapplication.service.shared.UserShared;
import com.ralvanix.myapplication.utils.SharedUtil;
import com.ralvanix.myapplication.widget.LtDialog;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class BlacklistAdapter extends BaseAdapter {
    private LinkedList<Blacklist> mData;
    /**
     * Typed as BlacklistActivity rather than Context because doRemove posts its result back with
     * runOnUiThread.
     */
    private BlacklistActivity mContext;
    private String data;
    /**
     * Created once per adapter and shared by every row's confirm dialog and by the loading dialog.
     */
    private LtDialog ltDialog = new LtDialog();

    public BlacklistAdapter(LinkedList<Blacklist> mData, BlacklistActivity mContext) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_center_blacklist, parent, false);
            holder = new ViewHolder();
            holder.username = convertView.findViewById(R.id.li_username);
            holder.avatar = convertView.findViewById(R.id.li_avatar);
            holder.remove = convertView.findViewById(R.id.li_remove);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.username.setText(mData.get(position).getUsername());
        Glide.with(mContext).load(mData.get(position).getAvatar()).transform(new GlideCircleTransform(mContext)).into(holder.avatar);

        // A new listener is set on every bind so a recycled row's remove control acts for the
        // position it currently shows.
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ltDialog.Builder(mContext)
                        .message("把该用户从黑名单中移除")
                        .positiveText("确认移除")
                        .onPositive(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The confirm dialog is closed before doRemove reuses the same
                                // LtDialog to build the loading dialog.
                                ltDialog.close();
                                doRemove(position, mData.get(position).getUid());
                            }
                        }).show();
            }
        });
        return convertView;
    }

    private void doRemove(final int position, final int uid) {
        // Shown before the thread starts and closed only inside the UI runnable. If the request
        // itself throws, the outer catch only prints the trace and this dialog stays open.
        ltDialog.BuilderLoading(mContext).show();
        new Thread() {
            @Override
            public void run() {
                try {
                    // Reads the locally stored token that is sent with the delete request.
                    UserShared usd = new UserShared(mContext);
                    String url = "https://comment.portal.example/blacklist/" + uid;
                    // The raw response is kept as a string and parsed on the UI thread, together
                    // with the list changes.
                    final String data = GetHttpData.deleteHtmlWithJwtToken(url, usd.getLocalToken());
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject rs = new JSONObject(data);
                                // Only a "success" code removes the entry. Any other code, a
                                // missing "code" key or a body that is not JSON leaves the list
                                // unchanged.
                                if (rs.getString("code").equals("success")) {
                                    // Removes by the index captured when the row was bound, then
                                    // refreshes the rows.
                                    mData.remove(position);
                                    // Clears the locally stored blacklist value once a removal
                                    // succeeds.
                                    SharedUtil.remove(mContext, "lt_comment_blacklist");
                                    notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs after success, a non-success code or a parse error, so the
                            // loading dialog closes in all three cases.
                            ltDialog.close();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    static class ViewHolder {
        TextView username;
        ImageView avatar;
        TextView remove;
    }
}
