/*
 * Shows one fresh item, loaded by the id extra, and lets the user open its comments. initData
 * shows a loading dialog, fetches the item's JSON on a worker thread and fills the header,
 * counters and HTML body on the UI thread. It also keeps the title and comment count. Both comment
 * buttons call toComment, which passes the id, type "fresh", title and count to CommentActivity.
 */
package com.ralvanix.myapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.widget.LtDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class FreshActivity extends AppCompatActivity {
    private String jsonData;
    /**
     * Id from the extra, 0 when absent. It is used both for the fetch URL and for the comment
     * screen.
     */
    int id;
    /**
     * title and commentCount are filled only after the fetch parses; until then they are null and
     * 0.
     */
    private String title;
    private int commentCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_hktalk);
        Intent it = getIntent();
        id= it.getIntExtra("id", 0);
        this.initData();

        LinearLayout comment_item = findViewById(R.id.btn_comment_item);
        comment_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toComment();
            }
        });

        LinearLayout top_comment_item = findViewById(R.id.top_btn_comment_item);
        top_comment_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toComment();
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
     * The loading dialog is closed after the try block, so it closes even when parsing fails.
     */
    private void initData(){
        final LtDialog  ltdialog=new LtDialog();
        ltdialog.BuilderLoading(this).show();

        new Thread(){
            public void run(){
                try {
                    // The item is addressed by id in the URL path, e.g. id 7 requests
                    // /fresh/view/id/7.
                    jsonData= GetHttpData.getHtml("https://api.news-portal.example/fresh/view/id/"+id);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable(){
                    public void run(){
                        try {
                            TextView tv_title = findViewById(R.id.page_title);
                            TextView tv_time = findViewById(R.id.page_dateline);
                            TextView tv_author = findViewById(R.id.page_author);
                            TextView tv_views = findViewById(R.id.page_view);
                            TextView tv_comments = findViewById(R.id.page_comments);
                            HtmlTextView tv_content = findViewById(R.id.tv_page_content);
                            TextView tv_bottom_comment = findViewById(R.id.page_bottom_comments);
                            // Fields are set in order. A missing key throws JSONException and
                            // skips every later setter, including title and commentCount, which
                            // come last.
                            JSONObject jsonObject = new JSONObject(jsonData);
                            tv_title.setText(jsonObject.getString("title"));
                            tv_time.setText(jsonObject.getString("inputtime"));
                            tv_author.setText(jsonObject.getString("username"));
                            tv_views.setText(jsonObject.getString("hits"));
                            tv_comments.setText(jsonObject.getString("comments"));
                            tv_bottom_comment.setText(jsonObject.getString("comments"));
                            // The body is rendered as HTML, and the getter fetches its images over
                            // HTTP.
                            tv_content.setHtml(jsonObject.getString("content"), new HtmlHttpImageGetter(tv_content, null, true));
                            title = jsonObject.getString("title");
                            // comments is shown as text above and read again here as an int for
                            // the comment screen.
                            commentCount = jsonObject.getInt("comments");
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
     * Tapped before loading finishes, this sends a null title and a count of 0. CommentActivity
     * reads the title with a default of "", which Bundle returns for a null value, so its heading
     * is empty.
     */
    private void toComment(){
        Intent it = new Intent(getApplication(), CommentActivity.class);
        Bundle bd = new Bundle();
        bd.putInt("id", id);
        bd.putString("type","fresh");
        bd.putString("title",title);
        bd.putInt("commentCount",commentCount);
        it.putExtras(bd);
        startActivity(it);
    }
}
