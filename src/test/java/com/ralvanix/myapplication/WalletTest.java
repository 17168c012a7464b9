/*
 * Robolectric tests of the wallet and personal-centre screens, run against the in-process stub web
 * API that ServerTest offers as server. Most tests log in as alice, whose row has uid 1, start a
 * screen and wait on the main looper until the answers are shown. They then compare list rows,
 * opened screens and the server's tables. Payment results come from the stub PayTask, which
 * cancels, unless a test installs the PaidTask shadow, which first credits the order on the
 * server. Tests that hold the server's monitor keep every request waiting, so several clicks or
 * scrolls happen before any reply is handled.
 */
package com.ralvanix.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ralvanix.myapplication.activity.PictureActivity;
import com.ralvanix.myapplication.activity.PostActivity;
import com.ralvanix.myapplication.activity.center.BuyRecordActivity;
import com.ralvanix.myapplication.activity.center.CashActivity;
import com.ralvanix.myapplication.activity.center.CommentActivity;
import com.ralvanix.myapplication.activity.center.FavoriteActivity;
import com.ralvanix.myapplication.activity.center.RechargeActivity;
import com.ralvanix.myapplication.activity.center.RechargeRecordActivity;
import com.ralvanix.myapplication.activity.translate.ArticleActivity;
import com.ralvanix.myapplication.service.remote.Config;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.Map;

import stub.ApiServer;
import stub.WalletApi;

public class WalletTest extends ServerTest {

    /**
     * Robolectric creates the PaidTask shadow itself, so the shadow cannot see the test's server
     * field; the paying test stores the server here before the payment starts.
     */
    private static ApiServer paying;

    /** Alipay as if the user paid: Alipay notifies the server, then the SDK answers 9000. */
    @Implements(PayTask.class)
    public static class PaidTask {
        @Implementation
        protected Map<String, String> payV2(String order, boolean loading) throws Exception {
            // The leading greedy ".*" keeps the text after the last "out_trade_no=", up to the
            // next "&" or the end, so "a=1&out_trade_no=T5&b=2" gives "T5"; an order string
            // without that key passes through unchanged.
            WalletApi.paid(paying, order.replaceFirst(".*out_trade_no=([^&]*).*", "$1"));
            // Only resultStatus is set; with "9000" the paying test expects the success dialog,
            // while the stub's "6001" leads to the failure dialog in the other test.
            return Collections.singletonMap("resultStatus", "9000");
        }
    }


    /** Taps the first row: the screen started and its "id" extra. */
    private static String openRow(Activity screen, ListView list) {
        shadowOf(list).performItemClick(0);
        Intent next = nextStarted(screen);
        // getIntExtra gives 0 when the screen was started without an "id" extra, so such a row
        // reads as the class name followed by " 0".
        return next.getComponent().getClassName() + " " + next.getIntExtra("id", 0);
    }

    private JSONObject lastOrder() throws Exception {
        // The newest order is taken to be the last row of "orders"; an empty table makes this
        // getJSONObject(-1), which throws a JSONException.
        JSONArray orders = server.table("orders");
        return orders.getJSONObject(orders.length() - 1);
    }

    private static RechargeActivity recharge(String balance) throws Exception {
        login("alice", "alice123");
        RechargeActivity recharge = start(RechargeActivity.class);
        // Waiting for the exact balance text, such as "100 龙币", makes sure the wallet data is on
        // screen before the username is checked.
        waitFor(() -> ((TextView) recharge.findViewById(R.id.bank_money)).getText().toString().equals(balance));
        assertEquals("alice", ((TextView) recharge.findViewById(R.id.username)).getText().toString());
        return recharge;
    }

    @Test
    public void rechargeRecordsAPendingOrderThatTheStandInLeavesUnpaid() throws Exception {
        // The stub PayTask answers "6001", so the order is created on the server but stays
        // pending, and the balance of 100 is not raised.
        RechargeActivity recharge = recharge("100 龙币");
        recharge.findViewById(R.id.set_money_5).performClick();
        assertEquals(View.VISIBLE, recharge.findViewById(R.id.icon_money_5_checked).getVisibility());
        assertEquals(View.GONE, recharge.findViewById(R.id.icon_money_1_checked).getVisibility());
        recharge.findViewById(R.id.icon_do_pay).performClick();
        waitForDialog("支付失败");
        JSONObject order = lastOrder();
        assertEquals("1 5 alipay pending", order.getInt("uid") + " " + order.getString("total_fee") + " " + order.getString("type") + " " + order.getString("status"));
        // Money is read from the server's row, not from the screen, so this confirms that nothing
        // was credited.
        assertEquals(100, server.find("users", "uid", 1).getInt("money"));
        clickDialog(R.id.btn_negative);

        // No WeChat app on the device: nothing is sent.
        recharge.findViewById(R.id.wxpay_pick).performClick();
        // Picking WeChat clears the Alipay tick, so the next pay tap takes the WeChat path.
        assertEquals(View.GONE, recharge.findViewById(R.id.icon_alipay_checked).getVisibility());
        recharge.findViewById(R.id.icon_do_pay).performClick();
        waitForDialog("对不起，您没有安装微信客户端");
        // The newest order still has the earlier trade number, so the WeChat attempt added no
        // order row.
        assertEquals(order.getString("out_trade_no"), lastOrder().getString("out_trade_no"));
    }

