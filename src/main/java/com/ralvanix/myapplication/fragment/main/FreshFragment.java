/*
 * Shows a paged list of Fresh items loaded from the server and opens the detail screen for an item
 * when it is tapped. initData shows a loading dialog, sets the loading flag and fetches the
 * current page on a worker thread. Back on the UI thread it parses the JSON array and appends the
 * items to mData. Page 1 creates and attaches the adapter; later pages only notify it. The scroll
 * listener increments page and calls initData again once the list settles at its bottom while no
 * load is in progress.
 */
package com.ralvanix.myapplication.fragment.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.activity.FreshActivity;
import com.ralvanix.myapplication.adapter.FreshAdapter;
import com.ralvanix.myapplication.config.AppConfig;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.model.Fresh;
import com.ralvanix.myapplication.widget.LtDialog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreshFragment extends Fragment {
    private String jsonData;
    /**
     * The adapter is given this same list object, so items appended here show up after
     * notifyDataSetChanged; the cast at adapter creation requires it to stay a LinkedList.
     */
    private List<Fresh> mData = new LinkedList<Fresh>();
    private FreshAdapter mAdapter = null;
    private ListView listView;
    /**
     * The page number is 1-based and selects between creating the adapter (page 1) and notifying
     * it (later pages).
     */
    private int page = 1;
    /**
     * Set to true before a request and false after its UI update, so the scroll listener cannot
     * start a second load while one is still running.
     */
    private boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_main_fresh, container, false);

        listView = view.findViewById(R.id.list_view_area);

        initData();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean isLoad = false;//判断是否滑到了列表底部

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //scrollState有三种状态，分别是SCROLL_STATE_IDLE、SCROLL_STATE_TOUCH_SCROLL、SCROLL_STATE_FLING。
                //当isLoad = true，且列表处于空闲状态，说明滑到了列表的最后，执行加载下一页数据
                if (isLoad && scrollState == SCROLL_STATE_IDLE && !loading)
                {
                    //初始化数据
                    page++;
                    // Each time scrolling settles at the bottom while no page is loading, page
                    // is advanced and the next page is requested.
                    initData();
                }
            }
            // isLoad is true when the last item is visible; for example, with the first visible
            // item at 10, 5 visible and 15 in total, 10 + 5 = 15, so isLoad is true.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //中的参数：firstVisibleItem：表示在现时屏幕第一个ListItem(部分显示的ListItem也算)
                // 在整个ListView的位置（下标从0开始）
                //visibleItemCount:表示在现时屏幕可以见到的ListItem(部分显示的ListItem也算)总数
                //totalItemCount：表示ListView的ListItem总数
                //当滑到底部的时候，两者相加等于ListItem总数
                isLoad = (firstVisibleItem + visibleItemCount == totalItemCount);
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {

                Intent it = new Intent(getActivity(), FreshActivity.class);

                // No header views are added to this list, so the clicked position indexes mData
                // directly.
                it.putExtra("id", mData.get(position).getId());

                startActivity(it);
            }
        });


        return view;
    }

    /*从服务器获取数据*/
    private void initData() {
        /*加载对话框*/
        final LtDialog ltdialog = new LtDialog();
        // The dialog is shown on the UI thread before the worker starts, and it is closed in the
        // UI callback once the list has been updated.
        ltdialog.BuilderLoading(getActivity()).show();
        loading = true;
        final Activity activity = getActivity();
        new Thread()
        {

            @Override
            public void run()
            {
                //在子线程向服务器发送请求
                try
                {
                    // The page number is appended to the list URL; a failed request is only
                    // logged, and the UI step below runs either way.
                    jsonData = GetHttpData.getHtml(AppConfig.SERVER_URL + "/fresh/list?page=" + page);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                //在主线程更新UI
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Each element's fields are read by key; a missing or mistyped key
                            // throws, which ends the loop while keeping the items added so far.
                            JSONArray jsonArray = new JSONArray(jsonData);
                            JSONObject jsonObject;
                            for(int i = 0; i < jsonArray.length(); i++)
                            {
                                jsonObject = (JSONObject)jsonArray.get(i);
                                mData.add(new Fresh(
                                        jsonObject.getInt("id"),
                                        jsonObject.getString("username"),
                                        jsonObject.getString("hits"),
                                        jsonObject.getString("comments"),
                                        jsonObject.getString("title"),
                                        jsonObject.getString("thumb"),
                                        jsonObject.getString("inputtime"),
                                        jsonObject.getInt("classid")
                                ));
                            }


                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }

                        // get后，利用Adapter将数据和视图进行绑定
                        if(page == 1)
                        {
                            // Only the first page builds the adapter and attaches it; later pages
                            // reuse it, because the new items were appended to the same list.
                            mAdapter = new FreshAdapter((LinkedList<Fresh>) mData, getActivity());
                            listView.setAdapter(mAdapter);
                        }
                        else
                        {
                            mAdapter.notifyDataSetChanged();
                        }
                        // The dialog is closed and loading is cleared only after the list is
                        // updated, so the next bottom scroll can request a new page.
                        ltdialog.close();
                        loading = false;
                    }
                });



            }


        }.start();

    }


}
