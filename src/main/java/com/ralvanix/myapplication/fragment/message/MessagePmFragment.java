/*
 * Shows a paged list of private-message conversations and opens one when a row is tapped. initData
 * fetches the current page on a background thread with the stored token. The UI-thread step then
 * parses the JSON array into mData; page 1 creates the adapter and later pages only notify it.
 * Stopping a scroll at the end of the list increments page and fetches again, guarded by the
 * loading flag.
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
import com.ralvanix.myapplication.activity.center.PrivateMessageActivity;
import com.ralvanix.myapplication.adapter.center.MessagePmAdapter;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.model.center.MessagePm;
import com.ralvanix.myapplication.service.shared.UserShared;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagePmFragment extends Fragment {
    private List<MessagePm> mData;
    private ListView listView;
    private MessagePmAdapter mAdapter;
    private String jsonData;
    private int page;
    /**
     * True from the start of a request until its response has been handled on the UI thread.
     */
    private boolean loading = false;

    public MessagePmFragment() {
        this.mData = new LinkedList<MessagePm>();
        this.mAdapter = null;
        // Starts at 1, the page that builds the adapter.
        this.page = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the notice list layout; only its list_view_area ListView is used here.
        View view = inflater.inflate(R.layout.fm_center_message_notice, container, false);
        this.listView = view.findViewById(R.id.list_view_area);
        this.initData();

        // Load the next page once scrolling stops at the end of the list
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean isLoad = false;
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Requires the scroll to be idle, the end of the list to have been visible, and no
                // request to be pending.
                if (isLoad && i == SCROLL_STATE_IDLE && !loading) {
                    MessagePmFragment.this.page++;
                    initData();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // The last row is visible when first + visible == total; for example, a short list
                // that fits on screen gives 0 + 8 == 8.
                if (i + i1 == i2) {
                    this.isLoad = true;
                } else {
                    this.isLoad = false;
                }
            }
        });

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent it = new Intent(MessagePmFragment.this.getActivity(), PrivateMessageActivity.class);
                // The conversation is identified by its plid, and the tapped position indexes
                // mData directly.
                it.putExtra("plid", MessagePmFragment.this.mData.get(i).getPlid());
                MessagePmFragment.this.startActivity(it);
            }
        });
        return view;
    }

    private void initData() {
        final Activity activity = getActivity();
        // Raised before the thread starts so the scroll listener sees it at once.
        loading = true;
        new Thread() {
            @Override
            public void run() {
                UserShared user = new UserShared(activity);

                try {
                    // Runs off the UI thread because it blocks on the network. Any exception is
                    // printed and the UI step still runs.
                    MessagePmFragment.this.jsonData = GetHttpData.getHtml("https://api.forum-app.example/message/messageList?type=pm&token=" + user.getLocalToken() + "&page=" + page);
                } catch (Exception e) {
                    e.printStackTrace();
                }



                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        JSONArray jsonArray = null;
                        try {
                            // Parsing stops at the first JSONException, and rows already added are
                            // kept.
                            jsonArray = new JSONArray(MessagePmFragment.this.jsonData);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                mData.add(new MessagePm(jsonObject.getInt("plid"), jsonObject.getString("from_username"), jsonObject.getString("to_username"), jsonObject.getString("message"), jsonObject.getString("dateline"), jsonObject.getString("isnew")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (page == 1) {
                            // Created once, on page 1, over mData itself, so later pages only
                            // append to the list and notify.
                            mAdapter = new MessagePmAdapter((LinkedList<MessagePm>) mData, activity);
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