    @Test
    @org.robolectric.annotation.Config(shadows = PaidTask.class, instrumentedPackages = "com.alipay.sdk")
    public void paidOrderCreditsTheBalanceOnce() throws Exception {
        // This must be set before the pay tap, because the shadow reads it when payV2 runs.
        paying = server;
        RechargeActivity recharge = recharge("100 龙币");
        recharge.findViewById(R.id.set_money_30).performClick();
        recharge.findViewById(R.id.icon_do_pay).performClick();
        waitForDialog("支付成功");
        // The balance goes from 100 to 130 only after the shadow's WalletApi.paid call has
        // credited the 30.
        waitFor(() -> ((TextView) recharge.findViewById(R.id.bank_money)).getText().toString().equals("130 龙币"));
        assertEquals("paid", lastOrder().getString("status"));
        // A second notice for the same trade number is expected to return false. The balance check
        // after it shows that it added nothing: 130, not 160.
        assertFalse(WalletApi.paid(server, lastOrder().getString("out_trade_no")));
        assertEquals(130, server.find("users", "uid", 1).getInt("money"));
    }

    @Test
    public void rechargeRecordsListPaidOrdersAndPage() throws Exception {
        login("alice", "alice123");
        ListView list = start(RechargeRecordActivity.class).findViewById(R.id.list_view_area);
        // The first page holds 5 rows; the sixth row arrives only after scrolling to the end, at
        // index 5.
        loaded(list, 5);
        assertEquals("2026-12-07 18:20", text(list, 0, R.id.li_end_time));
        assertEquals("T20261207000007", text(list, 0, R.id.li_out_trade_no));
        assertEquals("10 元", text(list, 0, R.id.li_total_fee));
        assertEquals("2026120722007", text(list, 0, R.id.li_transaction_id));
        assertEquals("支付宝", text(list, 0, R.id.li_type));
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 6);
        assertEquals("T20260920000001", text(list, 5, R.id.li_out_trade_no));
    }

    @Test
    public void rechargeRecordsLoadOnePageAtATime() throws Exception {
        login("alice", "alice123");
        ListView list = loaded(start(RechargeRecordActivity.class).findViewById(R.id.list_view_area), 5);
        // The second stop at the end comes while page 2 loads; both answers wait on the looper.
        scrollToEnd(list);
        scrollToEnd(list);
        settle(RechargeRecordActivity.class.getName());
        // Waiting for exactly 6 shows that page 2 was added once; had both stops fetched it, its
        // one row would appear twice and the count would be 7.
        waitFor(() -> list.getAdapter().getCount() == 6);
        assertEquals("T20260920000001", text(list, 5, R.id.li_out_trade_no));
    }

    @Test
    public void cashLogFiltersByTimeTabsAndPages() throws Exception {
        login("alice", "alice123");
        CashActivity cash = start(CashActivity.class);
        ListView list = cash.findViewById(R.id.list_view_area);
        View none = cash.findViewById(R.id.none_data);
        // The first tab has no rows for alice, so the none_data banner is the only sign that its
        // answer has come.
        waitFor(() -> none.getVisibility() == View.VISIBLE);

        cash.findViewById(R.id.top_item_2).performClick();
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals(View.GONE, none.getVisibility());
        // Each row has a signed change and the balance after it: +10 leaving 100, then a -15 whose
        // remark is an article title.
        assertEquals("+10", text(list, 0, R.id.li_cash));
        assertEquals("100", text(list, 0, R.id.li_cash_end));
        assertEquals("-15", text(list, 1, R.id.li_cash));
        assertEquals("Why cities plant street trees", text(list, 1, R.id.li_remark));

        cash.findViewById(R.id.top_item_3).performClick();
        // The third tab has 8 rows: 5 on its first page and 3 more after scrolling to the end.
        waitFor(() -> list.getAdapter().getCount() == 5);
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 8);
        assertEquals("30", text(list, 7, R.id.li_cash_end));
    }

    @Test
    public void cashLogShowsOnlyTheLastTabWhenTabsChangeMidLoad() throws Exception {
        login("alice", "alice123");
        CashActivity cash = start(CashActivity.class);
        waitFor(() -> cash.findViewById(R.id.none_data).getVisibility() == View.VISIBLE);
        // ApiServer.serve is synchronized on the server, so while this block holds its monitor
        // both tab requests wait and are answered only afterwards.
        synchronized (server) {
            cash.findViewById(R.id.top_item_2).performClick();
            cash.findViewById(R.id.top_item_3).performClick();
        }
        settle(CashActivity.class.getName());
        // 5 is the third tab's first page; the second tab's 4 rows, or both together as 9, would
        // mean a stale answer had been shown.
        assertEquals(5, ((ListView) cash.findViewById(R.id.list_view_area)).getAdapter().getCount());
    }

    @Test
    public void cashLogAsksForNoNextPageBeforeItsFirstHasCome() throws Exception {
        login("alice", "alice123");
        ListView list;
        synchronized (server) {
            list = start(CashActivity.class).findViewById(R.id.list_view_area);
            scrollToEnd(list);
        }
        settle(CashActivity.class.getName());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void favouritesListNewestFirstAndOpenTheArticle() throws Exception {
        login("alice", "alice123");
        // The new favourite, stamped with the current time, is newer than the seeded ones, so it
        // is expected in row 0.
        server.table("favorites").put(new JSONObject().put("uid", 1).put("aid", 503).put("time", ApiServer.now()));
        FavoriteActivity favorites = start(FavoriteActivity.class);
        ListView list = favorites.findViewById(R.id.list_view_area);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        assertEquals("How ferries shaped a harbour city", text(list, 0, R.id.li_description));
        assertEquals("translator_chen", text(list, 0, R.id.li_author));
        assertEquals("280", text(list, 0, R.id.li_view));
        assertEquals(ArticleActivity.class.getName() + " 503", openRow(favorites, list));
    }

    @Test
    public void favouritesLoadTheNextPageOnceWhileItIsLoading() throws Exception {
        login("alice", "alice123");
        for (int i = 0; i < 11; i++) {
            // This adds 11 favourites with distinct times and article ids cycling from 501 to 507;
            // with the seeded one alice has 12, loaded in pages as 5, 10 and 12.
            server.table("favorites").put(new JSONObject().put("uid", 1).put("aid", 501 + i % 7).put("time", ApiServer.now() + i));
        }
        ListView list = loaded(start(FavoriteActivity.class).findViewById(R.id.list_view_area), 5);
        // Both scrolls happen while the server is held, so the second comes while page 2 is still
        // pending.
        synchronized (server) {
            scrollToEnd(list);
            scrollToEnd(list);
        }
        settle(FavoriteActivity.class.getName());
        // 10 rows means page 2 was fetched once; a duplicate request for it would have made 15.
        assertEquals(10, list.getAdapter().getCount());
        scrollToEnd(list);
        loaded(list, 12);
    }

    @Test
    public void myCommentsTabsListOwnCommentsAndOpenTheItem() throws Exception {
        login("alice", "alice123");
        CommentActivity comments = start(CommentActivity.class);
        ListView list = comments.findViewById(R.id.list_view_area);
        View none = comments.findViewById(R.id.none_data);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("Harbour ferry timetable changes next month", text(list, 0, R.id.li_title));
        assertEquals("The last ferry still runs at midnight.", text(list, 0, R.id.li_message));
        // An empty next page keeps the list without the none_data banner.
        boolean[] paged = {false};
        // An empty page leaves the count unchanged, so the observer's change notice is what shows
        // that the page's answer was applied.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                paged[0] = true;
            }
        });
        scrollToEnd(list);
        waitFor(() -> paged[0]);
        assertEquals(View.GONE, none.getVisibility());
        assertEquals(PostActivity.class.getName() + " 101", openRow(comments, list));

        comments.findViewById(R.id.top_item_2).performClick();
        waitFor(() -> none.getVisibility() == View.VISIBLE);

        comments.findViewById(R.id.top_item_4).performClick();
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals("Why cities plant street trees", text(list, 0, R.id.li_title));
        assertEquals("Clear translation, thanks.", text(list, 0, R.id.li_message));
        assertEquals(ArticleActivity.class.getName() + " 501", openRow(comments, list));
    }

    @Test
    public void myCommentsShowOnlyTheLastTabWhenTabsChangeMidLoad() throws Exception {
        login("alice", "alice123");
        CommentActivity comments;
        synchronized (server) {
            comments = start(CommentActivity.class);
            // The tab change is made before the first tab's answer can arrive; only the third
            // tab's single row must remain.
            comments.findViewById(R.id.top_item_3).performClick();
        }
        settle(CommentActivity.class.getName());
        ListView list = comments.findViewById(R.id.list_view_area);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(PictureActivity.class.getName() + " 401", openRow(comments, list));
    }

    @Test
    public void payConfigReturnsTheServersSettings() throws Exception {
        // getPayConfig is called straight from the test thread and is expected to return the
        // server's payConfig as changed here; alipay keeps its seeded "1".
        server.data.getJSONObject("payConfig").put("wxpay", "0");
        Map config = new Config().getPayConfig();
        assertEquals("1", config.get("alipay"));
        assertEquals("0", config.get("wxpay"));
    }

    @Test
    public void boughtArticlesListAndOpenTheArticle() throws Exception {
        login("alice", "alice123");
        BuyRecordActivity bought = start(BuyRecordActivity.class);
        ListView list = bought.findViewById(R.id.list_view_area);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("A short guide to tea houses", text(list, 0, R.id.li_title));
        // The expected text is built by ApiServer.date, which formats in GMT+8, so it does not
        // depend on the host's time zone.
        assertEquals(ApiServer.date(1795000000), text(list, 0, R.id.li_add_time));
        assertEquals(ArticleActivity.class.getName() + " 505", openRow(bought, list));
    }
}
