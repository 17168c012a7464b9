/*
 * Shows authors page by page, three per list row. initData fetches a page on a background thread,
 * then on the UI thread groups the returned authors into Author rows appended to mData. The first
 * page sets a new adapter, and later pages notify it. The scroll listener requests the next page
 * when scrolling stops at the end of the list. While a request is pending, loading blocks a second
 * one. The reply stays in the shared jsonData field until the next request overwrites it.
 */
package com.ralvanix.myapplication.activity.translate;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.adapter.translate.AuthorAdapter;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.model.translate.Author;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorActivity extends AppCompatActivity {
    private ListView listView;//定义listview
    /**
     * Must stay a LinkedList, because page 1 casts it to LinkedList for the adapter.
     */
    private List<Author> mData = new LinkedList<>();//作者列表
    private AuthorAdapter mAdapter = null;//列表的适配器
    //请求api用到的参数
    private String jsonData;
    private int page = 1;
    // True while a page loads, so that another stop at the bottom meanwhile requests nothing.
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_translate_author);
        //获取listview对象
        listView = findViewById(R.id.list_view_area);//关联id
        //异步获取数据和赋值mAdapter
        initData();
        //设置滚动监听事件
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // onScroll sets this true when the last item is visible, for example first 2, 4
            // visible and 6 rows in total.
            private boolean isLoad = false;
            //用户滚动时调用的方法
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                //最后一个可见的=第一个可见+总在屏幕可见数-1
                isLoad = (firstVisibleItem + visibleItemCount == totalItemCount);
            }
            //滚动状态改变时调用的方法
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //滚动状态发生改变且滚动到底部
                if (isLoad && !loading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // page grows by one on every idle stop at the bottom while no page is loading,
                    // including after a page with no rows.
                    page++;
                    initData();//加载更多数据
                }
            }
        });
        ImageView itemBack = findViewById(R.id.itemBack);
        itemBack.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    //获取数据
    private void initData() {
        loading = true;
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    //获取json数据
                    jsonData = GetHttpData.getHtml("https://api.example/api/restful/author?page="+page);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //利用runOnUiThread()方法在获取数据线程中改变UI
                AuthorActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //解析json数据并填入mData
                        try {
                            JSONArray jsonArray = new JSONArray(jsonData);
                            // Each Author row takes the fields of three consecutive authors, in
                            // slots 0 to 2.
                            int size = 3;//一行三个元素
                            String[] avatar = new String[size];
                            String[] username = new String[size];
                            String[] total = new String[size];
                            String[] lv = new String[size];
                            String[] money = new String[size];
                            // Counts the slots filled in the current row; it is back to 0 after
                            // each complete row.
                            int k = 0;
                            for (int i=0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                avatar[k] = jsonObject.getString("avatar");
                                username[k] = jsonObject.getString("username");
                                total[k] = jsonObject.getString("total");
                                lv[k] = jsonObject.getString("level");
                                money[k] = jsonObject.getString("money");
                                k++;
                                //凑满一行就加入列表
                                if(k == size){
                                    mData.add(new Author(
                                            avatar[0],
                                            avatar[1],
                                            avatar[2],
                                            username[0],
                                            username[1],
                                            username[2],
                                            total[0],
                                            total[1],
                                            total[2],
                                            lv[0],
                                            lv[1],
                                            lv[2],
                                            money[0],
                                            money[1],
                                            money[2]
                                    ));
                                    // The arrays are reused, and the next row overwrites slots 0
                                    // to 2 after their strings have been passed to Author.
                                    k = 0;
                                }
                            }
                        } catch (JSONException e) {
                            // A missing field ends the page. Complete rows already added stay, and
                            // a partly filled row is not added.
                            e.printStackTrace();
                        }
                        // Only the first page builds the adapter; later pages append to the same
                        // mData, which the adapter already holds.
                        if(page==1){//第一页就填充listview
                            //实例化适配器并给listview填充数据
                            mAdapter = new AuthorAdapter((LinkedList<Author>) mData, getApplication());
                            listView.setAdapter(mAdapter);
                        }else{//其他页就通知数据改变了
                            mAdapter.notifyDataSetChanged();
                        }
                        // Cleared even after a parse failure, so a later stop at the bottom can
                        // request again.
                        loading = false;
                    }
                });
            }
        };
        thread.start();
    }
}
