/*
 * Verifies the account's phone number by SMS code. On open, init asks the server whether the
 * account is already verified. It then shows either the form or the done panel, and resumes a send
 * cooldown if the server reports seconds still to wait. The send button posts the number and
 * starts a 120-second countdown; the submit button posts the number and code. After a successful
 * submit, init runs again to switch the panels. init, the send handler and the countdown share
 * sendStatus and slpTime, and every request writes its reply to the shared jsonData.
 */
package com.ralvanix.myapplication.activity.center;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.service.shared.UserShared;
import com.ralvanix.myapplication.widget.LtDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyActivity extends AppCompatActivity {
    private EditText et_phone;
    private EditText et_code;
    /**
     * Last reply from any of the three requests; each UI runnable parses it right after its own
     * worker thread writes it.
     */
    private String jsonData;
    private TextView item_send;
    /**
     * Seconds left before another code may be sent; delayShowTime lowers it once per second.
     */
    private int slpTime;
    /**
     * One dialog instance used for both the loading spinner and the alerts.
     */
    private LtDialog ltDialog = new LtDialog();
    /**
     * True while a countdown runs; send taps are ignored until it returns to false.
     */
    private boolean sendStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_center_verify);

        et_phone = findViewById(R.id.et_phone);
        et_code = findViewById(R.id.et_code);

        init();

        setSendClickListener();

        setVerifyClickListener();

        setBackClickListener();
    }

    /**
     * Fetches verification status with the stored token and sets which panels are visible. The
     * wait field is read only when the account is not yet verified.
     */
    private void init(){
        new Thread() {
            public void run() {
                UserShared userShared = new UserShared(getApplication());

                jsonData = GetHttpData.getHtmlWithJwtToken("https://api.site.example/v1/verify/", userShared.getLocalToken());

                runOnUiThread(new Runnable(){
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            String code = jsonObject.getString("code");
                            if(code.equals("is_verify")){
                                findViewById(R.id.verify_area).setVisibility(View.GONE);
                                findViewById(R.id.btn_submit).setVisibility(View.GONE);
                                findViewById(R.id.ok_area).setVisibility(View.VISIBLE);
                            }else{
                                findViewById(R.id.verify_area).setVisibility(View.VISIBLE);
                                findViewById(R.id.btn_submit).setVisibility(View.VISIBLE);
                                findViewById(R.id.ok_area).setVisibility(View.GONE);

                                // With wait 45, the countdown resumes from 45, and after the first
                                // second the label reads 44.
                                if(jsonObject.getInt("wait") > 0){
                                    slpTime = jsonObject.getInt("wait");
                                    sendStatus = true;
                                    delayShowTime();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    private void setSendClickListener(){
        item_send = findViewById(R.id.item_send);
        item_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap during the countdown does nothing.
                if(!sendStatus){
                    new Thread() {
                        public void run() {
                            UserShared userShared = new UserShared(getApplication());

                            String phone = et_phone.getText().toString();

                            // The number must be 11 digits: a 1, then a digit from 3 to 9, then
                            // nine more digits. "13812345678" passes, while "12812345678" fails on
                            // its second digit. A failing number sends nothing and shows nothing.
                            if(!phone.equals("") && phone.matches("^1[3456789][0-9]{9}$")){
                                String data = "phone=" + phone;

                                jsonData = GetHttpData.postHtmlWithJwtToken("https://api.site.example/v1/verify/send", data, userShared.getLocalToken());

                                runOnUiThread(new Runnable(){
                                    public void run() {
                                        try {
                                            JSONObject jsonObject = new JSONObject(jsonData);
                                            String code = jsonObject.getString("code");

                                            if(code.equals("success")){
                                                // Starts the 120-second cooldown; the label shows
                                                // 120 at once, and delayShowTime counts down from
                                                // there.
                                                slpTime = 120;
                                                sendStatus = true;
                                                item_send.setText("已发送，" + String.valueOf(slpTime) + "秒后重试");
                                                delayShowTime();
                                            }else if(code.equals("phone_used")){
                                                ltDialog.BuilderAlert(VerifyActivity.this).message("该手机号码已经使用过了").show();
                                            }else if(code.equals("FORMAT_ERROR") || code.equals("isv.MOBILE_NUMBER_ILLEGAL")){
                                                ltDialog.BuilderAlert(VerifyActivity.this).message("手机号码有误").show();
                                            }else if(code.equals("failed")){
                                                ltDialog.BuilderAlert(VerifyActivity.this).message("发送失败").show();
                                            }else if(code.equals("isv.BUSINESS_LIMIT_CONTROL")){
                                                ltDialog.BuilderAlert(VerifyActivity.this).message("发送失败，请稍后重试").show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    }.start();
                }
            }
        });
    }

    /**
     * Schedules one tick a second on a Handler bound to the calling thread's looper. Every call
     * site is a UI runnable, so the ticks run on the main thread. Each tick lowers slpTime and
     * reschedules until it reaches 0, then restores the send label and clears sendStatus. From
     * 120, that takes 120 ticks.
     */
    private void delayShowTime() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                slpTime -= 1;
                if(slpTime > 0){
                    item_send.setText("已发送，" + String.valueOf(slpTime) + "秒后重试");

                    delayShowTime();
                }else{
                    item_send.setText("点击发送");
                    sendStatus = false;
                }
            }
        },1000);
    }

    /**
     * Shows the loading dialog, then posts the phone and code on a worker thread. The phone must
     * pass the same pattern as on send; the code is sent without any local check.
     */
    private void setVerifyClickListener(){
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ltDialog.BuilderLoading(VerifyActivity.this).show();

                new Thread() {
                    public void run() {
                        UserShared userShared = new UserShared(getApplication());

                        String phone = et_phone.getText().toString();
                        String code = et_code.getText().toString();

                        if(!phone.equals("") && phone.matches("^1[3456789][0-9]{9}$")){
                            String data = "phone=" + phone + "&code=" + code;

                            jsonData = GetHttpData.postHtmlWithJwtToken("https://api.site.example/v1/verify/", data, userShared.getLocalToken());

                            runOnUiThread(new Runnable(){
                                public void run() {
                                    try {
                                        // Closed before parsing, so any alert below replaces the
                                        // spinner, and a bad reply still leaves no spinner behind.
                                        ltDialog.close();
                                        JSONObject jsonObject = new JSONObject(jsonData);
                                        String code = jsonObject.getString("code");

                                        if(code.equals("success")){
                                            // Dismissing the success alert runs init again, which
                                            // hides the form and shows the done panel.
                                            ltDialog.BuilderAlert(VerifyActivity.this).message("验证成功").onNegative(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    init();

                                                    ltDialog.close();
                                                }
                                            }).disableTouchOutsize().show();
                                        }else if(code.equals("phone_used")){
                                            ltDialog.BuilderAlert(VerifyActivity.this).message("该手机号码已经使用过了").show();
                                        }else if(code.equals("failed")){
                                            ltDialog.BuilderAlert(VerifyActivity.this).message("验证失败").show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }else{
                            // The dialog has to be closed on the UI thread. An invalid number only
                            // closes the spinner, with no message.
                            runOnUiThread(new Runnable(){
                                public void run() {
                                    ltDialog.close();
                                }
                            });
                        }
                    }
                }.start();
            }
        });
    }

    /**
     * The back icon gives the same result as the system back key.
     */
    private void setBackClickListener(){
        ImageView item_back = findViewById(R.id.itemBack);
        item_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
