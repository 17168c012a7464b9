/*
 * Shows one private-message conversation, chosen by the "plid" intent extra. A worker thread
 * fetches the conversation with the stored token. The UI thread then sets the title from the other
 * user's name and appends one row per message to a LinearLayout. Messages written by the signed-in
 * user get a different row layout.
 */
package com.ralvanix.myapplication.activity.center;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.adapter.center.PrivateMessageAdapter;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.libs.GlideCircleTransform;
import com.ralvanix.myapplication.model.center.PrivateMessage;
import com.ralvanix.myapplication.service.shared.UserShared;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateMessageActivity extends AppCompatActivity {

    private List<PrivateMessage> mData = new LinkedList<>();
    private PrivateMessageAdapter mAdapter = null;
    private LinearLayout listView;
    /**
     * Conversation id from the intent; 0 when the extra is absent.
     */
    private int plid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_center_private_message);

        listView = findViewById(R.id.list_view_area);
        plid = getIntent().getIntExtra("plid", 0);

        initData();

        ImageView itemBack = findViewById(R.id.itemBack);
        itemBack.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initData(){

        Thread hdt = new Thread(){
            @Override
            public void run() {
                UserShared user = new UserShared(getApplication());
                // Read on the worker thread and captured so the UI runnable can tell the user's
                // own messages from the others.
                final int uid = user.getLocalUid();
                final String jsonData = GetHttpData.getHtml("https://api.forum-site.example/message/pmInfo?token="+user.getLocalToken()+"&plid="+plid);

                PrivateMessageActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            JSONObject jsonObject = new JSONObject(jsonData);
                            TextView nav_title = findViewById(R.id.nav_title);
                            nav_title.setText("与" + jsonObject.getString("to_username") + " 对话");

                            // The "data" value is read as JSON text and parsed again as an array;
                            // getString on an array value returns its JSON text.
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));

                            // Rows are added in array order; nothing here sorts them.
                            for(int i=0; i < jsonArray.length(); i++){

                                JSONObject listObject = (JSONObject) jsonArray.get(i);
                                LinearLayout layout;
                                // own messages use a separate layout
                                if (listObject.getInt("authorid") == uid){
                                    layout = (LinearLayout) LayoutInflater.from(getApplication()).inflate(R.layout.list_view_center_message_pm_info2, null);
                                } else {
                                    layout = (LinearLayout) LayoutInflater.from(getApplication()).inflate(R.layout.list_view_center_message_pm_info, null);
                                }

                                TextView message = layout.findViewById(R.id.li_message);
                                TextView dateline = layout.findViewById(R.id.li_dateline);
                                ImageView avatar = layout.findViewById(R.id.li_avatar);

                                message.setText(listObject.getString("message"));
                                dateline.setText(listObject.getString("dateline"));
                                // The avatar URL comes from the "avator" key and is drawn as a
                                // circle through GlideCircleTransform.
                                Glide.with(getApplication())
                                        .load(listObject.getString("avator"))
                                        .transform(new GlideCircleTransform(getApplication()))
                                        .into(avatar);

                                // Rows go straight into the layout, with no adapter. If a later
                                // item lacks a key, JSONException stops the loop and the rows
                                // already added stay on screen.
                                listView.addView(layout);

                            }
                        } catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        hdt.start();
    }
}
