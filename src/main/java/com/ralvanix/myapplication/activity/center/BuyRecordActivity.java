/*
 * Lists the user's purchase records one page at a time and opens ArticleActivity for a tapped
 * record's aid. initData fetches one page with the local token on a background thread, then
 * appends that page's "data" array to mData on the UI thread. Page 1 creates the adapter, and
 * later pages only notify it. The scroll listener asks for the next page when scrolling stops with
 * the last row visible, and the loading flag keeps a second fetch from starting while one is still
 * running.
 */
package com.ralvanix.myapplication.activity.center;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.activity.translate.ArticleActivity;
import com.ralvanix.myapplication.adapter.center.BuyRecordAdapter;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.model.center.BuyRecord;
import com.ralvanix.myapplication.service.shared.UserShared;
import com.ralvanix.myapplication.widget.LtDialog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyRecordActivity extends AppCompatActivity {

    private List<BuyRecord> mData = new LinkedList<>();
    private BuyRecordAdapter mAdapter = null;
    private String jsonData;
    private ListView listView;
    private int page = 1;

    /**
     * Set true in initData before the thread starts and false on the UI thread after the page is
     * handled, including when parsing fails; the scroll listener reads it on the UI thread.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_center_buy_record);

        // initData runs before listView is assigned. This works because the load's UI callback is
        // posted through runOnUiThread and runs only after onCreate has returned, when listView is
        // set.
        initData();

        listView = findViewById(R.id.list_view_area);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Recomputed on every onScroll call; true only while the last row is visible.
            private boolean isLoad = false;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (isLoad) {
                    // 停止滑动，刷新数据
                    if (scrollState == SCROLL_STATE_IDLE && !loading) {
                        // The page advances before each fetch. Every idle stop at the bottom
                        // while no page is loading requests the next page, even after a page
                        // came back empty.
                        page += 1;
                        // 加载更多
                        initData();
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with 20 rows and rows 12 to 19 visible, 12 + 8 = 20, so isLoad becomes
                // true.
                isLoad = firstVisibleItem + visibleItemCount == totalItemCount;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent(getApplication(), ArticleActivity.class);
                // position maps straight into mData, which holds every loaded page in load order.
                it.putExtra("id", mData.get(position).getAid());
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
     * The URL uses the current page value, so the scroll listener must increment page before
     * calling this.
     */
    private void initData() {
        final LtDialog ltdialog = new LtDialog();
        ltdialog.BuilderLoading(this).show();
        loading = true;

        new Thread() {
            public void run() {
                UserShared userSd = new UserShared(getApplication());
                try {
                    jsonData = GetHttpData.getHtmlWithJwtToken("https://api2.forum.example/api/restful/center/payRecord?page=" + page, userSd.getLocalToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            // "data" is read as a string and parsed again as an array. If any step
                            // fails, the rows parsed so far are kept, and the adapter step, dialog
                            // close and loading reset still run.
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject da = (JSONObject) jsonArray.get(i);
                                mData.add(
                                        new BuyRecord(
                                                da.getInt("aid"),
                                                da.getString("title"),
                                                da.getString("add_time")
                                        )
                                );
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Page 1 creates the adapter over mData. Later pages append to that same
                        // list, so notifyDataSetChanged is enough.
                        if (page == 1) {
                            mAdapter = new BuyRecordAdapter((LinkedList<BuyRecord>) mData, getApplication());
                            listView.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }

                        ltdialog.close();
                        loading = false;
                    }
                });
            }
        }.start();
    }
}
