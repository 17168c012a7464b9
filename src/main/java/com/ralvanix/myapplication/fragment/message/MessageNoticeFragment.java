/*
 * Shows a paged list of notice messages for the logged-in user and opens a matching screen when a
 * row is tapped. onCreateView inflates the list and requests page 1. initData fetches one page on
 * a background thread, using the stored token and the current page number. The JSON is then parsed
 * on the UI thread and appended to mData. The first page creates the adapter, and later pages
 * reuse it and only notify it. The scroll listener advances page and calls initData again, and the
 * loading flag stops a second request from starting while one is still running.
 */
package com.ralvanix.myapplication.fragment.message;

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
import com.ralvanix.myapplication.activity.PictureActivity;
import com.ralvanix.myapplication.activity.PostActivity;
import com.ralvanix.myapplication.adapter.center.MessageNoticeAdapter;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.model.center.MessageNotice;
import com.ralvanix.myapplication.service.shared.UserShared;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageNoticeFragment extends Fragment {
    /**
     * Backing list passed to the adapter. Each fetched page is appended to it, so a tapped row
     * position indexes straight into it.
     */
    private List<MessageNotice> mData;
    private ListView listView;
    private MessageNoticeAdapter mAdapter;
    private String jsonData;
    private int page;
    /**
     * Set before each request and cleared on the UI thread once the response has been handled.
     */
    private boolean loading = false;

    public MessageNoticeFragment() {
        this.mData = new LinkedList<MessageNotice>();
        this.mAdapter = null;
        // Pages are counted from 1, and initData treats page 1 as the moment to build the adapter.
        this.page = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_center_message_notice, container, false);
        this.listView = view.findViewById(R.id.list_view_area);
        this.initData();

        // Load the next page once scrolling stops at the end of the list
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean isLoad = false;
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Fires only when scrolling has come to rest, the last row was visible at the last
                // onScroll, and no request is in flight.
                if (isLoad && i == SCROLL_STATE_IDLE && !loading) {
                    MessageNoticeFragment.this.page++;
                    initData();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // The last row is on screen when first visible + visible count == total; for
                // example, rows 15 to 19 of 20 give 15 + 5 == 20. An empty list gives 0 + 0 == 0
                // and also counts as the end.
                if (i + i1 == i2) {
                    this.isLoad = true;
                } else {
                    this.isLoad = false;
                }
            }
        });

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String type = MessageNoticeFragment.this.mData.get(position).getType();
                Intent it = null;
                // Any other type leaves it null, so the tap is ignored.
                if (type.equals("wtfy")) {
                    it=new Intent(MessageNoticeFragment.this.getActivity(), PostActivity.class);
                } else if (type.equals("hktalk")) {
                    it = new Intent(MessageNoticeFragment.this.getActivity(), HktalkActivity.class);

                } else if (type.equals("picture")) {
                    it = new Intent(MessageNoticeFragment.this.getActivity(), PictureActivity.class);
                }
                if (it == null) {
                    return;
                }

                it.putExtra("id", MessageNoticeFragment.this.mData.get(position).getId());
                MessageNoticeFragment.this.startActivity(it);
            }
        });
        return view;
    }

    private void initData() {
        final Activity activity = getActivity();
        // Set on the UI thread before the thread starts, so a scroll that stops during the request
        // cannot start another one.
        loading = true;
        new Thread() {
            @Override
            public void run() {
                UserShared user = new UserShared(activity);

                try {
                    // This network call blocks, which is why it runs off the UI thread. The result
                    // reaches the UI step through the jsonData field. If it throws, the exception
                    // is only printed and the UI step still runs, so loading is still cleared.
                    MessageNoticeFragment.this.jsonData = GetHttpData.getHtml("https://api.forum-app.example/message/messageList?type=notice&token=" + user.getLocalToken() + "&page=" + page);
                } catch (Exception e) {
                    e.printStackTrace();
                }



                // Parsing and list changes happen here because the adapter and ListView must only
                // be touched on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(MessageNoticeFragment.this.jsonData);
                            // A JSONException stops the loop, but rows added before it stay in
                            // mData and the adapter step below still runs.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                mData.add(new MessageNotice(jsonObject.getInt("id"), jsonObject.getString("note"), jsonObject.getString("dateline"), jsonObject.getString("type"), jsonObject.getString("new"), jsonObject.getString("title")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (page == 1) {
                            // The cast holds because the constructor creates mData as a
                            // LinkedList. Later pages depend on this adapter already existing.
                            mAdapter = new MessageNoticeAdapter((LinkedList<MessageNotice>) mData, activity, "notice");
                            listView.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }

                    }
                });
            }
        }.start();
    }
}
