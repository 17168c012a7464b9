/*
 * Shows a paged list of system messages for the logged-in user, with no tap action. initData
 * fetches the current page on a background thread, then appends the parsed entries to mData on the
 * UI thread. Page 1 creates the adapter in "system" mode, and later pages notify it. Stopping a
 * scroll at the end of the list increments page and loads again unless a request is already
 * running.
 */
package com.ralvanix.myapplication.fragment.message;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.adapter.center.MessageNoticeAdapter;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.model.center.MessageNotice;
import com.ralvanix.myapplication.service.shared.UserShared;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageSystemFragment extends Fragment {
    private List<MessageNotice> mData;
    private ListView listView;
    private MessageNoticeAdapter mAdapter;
    private String jsonData;
    private int page;
    /**
     * Shared by the scroll listener and the request: set before the thread starts and cleared on
     * the UI thread.
     */
    private boolean loading = false;

    public MessageSystemFragment() {
        this.mData = new LinkedList<MessageNotice>();
        this.mAdapter = null;
        // Page 1 is the one that builds the adapter.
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
                // All three conditions must hold. Without the loading check, a second idle scroll
                // could start another request before the first response arrives.
                if (isLoad && i == SCROLL_STATE_IDLE && !loading) {
                    MessageSystemFragment.this.page++;
                    initData();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // For example, first 10, visible 6 and total 16 marks the end of the list.
                if (i + i1 == i2) {
                    this.isLoad = true;
                } else {
                    this.isLoad = false;
                }
            }
        });

        return view;
    }

    private void initData() {
        final Activity activity = getActivity();
        loading = true;
        new Thread() {
            @Override
            public void run() {
                UserShared user = new UserShared(activity);

                try {
                    // This blocking call is kept off the UI thread. On failure the exception is
                    // printed and the UI step still clears loading.
                    MessageSystemFragment.this.jsonData = GetHttpData.getHtml("https://api.forum-app.example/message/messageList?type=system&token=" + user.getLocalToken() + "&page=" + page);
                } catch (Exception e) {
                    e.printStackTrace();
                }



                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(MessageSystemFragment.this.jsonData);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                // System entries carry no title, so an empty string is passed in
                                // its place.
                                mData.add(new MessageNotice(jsonObject.getInt("id"), jsonObject.getString("note"), jsonObject.getString("dateline"), jsonObject.getString("type"), jsonObject.getString("new"), ""));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (page == 1) {
                            // Uses the same adapter class as the notice list, with "system" passed
                            // as the mode.
                            mAdapter = new MessageNoticeAdapter((LinkedList<MessageNotice>) mData, activity, "system");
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
