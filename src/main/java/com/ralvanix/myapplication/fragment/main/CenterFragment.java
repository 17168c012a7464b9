/*
 * Shows the user center screen, with a login prompt area and a logged-in area that displays the
 * avatar, name, money, message count and favorites. onCreateView inflates the layout and wires the
 * login, logout and menu entries, where each menu entry starts its own activity. On every resume,
 * a user who is logged in locally has the token checked on a background thread, which also fetches
 * the center data and unread message count into fields. A runOnUiThread callback then reads those
 * fields to fill the logged-in area, or clears the local login and shows the prompt. A user who is
 * not logged in locally sees the prompt at once, with no background work.
 */
package com.ralvanix.myapplication.fragment.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.activity.center.AccountShowActivity;
import com.ralvanix.myapplication.activity.center.CashActivity;
import com.ralvanix.myapplication.activity.center.CommentActivity;
import com.ralvanix.myapplication.activity.center.FavoriteActivity;
import com.ralvanix.myapplication.activity.center.LoginActivity;
import com.ralvanix.myapplication.activity.center.MessageActivity;
import com.ralvanix.myapplication.activity.center.RechargeActivity;
import com.ralvanix.myapplication.activity.center.RechargeRecordActivity;
import com.ralvanix.myapplication.config.AppConfig;
import com.ralvanix.myapplication.libs.GlideCircleTransform;
import com.ralvanix.myapplication.service.remote.UserRemote;
import com.ralvanix.myapplication.service.shared.UserShared;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CenterFragment extends Fragment {
    /**
     * The inflated root is kept so the private show methods can look up views later; those methods
     * therefore need onCreateView to have run first.
     */
    private View view;
    /**
     * Local login state, created in onCreateView and read by onResume and the click handlers.
     */
    private UserShared user;
    /**
     * onlineStatus, transData and pmData are written by the worker thread in onResume and read
     * only inside its runOnUiThread callback.
     */
    private boolean onlineStatus;
    private HashMap transData;
    /**
     * pmData keeps its previous value (0 before the first success) when the message JSON fails to
     * parse.
     */
    private int pmData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fm_main_center, container, false);
        user = new UserShared(getActivity());

        TextView tv_login = view.findViewById(R.id.to_login);
        tv_login.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent it = new Intent(getActivity(), LoginActivity.class);
                startActivity(it);
            }
        });

        TextView tv_logout = view.findViewById(R.id.to_logout);
        tv_logout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Logout changes only the local state here and switches the view straight back to
                // the login prompt, with no remote call.
                user.setLocalLogout();
                showLogin();
            }
        });

        LinearLayout account_item = view.findViewById(R.id.btn_account_item);
        account_item.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent it = new Intent(getActivity(), AccountShowActivity.class);
                startActivity(it);
            }
        });

        LinearLayout pm_item = view.findViewById(R.id.btn_pm_item);
        pm_item.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent it = new Intent(getActivity(), MessageActivity.class);
                startActivity(it);
            }
        });

        LinearLayout favorite_item = view.findViewById(R.id.btn_favorite_item);
        favorite_item.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent it = new Intent(getActivity(), FavoriteActivity.class);
                startActivity(it);
            }
        });

        RelativeLayout comment_item = view.findViewById(R.id.btn_comment_item);
        comment_item.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent it = new Intent(getActivity(), CommentActivity.class);
                startActivity(it);
            }
        });

        RelativeLayout btn_recharge = view.findViewById(R.id.btn_recharge);
        btn_recharge.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent it = new Intent(getActivity(), RechargeActivity.class);
                startActivity(it);
            }
        });

        RelativeLayout recharge_record_item = view.findViewById(R.id.btn_recharge_record_item);
        recharge_record_item.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent it = new Intent(getActivity(), RechargeRecordActivity.class);
                startActivity(it);
            }
        });

        RelativeLayout cash_item = view.findViewById(R.id.btn_cash_item);
        cash_item.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent it = new Intent(getActivity(), CashActivity.class);
                startActivity(it);
            }
        });

        TextView version_tv = view.findViewById(R.id.version);
        // The version text comes from the constant in AppConfig.
        version_tv.setText("当前版本号：" + AppConfig.VERSION);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The logged-in area is shown first; the branches below either confirm it or switch to the
        // login prompt.
        initLoginArea();
        boolean isLogined = user.isLocalLogined();
        if (isLogined) {
            // The activity is captured on the UI thread before the worker starts, so the worker
            // posts its result through that instance rather than calling getActivity from the
            // background thread.
            final Activity activity = getActivity();
            new Thread() {
                @Override
                public void run() {
                    String token = user.getLocalToken();

                    UserRemote ure = new UserRemote();
                    // The remote calls run off the UI thread; the data fetches below are made only
                    // when the token is still valid online.
                    onlineStatus = ure.isOnlineLogined(token);
                    if (onlineStatus) {
                        transData = ure.getTranslateCenterData(token);
                        String messageData = ure.getMessageNumber(token);
                        try {
                            JSONObject jsonObject = new JSONObject(messageData);
                            // "total" is read as a string and then parsed; for example,
                            // {"total":"5"} sets pmData to 5.
                            pmData = Integer.parseInt(jsonObject.getString("total"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may be detached by the time the worker finishes, and
                            // showLogined needs getActivity and the view, so a late result is
                            // dropped.
                            if (!isAdded()) {
                                return;
                            }
                            if (onlineStatus) {
                                showLogined();
                            } else {
                                // A token rejected online also clears the local login, so the next
                                // resume shows the prompt without starting a thread.
                                user.setLocalLogout();
                                showLogin();
                            }
                        }
                    });
                }
            }.start();

        } else {
            showLogin();
        }
    }

    /**
     * This sets the same visibility as the start of showLogined but fills no data; it is used
     * before the online check completes.
     */
    private void initLoginArea() {
        LinearLayout l1 = view.findViewById(R.id.not_login_area);
        l1.setVisibility(View.GONE);
        LinearLayout l2 = view.findViewById(R.id.logined_area);
        l2.setVisibility(View.VISIBLE);
    }

    /**
     * Shows only the login prompt and hides the logged-in area; the logout click and both negative
     * outcomes of onResume call it.
     */
    private void showLogin() {
        LinearLayout l1 = view.findViewById(R.id.not_login_area);
        l1.setVisibility(View.VISIBLE);
        LinearLayout l2 = view.findViewById(R.id.logined_area);
        l2.setVisibility(View.GONE);
    }

    /**
     * This must run on the UI thread after a successful online check, because it reads the fields
     * set by the worker.
     */
    private void showLogined() {
        LinearLayout l1 = view.findViewById(R.id.not_login_area);
        l1.setVisibility(View.GONE);
        LinearLayout l2 = view.findViewById(R.id.logined_area);
        l2.setVisibility(View.VISIBLE);

        ImageView avatar = view.findViewById(R.id.avatar);
        // The avatar URL comes from local storage rather than from the remote data, and is cropped
        // to a circle.
        Glide.with(getActivity())
                .load(user.getLocalAvatar())
                .transform(new GlideCircleTransform(getActivity()))
                .into(avatar);

        TextView username = view.findViewById(R.id.username);
        username.setText(user.getLocalUsername());
        TextView money = view.findViewById(R.id.money);
        // Money and favorite come from transData, and pm from pmData. The worker thread sets both
        // before this method runs; a key that transData lacks leaves its field empty.
        money.setText((String) transData.get("money"));
        TextView pm = view.findViewById(R.id.pm_num);
        // The int is converted to text, because setText(int) would look the number up as a
        // resource id.
        pm.setText(Integer.toString(pmData));
        TextView favorite = view.findViewById(R.id.favorite_num);
        favorite.setText((String) transData.get("favorite"));
    }

}
