/*
 * Shows a paged list of messages from a second API endpoint, reusing the notice model and adapter
 * in "translate" mode, with no tap action. initData fetches the current page on a background
 * thread with the stored token, and the UI-thread step appends the parsed entries to mData. Page 1
 * creates the adapter and later pages notify it. Stopping a scroll at the end of the list
 * increments page and loads again while no request is running.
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

public class MessageTranslateFragment extends Fragment {
    private List<MessageNotice> mData;
    private ListView listView;
    private MessageNoticeAdapter mAdapter;
    private String jsonData;
    private int page;
    /**
     * Set before the thread starts and cleared once the UI step runs; it blocks overlapping
     * requests.
     */
    private boolean loading = false;

    public MessageTranslateFragment() {
        this.mData = new LinkedList<MessageNotice>();
        this.mAdapter = null;
        // Page 1 is the one that creates the adapter.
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
                // Loads more only when scrolling is idle at the end of the list and no request is
                // pending.
                if (isLoad && i == SCROLL_STATE_IDLE && !loading) {
                    MessageTranslateFragment.this.page++;
                    initData();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // For example, first 4, visible 6 and total 10 means the last row is shown.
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
                    // Uses a different endpoint from the other message lists, with the same token
                    // and page parameters. The call blocks, so it runs here; failures are printed
                    // and the UI step still runs.
                    MessageTranslateFragment.this.jsonData = GetHttpData.getHtml("https://api2.forum-app.example/api/restful/center/message?token=" + user.getLocalToken() + "&page=" + page);
                } catch (Exception e) {
                    e.printStackTrace();
                }



                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(MessageTranslateFragment.this.jsonData);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                // The entry's message text fills the note slot, type is left
                                // empty, and status takes the place of the new flag.
                                mData.add(new MessageNotice(jsonObject.getInt("id"), jsonObject.getString("message"), jsonObject.getString("dateline"), "", jsonObject.getString("status"), ""));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (page == 1) {
                            // Built over mData itself, so later pages only append and notify.
                            mAdapter = new MessageNoticeAdapter((LinkedList<MessageNotice>) mData, activity, "translate");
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
