/*
 * Shows one picture post chosen by the "id" extra. A background thread fetches its JSON, and the
 * UI thread fills the header texts and builds one pager page per image. The content field holds
 * entries separated by "||", and each entry's two "|"-separated parts become a PicturePager,
 * second part first. title and commentCount are kept from the reply so both comment buttons can
 * pass them to CommentActivity with the id and the type "picture".
 */
package com.ralvanix.myapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.adapter.PicturePagerAdapter;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.model.PicturePager;
import com.ralvanix.myapplication.widget.LtDialog;
import com.ralvanix.myapplication.widget.MyViewPager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureActivity extends AppCompatActivity {

	private MyViewPager vp_picture;
	private String jsonData;
	private PicturePagerAdapter mAdapter;
	private ArrayList<View> aList;
	private List<PicturePager> mData = new LinkedList<>();

	private String title;
	private int commentCount;
	int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_picture);

		// Defaults to 0 when the intent carries no "id"; the value goes into the request URL and
		// the comment extras.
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
		// The dialog opened here is closed only at the end of the UI-thread callback, once binding
		// is done.
		ltdialog.BuilderLoading(PictureActivity.this).show();

		new Thread() {
			@Override
			public void run() {
				try {
					// The network call runs off the main thread; an exception is only printed, and
					// the UI step below still runs.
					jsonData = GetHttpData.getHtml("https://api.news-site.example/picture/view/id/" + id);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Views may only be touched on the UI thread, so parsing and binding are posted
				// back to it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							TextView tv_title = findViewById(R.id.page_title);
							TextView tv_time = findViewById(R.id.page_dateline);
							TextView tv_author = findViewById(R.id.page_author);
							TextView tv_views = findViewById(R.id.page_view);
							TextView tv_comments = findViewById(R.id.page_comments);
							TextView tv_bottom_comment = findViewById(R.id.page_bottom_comments);
							vp_picture = findViewById(R.id.vp_picture);

							JSONObject jsonObject = new JSONObject(jsonData);

							tv_title.setText(jsonObject.getString("title"));
							tv_time.setText(jsonObject.getString("inputtime"));
							tv_author.setText(jsonObject.getString("username"));
							tv_views.setText(jsonObject.getString("hits"));
							tv_comments.setText(jsonObject.getString("comments"));
							tv_bottom_comment.setText(jsonObject.getString("comments"));

							title = jsonObject.getString("title");
							commentCount = jsonObject.getInt("comments");

							aList = new ArrayList<View>();
							LayoutInflater li = getLayoutInflater();

							String str = jsonObject.getString("content");
							// split takes a regular expression, so the pipes are escaped. For
							// example, "a|b||c|d" gives "a|b" and "c|d", which become two pages
							// and models built as (b, a) and (d, c).
							String[] thumbs = str.split("\\|\\|");
							for (int i = 0; i < thumbs.length; i++) {
								// One inflated page per entry keeps aList and mData the same
								// length, and the adapter receives the two together.
								aList.add(li.inflate(R.layout.vp_picture, null));
								String[] rlt = thumbs[i].split("\\|");
								mData.add(new PicturePager(rlt[1],rlt[0]));
							}

							mAdapter = new PicturePagerAdapter(aList, (LinkedList<PicturePager>) mData, getApplication());
							vp_picture.setAdapter(mAdapter);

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
		bd.putString("type", "picture");
		bd.putString("title", title);
		bd.putInt("commentCount", commentCount);

		it.putExtras(bd);

		startActivity(it);
	}

}
