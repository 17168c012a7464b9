/*
 * Shows the signed-in user's account name and balance figures, with a row that opens CashActivity
 * and a back icon. The user's stored data is loaded first because the background fetch reads its
 * token. The fetch runs on a worker thread, and the four labels are filled on the UI thread once
 * the bank map comes back.
 */
package com.ralvanix.myapplication.activity.center;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.service.remote.UserRemote;
import com.ralvanix.myapplication.service.shared.UserShared;

import java.util.HashMap;

public class AccountShowActivity extends AppCompatActivity {

    /**
     * Built in onCreate before initData, because the worker thread reads the local token from it.
     */
    private UserShared user;

    /**
     * Raw map from UserRemote.getBank. The worker thread writes it, and the UI-thread Runnable
     * reads it only after being posted by that same thread.
     */
    private HashMap userBank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = new UserShared(getApplication());
        setContentView(R.layout.ac_center_account_show);
        initData();
        RelativeLayout account_record = findViewById(R.id.btn_account_record);
        account_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getApplication(),CashActivity.class);
                startActivity(it);
            }
        });
        ImageView itemBack = findViewById(R.id.itemBack);
        itemBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void initData(){

        new Thread(){
            @Override
            public void run(){
                UserRemote ure = new UserRemote();
                // Blocking remote call, so it stays on the worker thread. The result is published
                // through the field for the UI runnable.
                userBank = ure.getBank(user.getLocalToken());
                AccountShowActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView tv_username = findViewById(R.id.username);
                        // Each value is cast to String, so a non-String value under any of these
                        // four keys throws ClassCastException.
                        tv_username.setText((String) userBank.get("username"));
                        TextView tv_money = findViewById(R.id.money);
                        tv_money.setText((String) userBank.get("money"));
                        TextView tv_used_money = findViewById(R.id.used_money);
                        tv_used_money.setText((String) userBank.get("used_money"));
                        TextView tv_freeze_money = findViewById(R.id.freeze_money);
                        tv_freeze_money.setText((String) userBank.get("freeze_money"));
                    }
                });
            }
        }.start();
    }
}
