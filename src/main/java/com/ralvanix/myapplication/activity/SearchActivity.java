package com.ralvanix.myapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.adapter.ArticleAdapter;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.model.Article;

import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged keyword search. The intent extra "type" becomes the first path segment of the search URL.
 */
public class SearchActivity extends AppCompatActivity {

	private String type;

	private ListView listView;
	private List<Article> mData = new LinkedList<>();
	private ArticleAdapter mAdapter = null;

	private int page = 1;
	private String keyword = "";
	/** True while a page loads, so stopping at the list's end again starts no second load. */
	private boolean loading = false;
	/** Counts the searches; a reply to a search that a newer one replaced is dropped. */
	private int searches = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_search);

		type = getIntent().getStringExtra("type");

		listView = findViewById(R.id.list_view_area);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// True while the last row is visible, as updated by onScroll.
			private boolean isLoad = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads one more page each time scrolling stops with the last row visible, unless a
				// page is still loading.
				if (isLoad && scrollState == SCROLL_STATE_IDLE && !loading) {
					page = page + 1;
					initData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				isLoad = (firstVisibleItem + visibleItemCount == totalItemCount);
			}
		});

		LinearLayout item_search = findViewById(R.id.item_search);
		item_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EditText edit_keyword = findViewById(R.id.edit_keyword);

				// The keyword is copied before the field is cleared below.
				keyword = edit_keyword.getText().toString();

				// A new search restarts at page 1 and drops old results, so the page-1 branch
				// binds a fresh adapter. A reply still on its way for the old search is dropped.
				page = 1;
				mData.clear();
				searches++;

				edit_keyword.clearFocus();
				closeKeyboard();
				edit_keyword.setText("");

				initData();
			}

		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(getApplication(), PostActivity.class);
				// position indexes mData directly. Every result opens PostActivity, whatever the
				// search type.
				it.putExtra("id", mData.get(position).getId());
				startActivity(it);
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
		loading = true;
		final int search = searches;
		new Thread() {
			// This load's own reply, so another load can't swap it before it is parsed.
			private String jsonData = "";

			@Override
			public void run() {
				// An empty keyword skips the request and adds no rows.
				if (keyword.equals("")) {
					jsonData = "";
				} else {
					try {
						// The keyword is URL-encoded as UTF-8, so spaces and non-ASCII text
						// survive in the query. For example, "a b" is sent as "a+b".
						jsonData = GetHttpData.getHtml("https://api.news-site.example/" + type + "/search?key=" + URLEncoder.encode(keyword, "UTF-8") + "&page=" + page);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (search != searches) {
							return;
						}
						loading = false;
						if (!jsonData.equals("")) {
							// 把获取的json，填充到模型，然后插入ListView
							try {
								JSONArray jsonArray = new JSONArray(jsonData);
								int listLength = jsonArray.length();
								for (int i = 0; i < listLength; i++) {
									JSONObject jsonObject = (JSONObject) jsonArray.get(i);
									mData.add(new Article(jsonObject.getInt("contentid"), jsonObject.getString("author"), jsonObject.getString("hits"), jsonObject.getString("comments"), jsonObject.getString("title"), jsonObject.getString("updatetime"), jsonObject.getString("thumb"), jsonObject.getInt("typeid")));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Page 1 binds a new adapter over mData. Later pages reuse it, which works
						// only because it holds the same list, and they just notify it.
						if (page == 1) {
							// This cast holds because mData is created as a LinkedList.
							mAdapter = new ArticleAdapter((LinkedList<Article>) mData, getApplication());
							listView.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}.start();

	}

	private void closeKeyboard() {
		// 关闭软键盘
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputManger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputManger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

}
