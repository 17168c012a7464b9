/*
 * Registers a new account. Registration is blocked until the privacy toggle is on. registerDo then
 * checks the form locally, URL-encodes the fields and posts them on a worker thread, and reads the
 * reply's code on the UI thread. On success, regFinish saves the returned login data through
 * UserShared, and the screen is closed.
 */
package com.ralvanix.myapplication.activity.center;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.service.shared.UserShared;
import com.ralvanix.myapplication.utils.CommonUtil;
import com.ralvanix.myapplication.widget.LtDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    private EditText user;
    private EditText pass;
    private EditText pass2;
    private EditText email;
    /**
     * Encoded form body, built on the UI thread before the worker thread starts and read by it.
     */
    private String data;
    /**
     * Raw reply written by the worker thread and parsed afterwards in the UI-thread runnable.
     */
    private String regRlt;
    /**
     * Privacy-policy consent, flipped by each tap on agreeV; the icon's background shows the
     * current state.
     */
    private boolean agree = false;
    private ImageView agreeV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_center_register);

        user = findViewById(R.id.username);
        pass = findViewById(R.id.password);
        pass2 = findViewById(R.id.password2);
        email = findViewById(R.id.email);

        Button btn_register = findViewById(R.id.btn_register);

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without consent, a toast asks the user to read and accept the privacy policy,
                // and nothing is sent.
                if(!agree){
                    Toast.makeText(RegisterActivity.this, "请先阅读并同意隐私政策", Toast.LENGTH_SHORT).show();
                }else{
                    registerDo();
                }
            }
        });

        agreeV = findViewById(R.id.agree_privacy);

        agreeV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!agree){
                    agreeV.setBackgroundResource(R.drawable.icon_radio_button_on);
                    agree = true;
                }else{
                    agreeV.setBackgroundResource(R.drawable.icon_radio_button_off);
                    agree = false;
                }
            }
        });

        TextView btn_view_privacy = findViewById(R.id.btn_view_privacy);

        btn_view_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the privacy policy on top of this screen, so the form keeps its input when
                // the user comes back.
                Intent it = new Intent(getApplication(), PrivacyActivity.class );
                startActivity(it);
            }
        });

        // 返回
        ImageView itemBack = findViewById(R.id.itemBack);
        itemBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Validates in a fixed order and stops at the first failure with a toast. The checks are: any
     * empty field, a password under 6 characters, a confirmation that differs, and an email
     * rejected by CommonUtil.checkIsEmail. For example, "abc12" typed twice fails on length before
     * the match check is reached.
     */
    private void registerDo(){
        String username = user.getText().toString();
        String password = pass.getText().toString();
        String password2 = pass2.getText().toString();
        String eml = email.getText().toString();

        if(username.equals("") || password.equals("") || password2.equals("") || eml.equals("")){
            Toast.makeText(RegisterActivity.this, "请填写完整信息", Toast.LENGTH_SHORT).show();
        }else if(password.length() < 6){
            Toast.makeText(RegisterActivity.this, "密码长度最少为6", Toast.LENGTH_SHORT).show();
        }else if(!Objects.equals(password, password2)) {
            Toast.makeText(RegisterActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
        }else if(!CommonUtil.checkIsEmail(eml)) {
            Toast.makeText(RegisterActivity.this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
        }else{
            final LtDialog ltdialog = new LtDialog();
            ltdialog.BuilderLogin(RegisterActivity.this).show();

            // Encoding stops characters such as '&' or '=' from breaking the form body; "a&b"
            // becomes "a%26b". UTF-8 is always available in Java, so the catch marks a case that
            // cannot happen.
            try {
                username = URLEncoder.encode(username, "UTF-8");
                password = URLEncoder.encode(password, "UTF-8");
                password2 = URLEncoder.encode(password2, "UTF-8");
                eml = URLEncoder.encode(eml, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                throw new AssertionError("UTF-8 not supported");
            }

            // Only the primary password goes into the body; the confirmation is checked locally
            // and never sent.
            data = "username=" + username + "&password=" + password + "&email=" + eml;

            new Thread() {
                public void run() {
                    regRlt = GetHttpData.postHtml("https://api.site.example/v1/user/register/", data);

                    runOnUiThread(new Runnable(){
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(regRlt);
                                String code = jsonObject.getString("code");

                                // Each handled code shows its own toast and closes the progress
                                // dialog.
                                if(code.equals("username_exist")){
                                    Toast.makeText(RegisterActivity.this, "该用户已存在", Toast.LENGTH_SHORT).show();

                                    ltdialog.close();
                                }

                                if(code.equals("time_limit")){
                                    Toast.makeText(RegisterActivity.this, "请不要频繁注册用户", Toast.LENGTH_SHORT).show();

                                    ltdialog.close();
                                }else if(code.equals("success")){
                                    // Storage runs before the dialog closes. If the reply lacks a
                                    // field, the JSONException goes to the catch below, and the
                                    // screen stays open with a failure toast.
                                    regFinish(jsonObject);

                                    ltdialog.close();

                                    // 返回
                                    onBackPressed();
                                    // Leaves the registration screen once the account is stored.
                                    finish();
                                }
                            } catch (JSONException e) {
                                // A reply that is not JSON, or a success lacking a key, fails the
                                // registration.
                                e.printStackTrace();
                                Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
                                ltdialog.close();
                            }
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Reads token, uid, expire and username from the success reply and derives the avatar URL from
     * uid. All of these are stored in one call at the end, so a missing key throws before anything
     * is saved.
     */
    private void regFinish(JSONObject jsonObject) throws JSONException {
        String token = jsonObject.getString("token");
        int uid = jsonObject.getInt("uid");
        int expire = jsonObject.getInt("expire");
        String username = jsonObject.getString("username");

        UserShared user = new UserShared(getApplicationContext());

        String avatar = CommonUtil.getAvatarUrlByUid(uid);
        user.store(uid, username, token, expire, avatar);
    }
}
