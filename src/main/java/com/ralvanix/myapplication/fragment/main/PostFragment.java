/*
 * Lists articles page by page from a JSON feed, opens PostActivity for a tapped article and opens
 * SearchActivity, tagged with type "article", from the search row. Page 1 loads in onCreateView;
 * the scroll listener requests the next page when scrolling stops at the last row and no load is
 * in flight. initData fetches on a worker thread and hands parsing, list growth and adapter
 * binding to the UI thread, where loading is cleared.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.activity.PostActivity;
import com.ralvanix.myapplication.activity.SearchActivity;
import com.ralvanix.myapplication.adapter.ArticleAdapter;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.model.Article;
import com.ralvanix.myapplication.widget.LtDialog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostFragment extends Fragment {

    /**
     * Grows with each page; the adapter reads from it, so it is only changed on the UI thread.
     */
    private List<Article> mData=new LinkedList<>();
    private ArticleAdapter mAdapter=null;
    private ListView listView;
    /**
     * Increased only by the scroll listener, then read by the next initData request.
     */
    private int page=1;
    /**
     * Set by initData before its thread starts and reset at the end of its UI callback.
     */
    private boolean loading=false;
    private String jsonData;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fm_main_post,container,false);

        listView=view.findViewById(R.id.list_view_area);
        initData();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Remembers whether the last scroll event showed the final row.
            private boolean isLoad=false;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Waiting for SCROLL_STATE_IDLE means the next page loads only after scrolling stops with
                // the last row shown, and not while a page is loading.
                if(isLoad==true&&scrollState==SCROLL_STATE_IDLE&&!loading){
                    page++;
                    initData();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With 30 rows, first visible 24 and 6 visible gives 30, so isLoad becomes true.
                isLoad=(firstVisibleItem+visibleItemCount)==totalItemCount;
            }
        });

        LinearLayout item_search=view.findViewById(R.id.item_search);
        item_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it=new Intent(getActivity(),SearchActivity.class);
                it.putExtra("type","article");
                startActivity(it);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent it=new Intent(getActivity(), PostActivity.class);
                // The article id comes from contentid in the feed, picked by row position from
                // mData.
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
                    // The request carries the client and page query parameters; on failure the
                    // exception is printed and parsing still runs on the old jsonData.
                    jsonData = GetHttpData.getHtml("https://api.newsportal.example/article/list?client=android&page=" + page);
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
                                // contentid and typeid are read as ints and the rest as strings;
                                // any missing key throws and stops this page's loop, keeping the
                                // rows already added.
                                mData.add(new Article(
                                        jsonObject.getInt("contentid"),
                                        jsonObject.getString("author"),
                                        jsonObject.getString("hits"),
                                        jsonObject.getString("comments"),
                                        jsonObject.getString("title"),
                                        jsonObject.getString("updatetime"),
                                        jsonObject.getString("thumb"),
                                        jsonObject.getInt("typeid")
                                ));
                            }
                        }catch(JSONException e) {
                            e.printStackTrace();
                        }

                        // Only the first page binds an adapter, built over mData; later pages just
                        // notify it.
                        if(page==1){
                            mAdapter=new ArticleAdapter((LinkedList<Article>)mData,getActivity());
                            listView.setAdapter(mAdapter);
                        }else{
                            mAdapter.notifyDataSetChanged();
                        }

                        ltdialog.close();
                        // Cleared last so another page can be requested once this one is shown.
                        loading=false;
                    }
                });
            }
        }.start();
    }
}
