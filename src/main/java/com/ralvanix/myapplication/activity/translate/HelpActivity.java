/*
 * Shows help entries, each a title and content, for one of four categories picked with the top
 * tabs. initData fetches the entries for the current type on a background thread, then on the UI
 * thread fills mData and sets a new adapter over it each time. setTab restyles the old and new
 * tabs, sets type, and swaps in a fresh list before reloading. A reply for a list that has since
 * been replaced is dropped. Each type is fetched with one request that carries no page parameter.
 */
package com.ralvanix.myapplication.activity.translate;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.adapter.translate.HelpAdapter;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.model.translate.Help;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpActivity extends AppCompatActivity {
    private ListView listView;//定义listview
    private List<Help> mData = new LinkedList<>();//帮助列表
    private HelpAdapter mAdapter = null;//列表的适配器
    //请求api用到的参数
    private int type = 1;
    /**
     * Matches top_item_1 to top_item_4; a click on the tab that is already current does nothing.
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
        setContentView(R.layout.ac_translate_help);
        //获取listview对象
        listView = findViewById(R.id.list_view_area);//关联id
        //异步获取数据和赋值mAdapter
        initData();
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
                    setTab(1, topItem1);
                }
            }
        });
        topItem2 = findViewById(R.id.top_item_2);
        topItem2.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(nowTab != 2){
                    setTab(2, topItem2);
                }
            }
        });
        topItem3 = findViewById(R.id.top_item_3);
        topItem3.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(nowTab != 3){
                    setTab(3, topItem3);
                }
            }
        });
        topItem4 = findViewById(R.id.top_item_4);
        topItem4.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(nowTab != 4){
                    setTab(4, topItem4);
                }
            }
        });
        nowItem = topItem1;
    }
    //获取数据
    private void initData() {
        // setTab replaces mData, so a reply that comes after a tab switch finds another list and
        // is dropped.
        final List<Help> list = mData;
        Thread thread = new Thread() {
            // This request's own reply.
            private String jsonData;

            @Override
            public void run() {
                try {
                    //获取json数据
                    jsonData = GetHttpData.getHtml("https://api.example/api/restful/help?type="+type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //利用runOnUiThread()方法在获取数据线程中改变UI
                HelpActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (list != mData) {
                            return;
                        }
                        //解析json数据并填入mData
                        try {
                            // Each element needs title and content. A JSONException ends the loop,
                            // and entries already added stay.
                            JSONArray jsonArray = new JSONArray(jsonData);
                            for (int i=0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                mData.add(new Help(
                                        jsonObject.getString("title"),
                                        jsonObject.getString("content")
                                ));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //实例化适配器并给listview填充数据
                        mAdapter = new HelpAdapter((LinkedList<Help>) mData, getApplication());
                        listView.setAdapter(mAdapter);
                    }
                });
            }
        };
        thread.start();
    }
    //设置顶部的Tab
    private void setTab(int tp, TextView item){
        // The old tab gets the plain style and white background, and the new tab gets the hover
        // style and red background.
        nowItem.setTextAppearance(R.style.trans_tab_btn);
        nowItem.setBackgroundResource(R.color.lt_common_white);
        item.setTextAppearance(R.style.trans_tab_btn_hover);
        item.setBackgroundResource(R.color.lt_common_red);
        nowItem = item;
        // Tab number and request type are the same value here.
        nowTab = tp;
        type = tp;
        // The new list makes any reply still pending for the old tab fail the identity check in
        // initData.
        mData = new LinkedList<>();
        initData();
    }
}
