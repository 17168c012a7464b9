/*
 * Shows three switches for the user's message settings (interactive, like and send) and keeps them
 * in step with the server. On open, initData reads the current settings and sets each switch.
 * Every toggle posts its type and a 0/1 value to the same endpoint, then sets all three switches
 * from the reply. A reply equal to "network_error" leaves the switches as they are. jsonData is
 * the shared slot for whichever request finished last.
 */
package com.ralvanix.myapplication.activity.center;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.service.shared.UserShared;
import com.ralvanix.myapplication.widget.LtDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageConfigActivity extends AppCompatActivity {

    private Switch switch_interactive;
    private Switch switch_like;
    private Switch switch_send;
    /**
     * Last raw reply. Worker threads write it and the runnables posted back to the UI thread read
     * it.
     */
    private String jsonData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_center_message_config);
        switch_interactive = findViewById(R.id.switch_interactive);
        switch_like = findViewById(R.id.switch_like);
        switch_send = findViewById(R.id.switch_send);
        initData();

        ImageView itemBack = findViewById(R.id.itemBack);
        itemBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setSwitchClickListener();
    }

    /**
     * Each switch passes a fixed type name to doSwitchChange. The name matches the JSON field that
     * is read back for that switch.
     */
    private void setSwitchClickListener(){
        switch_interactive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                doSwitchChange(isChecked, "interactive");
            }
        });

        switch_like.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                doSwitchChange(isChecked, "like");
            }
        });

        switch_send.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                doSwitchChange(isChecked, "send");
            }
        });

    }

    /**
     * Sends one setting change and refreshes the switches. For example, turning "like" on posts
     * type=like&val=1, and switching it off sends val=0. The type values are fixed literals, so
     * they are not URL-encoded.
     */
    private void doSwitchChange(Boolean check, String type){
        new Thread(){
            @Override
            public void run() {
                UserShared usd = new UserShared(getApplication());
                String data = "type="+type+"&val="+(check ? 1:0);
                jsonData = GetHttpData.postHtmlWithJwtToken("https://message.forum.example/v1/message/setConfig", data, usd.getLocalToken());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // All three switches are set from the reply, so the screen shows what the
                        // server returned rather than only the toggle the user changed.
                        if (!jsonData.equals("network_error")){
                            try {
                                JSONObject jsonObject = new JSONObject(jsonData);
                                switch_interactive.setChecked(jsonObject.getInt("interactive") == 1);
                                switch_like.setChecked(jsonObject.getInt("like") == 1);
                                switch_send.setChecked(jsonObject.getInt("send") == 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Reads the current settings with a GET to the same path that doSwitchChange posts to. A
     * dialog from BuilderLogin stays open until the reply has been handled.
     */
    private void initData(){
        LtDialog ltDialog = new LtDialog();
        ltDialog.BuilderLogin(this).show();
        new Thread(){
            @Override
            public void run() {
                UserShared usd = new UserShared(getApplication());
                jsonData = GetHttpData.getHtmlWithJwtToken("https://message.forum.example/v1/message/setConfig", usd.getLocalToken());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!jsonData.equals("network_error")){
                            try {
                                JSONObject jsonObject = new JSONObject(jsonData);
                                switch_interactive.setChecked(jsonObject.getInt("interactive") == 1);
                                switch_like.setChecked(jsonObject.getInt("like") == 1);
                                switch_send.setChecked(jsonObject.getInt("send") == 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Closed whether or not the reply parsed, and also when it equals
                        // "network_error".
                        ltDialog.close();
                    }
                });
            }
        }.start();

    }
}
