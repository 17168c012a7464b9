/*
 * Shows the blocked users of the logged-in account. initData fetches the blacklist with the local
 * token on a background thread. When the reply's code is "success" and its data is not "_", that
 * data is sent as "uids=" to a second service that returns names. Each returned entry becomes a
 * Blacklist row whose avatar URL is built from its uid. The adapter is set on the UI thread, and
 * the loading dialog closes there.
 */
package com.ralvanix.myapplication.activity.center;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.adapter.center.BlacklistAdapter;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.model.center.Blacklist;
import com.ralvanix.myapplication.service.shared.UserShared;
import com.ralvanix.myapplication.utils.CommonUtil;
import com.ralvanix.myapplication.widget.LtDialog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlacklistActivity extends AppCompatActivity {

    private List<Blacklist> mData = new LinkedList<>();
    private BlacklistAdapter mAdapter = null;
    private String jsonData;
    private ListView listView;
    /**
     * Keeps a reference to the activity for use inside the anonymous thread and runnable, where
     * "this" means the inner object.
     */
    private BlacklistActivity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_center_blacklist);
        listView = findViewById(R.id.list_view_area);
        mContext = this;

        initData();

        ImageView itemBack = findViewById(R.id.itemBack);
        itemBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initData() {
        final LtDialog ltdialog = new LtDialog();
        ltdialog.BuilderLoading(mContext).show();
        new Thread() {
            public void run() {
                UserShared userSd = new UserShared(getApplication());
                try {
                    jsonData = GetHttpData.getHtmlWithJwtToken("https://comment.forum.example/blacklist", userSd.getLocalToken());
                    JSONObject jsonObject = new JSONObject(jsonData);
                    // A data value of "_" is treated like a failed call: jsonData becomes the
                    // marker "null" and the second request is not made.
                    if (jsonObject.getString("code").equals("success") && !jsonObject.getString("data").equals("_")) {
                        String data = "uids=" + jsonObject.getString("data");
                        // The second reply replaces jsonData and is parsed on the UI thread as an
                        // array of objects with uid and username.
                        jsonData = GetHttpData.postHtmlWithJwtToken("https://api.forum.example/v1/user/getNameByUid", data, userSd.getLocalToken());
                    } else {
                        jsonData = "null";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // "null" is a string marker set above, not a Java null. The adapter is set
                        // either way, so with no data the list is shown empty.
                        if (!jsonData.equals("null")) {
                            try {
                                JSONArray jsonArray = new JSONArray(jsonData);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                    // uid arrives as a string and is parsed to an int. The same
                                    // value also feeds CommonUtil.getAvatarUrlByUid.
                                    int uid = Integer.parseInt(jsonObject.getString("uid"));
                                    mData.add(
                                            new Blacklist(
                                                    uid,
                                                    jsonObject.getString("username"),
                                                    CommonUtil.getAvatarUrlByUid(uid)
                                            )
                                    );
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        mAdapter = new BlacklistAdapter((LinkedList<Blacklist>) mData, mContext);
                        listView.setAdapter(mAdapter);

                        ltdialog.close();
                    }
                });
            }
        }.start();
    }
}
