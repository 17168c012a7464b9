/*
 * Shows a ranking list, fetched over HTTP, in one of four categories picked by tab buttons.
 * onCreate starts the first load with the default "comment" type and wires each tab to setTab.
 * setTab restyles the tabs, stores the new type, swaps in a fresh list and calls initData again.
 * initData fetches on a background thread, then parses the reply and binds the list on the UI
 * thread. mData's identity is shared state that lets a reply tell whether its load is still the
 * current one.
 */
package com.ralvanix.myapplication.activity.translate;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.adapter.translate.RankAdapter;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.model.translate.Rank;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankActivity extends AppCompatActivity {
    /**
     * List bound to the adapter; it is replaced rather than cleared on each tab switch, and its
     * identity tells a pending reply which load is current.
     */
    private List<Rank> mData = new LinkedList<>();
    private ListView listView;
    private RankAdapter mAdapter = null;
    private int page = 1;
    /**
     * Ranking category sent as the type query parameter; it starts as "comment" to match the first
     * tab, which begins as the selected one.
     */
    private String type = "comment";
    private TextView topItem1;
    private TextView topItem2;
    private TextView topItem3;
    private TextView topItem4;
    private TextView nowItem;
    /**
     * 1-based index of the highlighted tab; each click handler compares against it so re-tapping
     * the current tab does not reload.
     */
    private int nowTab = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_translate_rank);

        listView = findViewById(R.id.list_view_area);

        // Runs before the tab views are looked up; the load only needs listView, found above, and
        // mData.
        initData();

        ImageView itemBack = findViewById(R.id.itemBack);
        itemBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        topItem1 = findViewById(R.id.top_item_1);
        topItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nowTab != 1) {
                    setTab("comment", topItem1, 1);
                }
            }
        });
        topItem2 = findViewById(R.id.top_item_2);
        topItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nowTab != 2) {
                    setTab("deal", topItem2, 2);
                }
            }
        });
        topItem3 = findViewById(R.id.top_item_3);
        topItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nowTab != 3) {
                    setTab("money", topItem3, 3);
                }
            }
        });
        topItem4 = findViewById(R.id.top_item_4);
        topItem4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nowTab != 4) {
                    setTab("award", topItem4, 4);
                }
            }
        });
        // Marks the first tab as current so the first setTab call has a view to restyle back to
        // the normal look.
        nowItem = topItem1;
    }

    private void initData() {
        // setTab replaces mData, so a reply that comes after a tab switch finds another list and
        // is dropped.
        final List<Rank> list = mData;
        Thread thread = new Thread() {
            // This request's own reply.
            private String jsonData;

            @Override
            public void run() {
                try {
                    // The network call stays off the UI thread; on failure the trace is printed
                    // and jsonData stays null.
                    jsonData = GetHttpData.getHtml("https://api2.translate-site.example/api/restful/rank?type=" + type);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Parsing and binding go to the UI thread because they change mData and the
                // ListView.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (list != mData) {
                            return;
                        }
                        try {
                            JSONArray jsonArray = new JSONArray(jsonData);
                            for(int i = 0; i < jsonArray.length(); i++){
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                // Each element needs integer uid and total and string username and
                                // avatar; a missing key throws, ending the loop but keeping rows
                                // already added, and the binding below still runs.
                                mData.add(new Rank(
                                        jsonObject.getInt("uid"),
                                        jsonObject.getInt("total"),
                                        jsonObject.getString("username"),
                                        jsonObject.getString("avatar")
                                ));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // page starts at 1 and nothing here changes it, so every load, including
                        // one after a tab switch, builds a new adapter over the current list and
                        // type.
                        if (page == 1) {
                            // The cast holds because mData is only ever assigned a LinkedList.
                            mAdapter = new RankAdapter((LinkedList<Rank>) mData, getApplication(), type);
                            listView.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        thread.start();
    }

    // Highlights the selected tab and reloads the ranking for its type
    private void setTab (String tp, TextView item, int index) {
        // The old tab is reset before nowItem is reassigned below; in the other order the new tab
        // would get the normal style.
        nowItem.setTextAppearance(R.style.trans_tab_btn);
        nowItem.setBackgroundResource(R.color.lt_common_white);

        item.setTextAppearance(R.style.trans_tab_btn_hover);
        item.setBackgroundResource(R.color.lt_common_red);

        nowItem = item;
        nowTab = index;

        type = tp;

        // A fresh list starts the new ranking empty and makes replies still in flight for the old
        // type fail the identity check in initData.
        mData = new LinkedList<>();
        initData();

    }
}
