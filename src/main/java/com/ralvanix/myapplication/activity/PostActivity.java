/*
 * Shows one article chosen by the "id" extra. A background thread fetches its JSON, and the UI
 * thread fills the header, the flag image, the source and description texts, and two HTML bodies.
 * Images inside the HTML are fetched by an HtmlHttpImageGetter bound to each view. title and
 * commentCount kept from the reply are passed to CommentActivity, with the id and the type "wtfy",
 * from either comment button.
 */
package com.ralvanix.myapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.widget.LtDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class PostActivity extends AppCompatActivity {

	private String jsonData;

	private String title;
	private int commentCount;
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_post);

		// Defaults to 0 when the intent carries no "id"; the value is used in the request URL and
		// in the comment extras.
		id = getIntent().getIntExtra("id", 0);

		initData();

		LinearLayout comment_item = findViewById(R.id.btn_comment_item);
		comment_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toComment();
			}
		});

		LinearLayout top_comment_item = findViewById(R.id.top_btn_comment_item);
		top_comment_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toComment();
			}
		});

		ImageView itemBack = findViewById(R.id.itemBack);
		itemBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	private void initData() {

		LtDialog ltdialog = new LtDialog();
		// The dialog opened here is closed only at the end of the UI-thread callback below.
		ltdialog.BuilderLoading(PostActivity.this).show();

		new Thread() {
			@Override
			public void run() {
				try {
					// The network call runs off the main thread; an exception is only printed, and
					// the UI step still runs.
					jsonData = GetHttpData.getHtml("https://api.news-site.example/article/view/id/" + id);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Views may only be changed on the UI thread, so parsing and binding are posted
				// back to it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							ImageView tv_flag = findViewById(R.id.page_flag);
							TextView tv_title = findViewById(R.id.page_title);
							TextView tv_time = findViewById(R.id.page_dateline);
							TextView tv_author = findViewById(R.id.page_author);
							TextView tv_views = findViewById(R.id.page_view);
							TextView tv_comments = findViewById(R.id.page_comments);
							TextView tv_copyfrom = findViewById(R.id.tv_page_copyfrom);
							TextView tv_description = findViewById(R.id.tv_page_description);
							HtmlTextView tv_content = findViewById(R.id.tv_page_content);
							HtmlTextView tv_comment = findViewById(R.id.tv_page_comment);
							TextView tv_bottom_comment = findViewById(R.id.page_bottom_comments);

							JSONObject jsonObject = new JSONObject(jsonData);

							// The flag URL is built from typeid; for example, typeid 3 gives
							// ".../data/flag/3.gif". Glide loads it into the ImageView
							// asynchronously.
							Glide.with(getApplication()).load("http://img.news-site.example/data/flag/" + jsonObject.getString("typeid") + ".gif").into(tv_flag);
							tv_title.setText(jsonObject.getString("title"));
							tv_time.setText(jsonObject.getString("updatetime"));
							tv_author.setText(jsonObject.getString("author"));
							tv_views.setText(jsonObject.getString("hits"));
							tv_comments.setText(jsonObject.getString("comments"));
							tv_bottom_comment.setText(jsonObject.getString("comments"));
							tv_copyfrom.setText(jsonObject.getString("copyfrom"));
							tv_description.setText(jsonObject.getString("description"));

							// Each HTML view gets its own image getter bound to it, so the fetched
							// images are drawn into the view that shows them.
							tv_content.setHtml(jsonObject.getString("content"), new HtmlHttpImageGetter(tv_content, null, true));
							tv_comment.setHtml(jsonObject.getString("comment"), new HtmlHttpImageGetter(tv_comment, null, true));

							title = jsonObject.getString("title");
							// comments is shown as text above and kept here as a number for the
							// comment screen.
							commentCount = jsonObject.getInt("comments");

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Placed after the catch, so a JSONException still closes the loading
						// dialog.
						ltdialog.close();
					}
				});
			}
		}.start();

	}

	/**
	 * title and commentCount are read at click time, so before the reply is parsed they are still
	 * null and 0.
	 */
	private void toComment() {
		Intent it = new Intent(getApplication(), CommentActivity.class);
		Bundle bd = new Bundle();
		bd.putInt("id", id);
		bd.putString("type", "wtfy");
		bd.putString("title", title);
		bd.putInt("commentCount", commentCount);
		it.putExtras(bd);
		startActivity(it);
	}

}
