/*
 * Shows a four-tab message center: four header items switch one shared container between notice,
 * system, private-message and translation fragments. Each fragment is created on its first
 * selection and afterwards only hidden and shown, so its state survives tab changes. fg_flag1 to
 * fg_flag4 record which fragments exist, and now_fg is the one currently visible. At startup a
 * worker thread fetches unread counts and, back on the UI thread, fills the badge of each tab that
 * has any.
 */
package com.ralvanix.myapplication.activity.center;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.fragment.message.MessageNoticeFragment;
import com.ralvanix.myapplication.fragment.message.MessagePmFragment;
import com.ralvanix.myapplication.fragment.message.MessageSystemFragment;
import com.ralvanix.myapplication.fragment.message.MessageTranslateFragment;
import com.ralvanix.myapplication.service.remote.UserRemote;
import com.ralvanix.myapplication.service.shared.UserShared;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends AppCompatActivity {

    /**
     * Obtained at construction and used for every tab transaction.
     */
    private FragmentManager fm = getFragmentManager();
    private MessageNoticeFragment f1;
    private MessageSystemFragment f2;
    private MessagePmFragment f3;
    private MessageTranslateFragment f4;
    /**
     * Set to 1 once the matching fragment has been added; all four flags start at 0 because int
     * fields default to zero.
     */
    private int fg_flag1;
    private int fg_flag2;
    private int fg_flag3;
    private int fg_flag4 = 0;
    private RelativeLayout topItem1;
    private RelativeLayout topItem2;
    private RelativeLayout topItem3;
    private RelativeLayout topItem4;
    /**
     * Header item currently highlighted; setTab resets its colour before it marks the new item.
     */
    private RelativeLayout nowItem;
    /**
     * Checked by the click handlers so that tapping the tab already selected does nothing.
     */
    private int nowTab = 1;
    /**
     * Fragment currently shown, which setTab hides before it shows the next one.
     */
    private Fragment now_fg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tab fields below are not saved, so a re-created screen starts over at tab 1 without
        // the old fragments, which would otherwise come back beside the new one.
        super.onCreate(null);
        setContentView(R.layout.ac_center_message);

        initData();

        // Tab 1 is added and flagged here, so case 1 in setTab only ever shows it again.
        FragmentTransaction transaction = fm.beginTransaction();
        f1 = new MessageNoticeFragment();
        now_fg = f1;
        fg_flag1 = 1;
        transaction.add(R.id.fragment_area, f1);
        transaction.commit();

        topItem1 = findViewById(R.id.top_item_1);
        topItem1.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nowTab != 1){
                    setTab(topItem1, 1);
                }
            }
        });
        topItem2 = findViewById(R.id.top_item_2);
        topItem2.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nowTab != 2){
                    setTab(topItem2, 2);
                }
            }
        });
        topItem3 = findViewById(R.id.top_item_3);
        topItem3.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nowTab != 3){
                    setTab(topItem3, 3);
                }
            }
        });
        topItem4 = findViewById(R.id.top_item_4);
        topItem4.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nowTab != 4){
                    setTab(topItem4, 4);
                }
            }
        });

        // Pairs the highlight with tab 1 so the first setTab call clears the right item.
        nowItem = topItem1;

        ImageView itemBack = findViewById(R.id.itemBack);
        itemBack.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initData(){
        Thread nthd = new Thread(){
            @Override
            public void run() {
                UserShared userd = new UserShared(getApplication());
                UserRemote ure = new UserRemote();
                // Blocking call made off the UI thread; the string it returns is parsed on the UI
                // thread.
                final String messageData = ure.getMessageNumber(userd.getLocalToken());
                MessageActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(messageData);
                            // A badge stays hidden when its count is zero; otherwise getString
                            // shows the count as text, so a post count of 3 shows "3". A missing
                            // key throws and leaves every later badge untouched.
                            if (jsonObject.getInt("post") > 0){
                                TextView notice_number = findViewById(R.id.notice_message_number);
                                notice_number.setText(jsonObject.getString("post"));
                                notice_number.setVisibility(View.VISIBLE);
                            }
                            if (jsonObject.getInt("system") > 0){
                                TextView system_number = findViewById(R.id.system_message_number);
                                system_number.setText(jsonObject.getString("system"));
                                system_number.setVisibility(View.VISIBLE);
                            }
                            if (jsonObject.getInt("pm") > 0){
                                TextView pm_number = findViewById(R.id.pm_message_number);
                                pm_number.setText(jsonObject.getString("pm"));
                                pm_number.setVisibility(View.VISIBLE);
                            }
                            if (jsonObject.getInt("trans") > 0){
                                TextView trans_number = findViewById(R.id.trans_message_number);
                                trans_number.setText(jsonObject.getString("trans"));
                                trans_number.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        nthd.start();
    }

    /**
     * Moves the highlight, then in one transaction hides the current fragment and either adds the
     * target (on its first visit, tagged with its index) or shows it. For example, the first tap
     * on tab 3 from tab 1 hides f1 and adds f3 with tag "3". Tapping tab 1 afterwards hides f3 and
     * shows f1.
     */
    private void setTab(RelativeLayout item, int index){
        nowItem.setBackgroundResource(R.color.lt_common_gay2);
        item.setBackgroundResource(R.color.lt_common_red);
        nowItem = item;
        nowTab = index;

        FragmentTransaction transaction = fm.beginTransaction();
        // Hidden rather than removed, so the fragment keeps its state for the next visit.
        transaction.hide(now_fg);
        switch (index) {
            case 1:
                if (fg_flag1 == 0) {
                    f1 = new MessageNoticeFragment();
                    transaction.add(R.id.fragment_area, f1, "1");
                    fg_flag1 = 1;
                } else {
                    transaction.show(f1);
                }
                now_fg = f1;
                break;
            case 2:
                if (fg_flag2 == 0) {
                    f2 = new MessageSystemFragment();
                    transaction.add(R.id.fragment_area, f2, "2");
                    fg_flag2 = 1;
                } else {
                    transaction.show(f2);
                }
                now_fg = f2;
                break;
            case 3:
                if (fg_flag3 == 0) {
                    f3 = new MessagePmFragment();
                    transaction.add(R.id.fragment_area, f3, "3");
                    fg_flag3 = 1;
                } else {
                    transaction.show(f3);
                }
                now_fg = f3;
                break;
            case 4:
                if (fg_flag4 == 0) {
                    f4 = new MessageTranslateFragment();
                    transaction.add(R.id.fragment_area, f4, "4");
                    fg_flag4 = 1;
                } else {
                    transaction.show(f4);
                }
                now_fg = f4;
                break;
        }
        // The hide and the add or show are committed together as one step.
        transaction.commit();
    }

}
