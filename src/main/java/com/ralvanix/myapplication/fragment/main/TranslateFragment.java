/*
 * Shows a list of translated articles from a JSON feed plus a row of shortcut items. onCreateView
 * calls initData once and attaches click listeners: a list row opens ArticleActivity with its id,
 * and top items 1, 2, 4, 5 and 6 open the list, money, rank, author and help screens. initData
 * fetches on a worker thread and fills mData and the adapter on the UI thread. No listener here
 * changes page, so the request always asks for page 1.
 */
package com.ralvanix.myapplication.fragment.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.activity.translate.ArticleActivity;
import com.ralvanix.myapplication.activity.translate.ArticleListActivity;
import com.ralvanix.myapplication.activity.translate.AuthorActivity;
import com.ralvanix.myapplication.activity.translate.HelpActivity;
import com.ralvanix.myapplication.activity.translate.MoneyActivity;
import com.ralvanix.myapplication.activity.translate.RankActivity;
import com.ralvanix.myapplication.adapter.translate.ArticleAdapter;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.model.translate.Article;
import com.ralvanix.myapplication.widget.LtDialog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TranslateFragment extends Fragment {

    /**
     * Holds the parsed articles; the adapter is built over this list, so row positions index it.
     */
    private List<Article> mData=new LinkedList<>();
    private ArticleAdapter mAdapter=null;
    private ListView listView;
    /**
     * Read by initData when building the request and by the callback to decide whether to create
     * the adapter.
     */
    private int page=1;
    /**
     * Written by the worker thread, then parsed in the UI-thread callback.
     */
    private String jsonData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fm_main_trans,container,false);

        listView=view.findViewById(R.id.list_view_area);
        // Runs before the listeners are attached; the adapter is bound later, when the download
        // finishes.
        initData();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent it=new Intent(getActivity(),ArticleActivity.class);
                // Looks up the tapped article in mData by position and passes its numeric id.
                it.putExtra("id",mData.get(position).getId());
                startActivity(it);
            }
        });

        // The shortcut items that start a screen pass no extras.
        LinearLayout topItem1=view.findViewById(R.id.top_item_1);
        topItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it=new Intent(getActivity(),ArticleListActivity.class);
                startActivity(it);
            }
        });

        LinearLayout topItem2=view.findViewById(R.id.top_item_2);
        topItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it=new Intent(getActivity(),MoneyActivity.class);
                startActivity(it);
            }
        });

        LinearLayout topItem3=view.findViewById(R.id.top_item_3);
        topItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        LinearLayout topItem4=view.findViewById(R.id.top_item_4);
        topItem4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it=new Intent(getActivity(),RankActivity.class);
                startActivity(it);
            }
        });

        LinearLayout topItem5=view.findViewById(R.id.top_item_5);
        topItem5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it=new Intent(getActivity(),AuthorActivity.class);
                startActivity(it);
            }
        });

        LinearLayout topItem6=view.findViewById(R.id.top_item_6);
        topItem6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it=new Intent(getActivity(),HelpActivity.class);
                startActivity(it);
            }
        });

        return view;
    }

    private void initData(){
        // No loading flag is set here; with no scroll listener, initData is called only from
        // onCreateView.
        LtDialog ltdialog=new LtDialog();
        ltdialog.BuilderLoading(getActivity()).show();

        // The activity is taken before the thread starts and used to post the result back to the
        // UI thread.
        final Activity activity=getActivity();
        new Thread() {
            public void run() {
                try {
                    // Any exception from the request is printed and jsonData keeps its earlier
                    // value, which the callback still parses.
                    jsonData = GetHttpData.getHtml("https://api2.newsportal.example/api/restful/article?special=0&client=android&page=" + page);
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
                                // id and classid are parsed as ints, the rest, including
                                // freeStatus, as strings; a missing key throws JSONException and
                                // ends this page's loop.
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
                        }catch(JSONException e) {
                            e.printStackTrace();
                        }

                        // With page at 1, this branch creates the adapter over mData and binds it
                        // to the list.
                        if(page==1){
                            mAdapter=new ArticleAdapter((LinkedList<Article>)mData,getActivity());
                            listView.setAdapter(mAdapter);
                        }else{
                            mAdapter.notifyDataSetChanged();

                        }

                        // Closed whether or not parsing succeeded, as the catch above only prints
                        // the error.
                        ltdialog.close();
                    }
                });
            }
        }.start();
    }
}
