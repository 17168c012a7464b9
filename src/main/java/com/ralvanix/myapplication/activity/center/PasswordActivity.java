/*
 * Lets a logged-in user change their password from three text fields. The submit listener
 * validates the input on the UI thread. It then sends the old and new password as a form body in
 * an authenticated PUT on a worker thread. The JSON reply is parsed back on the UI thread, where
 * the fields are cleared and a result dialog is shown. Validation and reply handling each stop at
 * the first matching case.
 */
package com.ralvanix.myapplication.activity.center;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.service.shared.UserShared;
import com.ralvanix.myapplication.widget.LtDialog;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordActivity extends AppCompatActivity {
    private EditText et_old_password;
    private EditText et_new_password;
    private EditText et_renew_password;
    private Button btn_submit;

    /**
     * Response body of the last submit, written by the worker thread and parsed in the
     * runOnUiThread callback; it stays null if the first request throws.
     */
    private String jsonData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_center_password);

        et_old_password = findViewById(R.id.et_old_password);
        et_new_password = findViewById(R.id.et_new_password);
        et_renew_password = findViewById(R.id.et_renew_password);
        btn_submit = findViewById(R.id.btn_submit);

        setSubmitListener();

        ImageView itemBack = findViewById(R.id.itemBack);
        itemBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * 设置提交的监听
     */
    private void setSubmitListener() {
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String old_password = et_old_password.getText().toString(),
                        new_password = et_new_password.getText().toString(),
                        renew_password = et_renew_password.getText().toString();

                // Any empty field ends the submit silently, with no dialog.
                if (old_password.equals("") || new_password.equals("") || renew_password.equals("")) {
                    return;
                }

                // Only the new password's length is checked, and the match check below ensures the
                // repeat has the same length. This check runs first, so "abc12" with a different
                // repeat reports the length error, not the mismatch.
                if (new_password.length() < 6) {
                    LtDialog alertDialog = new LtDialog();
                    alertDialog.BuilderAlert(PasswordActivity.this)
                            .title("提交失败")
                            .message("密码长度至少6位")
                            .show();
                    return;
                }

                // Comparison is by string equality, so "Abc123" and "abc123" count as different.
                if (!new_password.equals(renew_password)) {
                    LtDialog alertDialog = new LtDialog();
                    alertDialog.BuilderAlert(PasswordActivity.this)
                            .title("提交失败")
                            .message("两次密码不一致")
                            .show();
                    return;
                }

                // The network call has to run off the UI thread; the result comes back through
                // runOnUiThread because the dialogs and EditTexts may only be touched there.
                new Thread() {
                    @Override
                    public void run() {
                        UserShared userSd = new UserShared(getApplication());

                        try {
                            // 密码需编码，避免 & 和 = 等字符破坏表单参数
                            String datas = "password=" + URLEncoder.encode(old_password, "UTF-8")
                                    + "&new_password=" + URLEncoder.encode(new_password, "UTF-8");
                            // Sends the encoded body with the locally stored token; an exception
                            // leaves jsonData unchanged and is only printed.
                            jsonData = GetHttpData.putHtmlWithJwtToken("https://api.app.example/v1/password", datas, userSd.getLocalToken());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(jsonData);

                                    LtDialog alertDialog = new LtDialog();
                                    // Fields are cleared for every reply that parses as JSON,
                                    // failures included; a reply that is not JSON skips this step
                                    // and shows no dialog.
                                    et_old_password.setText("");
                                    et_new_password.setText("");
                                    et_renew_password.setText("");
                                    // Reply codes: "success" means the password was changed,
                                    // "old_error" means the old password was rejected, and any
                                    // other code gets a generic failure message.
                                    if (jsonObject.getString("code").equals("success")) {
                                        alertDialog.BuilderAlert(PasswordActivity.this)
                                                .title("系统提示")
                                                .message("修改成功")
                                                .show();
                                    } else if (jsonObject.getString("code").equals("old_error")) {
                                        alertDialog.BuilderAlert(PasswordActivity.this)
                                                .title("提交失败")
                                                .message("旧的密码错误")
                                                .show();
                                    } else {
                                        alertDialog.BuilderAlert(PasswordActivity.this)
                                                .title("系统提示")
                                                .message("修改密码失败")
                                                .show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }.start();
            }
        });
    }
}
