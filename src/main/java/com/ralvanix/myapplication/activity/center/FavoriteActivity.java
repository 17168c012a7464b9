/*
 * Lists the user's favourite articles page by page from a single endpoint and opens
 * ArticleActivity for a tapped row. initData fetches a page on a worker thread and appends the
 * parsed rows on the UI thread. Page 1 builds the adapter, and later pages notify it. The loading
 * flag and the scroll listener keep next-page requests one at a time. With no tabs, the list is
 * never replaced, so replies need no staleness check.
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
import com.ralvanix.myapplication.adapter.center.FavoriteAdapter;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.model.center.Favorite;
import com.ralvanix.myapplication.service.shared.UserShared;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteActivity extends AppCompatActivity {

    /**
     * One shared field for every request. The worker thread writes it and the UI-thread Runnable
     * reads it.
     */
    private String jsonData;

    private ListView listView;

    private List<Favorite> mData = new LinkedList<>();

    private FavoriteAdapter mAdapter = null;

    private int page = 1;

    private boolean loading = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_center_favorite);

        // Starting the load before listView is assigned works because the reply is posted to the
        // UI thread and runs only after onCreate returns.
        initData();
        listView = findViewById(R.id.list_view_area);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean isLoad = false;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is requested only after scrolling settles at the bottom with no
                // request in flight.
                if(isLoad && scrollState == SCROLL_STATE_IDLE && !loading){
                    page++;
                    initData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, rows 30 to 39 of 40 visible gives 30 + 10 == 40, so isLoad is true.
                // An empty list (0 + 0 == 0) is also treated as the bottom.
                isLoad = (firstVisibleItem+visibleItemCount == totalItemCount) ? true : false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent(FavoriteActivity.this.getApplication(),ArticleActivity.class);
                // The id sent to ArticleActivity is the row's "aid".
                it.putExtra("id",mData.get(position).getId());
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

    private void initData(){
        loading = true;
        new Thread(){
            @Override
            public void run(){

                UserShared userSd = new UserShared(FavoriteActivity.this.getApplication());
                try {
                    jsonData = GetHttpData.getHtml("https://api2.app.example/api/restful/center/favorite?token="+userSd.getLocalToken()+"&page="+page);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FavoriteActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONArray jsonArray = new JSONArray(jsonData);
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                                // Rows already added stay in mData if a later element fails to
                                // parse. No placeholder is shown for an empty result.
                                mData.add(new Favorite(jsonObject.getInt("aid"),jsonObject.getInt("classid"),jsonObject.getString("author"),jsonObject.getString("views"),jsonObject.getString("comments"),jsonObject.getString("title"),jsonObject.getString("dateline")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even after a parse failure, so page 1 always binds an adapter. The
                        // LinkedList cast holds because mData is created as a LinkedList.
                        if(page == 1) {
                            mAdapter = new FavoriteAdapter((LinkedList) mData, getApplication());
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
}
