/*
 * Shows the user's balance and sends an award of a typed amount for the item whose id came in the
 * launching Intent. onCreate reads the id, starts initData to fetch the balance, and wires the
 * award button to doAward and the back icon to onBackPressed. Each request runs on its own
 * background thread and passes its reply back through runOnUiThread. Both requests write the reply
 * into the shared jsonData field. The award reply is matched as a status word and shown in a
 * dialog; on success the screen closes two seconds later.
 */
package com.ralvanix.myapplication.activity.translate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.service.shared.UserShared;
import com.ralvanix.myapplication.widget.LtDialog;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleAwardActivity extends AppCompatActivity {
    /**
     * Set to this in the constructor, so the dialog builders inside the nested runnables get the
     * Activity as their Context.
     */
    private Context mContext;
    private LtDialog ltDialog = new LtDialog();
    /**
     * Holds the last reply from either request. Each UI callback reads the field when it runs, not
     * a copy taken when its request finished.
     */
    private String jsonData;
    /**
     * Read from the Intent extra "id", and 0 when the extra is absent; it is sent unchanged in the
     * award post.
     */
    private int id;

    public ArticleAwardActivity() {
        mContext = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_translate_article_award);
        //读取传入的id
        Intent i  = getIntent();
        id = i.getIntExtra("id", 0) ;
        initData();
        Button item_open = findViewById(R.id.item_award);
        item_open.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAward();
            }
        });
        ImageView itemBack = findViewById(R.id.itemBack);
        itemBack.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initData(){
        Thread thread = new Thread() {
            @Override
            public void run() {
                // The token is read again from UserShared for each request, and the balance
                // request passes it in the query string.
                UserShared userd = new UserShared(getApplication());
                try {
                    // If getHtml throws, the exception is printed and jsonData keeps its previous
                    // value, which is null before any reply.
                    jsonData = GetHttpData.getHtml("https://api.example/api/restful/center/bank?token="+userd.getLocalToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ArticleAwardActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The reply must be a JSON object with a "money" field. Otherwise the
                            // JSONException is printed and the balance text stays as the layout
                            // set it.
                            JSONObject jsonObject = new JSONObject(jsonData);
                            TextView bank_money = findViewById(R.id.bank_money);
                            bank_money.setText(jsonObject.getString("money"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        thread.start();
    }

    private void doAward(){
        Thread thread = new Thread() {
            @Override
            public void run() {
                UserShared userd = new UserShared(getApplication());
                EditText money = findViewById(R.id.award_money);
                // An empty amount sends no request and shows no dialog.
                if(!money.getText().toString().equals("")){
                    // The form body carries id, token and amount, and only the amount is
                    // URL-encoded. For example, id 12 and amount "5" give id=12&token=...&money=5.
                    String data = "id="+id+"&token="+userd.getLocalToken()+"&money="+URLEncoder.encode(money.getText().toString());
                    try {
                        jsonData = GetHttpData.postHtml("https://api.example/api/restful/award", data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ArticleAwardActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The server answers with a bare status word, not JSON. Any other
                            // reply, including network_error after a failed request, shows no dialog.
                            if("success".equals(jsonData)){
                                ltDialog.BuilderAlert(mContext).message("打赏成功").show();
                                // The Timer runs its task on its own thread after 2000 ms, so the
                                // back navigation is posted back to the UI thread.
                                Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        ArticleAwardActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                onBackPressed();
                                            }
                                        });
                                    }
                                }, 2000);
                            }else if("failed".equals(jsonData)){
                                ltDialog.BuilderAlert(mContext).message("打赏失败").show();
                            }else if("is_author".equals(jsonData)){
                                ltDialog.BuilderAlert(mContext).message("您不能给自己打赏").show();
                            }else if("cash_not_enough".equals(jsonData)){
                                ltDialog.BuilderAlert(mContext).message("您的余额不足").show();
                            }
                        }
                    });
                }
            }
        };
        thread.start();
    }
}
