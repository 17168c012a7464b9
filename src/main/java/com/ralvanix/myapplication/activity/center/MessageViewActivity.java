/*
 * Shows one message fetched by the id passed in the launching Intent, then may make the message
 * text tappable. onCreate reads the id and calls initData. initData shows a loading dialog,
 * fetches the message JSON on a worker thread with the stored login token, and fills the text and
 * time views back on the UI thread. setMessageClickListener then picks a target screen from the
 * message type, either straight from the text or through a second lookup request. The add-click
 * methods open that screen, passing the contentid field as its id.
 */
package com.ralvanix.myapplication.activity.center;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.activity.PictureActivity;
import com.ralvanix.myapplication.activity.PostActivity;
import com.ralvanix.myapplication.activity.translate.ArticleActivity;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.service.shared.UserShared;
import com.ralvanix.myapplication.utils.TimeUtil;
import com.ralvanix.myapplication.widget.LtDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageViewActivity extends AppCompatActivity {
    /**
     * Message id from the Intent extra "id"; it defaults to 0 when the extra is absent, and that
     * value then becomes the last path segment of the fetch URL.
     */
    private int id;
    /**
     * Target kind returned by the redirect lookup, which setMessageClickListener maps as 1 to
     * PostActivity, 2 to ArticleActivity and 4 to PictureActivity.
     */
    private int client;
    /**
     * Id handed to whichever screen is opened; the click listeners read this field at tap time, so
     * they use its latest value.
     */
    private int contentid;

    /**
     * Raw response body of the most recent request, written on a worker thread and parsed inside
     * runOnUiThread.
     */
    private String jsonData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_center_message_view);
        id = getIntent().getIntExtra("id", 0);

        initData();

        setBackListener(findViewById(R.id.icon_back));
        setBackListener(findViewById(R.id.itemBack));
        // All three views only trigger the back action.
        setBackListener(findViewById(R.id.icon_delete));
    }

    /**
     * 基本回退监听
     *
     * @param view 触发的组件
     */
    private void setBackListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * 读取信息
     */
    private void initData() {
        // The loading dialog is closed on the UI thread after the views are filled, whether or not
        // parsing succeeded.
        final LtDialog ltdialog = new LtDialog();
        ltdialog.BuilderLoading(this).show();

        new Thread() {
            @Override
            public void run() {

                try {
                    UserShared userSd = new UserShared(getApplication());
                    // Authenticated GET of the message by id; on an exception jsonData keeps its
                    // previous value.
                    jsonData = GetHttpData.getHtmlWithJwtToken("https://message.app.example/v1/message/" + id,
                            userSd.getLocalToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView tv_message, tv_time;
                        tv_message = findViewById(R.id.tv_message);
                        tv_time = findViewById(R.id.tv_time);

                        try {
                            final JSONObject jsonObject = new JSONObject(jsonData);
                            String message = jsonObject.getString("message");
                            tv_message.setText(filter(message));
                            // dateline is a timestamp string that TimeUtil formats for display.
                            tv_time.setText(TimeUtil.TenTimestampToDateForSecond(jsonObject.getString("dateline")));

                            // Passes the raw message, not the filtered one, so ids inside anchor
                            // href attributes that filter removes can still be matched.
                            setMessageClickListener(jsonObject.getInt("type"), message, tv_message);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        ltdialog.close();
                    }
                });
            }
        }.start();

    }

    /**
     * 设置消息点击监听
     *
     * @param type    消息类型
     * @param message 消息字符串
     * @param view    触发的组件
     */
    private void setMessageClickListener(int type, String message, View view) {
        // Type 2 needs a second request to learn what the id points to, and type 4 carries an
        // article id directly; any other type leaves the text without a click listener.
        if (type == 2) {
            // Takes the first "id=" followed by digits, e.g. "...?id=57&x=1" gives cid 57.
            Pattern p = Pattern.compile("id=(\\d+)");
            final Matcher m = p.matcher(message);

            if (m.find()) {
                final int cid = Integer.parseInt(m.group(1));

                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Unauthenticated lookup that maps the id to a client kind and a
                            // contentid.
                            jsonData = GetHttpData.getHtml("https://comment.app.example/redirect?type=json&id=" + cid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(jsonData);
                                    if (jsonObject.getString("code").equals("success")) {
                                        client = jsonObject.getInt("client");
                                        contentid = jsonObject.getInt("contentid");

                                        // Only clients 1, 2 and 4 attach a listener: client 2 with
                                        // contentid 9 makes a tap open ArticleActivity with id 9,
                                        // while client 3 leaves the text with no click action.
                                        if (client == 1) {
                                            //文章访问
                                            addClickToPost(view);
                                        } else if (client == 2) {
                                            //翻译访问
                                            addClickToTranslate(view);
                                        } else if (client == 4) {
                                            //图片访问
                                            addClickToPicture(view);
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
        } else if (type == 4) {
            // Matches the first "article/" plus digits, e.g. "see article/123" sets contentid to
            // 123 without any network call.
            Pattern p = Pattern.compile("article/(\\d+)");
            final Matcher m = p.matcher(message);
            if (m.find()) {
                contentid = Integer.parseInt(m.group(1));

                addClickToTranslate(view);
            }
        }
    }

    /**
     * 点击访问文章
     *
     * @param view 触发的组件
     */
    private void addClickToPost(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getApplication(), PostActivity.class);
                it.putExtra("id", contentid);
                startActivity(it);
            }
        });
    }

    /**
     * 点击访问翻译
     *
     * @param view 触发的组件
     */
    private void addClickToTranslate(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getApplication(), ArticleActivity.class);
                it.putExtra("id", contentid);
                startActivity(it);
            }
        });
    }

    /**
     * 点击访问图片
     *
     * @param view 触发的组件
     */
    private void addClickToPicture(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getApplication(), PictureActivity.class);
                it.putExtra("id", contentid);
                startActivity(it);
            }
        });
    }

    /**
     * 过滤字符串
     *
     * @param message 字符串
     * @return 返回过滤后的字符串
     */
    private String filter(String message) {
        // Strips image and link tags but keeps the link text: "<a href=x>see</a>&nbsp;<img src=y>"
        // becomes "see ". Other tags pass through unchanged.
        message = message.replaceAll("&nbsp;", " ");
        message = message.replaceAll("<img[^>]*>", "");
        message = message.replaceAll("<a[^>]*>", "");
        // Removes closing anchor tags; the backslash only escapes the slash, so this matches a
        // literal closing a tag.
        message = message.replaceAll("<\\/a>", "");
        return message;
    }
}
