/*
 * Lists articles page by page, filtered by one of four top tabs, and opens a tapped article in
 * ArticleActivity. initData fetches the current page for the current type on a background thread,
 * then on the UI thread appends the parsed articles to mData. Page 1 builds a new adapter over
 * that list; later pages only notify the existing one. The scroll listener asks for the next page
 * when scrolling stops at the end of the list. setTab restyles the tabs, resets type, page and the
 * list, and reloads; the loading flag and the list identity check keep overlapping requests apart.
 */
package com.ralvanix.myapplication.activity.translate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.adapter.translate.ArticleAdapter;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.model.translate.Article;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleListActivity extends AppCompatActivity {
    private ListView listView;//定义listview
    /**
     * Must stay a LinkedList: page 1 casts it to LinkedList for the adapter, and setTab replaces
     * it with a new LinkedList.
     */
    private List<Article> mData = new LinkedList<>();//文章列表
    private ArticleAdapter mAdapter = null;//列表的适配器
    //请求api用到的参数
    private int page = 1;
    // True while a page loads, so that another stop at the bottom meanwhile requests nothing.
    private boolean loading = false;
    /**
     * The special filter sent to the API: empty for the first tab and "1" to "3" for the other
     * three.
     */
    private String type = "";
    /**
     * Ranges over 1 to 4, matching top_item_1 to top_item_4; a click on the tab that is already
     * current does nothing.
     */
    private int nowTab = 1;//当前选中的Tab
    //上部的Tab按钮
    private TextView topItem1;
    private TextView topItem2;
    private TextView topItem3;
    private TextView topItem4;
    /**
     * The highlighted tab view, restyled as plain when another tab is chosen; it starts as
     * topItem1.
     */
    private TextView nowItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_translate_list);
        //获取listview对象
        listView = findViewById(R.id.list_view_area);//关联id
        //异步获取数据和赋值mAdapter
        initData();
        //设置滚动监听事件
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // onScroll sets this true when the last item is visible, for example first 8, 5
            // visible and 13 in total. It is also true for an empty list (0 + 0 == 0).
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
                    // including after a page that returned no items.
                    page++;
                    initData();//加载更多数据
                }
            }
        });
        //设置项目点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent(ArticleListActivity.this.getApplication(), ArticleActivity.class);
                // position indexes mData directly, which matches because the adapter is built over
                // this same list.
                it.putExtra("id", mData.get(position).getId());
                ArticleListActivity.this.startActivity(it);
            }
        });
        ImageView itemBack = findViewById(R.id.itemBack);
        itemBack.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        topItem1 = findViewById(R.id.top_item_1);
        topItem1.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(nowTab != 1){
                    // The first tab passes an empty type, so the request goes out with special=
                    // and no value.
                    setTab("", topItem1);
                }
            }
        });
        topItem2 = findViewById(R.id.top_item_2);
        topItem2.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(nowTab != 2){
                    setTab("1", topItem2);
                }
            }
        });
        topItem3 = findViewById(R.id.top_item_3);
        topItem3.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(nowTab != 3){
                    setTab("2", topItem3);
                }
            }
        });
        topItem4 = findViewById(R.id.top_item_4);
        topItem4.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(nowTab != 4){
                    setTab("3", topItem4);
                }
            }
        });
        // Set after the tab views are found, so setTab always has a current tab to restyle.
        nowItem = topItem1;
    }
    //获取数据
    private void initData() {
        // setTab replaces mData, so a reply that comes after a tab switch finds another list and
        // is dropped.
        final List<Article> list = mData;
        loading = true;
        Thread thread = new Thread() {
            // This request's own reply.
            private String jsonData;

            @Override
            public void run() {
                try {
                    //获取json数据
                    jsonData = GetHttpData.getHtml("https://api.example/api/restful/article?special="+type+"&client=android&page="+page);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //利用runOnUiThread()方法在获取数据线程中改变UI
                ArticleListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (list != mData) {
                            return;
                        }
                        //解析json数据并填入mData
                        try {
                            // Each element must be an object with all eight fields. A
                            // JSONException ends the loop, and the articles already added from
                            // this page stay.
                            JSONArray jsonArray = new JSONArray(jsonData);
                            for (int i=0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                mData.add(new Article(
                                        jsonObject.getInt("id"),
                                        jsonObject.getInt("classid"),
                                        jsonObject.getString("author"),
                                        jsonObject.getString("views"),
                                        jsonObject.getString("comments"),
                                        jsonObject.getString("title"),
                                        jsonObject.getString("add_time"),
                                        jsonObject.getString("freeStatus")
                                ));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Page 1 covers the first load and each reload after setTab. Each of these
                        // has a new list that needs a new adapter.
                        if(page==1){//第一页就填充listview
                            //实例化适配器并给listview填充数据
                            mAdapter = new ArticleAdapter((LinkedList<Article>) mData, getApplication());
                            listView.setAdapter(mAdapter);
                        }else{//其他页就通知数据改变了
                            mAdapter.notifyDataSetChanged();
                        }
                        // Cleared even when parsing failed, so a later stop at the bottom can
                        // request again. A dropped stale reply returns before this line; the newer
                        // request clears the flag.
                        loading = false;
                    }
                });
            }
        };
        thread.start();
    }
    //设置顶部的Tab
    private void setTab(String tp, TextView item){
        // The old tab gets the plain style and white background, and the new tab gets the hover
        // style and red background.
        nowItem.setTextAppearance(R.style.trans_tab_btn);
        nowItem.setBackgroundResource(R.color.lt_common_white);
        item.setTextAppearance(R.style.trans_tab_btn_hover);
        item.setBackgroundResource(R.color.lt_common_red);
        nowItem = item;
        // Maps the type to the tab number: empty gives 1, and "1" to "3" give 2 to 4, matching the
        // nowTab checks in the click handlers.
        nowTab = (tp != "") ? Integer.valueOf(tp)+1:1;
        type = tp;
        // The new tab starts again from page 1, so initData builds a fresh adapter over the fresh
        // list.
        page = 1;
        mData = new LinkedList<>();
        initData();
    }
}
