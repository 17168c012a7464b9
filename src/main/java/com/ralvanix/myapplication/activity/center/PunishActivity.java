/*
 * Shows the signed-in user's punishment records as a list that loads one page at a time. onCreate
 * fetches page 1; when a scroll comes to rest with the last row visible, the page number is raised
 * and the next page is fetched. Each fetch runs the request on a worker thread with the stored
 * token. It then parses the reply on the UI thread and appends the records to one shared list,
 * which the adapter displays. The loading flag is set for the length of each fetch, so scrolling
 * cannot start a second fetch while one is running.
 */
package com.ralvanix.myapplication.activity.center;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.adapter.center.PunishAdapter;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.model.center.Punish;
import com.ralvanix.myapplication.service.shared.UserShared;
import com.ralvanix.myapplication.widget.LtDialog;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PunishActivity extends AppCompatActivity {
    /**
     * Holds the records of every page loaded so far; the adapter wraps this same list, so
     * appending to it and notifying the adapter is enough to show a new page.
     */
    private LinkedList<Punish> mData = new LinkedList<>();
    private PunishAdapter mAdapter = null;
    private String jsonData;
    private ListView listView;
    /**
     * 1-based page number sent as the page query parameter; it is raised before each further
     * fetch.
     */
    private int page = 1;
    /**
     * True from the start of initData until its UI-thread callback ends; the scroll listener
     * checks it so fetches do not overlap.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_center_punish);

        initData();

        listView = findViewById(R.id.list_view_area);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Remembers whether the most recent onScroll saw the final row on screen.
            private boolean isLoad = false;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Waiting for the idle state means a fling asks for only one page, once it
                // settles.
                if (isLoad && !loading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    page++;
                    initData();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, first visible row 10 with 8 rows showing out of 18 gives 10 + 8 ==
                // 18, so the bottom has been reached.
                isLoad = (firstVisibleItem + visibleItemCount == totalItemCount);
            }
        });

        // 返回按钮
        ImageView backArea = findViewById(R.id.itemBack);
        backArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Shows a loading dialog and marks a fetch in progress, then requests the current page off the
     * UI thread and hands parsing and display back to the UI thread.
     */
    private void initData(){
        final LtDialog ltdialog = new LtDialog();
        ltdialog.BuilderLoading(PunishActivity.this).show();
        loading = true;
        new Thread() {
            public void run() {
                UserShared userSd = new UserShared(getApplication());

                try {
                    jsonData = GetHttpData.getHtmlWithJwtToken("https://comment.site.example/user/punish?page=" + page, userSd.getLocalToken());
                } catch (Exception e) {
                    // A failed request is only printed; the UI-thread callback below still runs.
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable(){
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                            for (int i = 0; i < jsonArray.length(); i++){
                                JSONObject da = (JSONObject) jsonArray.get(i);
                                // Each element's dateline, message, punish_type and reason are
                                // passed to the Punish constructor in that order.
                                mData.add(new Punish(da.getInt("dateline"), da.getString("message"), da.getInt("punish_type"), da.getString("reason")));
                            }
                        } catch (JSONException e) {
                            // Records parsed before a bad element stay in the list.
                            e.printStackTrace();
                        }

                        // Only page 1 creates and attaches the adapter; later pages just notify
                        // it, because it already wraps mData.
                        if (page == 1) {
                            mAdapter = new PunishAdapter(mData, getApplication());
                            listView.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }

                        ltdialog.close();
                        // Cleared last, so the next scroll to the bottom can request the following
                        // page.
                        loading = false;
                    }
                });
            }
        }.start();
    }
}
