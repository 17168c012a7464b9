/*
 * Shows search results for the "keyword" intent extra, taken from one of two search services
 * chosen by the client field. onCreate starts the first load with client 1. The two top tabs call
 * setTab, which restyles the tabs, switches client, replaces mData and loads again. loadSearch
 * makes the HTTP call on a background thread and parses the JSON array on the UI thread into Hot
 * rows, tagging each row with the client number. A tapped row opens PostActivity for client 1 and
 * ArticleActivity otherwise, passing the row's id.
 */
package com.ralvanix.myapplication.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.activity.translate.ArticleActivity;
import com.ralvanix.myapplication.adapter.HotAdapter;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.model.Hot;
import com.ralvanix.myapplication.widget.LtDialog;

import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends AppCompatActivity {

    /**
     * Holds the rows of the current tab; setTab replaces it with a new empty list before each
     * reload. It must stay a LinkedList, because loadSearch casts it to one when building the
     * adapter.
     */
    private List<Hot> mData = new LinkedList<>();
    private HotAdapter mAdapter = null;
    /**
     * Written by the background thread and read afterwards on the UI thread; an empty string means
     * no request was made, so no adapter is set.
     */
    private String jsonData;
    private ListView listView;
    private String keyword;
    private TextView topItem1;
    private TextView topItem2;
    private TextView nowItem;
    /**
     * Selects both the search service and the detail screen: 1 means the first endpoint and
     * PostActivity, any other value (2 from the second tab) means the second endpoint and
     * ArticleActivity.
     */
    private int client = 1;

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_search_result);

        // listView is assigned before loadSearch because the UI-thread callback of that load sets
        // the list's adapter.
        listView = findViewById(R.id.list_view_area);

        keyword = getIntent().getStringExtra("keyword");

        loadSearch();

        TextView nav_title = findViewById(R.id.nav_title);
        nav_title.setText(keyword + " - 搜索结果");

        topItem1 = findViewById(R.id.top_item_1);
        topItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already active does nothing, so it never triggers a
                // reload.
                if (client != 1) {
                    setTab(1, topItem1);
                }
            }
        });

        topItem2 = findViewById(R.id.top_item_2);
        topItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (client != 2) {
                    setTab(2, topItem2);
                }
            }
        });

        // Tab 1 starts as the highlighted tab; setTab restores nowItem to the plain style before
        // highlighting the new one, so this must point at the highlighted view.
        nowItem = topItem1;

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it;
                if (client == 1) {
                    it = new Intent(getApplication(), PostActivity.class);
                } else {
                    it = new Intent(getApplication(), ArticleActivity.class);
                }
                // position indexes mData directly, which works because the adapter was built over
                // this same list.
                it.putExtra("id", mData.get(position).getId());
                startActivity(it);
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
     * Shows a loading dialog, then fetches on a new thread: client 1 POSTs "key=<keyword>", any
     * other client GETs with key in the query string, both UTF-8 URL-encoded. An empty keyword
     * skips the request. On the UI thread, each array element is appended to mData and a fresh
     * adapter is set, then the dialog closes.
     */
    private void loadSearch() {
        final LtDialog ltdialog = new LtDialog();
        ltdialog.BuilderLoading(this).show();

        new Thread() {
            public void run() {
                if (keyword.equals("")) {
                    jsonData = "";
                } else {
                    try {
                        if (client == 1) {
                            jsonData = GetHttpData.postHtml("https://api.forum.example/v1/search", "key=" + URLEncoder.encode(keyword, "UTF-8"));
                        } else {
                            jsonData = GetHttpData.getHtml("https://api2.forum.example/api/restful/search?key=" + URLEncoder.encode(keyword, "UTF-8"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If parsing fails partway, rows parsed before the error stay in mData and
                        // the adapter is still set with them.
                        if (!jsonData.equals("")) {
                            try {
                                JSONArray jsonArray = new JSONArray(jsonData);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                    // Field names differ by service: client 1 reads contentid,
                                    // hits, updatetime and typeid, the other reads id, views,
                                    // add_time and classid. The second argument records which
                                    // service the row came from.
                                    if (client == 1) {
                                        mData.add(new Hot(
                                                jsonObject.getInt("contentid"),
                                                1,
                                                jsonObject.getString("author"),
                                                jsonObject.getString("hits"),
                                                jsonObject.getString("comments"),
                                                jsonObject.getString("title"),
                                                jsonObject.getString("updatetime"),
                                                jsonObject.getString("thumb"),
                                                jsonObject.getInt("typeid")
                                        ));
                                    } else {
                                        mData.add(new Hot(
                                                jsonObject.getInt("id"),
                                                2,
                                                jsonObject.getString("author"),
                                                jsonObject.getString("views"),
                                                jsonObject.getString("comments"),
                                                jsonObject.getString("title"),
                                                jsonObject.getString("add_time"),
                                                jsonObject.getString("thumb"),
                                                jsonObject.getInt("classid")
                                        ));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mAdapter = new HotAdapter((LinkedList<Hot>) mData, getApplication());
                            listView.setAdapter(mAdapter);
                        }

                        ltdialog.close();
                    }
                });
            }
        }.start();
    }

    /**
     * Called only when tp differs from client. It moves the highlight from nowItem to item, then
     * sets client and an empty mData before loadSearch, so the request and the parsed rows both
     * use the new service. Example: on tab 1, tapping tab 2 sets client to 2, clears the rows and
     * fetches from the second service.
     */
    private void setTab(int tp, TextView item) {
        nowItem.setTextAppearance(R.style.blue_tab_btn);
        nowItem.setBackgroundResource(R.color.lt_common_white);

        item.setTextAppearance(R.style.blue_tab_btn_hover);
        item.setBackgroundResource(R.color.lt_common_blue);

        nowItem = item;

        client = tp;
        mData = new LinkedList<>();
        loadSearch();
    }
}
