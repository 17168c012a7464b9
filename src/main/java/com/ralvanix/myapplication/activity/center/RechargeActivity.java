/*
 * Tops up the user's account balance. The screen keeps two choices: the amount (1, 5, 10, 30 or
 * 100) and the payment channel ("alipay" or "wxpay"). Tapping an item changes a choice and moves
 * its check mark. doPay posts both choices with the stored token on a worker thread. It then
 * either hands the answer to the Alipay SDK and reports the outcome in a dialog, or builds a
 * WeChat PayReq from the JSON answer and sends it to the WeChat app. initData shows the name and
 * balance at start and again after a successful Alipay payment.
 */
package com.ralvanix.myapplication.activity.center;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.libs.PayResult;
import com.ralvanix.myapplication.service.remote.UserRemote;
import com.ralvanix.myapplication.service.shared.UserShared;
import com.ralvanix.myapplication.widget.LtDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends AppCompatActivity {

    /**
     * Amount sent to the server; it starts at 1 to match the check mark set further down in
     * onCreate.
     */
    private int money = 1;
    /**
     * Payment channel, "alipay" or "wxpay"; doPay branches on this value.
     */
    private String type = "alipay";
    /**
     * The one visible amount check mark, which setMoney hides before it shows the new one.
     */
    private ImageView oldIconChecked;

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_center_recharge);

        initData();

        // WeChat API handle, registered with the app id so that isWXAppInstalled and sendReq can
        // be used.
        wxApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        wxApi.registerApp("WX_APP_ID_PLACEHOLDER");

        findViewById(R.id.icon_do_pay).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPay();
            }
        });

        RelativeLayout alipay_pick = findViewById(R.id.alipay_pick);
        alipay_pick.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "alipay";
                findViewById(R.id.icon_alipay_checked).setVisibility(View.VISIBLE);
                findViewById(R.id.icon_wxpay_checked).setVisibility(View.GONE);
            }
        });
        RelativeLayout wxpay_pick = findViewById(R.id.wxpay_pick);
        wxpay_pick.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "wxpay";
                findViewById(R.id.icon_wxpay_checked).setVisibility(View.VISIBLE);
                findViewById(R.id.icon_alipay_checked).setVisibility(View.GONE);
            }
        });

        // Starting check mark for the default amount of 1.
        oldIconChecked = findViewById(R.id.icon_money_1_checked);
        findViewById(R.id.set_money_1).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMoney(1);
            }
        });
        findViewById(R.id.set_money_5).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMoney(5);
            }
        });
        findViewById(R.id.set_money_10).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMoney(10);
            }
        });
        findViewById(R.id.set_money_30).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMoney(30);
            }
        });
        findViewById(R.id.set_money_100).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMoney(100);
            }
        });

        findViewById(R.id.itemBack).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Written by the worker thread after payV2 returns, and read by the UI runnable that the
     * worker posts.
     */
    private String resultStatus = "";
    private void initData(){

        Thread thread = new Thread(){
            @Override
            public void run() {
                final HashMap data;
                UserShared userd = new UserShared(getApplication());
                UserRemote ure = new UserRemote();
                // Network call on the worker thread; data is final so the UI runnable can read it.
                data = ure.getBank(userd.getLocalToken());
                RechargeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView username = findViewById(R.id.username);
                        // Both keys must be in the map; the balance is shown with the currency
                        // label appended.
                        username.setText(data.get("username").toString());

                        TextView bank_money = findViewById(R.id.bank_money);
                        bank_money.setText(data.get("money").toString() + " 龙币");
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Records the amount and moves the check mark. For example, setMoney(10) hides the current
     * mark, shows icon_money_10_checked, and makes that icon oldIconChecked for the next call.
     */
    private void setMoney(int money){
        this.money = money;
        oldIconChecked.setVisibility(View.GONE);
        switch (money){
            case 1:
                findViewById(R.id.icon_money_1_checked).setVisibility(View.VISIBLE);
                oldIconChecked = findViewById(R.id.icon_money_1_checked);
                break;
            case 5:
                findViewById(R.id.icon_money_5_checked).setVisibility(View.VISIBLE);
                oldIconChecked = findViewById(R.id.icon_money_5_checked);
                break;
            case 10:
                findViewById(R.id.icon_money_10_checked).setVisibility(View.VISIBLE);
                oldIconChecked = findViewById(R.id.icon_money_10_checked);
                break;
            case 30:
                findViewById(R.id.icon_money_30_checked).setVisibility(View.VISIBLE);
                oldIconChecked = findViewById(R.id.icon_money_30_checked);
                break;
            case 100:
                findViewById(R.id.icon_money_100_checked).setVisibility(View.VISIBLE);
                oldIconChecked = findViewById(R.id.icon_money_100_checked);
                break;
        }
    }

    private void doPay(){
        LtDialog ltDialog = new LtDialog();
        // A WeChat payment is stopped with an alert when the WeChat app is not installed; Alipay
        // goes ahead either way.
        if (type.equals("wxpay") && !wxApi.isWXAppInstalled()) {
            ltDialog
                .BuilderAlert(this)
                .message("对不起，您没有安装微信客户端")
                .show();
        } else {
            Thread thread = new Thread(){
                @Override
                public void run() {
                    String url = "https://api2.forum-site.example/api/restful/center/recharge";
                    String jsonData = "";
                    new GetHttpData();
                    UserShared userd = new UserShared(getApplication());

                    // Form body; with Alipay and 5 chosen it starts "type=alipay&money=5&token=".
                    String data = "type=" + type + "&money=" + money + "&token=" + userd.getLocalToken();
                    jsonData = GetHttpData.postHtml(url, data);
                    if (type.equals("alipay")) {
                        // the server answer is the signed Alipay order string
                        PayTask alipay = new PayTask(RechargeActivity.this);
                        // payV2 waits until the user finishes the Alipay flow, which is why it
                        // runs on this worker thread; the second argument asks the SDK to show its
                        // loading view.
                        Map<String, String> result = alipay.payV2(jsonData, true);
                        PayResult payResult = new PayResult(result);

                        resultStatus = payResult.getResultStatus();

                        RechargeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LtDialog ltDialog = new LtDialog();
                                // Only status "9000" counts as success here; any other status
                                // shows the failure alert.
                                if (resultStatus.equals("9000")) {
                                    // Refreshes the balance shown, using a new worker thread.
                                    initData();
                                    ltDialog
                                            .BuilderAlert(RechargeActivity.this)
                                            .message("支付成功")
                                            .negativeText("确定")
                                            .disableTouchOutsize()
                                            .onNegative(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Closing the success dialog also leaves the screen.
                                                    onBackPressed();
                                                }
                                            })
                                            .show();
                                } else {
                                    ltDialog
                                            .BuilderAlert(RechargeActivity.this)
                                            .message("支付失败")
                                            .negativeText("确定")
                                            .disableTouchOutsize()
                                            .show();
                                }
                            }
                        });


                    } else if (type.equals("wxpay")) {
                        try {

                            JSONObject jsonObject = new JSONObject(jsonData);
                            // Only a "success" answer is used to fill in the order fields read
                            // below.
                            if (jsonObject.getString("code").equals("success")) {
                                PayReq req = new PayReq();
                                req.appId = jsonObject.getString("appid");
                                req.partnerId = jsonObject.getString("partnerid");
                                req.prepayId = jsonObject.getString("prepayid");
                                req.nonceStr = jsonObject.getString("noncestr");
                                req.timeStamp = jsonObject.getString("timestamp");
                                // Fixed package value for the WeChat app payment request; all
                                // other fields come from the server answer.
                                req.packageValue = "Sign=WXPay";
                                req.sign = jsonObject.getString("sign");
                                // Hands the request to the WeChat app; its result does not come
                                // back through this method.
                                wxApi.sendReq(req);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            };
            thread.start();
        }

    }


}
