/*
 * Shows one article, chosen by the int extra "id", and handles the reader's actions on it.
 * onResume calls initData, which fetches the article with the stored token on a background thread.
 * On the UI thread it fills the views, renders either the content HTML or a page built from the
 * images list, and shows or hides the login, pay, award and voting areas according to viewStatus
 * and freeStatus. It then saves title, comment count, price and viewStatus in fields, and the
 * click handlers read these: the pay dialog quotes price, toAttitude and toAward branch on
 * viewStatus, and toComment passes title and commentCount on. Favorite, follow, vote and pay each
 * send one request on their own thread and report the reply in an LtDialog, and a successful
 * payment calls initData again to reload the page.
 */
package com.ralvanix.myapplication.activity.translate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.activity.CommentActivity;
import com.ralvanix.myapplication.activity.center.LoginActivity;
import com.ralvanix.myapplication.activity.center.RechargeActivity;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.service.shared.UserShared;
import com.ralvanix.myapplication.widget.LtDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class ArticleActivity extends AppCompatActivity {

    /**
     * Article id from the launching intent, or 0 if the extra is absent. It goes into every
     * request URL and is passed to the award and comment screens.
     */
    int id;
    /**
     * Last raw reply from any request. initData, toFavorite, toFollow, toAttitude and toPay each
     * write it on a worker thread and then read it in their own UI-thread callback, so these flows
     * share this one field.
     */
    private String jsonData;
    /**
     * Set only after an article response parses fully. toAttitude and toAward compare it against
     * "payoff" and "logout", and do nothing while it is null.
     */
    private String viewStatus;
    /**
     * title, commentCount and price are copied from the last article that parsed fully. Until then
     * they are null, 0 and 0.
     */
    private String title;
    private int commentCount;
    private int price;
    /**
     * The activity itself, for use inside anonymous listeners, where this refers to the listener.
     */
    private ArticleActivity mContext = this;
    /**
     * Shared by the pay flow, the alerts and the vote results. initData uses a separate instance
     * for its loading spinner.
     */
    private LtDialog ltDialog = new LtDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_translate_article);

        Intent it = getIntent();
        id = it.getIntExtra("id", 0);

        LinearLayout comment_item = findViewById(R.id.btn_comment_item);
        comment_item.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                toComment();
            }
        });

        LinearLayout top_comment_item = findViewById(R.id.top_btn_comment_item);
        top_comment_item.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                toComment();
            }
        });

        TextView circular_comment = findViewById(R.id.circular_comment);
        circular_comment.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                toComment();
            }
        });

        TextView pay_item = findViewById(R.id.item_to_pay);
        pay_item.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Before any article has loaded, the quoted price is 0. On confirm, this dialog is
                // closed and the same LtDialog shows a loading dialog, which toPay closes once the
                // request returns without throwing.
                ltDialog.Builder(mContext).message("确认要支付" + price + "龙币？").positiveText("确认支付").onPositive(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ltDialog.close();
                        ltDialog.BuilderLoading(mContext).show();
                        toPay();
                    }
                }).show();
            }
        });

        // The four vote buttons pass 1 to 4. toAttitude sends that number as att_id and uses it to
        // pick the matching counter view.
        ImageView item_attitude_1 = findViewById(R.id.item_attitude_1);
        item_attitude_1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                toAttitude(1);
            }
        });

        ImageView item_attitude_2 = findViewById(R.id.item_attitude_2);
        item_attitude_2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                toAttitude(2);
            }
        });

        ImageView item_attitude_3 = findViewById(R.id.item_attitude_3);
        item_attitude_3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                toAttitude(3);
            }
        });

        ImageView item_attitude4 = findViewById(R.id.item_attitude_4);
        item_attitude4.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                toAttitude(4);
            }
        });

        TextView item_favorite = findViewById(R.id.page_favorite);
        item_favorite.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                toFavorite();
            }
        });

        TextView item_follow = findViewById(R.id.page_follow);
        item_follow.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                toFollow();
            }
        });

        TextView item_reward = findViewById(R.id.page_award);
        item_reward.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                toAward();
            }
        });

        TextView circular_award = findViewById(R.id.circular_award);
        circular_award.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                toAward();
            }
        });

        LinearLayout item_login = findViewById(R.id.item_login_area);
        item_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(mContext, LoginActivity.class);
                startActivity(it);
            }
        });

        TextView item_recharge = findViewById(R.id.item_to_recharge);
        item_recharge.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                startActivity(new Intent(mContext, RechargeActivity.class));
            }
        });

        ImageView itemBack = findViewById(R.id.itemBack);
        itemBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so coming back from the login, recharge or
        // award screens reloads the article and its status.
        initData();
    }

    private void initData() {

        // Its own LtDialog for the spinner. It is closed at the end of the UI callback whether or
        // not the reply parsed.
        final LtDialog ltdialog = new LtDialog();
        ltdialog.BuilderLoading(this).show();

        new Thread() {
            public void run() {
                UserShared userd = new UserShared(getApplication());
                try {
                    // If the request throws, jsonData keeps the reply of whichever request last
                    // wrote it.
                    jsonData = GetHttpData.getHtml("https://api2.example/api/restful/article/" + id + "?token=" + userd.getLocalToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            ImageView tv_flag = findViewById(R.id.page_flag);
                            TextView tv_title = findViewById(R.id.page_title);
                            TextView tv_time = findViewById(R.id.page_dateline);
                            TextView tv_author = findViewById(R.id.page_author);
                            TextView tv_views = findViewById(R.id.page_view);
                            TextView tv_comments = findViewById(R.id.page_comments);
                            TextView tv_bottom_comment = findViewById(R.id.page_bottom_comments);
                            TextView tv_join_num = findViewById(R.id.page_join_num);
                            TextView tv_price = findViewById(R.id.page_price);
                            TextView tv_length = findViewById(R.id.content_length);
                            TextView tv_description = findViewById(R.id.tv_page_description);
                            HtmlTextView tv_content = findViewById(R.id.tv_page_content);
                            LinearLayout tv_attitude_area = findViewById(R.id.attitude_area);
                            LinearLayout tv_pay_area = findViewById(R.id.pay_area);
                            LinearLayout tv_login_area = findViewById(R.id.item_login_area);
                            LinearLayout tv_award_area = findViewById(R.id.award_area);

                            TextView attitude_1 = findViewById(R.id.attitude_1);
                            TextView attitude_2 = findViewById(R.id.attitude_2);
                            TextView attitude_3 = findViewById(R.id.attitude_3);
                            TextView attitude_4 = findViewById(R.id.attitude_4);
                            TextView pay_remark = findViewById(R.id.pay_remark);

                            // A missing key or an unparseable body throws JSONException. That
                            // skips every view update and field assignment after the failing call,
                            // so viewStatus keeps its previous value, which is null on the first
                            // load.
                            JSONObject jsonObject = new JSONObject(jsonData);
                            JSONObject articleJson = jsonObject.getJSONObject("article");

                            // The flag image is fetched by Glide from a URL built from the
                            // article's classid.
                            Glide.with(getApplication()).load("http://img.example/data/flag/" + articleJson.getString("classid") + ".gif").into(tv_flag);
                            tv_title.setText(articleJson.getString("title"));
                            tv_time.setText(articleJson.getString("add_time"));
                            tv_author.setText(articleJson.getString("author"));
                            tv_views.setText(articleJson.getString("views"));
                            tv_comments.setText(articleJson.getString("comments"));
                            tv_bottom_comment.setText(articleJson.getString("comments"));
                            tv_join_num.setText(articleJson.getString("join_num") + " 位");
                            tv_price.setText(articleJson.getString("price"));
                            tv_length.setText(articleJson.getString("content_len") + "字");
                            tv_description.setText(articleJson.getString("remark"));
                            // price is read with getInt here, so a non-numeric price ends the
                            // parse at this line.
                            pay_remark.setText("此篇译文共 " + articleJson.getString("content_len") + " 字中文，需 " + articleJson.getInt("price") + " 龙币，目前仅提供预览！");

                            JSONObject attitudeJson = jsonObject.getJSONObject("attitude");
                            attitude_1.setText(attitudeJson.getString("att_1_num"));
                            attitude_2.setText(attitudeJson.getString("att_2_num"));
                            attitude_3.setText(attitudeJson.getString("att_3_num"));
                            attitude_4.setText(attitudeJson.getString("att_4_num"));

                            // The content HTML is rendered only when viewStatus is not "payoff"
                            // and freeStatus is not "free". In every other case the page shows
                            // only the images listed in "images".
                            if (!articleJson.getString("viewStatus").equals("payoff") && !articleJson.getString("freeStatus").equals("free")) {
                                tv_content.setHtml(articleJson.getString("content"), new HtmlHttpImageGetter(tv_content, null, true));
                            } else {
                                String imageString = "";
                                JSONArray jsonArray;
                                // "images" holds a JSON array encoded as a string, so it is read
                                // as a string and parsed a second time. Each entry's url becomes
                                // one img tag; for example, two entries give two tags joined back
                                // to back. An empty array renders an empty page.
                                jsonArray = new JSONArray(articleJson.getString("images"));
                                for(int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject imageObject = (JSONObject) jsonArray.get(i);
                                    imageString += "<img src='" + imageObject.getString("url") + "'/>";
                                }
                                tv_content.setHtml(imageString, new HtmlHttpImageGetter(tv_content, null, true));
                            }

                            // For free articles the voting area is hidden. Otherwise it keeps
                            // whatever visibility it already has.
                            if (articleJson.getString("freeStatus").equals("free")) {
                                tv_attitude_area.setVisibility(View.GONE);
                            }

                            // A logged-out reader sees only the login prompt added. The pay and
                            // award areas keep whatever visibility the layout or an earlier load
                            // gave them.
                            if (articleJson.getString("viewStatus").equals("logout")) {
                                tv_login_area.setVisibility(View.VISIBLE);
                            } else {
                                // The pay area appears under the same condition that selects the
                                // content HTML above. Once a reader has paid, a reload does not
                                // hide it again here.
                                if (!articleJson.getString("viewStatus").equals("payoff") && !articleJson.getString("freeStatus").equals("free")) {
                                    tv_pay_area.setVisibility(View.VISIBLE);
                                }
                                tv_award_area.setVisibility(View.VISIBLE);
                                tv_login_area.setVisibility(View.GONE);
                            }

                            // These are stored only after every view update above has succeeded.
                            // The click handlers read them afterwards.
                            title = articleJson.getString("title");
                            commentCount = articleJson.getInt("comments");
                            price = articleJson.getInt("price");
                            viewStatus = articleJson.getString("viewStatus");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Reached even when parsing failed, because the JSONException is caught
                        // above.
                        ltdialog.close();
                    }
                });
            }
        }.start();

    }

    private void toFavorite(){
        new Thread() {
            public void run() {
                UserShared userd = new UserShared(getApplication());
                try {
                    jsonData = GetHttpData.putHtml("https://api2.example/api/restful/center/favorite/" + id + "?token=" + userd.getLocalToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reply is a plain word, not JSON. Only "success", "favorited" and
                        // "logout" produce an alert, and any other reply shows nothing.
                        if (jsonData.equals("success")) {
                            ltDialog.BuilderAlert(mContext).message("收藏成功").show();
                        } else if (jsonData.equals("favorited")) {
                            ltDialog.BuilderAlert(mContext).message("您已经收藏过了").show();
                        } else if (jsonData.equals("logout")) {
                            ltDialog.BuilderAlert(mContext).message("您还未登录").show();
                        }
                    }
                });
            }
        }.start();
    }

    private void toFollow(){
        new Thread() {
            public void run() {
                UserShared userd = new UserShared(getApplication());
                try {
                    jsonData = GetHttpData.putHtml("https://api2.example/api/restful/center/follow/" + id + "?token=" + userd.getLocalToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same reply handling as toFavorite, with "followed" meaning the reader
                        // already follows it.
                        if (jsonData.equals("success")) {
                            ltDialog.BuilderAlert(mContext).message("关注成功").show();
                        } else if (jsonData.equals("followed")) {
                            ltDialog.BuilderAlert(mContext).message("您已经关注过了").show();
                        } else if (jsonData.equals("logout")) {
                            ltDialog.BuilderAlert(mContext).message("您还未登录").show();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Only readers whose viewStatus is "payoff" may vote. Everyone else gets an alert and no
     * request is sent. Before an article has loaded a tap does nothing.
     */
    private void toAttitude(int attitude){
        if (viewStatus == null) {
            return;
        }
        if (!viewStatus.equals("payoff")) {
            ltDialog.BuilderAlert(mContext).message("您目前无法投票").show();
        } else {
            new Thread() {
                public void run() {
                    UserShared userd = new UserShared(getApplication());
                    // Form-encoded body: the article id, the chosen vote number and the token.
                    String data = "aid=" + id + "&att_id=" + attitude + "&token=" + userd.getLocalToken();
                    try {
                        jsonData = GetHttpData.postHtml("https://api2.example/api/restful/center/articleAttitude", data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On "success" the matching counter is raised on screen instead of
                            // reloading; for example, a counter showing 7 becomes 8. "joined"
                            // means the reader has already voted, and any other reply shows
                            // nothing.
                            if (jsonData.equals("success")) {
                                TextView tv_attitude = null;
                                switch (attitude) {
                                    case 1:
                                        tv_attitude = findViewById(R.id.attitude_1);
                                        break;
                                    case 2:
                                        tv_attitude = findViewById(R.id.attitude_2);
                                        break;
                                    case 3:
                                        tv_attitude = findViewById(R.id.attitude_3);
                                        break;
                                    case 4:
                                        tv_attitude = findViewById(R.id.attitude_4);
                                        break;
                                    default:
                                        break;
                                }

                                // The counter's text must be a whole number, as initData sets it
                                // from att_N_num.
                                tv_attitude.setText("" + (Integer.parseInt(tv_attitude.getText().toString()) + 1));

                            } else if (jsonData.equals("joined")) {
                                ltDialog.BuilderAlert(mContext).message("您已经发表过态度了").show();
                            }
                        }
                    });
                }
            }.start();
        }
    }

    private void toPay(){
        new Thread() {
            public void run() {
                UserShared userd = new UserShared(getApplication());
                // Here the token goes in the request body, while the other actions put it in the
                // URL.
                String data = "token=" + userd.getLocalToken();
                try {
                    jsonData = GetHttpData.putHtml("https://api2.example/api/restful/article/" + id, data);
                    // Reached only if putHtml returns without throwing. It closes the loading
                    // dialog opened by the pay confirmation.
                    ltDialog.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The pay reply is JSON whose "code" field names the outcome. A code
                            // that matches none of the four below shows nothing.
                            String code = new JSONObject(jsonData).getString("code");

                            if (code.equals("cash_not_enough")) {
                                ltDialog.BuilderAlert(mContext).message("对不起，您的龙币不足").show();
                            } else if (code.equals("failed")) {
                                ltDialog.BuilderAlert(mContext).message("付费失败").show();
                            } else if (code.equals("payoff")) {
                                ltDialog.BuilderAlert(mContext).message("您已经付费过了").show();
                            } else if (code.equals("success")) {
                                // A successful payment reloads the article, which shows its own
                                // spinner and updates viewStatus, so voting becomes possible once
                                // that reload has parsed.
                                initData();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not JSON, such as a failed request's, is a failed
                            // payment.
                            ltDialog.BuilderAlert(mContext).message("付费失败").show();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * An award needs a logged-in reader. The award screen receives the article id. Before an
     * article has loaded a tap does nothing.
     */
    private void toAward(){
        if (viewStatus == null) {
            return;
        }
        // Any loaded status other than "logout" opens the award screen, including the states of
        // unpaid readers.
        if (viewStatus.equals("logout")) {
            ltDialog.BuilderAlert(mContext).message("您还未登录").show();
        } else {
            Intent it = new Intent(mContext, ArticleAwardActivity.class);
            it.putExtra("id", id);
            startActivity(it);
        }
    }

    private void toComment(){
        // The bundle carries the id, the fixed type "trans", and the title and comment count from
        // the last load, which are null and 0 before one has parsed.
        Intent it = new Intent(getApplication(), CommentActivity.class);
        Bundle bd = new Bundle();
        bd.putInt("id", id);
        bd.putString("type", "trans");
        bd.putString("title", title);
        bd.putInt("commentCount", commentCount);
        it.putExtras(bd);
        startActivity(it);
    }

}
