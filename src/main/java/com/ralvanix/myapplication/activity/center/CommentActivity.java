/*
 * Lists the user's comments in four sections, one per tab, each fetched from its own endpoint,
 * with paging on scroll like the other center lists. url holds the current tab's endpoint prefix,
 * and initData appends the token and page to it. Replies land on the UI thread, where a stale
 * tab's reply is dropped by comparing list identity. Tapping a row opens the content screen that
 * matches the active tab and passes the row's id. Tab 4 reads different JSON fields from the other
 * three.
 */
package com.ralvanix.myapplication.activity.center;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.activity.HktalkActivity;
import com.ralvanix.myapplication.activity.PictureActivity;
import com.ralvanix.myapplication.activity.PostActivity;
import com.ralvanix.myapplication.activity.translate.ArticleActivity;
import com.ralvanix.myapplication.adapter.center.CommentAdapter;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.model.center.Comment;
import com.ralvanix.myapplication.service.shared.UserShared;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends AppCompatActivity {
    private ListView listView;
    
    private List<Comment> mData = new LinkedList<>();
    
    private CommentAdapter mAdapter = null;

    private int page = 1;

    private boolean loading = false;

    private int nowTab = 1;

    /**
     * Each prefix ends in '?' or '&' so initData can append "token=..." directly.
     */
    private String url;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_center_comment);

        listView = findViewById(R.id.list_view_area);
        
        // Matches tab 1, the tab selected at start.
        url = "https://api.app.example/userComment/list?type=wtfy&";
        
        initData();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean isLoad = false;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads only when scrolling stops at the bottom with no request in flight, and
                // moves to the next page first.
                if(isLoad && scrollState == SCROLL_STATE_IDLE && !loading){
                    page++;
                    initData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is visible. For example, 10 + 5 == 15 rows. An empty list
                // also satisfies it.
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
                if(nowTab !=  4){
                    setTab(4,topItem4);
                }
            }
        });
        nowItem = topItem1;

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent();
                // The target screen follows the active tab. The row index matches mData because
                // the adapter wraps that same list.
                if(nowTab == 1){
                    it = new Intent(CommentActivity.this.getApplication(),PostActivity.class);
                }else if(nowTab == 2){
                    it = new Intent(CommentActivity.this.getApplication(),HktalkActivity.class);
                }else if(nowTab == 3){
                    it = new Intent(CommentActivity.this.getApplication(),PictureActivity.class);
                }else if(nowTab == 4){
                    it = new Intent(CommentActivity.this.getApplication(),ArticleActivity.class);
                }
                // The id passed on is the contentid parsed for that row.
                it.putExtra("id",mData.get(position).getId());
                startActivity(it);
            }
        });
    }

    private void initData(){
        // setTab replaces mData, so a reply that comes after a tab switch finds another list and
        // is dropped.
        final List<Comment> list = mData;
        loading = true;
        new Thread(){
            // This request's own reply.
            private String jsonData;

            @Override
            public void run(){

                UserShared userSd = new UserShared(CommentActivity.this.getApplication());
                try {
                    // url and page are read at request time on the worker thread.
                    jsonData = GetHttpData.getHtml(url+"token="+userSd.getLocalToken()+"&page="+page);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CommentActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(list != mData){
                            return;
                        }
                        try {
                            JSONArray jsonArray = new JSONArray(jsonData);
                            TextView tv_none_data = findViewById(R.id.none_data);
                                    if(jsonArray.length() == 0 && page == 1){
                                        tv_none_data.setVisibility(View.VISIBLE);
                                    }else{
                                        tv_none_data.setVisibility(View.GONE);
                                        for(int i=0;i<jsonArray.length();i++){
                                            JSONObject jsonObject = (JSONObject)jsonArray.get(i);

                                            // Safe to branch on the current nowTab because any
                                            // reply reaching here passed the list check, so it
                                            // belongs to the current tab. Tab 4 reads
                                            // message/dateline, and the others read
                                            // reword/rewordTime.
                                            if(nowTab == 4) {
                                                mData.add(new Comment(jsonObject.getInt("contentid"), jsonObject.getString("message"), jsonObject.getString("dateline"), jsonObject.getString("title")));
                                            }else{
                                                mData.add(new Comment(jsonObject.getInt("contentid"), jsonObject.getString("reword"), jsonObject.getString("rewordTime"), jsonObject.getString("title")));
                                            }
                                        }
                                    }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Page 1 binds a new adapter to the current list even after a failed
                        // parse. Later pages only notify the existing adapter.
                        if(page == 1) {
                            mAdapter = new CommentAdapter((LinkedList) mData, getApplication());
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

    private LinearLayout topItem1;
    private LinearLayout topItem2;
    private LinearLayout topItem3;
    private LinearLayout topItem4;
    private LinearLayout nowItem;

    /**
     * Swaps the highlight colours, switches the endpoint, resets paging and replaces mData so a
     * pending reply from the previous tab is ignored.
     */
    private void setTab(int tp, LinearLayout item){
        nowItem.setBackgroundResource(R.color.lt_common_gay2);
        item.setBackgroundResource(R.color.lt_common_red);
        nowItem = item;
        nowTab = tp;

        // A tp outside 1 to 4 keeps the previous url. All four callers pass 1 to 4.
        switch(tp){
            case 1:
                url = "https://api.app.example/userComment/list?type=wtfy&";
                break;
            case 2:
                url = "https://api.app.example/userComment/list?type=hktalk&";
                break;
            case 3:
                url = "https://api.app.example/userComment/list?type=picture&";
                break;
            case 4:
                url = "https://api2.app.example/api/restful/center/comment?";
                break;
        }

        page = 1;
        mData = new LinkedList<>();
        initData();
    }
}
