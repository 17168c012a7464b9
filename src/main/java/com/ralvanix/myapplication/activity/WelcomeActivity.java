/*
 * Checks on launch whether a newer app version has been published, then either offers a download
 * or moves on to MainActivity. A worker thread fetches the version reply. The reply is handed to
 * the UI thread, which parses it, compares its "version" field with AppConfig.VERSION and shows a
 * two-button LtDialog if they differ. Accepting starts a DownloadTask with the reply's download
 * URL, and a cancel on the progress dialog stops that task. Declining, a matching version and a
 * reply that fails to parse all end in toMain, which opens MainActivity after a half-second delay.
 */
package com.ralvanix.myapplication.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.config.AppConfig;
import com.ralvanix.myapplication.libs.DownloadTask;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.widget.LtDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends AppCompatActivity {

    /**
     * Public so other code holding this activity can reach it. It is only assigned once the user
     * accepts the update.
     */
    public ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_welcome);
        new Thread(){
            @Override
            public void run(){
                String url = "https://api.app.example/version";
                // Runs on the worker thread because it is a blocking network call. It is final so
                // the UI-thread Runnable below can capture it.
                final String jsonData = GetHttpData.getHtml(url);
                WelcomeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            // Read before the version check, so a reply without "app_download_url"
                            // goes to the catch block even when the versions match, and that block
                            // still calls toMain.
                            final String downloadUrl = jsonObject.getString("app_download_url");
                            // Plain string inequality, so any difference prompts for an update,
                            // including a server version lower than the local one. For example,
                            // "1.2" against a local "1.2.0" is unequal and shows the dialog.
                            if(!jsonObject.getString("version").equals(AppConfig.VERSION)) {
                                final LtDialog ltDialog = new LtDialog();
                                ltDialog.Builder(WelcomeActivity.this)
                                        .message("新的版本已发布，是否更新？")
                                        .negativeText("暂不更新").positiveText("立即更新")
                                        .onPositive(new View.OnClickListener(){
                                            @Override
                                            public void onClick(View v) {
                                                ltDialog.close();
                                                progressDialog = new ProgressDialog(WelcomeActivity.this);
                                                progressDialog.setMessage("正在下载...");
                                                progressDialog.setIndeterminate(true);
                                                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置进度条
                                                // Being cancelable lets the back key cancel the
                                                // dialog, which fires the OnCancelListener set
                                                // below.
                                                progressDialog.setCancelable(true);//能够用back键撤销
                                                final DownloadTask downloadTask = new DownloadTask(WelcomeActivity.this);
                                                downloadTask.execute(downloadUrl);
                                                // Set after execute has already started the task. It
                                                // does nothing until the user cancels the dialog,
                                                // and then it passes true to cancel on that same
                                                // task.
                                                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                    @Override
                                                    public void onCancel(DialogInterface dialog) {
                                                        downloadTask.cancel(true);
                                                    }
                                                });
                                            }
                                        })
                                        .onNegative(new View.OnClickListener(){
                                            @Override
                                            public void onClick(View v) {
                                                // Closes the dialog first so it is not left over
                                                // this screen while the delayed start of
                                                // MainActivity is pending.
                                                ltDialog.close();
                                                toMain();
                                            }
                                        })
                                        .show();
                            }else{
                                toMain();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A failed version check (no network, a reply that isn't JSON or
                            // lacks a field) must not keep the user on the splash screen.
                            toMain();
                        }
                    }
                });
            }
        }.start();
    }
    /**
     * Each call makes its own Timer, and the task runs on that timer's thread 500 ms later. It
     * starts MainActivity from the application context, not from the activity.
     */
    private  void toMain(){
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                startActivity(new Intent(WelcomeActivity.this.getApplicationContext(), MainActivity.class));
            }
        }, 500);
    }
}
