/*
 * Shows a paged list of Hktalk items loaded as JSON and opens HktalkActivity with the tapped
 * item's id. onCreateView loads page 1 and adds a scroll listener that bumps page and calls
 * initData again when scrolling stops at the last row. initData downloads on a worker thread, then
 * on the UI thread appends to mData, binds or refreshes the adapter and clears loading.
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
import com.ralvanix.myapplication.activity.HktalkActivity;
import com.ralvanix.myapplication.adapter.HktalkAdapter;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.model.Hktalk;
import com.ralvanix.myapplication.widget.LtDialog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HktalkFragment extends Fragment {

    /**
     * Backing list for the adapter; each page is appended here, so row positions index it
     * directly.
     */
    private List<Hktalk> mData=new LinkedList<>();
    private HktalkAdapter mAdapter=null;
    private ListView listView;
    private int page=1;
    /**
     * True from the start of initData until its UI callback ends, so the scroll listener does not
     * start a second request meanwhile.
     */
    private boolean loading=false;
    /**
     * Response body written by the worker thread and read by the UI-thread callback.
     */
    private String jsonData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fm_main_hktalk,container,false);

        listView=view.findViewById(R.id.list_view_area);
        initData();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean isLoad=false;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Waiting for SCROLL_STATE_IDLE means the next page is requested only when
                // scrolling settles at the bottom, not on every scroll frame.
                if(isLoad==true&&scrollState==SCROLL_STATE_IDLE&&!loading){
                    page++;
                    initData();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row shows, e.g. first visible 12 plus 8 visible equals a
                // total of 20.
                isLoad=(firstVisibleItem+visibleItemCount)==totalItemCount;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent it=new Intent(getActivity(),HktalkActivity.class);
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

        final Activity activity=getActivity();
        new Thread() {
            public void run() {
                try {
                    // The request runs off the UI thread, where Android forbids network calls; on
                    // failure the exception is printed and jsonData keeps what it held before.
                    jsonData = GetHttpData.getHtml("https://api.newsportal.example/hktalk/list?page=" + page);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Parsing and list changes are posted to the UI thread, where the ListView must be
                // touched.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            JSONArray jsonArray=new JSONArray(jsonData);

                            JSONObject jsonObject;
                            for(int i=0;i<jsonArray.length();i++){
                                jsonObject=(JSONObject)jsonArray.get(i);
                                // Items are added one at a time, so if a later element lacks a
                                // key, earlier ones from this page remain.
                                mData.add(new Hktalk(
                                        jsonObject.getInt("id"),
                                        jsonObject.getString("username"),
                                        jsonObject.getString("hits"),
                                        jsonObject.getString("comments"),
                                        jsonObject.getString("title"),
                                        jsonObject.getString("inputtime")
                                ));
                            }
                        }catch(JSONException e) {
                            e.printStackTrace();
                        }

                        // Page 1 creates the adapter over mData; later pages only grew that same
                        // list, so a refresh suffices.
                        if(page==1){
                            mAdapter=new HktalkAdapter((LinkedList<Hktalk>)mData,getActivity());
                            listView.setAdapter(mAdapter);
                        }else{
                            mAdapter.notifyDataSetChanged();
                        }

                        ltdialog.close();
                        // Reached even after a parse error, so the dialog closes and the next page
                        // can load.
                        loading=false;
                    }
                });
            }
        }.start();
    }
}
