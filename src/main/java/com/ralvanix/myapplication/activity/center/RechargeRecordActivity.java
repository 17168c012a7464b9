/*
 * Shows the signed-in user's account records as a list that grows one page at a time. initData
 * fetches a page on a background thread, using the locally stored token and the current page
 * number. It then parses the reply on the UI thread and appends each record to mData. The first
 * page builds the adapter over mData and attaches it, and later pages only notify that adapter, so
 * mData must stay the same list object. The scroll listener raises page and calls initData again
 * when scrolling stops at the bottom, and the loading flag keeps a new request from starting until
 * the previous page has been applied.
 */
package com.ralvanix.myapplication.activity.center;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.adapter.center.RechargeRecordAdapter;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.model.center.RechargeRecord;
import com.ralvanix.myapplication.service.shared.UserShared;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeRecordActivity extends AppCompatActivity {

    /**
     * Holds every record fetched so far, across all pages. The adapter is built over this same
     * list through a cast to LinkedList, so the field must keep holding a LinkedList.
     */
    private List<RechargeRecord> mData = new LinkedList<RechargeRecord>();
    private RechargeRecordAdapter mAdapter = null;
    private ListView listView;
    private String jsonData;
    /**
     * One-based page number sent to the server. It is raised before each fetch after the first.
     */
    private int page = 1;
    /**
     * Set at the start of initData and cleared at the end of its UI-thread callback, whether or
     * not the reply parsed.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_center_recharge_record);
        // The fetch may start before listView is looked up below, because its result is posted to
        // the UI thread and so runs only after onCreate returns.
        initData();

        listView = findViewById(R.id.list_view_area);

        // Load the next page once scrolling stops at the end of the list
        listView.setOnScrollListener(new AbsListView.OnScrollListener(){

            private boolean isLoad = false;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Scroll state 0 is idle. The next page is requested only when scrolling stops
                // with the last row showing and no page is loading.
                if(isLoad && scrollState == SCROLL_STATE_IDLE && !loading){
                    page ++;
                    initData();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: rows 10 to 19 are visible (first 10, count 10) out of 20, so 10 + 10 ==
                // 20 and the end counts as reached. An empty list gives 0 + 0 == 0, which also
                // counts.
                isLoad = (firstVisibleItem + visibleItemCount == totalItemCount);
            }

        });

        ImageView itemBack = findViewById(R.id.itemBack);
        itemBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                onBackPressed();
            }
        });

    }

    private void initData(){
        loading = true;
        new Thread() {
            public void run() {
                UserShared userSd = new UserShared(getApplication());
                try {
                    // Runs off the UI thread. If the request throws, jsonData keeps whatever value
                    // it held before.
                    jsonData = GetHttpData.getHtml("https://api2.example/api/restful/center/accountRecord?token=" + userSd.getLocalToken() + "&page=" + page);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONArray jsonArray = null;

                            jsonArray = new JSONArray(jsonData);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                                mData.add(new RechargeRecord(jsonObject.getString("end_time"),
                                        jsonObject.getString("out_trade_no"),
                                        jsonObject.getString("total_fee"),
                                        jsonObject.getString("transaction_id"),
                                        jsonObject.getString("type")));

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // mAdapter is always set by the time a later page arrives, because loading
                        // blocks page 2 until the page 1 callback, which creates the adapter, has
                        // finished.
                        if(page == 1){
                            mAdapter = new RechargeRecordAdapter((LinkedList<RechargeRecord>) mData, getApplication());
                            listView.setAdapter(mAdapter);
                        }else{
                            mAdapter.notifyDataSetChanged();
                        }
                        // Cleared last, so the next page can be requested only after this page's
                        // rows are in mData.
                        loading = false;
                    }
                });
            }
        }.start();


    }

}
