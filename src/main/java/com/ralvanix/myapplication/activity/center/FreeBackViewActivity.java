/*
 * Shows one feedback item, chosen by the "id" extra (0 if it is absent), with its date, text,
 * status label and reply thread, and lets the user append a reply. initData fetches the item and
 * rebuilds the reply rows. After a reply is accepted, initData is called again so the screen
 * reloads from the server. Both requests run on a worker thread with the stored token, keep their
 * reply in jsonData and apply it in a runnable posted with runOnUiThread. addChild inflates one
 * row for each reply.
 */
package com.ralvanix.myapplication.activity.center;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.model.center.FreebackReply;
import com.ralvanix.myapplication.service.shared.UserShared;
import com.ralvanix.myapplication.utils.TimeUtil;
import com.ralvanix.myapplication.widget.LtDialog;

import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeBackViewActivity extends AppCompatActivity {

    /**
     * Item id from the launching intent. It is appended to the path of both the read and the reply
     * request.
     */
    private int id;
    private EditText edit_content;
    /**
     * Raw server reply. It is written on a worker thread and read on the UI thread, and the load
     * and the reply submit share it.
     */
    private String jsonData;
    private List<FreebackReply> mData = new LinkedList<>(); //消息集合
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_center_free_back_view);
        id = getIntent().getIntExtra("id", 0);
        initData();

        setSubmitClickListener();

        ImageView itemBack = findViewById(R.id.itemBack);
        itemBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A second back control that behaves the same as itemBack.
        TextView item_back = findViewById(R.id.item_back);
        item_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Loads the item and its replies. It may run more than once, because a successful reply
     * triggers a reload.
     */
    private void initData(){
        LtDialog ltdialog = new LtDialog();
        ltdialog.BuilderLoading(this).show();
        new Thread(){
            @Override
            public void run() {
                UserShared userSd = new UserShared(getApplication());
                try {
                    jsonData = GetHttpData.getHtmlWithJwtToken("https://api.forum.example/v1/freeback/"+id, userSd.getLocalToken());
                }catch (Exception e){
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loading dialog is closed before parsing, so the error alert below
                        // never appears on top of it.
                        ltdialog.close();
                        try {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            if (jsonObject.getString("code").equals("success")){
                                // The item sits under "data" as an object, while the replies sit
                                // under a separate top-level "list" array.
                                JSONObject infoData = new JSONObject(jsonObject.getString("data"));
                                ((TextView) findViewById(R.id.main_dateline)).setText(TimeUtil.TenTimestampToDateForSecond(infoData.getString("dateline")));
                                ((TextView) findViewById(R.id.main_content)).setText(infoData.getString("content"));

                                // Status 0 and 1 each get their own label. Any other value gets a
                                // third label.
                                int status = infoData.getInt("status");
                                ((TextView) findViewById(R.id.main_status)).setText(status == 0 ? "未回复" : status == 1 ? "已回复" : "已关闭");

                                LinearLayout reply_area = findViewById(R.id.reply_area);
                                // Existing rows are removed first, so a reload after a reply
                                // rebuilds the thread instead of appending duplicates.
                                reply_area.removeAllViews();
                                JSONArray jsonArray = new JSONArray(jsonObject.getString("list"));
                                for(int i=0; i<jsonArray.length(); i++){
                                    JSONObject jsO = (JSONObject) jsonArray.get(i);
                                    reply_area.addView(addChild(jsO.getString("username"), jsO.getString("message"), jsO.getString("dateline")));
                                }
                            } else {
                                // Any code other than success shows an alert that cannot be
                                // dismissed by touching outside it. Its button closes the alert
                                // and leaves the screen.
                                LtDialog alertDialog = new LtDialog();
                                alertDialog.BuilderAlert(FreeBackViewActivity.this).message("数据异常").onNegative(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.close();
                                        onBackPressed();
                                    }
                                }).disableTouchOutsize().show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        }.start();
    }

    /**
     * Sends the text in edit_content as a new reply. Empty text is ignored without any message.
     */
    private void setSubmitClickListener(){
        findViewById(R.id.item_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is looked up on each click. The worker thread and the UI runnable then
                // read the same view through it.
                edit_content = findViewById(R.id.edit_content);
                if (!edit_content.getText().toString().equals("")){
                    LtDialog ltdialog = new LtDialog();
                    ltdialog.BuilderLoading(FreeBackViewActivity.this).show();
                    new Thread(){
                        @Override
                        public void run() {
                            UserShared userSd = new UserShared(getApplication());
                            try {
                                String data = "content="+URLEncoder.encode(edit_content.getText().toString(), "UTF-8");
                                // A PUT to the item's URL adds a reply. The body is
                                // content=<text>, the text URL-encoded so that '&', '=' or '+'
                                // cannot split or alter it.
                                jsonData = GetHttpData.putHtmlWithJwtToken("https://api.forum.example/v1/freeback/"+id, data, userSd.getLocalToken());
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(jsonData);
                                        if (jsonObject.getString("code").equals("success")){
                                            // The input is cleared only when the server reports
                                            // success. On failure the text stays so it can be sent
                                            // again.
                                            edit_content.setText("");
                                            mData = new LinkedList<>();
                                            // Starts a fresh load, which opens its own loading
                                            // dialog. The dialog for this submit is closed right
                                            // after, so the two dialogs are separate.
                                            initData();

                                            ltdialog.close();

                                            LtDialog alertDialog = new LtDialog();
                                            alertDialog.BuilderAlert(FreeBackViewActivity.this).message("提交成功").onNegative(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    alertDialog.close();
                                                }
                                            }).disableTouchOutsize().show();
                                            return;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Any other code, or a reply that is not JSON, is a failure.
                                    ltdialog.close();
                                    new LtDialog().BuilderAlert(FreeBackViewActivity.this).message("提交失败").show();
                                }
                            });
                        }
                    }.start();
                }
            }
        });

    }

    /**
     * Builds one reply row from ac_center_freeback_reply and fills in the username, the message
     * and the dateline formatted by TimeUtil. It is inflated with no parent, so the caller
     * attaches it with addView.
     */
    private LinearLayout addChild(String username, String message, String dateline){
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ac_center_freeback_reply, null);

        TextView tv_li_message = layout.findViewById(R.id.li_message);
        TextView tv_li_username = layout.findViewById(R.id.li_username);
        TextView tv_li_dateline = layout.findViewById(R.id.li_dateline);

        tv_li_username.setText(username);
        tv_li_message.setText(message);
        tv_li_dateline.setText(TimeUtil.TenTimestampToDateForSecond(dateline));

        return layout;
    }
}
