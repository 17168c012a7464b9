/*
 * Deletes the user's account once they tick an agreement control. The agree flag is toggled by
 * that control, which also swaps its radio icon. The main button shows a toast while agree is
 * false and otherwise calls destoryDo. destoryDo posts an empty body with the local token on a
 * background thread and handles the JSON reply on the UI thread.
 */
package com.ralvanix.myapplication.activity.center;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.service.shared.UserShared;
import com.ralvanix.myapplication.widget.LtDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class DestoryActivity extends AppCompatActivity {

    private String destoryRlt;
    /**
     * Starts false, so deletion is blocked until the control is tapped once; each tap flips both
     * the flag and its icon.
     */
    private boolean agree = false;
    private ImageView agreeV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_center_destory);

        Button btn = findViewById(R.id.destory);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!agree) {
                    Toast.makeText(DestoryActivity.this, "请先阅读并同意注销说明", Toast.LENGTH_SHORT).show();
                } else {
                    destoryDo();
                }
            }
        });

        agreeV = findViewById(R.id.agree_privacy);
        agreeV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!agree) {
                    agreeV.setBackgroundResource(R.drawable.icon_radio_button_on);
                    agree = true;
                } else {
                    agreeV.setBackgroundResource(R.drawable.icon_radio_button_off);
                    agree = false;
                }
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

    /**
     * The loading dialog is closed on every path of the UI handler: on success, on any other code,
     * and on a JSON parse error.
     */
    private void destoryDo() {
        final LtDialog ltdialog = new LtDialog();
        ltdialog.BuilderLoading(this).show();

        new Thread() {
            public void run() {
                UserShared userSd = new UserShared(DestoryActivity.this);
                // Written on the worker thread and read only in the runnable posted after it, so
                // the reply is already set when it is parsed.
                destoryRlt = GetHttpData.postHtmlWithJwtToken("https://api.forum.example/v1/user/destory", "", userSd.getLocalToken());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only code "success" clears the local login and closes the screen.
                            // Any other code, or a reply that is not JSON, shows a toast and stays
                            // on the page.
                            if (new JSONObject(destoryRlt).getString("code").equals("success")) {
                                ltdialog.close();
                                new UserShared(DestoryActivity.this).setLocalLogout();
                                onBackPressed();
                                finish();
                            } else {
                                Toast.makeText(DestoryActivity.this, "注销失败", Toast.LENGTH_SHORT).show();
                                ltdialog.close();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(DestoryActivity.this, "注销失败", Toast.LENGTH_SHORT).show();
                            ltdialog.close();
                        }
                    }
                });
            }
        }.start();
    }
}
