/*
 * Loads the list of hot items from the index API, shows them in a list with pull-to-refresh, and
 * opens a detail screen or the search screen on tap. onCreateView binds the views and then
 * triggers the first load. Each load fetches JSON on a background thread, then parses it and binds
 * the list on the UI thread while a loading dialog is shown. mData is the shared state: the loader
 * fills it, refresh replaces it, and the item click handler reads it by position to choose the
 * target screen.
 */
package com.ralvanix.myapplication.fragment.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.activity.PictureActivity;
import com.ralvanix.myapplication.activity.PostActivity;
import com.ralvanix.myapplication.activity.SearchActivity;
import com.ralvanix.myapplication.activity.translate.ArticleActivity;
import com.ralvanix.myapplication.adapter.HotAdapter;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.model.Hot;
import com.ralvanix.myapplication.widget.LtDialog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotFragment extends Fragment {

    private ListView listView;
    /**
     * Rows shown by the adapter and read by the click handler; it must stay a LinkedList because
     * the adapter is built with a LinkedList cast of it.
     */
    private List<Hot> mData = new LinkedList<Hot>();
    private HotAdapter mAdapter = null;
    /**
     * Written by the background thread and read afterwards on the UI thread; if a fetch throws, it
     * keeps the previous response.
     */
    private String jsonData;
    /**
     * Picks between building a new adapter (page 1) and notifying the existing one; nothing in
     * this class changes it from 1.
     */
    private int page = 1;
    private SwipeRefreshLayout swipe_layout;
    private ImageView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_main_hot, container, false);
        listView = view.findViewById(R.id.list_view_area);
        swipe_layout = view.findViewById(R.id.swipe_layout);//刷新所需插件
        searchView = view.findViewById(R.id.to_search);//搜索按钮
        initData();
        setRefreshListener();
        setListCLickListener();
        setSearchClickListener();//搜索框点击事件
        return view;
    }

    private void initData() {
        // The loading dialog is shown here and is closed only at the end of the UI-thread
        // callback, after parsing and binding.
        final LtDialog ltdialog = new LtDialog();
        ltdialog.BuilderLoading(getActivity()).show();
        // Captured on the UI thread before the worker starts, because the worker needs an Activity
        // to post its result back.
        final Activity activity = getActivity();
        new Thread() {
            @Override
            public void run() {
                try {
                    jsonData = GetHttpData.getHtml("https://api.site.example/v1/huawei/index");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Views and the adapter may only be touched on the UI thread, so parsing and
                // binding are posted there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONArray jsonArray = new JSONArray(jsonData);
                            for(int i = 0; i < jsonArray.length(); i ++){
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                // Every element needs all nine keys; a missing key throws
                                // JSONException, which ends the loop but keeps rows already added.
                                mData.add(new Hot(jsonObject.getInt("contentid"),jsonObject.getInt("client"),jsonObject.getString("author"),jsonObject.getString("hits"),jsonObject.getString("comments"),jsonObject.getString("title"),jsonObject.getString("updatetime"),jsonObject.getString("thumb"),jsonObject.getInt("typeid")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // On page 1 a fresh adapter is bound over the current mData, which is also
                        // the path taken after a refresh.
                        if(page == 1){
                            mAdapter = new HotAdapter((LinkedList)mData, getActivity());
                            listView.setAdapter(mAdapter);
                        }else{
                            mAdapter.notifyDataSetChanged();
                        }
                        ltdialog.close();
                    }
                });
            }
        }.start();
    }

    private void setRefreshListener() {
        swipe_layout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener(){
                    @Override
                    public void onRefresh() {
                        // The reload starts 1000 ms after the pull gesture.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A new list replaces the old one so a reload does not append the
                                // same items a second time.
                                mData = new LinkedList<Hot>();
                                initData();
                                // The spinner stops as soon as the reload is started, not when its
                                // data arrives; the loading dialog covers the wait.
                                swipe_layout.setRefreshing(false);
                            }
                        }, 1000);
                    }
                }
        );
    }

    private void setListCLickListener(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // client selects the screen: 2 opens ArticleActivity, 4 opens PictureActivity, and
                // any other value opens PostActivity.
                int client = mData.get(position).getClient();
                Intent it;
                if(client == 2){
                    it = new Intent(getActivity(), ArticleActivity.class);
                }else if(client == 4){
                    it = new Intent(getActivity(), PictureActivity.class);
                }else{
                    it = new Intent(getActivity(), PostActivity.class);
                }
                // The target screen receives the item's contentid under the "id" extra.
                it.putExtra("id", mData.get(position).getId());
                startActivity(it);
            }
        });
    }

    private void setSearchClickListener(){
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(getActivity(), SearchActivity.class);
                startActivity(it);
            }
        });
    }
}
