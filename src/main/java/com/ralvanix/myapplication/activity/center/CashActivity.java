/*
 * Lists the user's cash records page by page under three time tabs. Scrolling to the bottom loads
 * the next page. Each click on a tab resets the page and the list, and restarts the load. initData
 * reads the shared page, type and mData fields and fetches one page on a worker thread. It then
 * appends the rows on the UI thread, where the list identity check drops replies that belong to a
 * tab the user has already left. The loading flag keeps a scroll-triggered load from starting
 * while one is in flight.
 */
package com.ralvanix.myapplication.activity.center;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.adapter.center.CashAdapter;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.model.center.Cash;
import com.ralvanix.myapplication.service.shared.UserShared;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashActivity extends AppCompatActivity {

    private ListView listView;

    private List<Cash> mData = new LinkedList<>();

    private CashAdapter mAdapter = null;

    /**
     * One-based page number sent to the server. Page 1 builds a new adapter, and later pages
     * append to the existing one.
     */
    private int page = 1;

    /**
     * Set true when a request starts and false once the reply's UI step finishes. The scroll
     * listener checks it to avoid stacking loads.
     */
    private boolean loading = false;

    /**
     * Sent as time_type and always equal to the selected tab number, 1 to 3.
     */
    private int type = 1;

    /**
     * Tab 1 is selected at start, matching nowItem being set to topItem1 at the end of onCreate.
     */
    private int nowTab = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_center_cash);

        listView = findViewById(R.id.list_view_area);

        initData();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Remembers whether the last onScroll showed the final row, so a load can wait until
            // the scroll settles.
            private boolean isLoad = false;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads only when the list stops scrolling at the bottom with no request in
                // flight. Page advances before initData so the request asks for the next page.
                if(isLoad && scrollState == SCROLL_STATE_IDLE && !loading){
                    page++;
                    initData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is on screen. For example, with 20 rows, first visible
                // row 12 and 8 rows visible, 12+8 equals 20. An empty list (0+0 == 0) also counts
                // as the bottom.
                isLoad = (firstVisibleItem+visibleItemCount == totalItemCount) ? true : false;
            }
        });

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
                if(nowTab !=  1){
                    setTab(1,topItem1);
                }
            }
        });
        topItem2 = findViewById(R.id.top_item_2);
        topItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(nowTab !=  2){
                    setTab(2,topItem2);
                }
            }
        });
        topItem3 = findViewById(R.id.top_item_3);
        topItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(nowTab !=  3){
                    setTab(3,topItem3);
                }
            }
        });
        topItem4 = findViewById(R.id.top_item_4);
        topItem4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        nowItem = topItem1;
    }

    private void initData(){
        // setTab replaces mData, so a reply that comes after a tab switch finds another list and
        // is dropped.
        final List<Cash> list = mData;
        loading = true;
        new Thread(){
            // This request's own reply.
            private String jsonData;

            @Override
            public void run(){

                UserShared userSd = new UserShared(CashActivity.this.getApplication());
                try {
                    // page, type and the token are read here on the worker thread. A tab switch
                    // just before this line would change them.
                    jsonData = GetHttpData.getHtml("https://api2.app.example/api/restful/center/cash?token="+userSd.getLocalToken()+"&time_type="+type+"&page="+page);
                } catch (Exception e) {
                    // If the request throws, jsonData stays unset and the JSONArray parse below
                    // handles the failure.
                    e.printStackTrace();
                }
                CashActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(list != mData){
                            return;
                        }
                        try {
                            JSONArray jsonArray = new JSONArray(jsonData);
                            TextView tv_none_data = findViewById(R.id.none_data);
                                    // The "no data" label appears only for an empty first page. An
                                    // empty later page hides it and adds nothing.
                                    if(jsonArray.length() == 0 && page == 1){
                                        tv_none_data.setVisibility(View.VISIBLE);
                                    }else{
                                        tv_none_data.setVisibility(View.GONE);
                                        for(int i=0;i<jsonArray.length();i++){
                                            JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                                            // Rows parsed before a failing element stay in mData,
                                            // because the exception only ends the loop.
                                            mData.add(new Cash(jsonObject.getInt("id"), jsonObject.getString("cash_class"), jsonObject.getString("cash"),jsonObject.getString("cash_end"),jsonObject.getString("cash_time"),jsonObject.getString("remark")));
                                        }
                                    }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even when parsing failed, so page 1 always gets an adapter over the
                        // current list. The LinkedList cast holds because mData is only ever
                        // assigned a LinkedList.
                        if(page == 1) {
                            mAdapter = new CashAdapter((LinkedList) mData, getApplication());
                            listView.setAdapter(mAdapter);
                        }else{
                            mAdapter.notifyDataSetChanged();
                        }
                        loading = false;
                    }
                });
            }
        }.start();
    }

    private TextView topItem1;
    private TextView topItem2;
    private TextView topItem3;
    private TextView topItem4;
    private TextView nowItem;

    /**
     * Restyles the old and new tab views, then resets type, page and mData before reloading. The
     * new mData makes any reply still pending for the old tab fail the identity check in initData.
     */
    private void setTab(int tp, TextView item){
        nowItem.setTextAppearance(R.style.blue_tab_btn);
        nowItem.setBackgroundResource(R.color.lt_common_white);
        item.setTextAppearance(R.style.blue_tab_btn_hover);
        item.setBackgroundResource(R.color.lt_common_blue);
        nowItem = item;
        nowTab = tp;
        type = tp;
        page = 1;
        mData = new LinkedList<>();
        initData();
    }
}
