/*
 * Loads a paged list of picture entries from a JSON endpoint and opens PictureActivity with the
 * tapped entry's id. The first page is fetched when the view is created; each time scrolling
 * settles with the last row visible and no load is running, page grows by one and initData fetches
 * and appends the next page. Fetching happens on a worker thread and every change to mData and the
 * adapter is posted back to the UI thread.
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
import com.ralvanix.myapplication.activity.PictureActivity;
import com.ralvanix.myapplication.adapter.PictureAdapter;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.model.Picture;
import com.ralvanix.myapplication.widget.LtDialog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureFragment extends Fragment {

    /**
     * Shared by every page: new entries are appended, never replaced, so list positions stay
     * stable.
     */
    private List<Picture> mData=new LinkedList<>();
    private PictureAdapter mAdapter=null;
    private ListView listView;
    /**
     * Starts at 1 and is read by the worker thread when it builds the request.
     */
    private int page=1;
    /**
     * Guards against overlapping loads; cleared only at the end of the UI callback.
     */
    private boolean loading=false;
    private String jsonData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fm_main_picture,container,false);

        listView=view.findViewById(R.id.list_view_area);
        initData();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean isLoad=false;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Waiting for SCROLL_STATE_IDLE means at most one request per scroll that ends at
                // the bottom.
                if(isLoad==true&&scrollState==SCROLL_STATE_IDLE&&!loading){
                    page++;
                    initData();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Compares the last visible index plus one with the row count, e.g. 5 + 6 == 11
                // means the end is showing.
                isLoad=(firstVisibleItem+visibleItemCount)==totalItemCount;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent it=new Intent(getActivity(),PictureActivity.class);
                // Position indexes mData because the adapter built below is given that same list.
                it.putExtra("id",mData.get(position).getId());
                startActivity(it);
            }
        });

        return view;
    }

    private void initData(){
        LtDialog ltdialog=new LtDialog();
        ltdialog.BuilderLoading(getActivity()).show();
        loading=true;

        // Captured up front so the worker thread can post back through runOnUiThread.
        final Activity activity=getActivity();
        new Thread() {
            public void run() {
                try {
                    // A failed request is only printed; the callback below still runs and parses
                    // whatever jsonData holds.
                    jsonData = GetHttpData.getHtml("https://api.newsportal.example/picture/list?page=" + page);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            JSONArray jsonArray=new JSONArray(jsonData);

                            JSONObject jsonObject;
                            for(int i=0;i<jsonArray.length();i++){
                                jsonObject=(JSONObject)jsonArray.get(i);
                                // Field order follows the Picture constructor; a missing key
                                // throws JSONException, which ends the loop for the rest of this
                                // page.
                                mData.add(new Picture(
                                        jsonObject.getInt("id"),
                                        jsonObject.getString("hits"),
                                        jsonObject.getString("comments"),
                                        jsonObject.getString("title"),
                                        jsonObject.getString("inputtime"),
                                        jsonObject.getString("thumb")
                                ));
                            }
                        }catch(JSONException e) {
                            e.printStackTrace();
                        }

                        if(page==1){
                            mAdapter=new PictureAdapter((LinkedList<Picture>)mData,getActivity());
                            listView.setAdapter(mAdapter);
                        }else{
                            // The adapter already wraps mData, so new rows appear after this
                            // notification.
                            mAdapter.notifyDataSetChanged();
                        }

                        // The dialog is closed before loading is cleared, and both happen whether
                        // or not parsing succeeded.
                        ltdialog.close();
                        loading=false;
                    }
                });
            }
        }.start();
    }
}
