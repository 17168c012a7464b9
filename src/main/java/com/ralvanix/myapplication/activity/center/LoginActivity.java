/*
 * Signs a user in. The login button runs loginDo, which URL-encodes the two fields into a form
 * body, posts it on a worker thread, then parses the JSON reply back on the UI thread. A "success"
 * reply stores uid, username, token, expiry and avatar through UserShared and leaves the screen.
 * An "error" reply, or one that cannot be parsed, shows a message under the form. The progress
 * dialog opened at the start is closed on each of those paths.
 */
package com.ralvanix.myapplication.activity.center;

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

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private EditText user;
    private EditText pass;
    /**
     * Raw reply text, written by the worker thread and read by the UI runnable that the worker
     * posts afterwards.
     */
    private String loginRlt;
    private String data;
    /**
     * Holds the URL-encoded name from loginDo until the success branch decodes it back for
     * storage.
     */
    String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_login);

        user = findViewById(R.id.username);
        pass = findViewById(R.id.password);

        Button btn = findViewById(R.id.login);
        btn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDo();
            }
        });

        ImageView itemBack = findViewById(R.id.itemBack);
        itemBack.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void loginDo(){

        // Final so the UI-thread callback can close this same dialog when the reply arrives.
        final LtDialog ltdialog = new LtDialog();
        ltdialog.BuilderLogin(this).show();

        username = user.getText().toString();
        String password = pass.getText().toString();
        if (username == "" || password == ""){
            return;
        }
        else {
            // 转码，防止内容带有其它符合导致接口POST数据失败
            try {
                // Encoding keeps & and = inside a value from splitting the form body; for example
                // "a&b=c" becomes "a%26b%3Dc".
                username = URLEncoder.encode(username, "UTF-8");
                password = URLEncoder.encode(password, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new AssertionError("UTF-8 not supported");
            }
        }
        // Kept in a field so the anonymous worker thread below can read it.
        data = "username="+username+"&password="+password;

        Thread loginThread = new Thread(){
            @Override
            public void run() {
                String url = "https://api.forum-site.example/user/session/";
                // Network call on the worker thread, so all view work after it goes through
                // runOnUiThread.
                loginRlt = GetHttpData.postHtml(url, data);

                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(loginRlt);
                            String code = jsonObject.getString("code");

                            if (code.equals("error")) {
                                TextView result = findViewById(R.id.login_rlt);
                                result.setText("用户名或密码错误！");
                                ltdialog.close();
                            }
                            else if(code.equals("success")) {
                                // All four keys must be present, otherwise JSONException moves the
                                // flow to the failure branch below.
                                String token = jsonObject.getString("token");
                                int uid = jsonObject.getInt("uid");
                                String avatar = jsonObject.getString("avatar");
                                int expire = jsonObject.getInt("expire");

                                UserShared user = new UserShared(getApplicationContext());
                                try {
                                    // Reverses the encoding held in the field, so "a%26b" is
                                    // stored as "a&b".
                                    username = URLDecoder.decode(username, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                user.store(uid, username, token, expire, avatar);

                                ltdialog.close();
                                // Leaves the login screen once the session has been saved.
                                onBackPressed();
                                LoginActivity.this.finish();
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON, or lacks one of the keys read above, ends
                            // here: the dialog closes and the failure is shown.
                            e.printStackTrace();
                            TextView result = findViewById(R.id.login_rlt);
                            result.setText("登录失败");
                            ltdialog.close();
                        }
                    }
                });
            }
        };
        loginThread.start();
    }
}
