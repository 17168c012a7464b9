/*
 * Exercises the translation section: the translate tab and its tiles, the article list, the
 * article screen with its preview, payment, favourite, follow, attitude votes and awards, and the
 * author, rank and help lists. Tests log in through ServerTest.login, open screens, then check
 * both what the screen shows and the server's own tables, such as balances through money. The
 * tests named for the tab tapped last or one page at a time hold the server lock while tapping
 * twice, so both requests are in flight before any reply. settle then waits until the screen's
 * worker threads end, and the test checks that only the last request's result shows. open waits
 * for the title so that later checks see a loaded article.
 */
package com.ralvanix.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvanix.myapplication.activity.MainActivity;
import com.ralvanix.myapplication.activity.center.LoginActivity;
import com.ralvanix.myapplication.activity.translate.ArticleActivity;
import com.ralvanix.myapplication.activity.translate.ArticleAwardActivity;
import com.ralvanix.myapplication.activity.translate.ArticleListActivity;
import com.ralvanix.myapplication.activity.translate.AuthorActivity;
import com.ralvanix.myapplication.activity.translate.HelpActivity;
import com.ralvanix.myapplication.activity.translate.MoneyActivity;
import com.ralvanix.myapplication.activity.translate.RankActivity;
import com.ralvanix.myapplication.libs.GetHttpData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stub.ApiServer;

public class TranslateTest extends ServerTest {




    /**
     * The article's title fills in only after its reply is applied, so returning after that wait
     * lets callers read every field at once.
     */
    private static ArticleActivity open(int id) throws InterruptedException {
        ArticleActivity article = start(ArticleActivity.class, new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra("id", id));
        waitFor(() -> text(article, R.id.page_title).length() > 0);
        return article;
    }

    /** The img sources the article's text shows. */
    private static List<String> images(ArticleActivity article) {
        List<String> urls = new ArrayList<>();
        // Integer.MAX_VALUE as the end takes every ImageSpan in the text, however long it is.
        for (ImageSpan span : ((Spanned) ((TextView) article.findViewById(R.id.tv_page_content)).getText()).getSpans(0, Integer.MAX_VALUE, ImageSpan.class)) {
            urls.add(span.getSource());
        }
        return urls;
    }

    private int money(int uid) throws Exception {
        // Reads the balance from the server's users table, not from any screen, so it shows what a
        // payment or award really moved.
        return server.find("users", "uid", uid).getInt("money");
    }

    @Test
    public void translateTabListsNewestArticlesAndOpensItsScreens() throws Exception {
        MainActivity main = start(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_trans);
        // Runs the tab switch at once, so the fragment tagged "2" is attached when looked up.
        main.getFragmentManager().executePendingTransactions();
        View tab = main.getFragmentManager().findFragmentByTag("2").getView();
        ListView list = tab.findViewById(R.id.list_view_area);
        loaded(list, 5);
        assertEquals("Why cities plant street trees", text(list, 0, R.id.li_description));
        assertEquals("translator_chen", text(list, 0, R.id.li_author));
        assertEquals(ApiServer.date(1795900000), text(list, 0, R.id.li_dateline));
        assertEquals("1", text(list, 0, R.id.li_comments));

        // Row 1 holds article 502; row 0 is "Why cities plant street trees".
        shadowOf(list).performItemClick(1);
        Intent next = nextStarted(main);
        assertEquals(ArticleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(502, next.getIntExtra("id", 0));

        // Tiles and screens are paired by index; top_item_3 is left out because it starts no
        // screen.
        int[] tiles = {R.id.top_item_1, R.id.top_item_2, R.id.top_item_4, R.id.top_item_5, R.id.top_item_6};
        Class<?>[] screens = {ArticleListActivity.class, MoneyActivity.class, RankActivity.class, AuthorActivity.class, HelpActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            tab.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
        }
        tab.findViewById(R.id.top_item_3).performClick();
        // nextStarted returns null when no activity was started since the last read.
        assertNull(nextStarted(main));
    }

    @Test
    public void articleListFromMoneyInfoFiltersByTabAndPages() throws Exception {
        MoneyActivity money = start(MoneyActivity.class);
        money.findViewById(R.id.to_list).performClick();
        Intent next = nextStarted(money);
        assertEquals(ArticleListActivity.class.getName(), next.getComponent().getClassName());

        ArticleListActivity articles = start(ArticleListActivity.class, next);
        ListView list = articles.findViewById(R.id.list_view_area);
        // The first page has 5 rows and scrolling to the end loads 2 more, 7 in all.
        loaded(list, 5);
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 7);
        assertEquals("Old town markets that never close", text(list, 6, R.id.li_description));

        TextView all = articles.findViewById(R.id.top_item_1);
        TextView second = articles.findViewById(R.id.top_item_3);
        // The third tile filters the list down to 2 articles, and the tapped tile turns red with
        // white text while "all" goes back to white.
        second.performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Typhoon shelters explained", text(list, 1, R.id.li_description));
        int red = articles.getResources().getColor(R.color.lt_common_red);
        int white = articles.getResources().getColor(R.color.lt_common_white);
        assertEquals(red, ((ColorDrawable) second.getBackground()).getColor());
        assertEquals(white, second.getCurrentTextColor());
        assertEquals(white, ((ColorDrawable) all.getBackground()).getColor());

        shadowOf(list).performItemClick(1);
        // In the filtered list row 1 is article 504, so the tap follows the filter and not the
        // full list.
        assertEquals(504, nextStarted(articles).getIntExtra("id", 0));
    }

    @Test
    public void articleListShowsOnlyTheTabTappedLast() throws Exception {
        ArticleListActivity articles;
        // With replies held, both the list's first request and the filtered one are sent before
        // either reply, so the order of replies cannot decide what shows.
        synchronized (server) {
            articles = start(ArticleListActivity.class);
            articles.findViewById(R.id.top_item_3).performClick();
        }
        // Passing the class name also matches its nested classes, whose names start with it.
        settle(ArticleListActivity.class.getName());
        // 2 rows is the filtered count; a list still showing "all" would have 5.
        ListView list = loaded(articles.findViewById(R.id.list_view_area), 2);
        assertEquals("Typhoon shelters explained", text(list, 1, R.id.li_description));
    }

    @Test
    public void articleShowsThePreviewOrTheFullTextByLoginAndPurchase() throws Exception {
        // Logged out, article 502 shows only its preview: the login area shows and the pay area is
        // hidden.
        ArticleActivity out = open(502);
        assertEquals(ApiServer.date(1795813600), text(out, R.id.page_dateline));
        assertEquals("translator_lin", text(out, R.id.page_author));
        assertEquals("320", text(out, R.id.page_view));
        assertEquals("0 位", text(out, R.id.page_join_num));
        assertEquals("10", text(out, R.id.page_price));
        assertEquals("2400字", text(out, R.id.content_length));
        assertEquals("Who rides after midnight.", text(out, R.id.tv_page_description));
        assertEquals("Preview: night buses carry shift workers first.", text(out, R.id.tv_page_content).trim());
        assertEquals(View.VISIBLE, out.findViewById(R.id.item_login_area).getVisibility());
        assertEquals(View.GONE, out.findViewById(R.id.pay_area).getVisibility());
        out.findViewById(R.id.item_login_area).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(out).getComponent().getClassName());
        out.findViewById(R.id.page_award).performClick();
        // The award tap answers at once with the not-logged-in dialog, with no request to wait
        // for.
        assertEquals("您还未登录", dialogMessage());

        login("alice", "alice123");
        // alice has bought 505, so it shows the full image, her vote counts in attitude_2 and in
        // the join count, and it offers an award instead of payment.
        ArticleActivity bought = open(505);
        assertEquals("[http://img.trans.example/full/505-1.png]", images(bought).toString());
        assertEquals("1", text(bought, R.id.attitude_2));
        assertEquals("1 位", text(bought, R.id.page_join_num));
        assertEquals(View.GONE, bought.findViewById(R.id.pay_area).getVisibility());
        assertEquals(View.VISIBLE, bought.findViewById(R.id.award_area).getVisibility());
    }

    @Test
    public void payingTakesThePriceOnceAndUnlocksTheFullText() throws Exception {
        login("bob", "bob12345");
        ArticleActivity poor = open(502);
        poor.findViewById(R.id.item_to_pay).performClick();
        clickDialog(R.id.btn_positive);
        // bob holds 3 龙币 against a price of 10, so the payment is refused and his balance stays 3.
        waitForDialog("对不起，您的龙币不足");
        assertEquals(3, money(2));

        login("alice", "alice123");
        ArticleActivity article = open(502);
        assertEquals(View.VISIBLE, article.findViewById(R.id.pay_area).getVisibility());
        assertEquals("此篇译文共 2400 字中文，需 10 龙币，目前仅提供预览！", text(article, R.id.pay_remark));
        article.findViewById(R.id.item_to_pay).performClick();
        assertEquals("确认要支付10龙币？", dialogMessage());
        clickDialog(R.id.btn_positive);
        // The unlocked full text of 502 holds 2 images instead of the preview.
        waitFor(() -> images(article).size() == 2);
        assertEquals("http://img.trans.example/full/502-2.png", images(article).get(1));
        // alice's 100 drops by the price of 10 to 90, while uid 4's balance reaches 130.
        assertEquals(90, money(1));
        assertEquals(130, money(4));

        article.findViewById(R.id.item_to_pay).performClick();
        clickDialog(R.id.btn_positive);
        // A second payment is refused and alice's balance stays 90, so the price is taken once.
        waitForDialog("您已经付费过了");
        assertEquals(90, money(1));
    }

    @Test
    public void aPaymentThatCannotBeSentSaysItFailed() throws Exception {
        login("alice", "alice123");
        ArticleActivity article = open(502);
        // Goes offline only after the article loaded, so just the payment request fails.
        offline();
        article.findViewById(R.id.item_to_pay).performClick();
        clickDialog(R.id.btn_positive);
        waitForDialog("付费失败");
    }

    @Test
    public void favouriteAndFollowAnswerOnceAndNeedALogin() throws Exception {
        open(502).findViewById(R.id.page_favorite).performClick();
        waitForDialog("您还未登录");

        String token = login("alice", "alice123").getString("token");
        ArticleActivity article = open(502);
        String[][] steps = {{"收藏成功", "您已经收藏过了"}, {"关注成功", "您已经关注过了"}};
        int[] buttons = {R.id.page_favorite, R.id.page_follow};
        for (int i = 0; i < 2; i++) {
            // Each button is tapped twice: the first answer confirms, the second says it was
            // already done.
            for (String answer : steps[i]) {
                article.findViewById(buttons[i]).performClick();
                waitForDialog(answer);
            }
        }
        // Asks the server directly with alice's token, so the count shows that the favourite was
        // stored and not just announced.
        JSONObject center = new JSONObject(GetHttpData.getHtml("https://api2.example/api/restful/center/index?token=" + token));
        assertEquals(2, center.getInt("favorite"));
    }

    @Test
    public void attitudeVotesOnceAndOnlyAfterPaying() throws Exception {
        login("alice", "alice123");
        open(502).findViewById(R.id.item_attitude_1).performClick();
        // 502 is unpaid, so voting is refused at once, without a request.
        assertEquals("您目前无法投票", dialogMessage());

        ArticleActivity bought = open(505);
        bought.findViewById(R.id.item_attitude_2).performClick();
        // alice's vote raises attitude_2 on 505 from 1 to 2.
        waitFor(() -> text(bought, R.id.attitude_2).equals("2"));
        bought.findViewById(R.id.item_attitude_3).performClick();
        waitForDialog("您已经发表过态度了");
        JSONObject attitude = new JSONObject(GetHttpData.getHtml("https://api2.example/api/restful/article/505")).getJSONObject("attitude");
        assertEquals(2, attitude.getInt("att_2_num"));
        // The refused second vote leaves att_3_num at 0, so one reader votes once.
        assertEquals(0, attitude.getInt("att_3_num"));
    }

    @Test
    public void voteAndAwardDoNothingWithoutALoadedArticle() throws Exception {
        // Offline before the screen starts, so the article never loads and the loading dialog
        // closes with nothing shown.
        offline();
        ArticleActivity article = start(ArticleActivity.class, new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra("id", 505));
        waitFor(() -> !dialogShowing());
        article.findViewById(R.id.item_attitude_2).performClick();
        article.findViewById(R.id.circular_award).performClick();
        // Without a loaded article neither tap opens a dialog nor starts a screen.
        assertNull(dialogMessage());
        assertNull(nextStarted(article));
    }

    @Test
    public void awardMovesMoneyFromReaderToAuthor() throws Exception {
        login("alice", "alice123");
        ArticleActivity free = open(501);
        assertEquals("[http://img.trans.example/full/501-1.png]", images(free).toString());
        // 501 is free: the full text shows without paying, and the attitude area stays hidden.
        assertEquals(View.GONE, free.findViewById(R.id.attitude_area).getVisibility());
        free.findViewById(R.id.page_award).performClick();
        Intent next = nextStarted(free);
        assertEquals(ArticleAwardActivity.class.getName(), next.getComponent().getClassName());

        ArticleAwardActivity award = start(ArticleAwardActivity.class, next);
        // bank_money shows alice's balance of 100, so 101 exceeds it.
        waitFor(() -> text(award, R.id.bank_money).equals("100"));
        EditText amount = award.findViewById(R.id.award_money);
        amount.setText("101");
        award.findViewById(R.id.item_award).performClick();
        waitForDialog("您的余额不足");
        amount.setText("30");
        award.findViewById(R.id.item_award).performClick();
        waitForDialog("打赏成功");
        assertEquals(70, money(1));
        // alice goes from 100 to 70, and uid 3 goes from 260 to 290.
        assertEquals(290, money(3));
        // The award is recorded in the awards table, which now holds 2 rows.
        assertEquals(2, server.table("awards").length());

        login("translator_chen", "chen1234");
        // translator_chen, uid 3, reopens the same award screen with the same intent, so this
        // award would go to the reader herself.
        ArticleAwardActivity own = start(ArticleAwardActivity.class, next);
        ((EditText) own.findViewById(R.id.award_money)).setText("5");
        own.findViewById(R.id.item_award).performClick();
        waitForDialog("您不能给自己打赏");
        assertEquals(290, money(3));

        // An empty amount sends nothing; the field is not changed after this click.
        ((EditText) own.findViewById(R.id.award_money)).setText("");
        own.findViewById(R.id.item_award).performClick();
        // Gives any request half a second to answer; the earlier message still on top shows no new
        // dialog came.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您不能给自己打赏", dialogMessage());
    }

    @Test
    public void authorsShowThreeToARowAndPageOnScroll() throws Exception {
        AuthorActivity authors = start(AuthorActivity.class);
        ListView list = authors.findViewById(R.id.list_view_area);
        // Three authors share a row, so the first page shows as 2 rows and the page after it adds
        // a third.
        loaded(list, 2);
        assertEquals("translator_chen", text(list, 0, R.id.li_username1));
        // The first column of row 0 shows translator_chen's article count, level and the balance
        // of 260.
        assertEquals("翻译平台 2 篇", text(list, 0, R.id.li_total1));
        assertEquals("等级 Lv5", text(list, 0, R.id.li_lv1));
        assertEquals("260", text(list, 0, R.id.li_money1));
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("translator_xu", text(list, 2, R.id.li_username3));
    }

    @Test
    public void authorsLoadOnePageAtATime() throws Exception {
        AuthorActivity authors = start(AuthorActivity.class);
        ListView list = loaded(authors.findViewById(R.id.list_view_area), 2);
        // Both scrolls are made while replies are held; if each asked for a page, the list would
        // grow past 3 rows.
        synchronized (server) {
            scrollToEnd(list);
            scrollToEnd(list);
        }
        settle(AuthorActivity.class.getName());
        loaded(list, 3);
        assertEquals("translator_xu", text(list, 2, R.id.li_username3));
    }

    @Test
    public void ranksComputeFourBoardsWithTheirUnits() throws Exception {
        RankActivity rank = start(RankActivity.class);
        ListView list = rank.findViewById(R.id.list_view_area);
        loaded(list, 2);
        // The default board ranks by comments, topped by alice with 4.
        assertEquals("alice 4 评论", text(list, 0, R.id.li_username) + " " + text(list, 0, R.id.li_total) + " " + text(list, 0, R.id.li_label));

        int[] tabs = {R.id.top_item_4, R.id.top_item_3, R.id.top_item_2};
        // Counts go 2, 1, 9, 1 from tap to tap, so each wait on the count can tell that the board
        // switched.
        int[] counts = {1, 9, 1};
        String[] tops = {"alice 25 龙币", "translator_chen 260 龙币", "alice 1 次使用"};
        for (int i = 0; i < tabs.length; i++) {
            rank.findViewById(tabs[i]).performClick();
            int count = counts[i];
            waitFor(() -> list.getAdapter().getCount() == count);
            assertEquals(tops[i], text(list, 0, R.id.li_username) + " " + text(list, 0, R.id.li_total) + " " + text(list, 0, R.id.li_label));
        }
    }

    @Test
    public void ranksShowOnlyTheTabTappedLast() throws Exception {
        RankActivity rank = start(RankActivity.class);
        ListView list = loaded(rank.findViewById(R.id.list_view_area), 2);
        synchronized (server) {
            // The fourth board has 1 row and the third has 9, so 9 rows after settle show that
            // only the last tap's reply was used.
            rank.findViewById(R.id.top_item_4).performClick();
            rank.findViewById(R.id.top_item_3).performClick();
        }
        settle(RankActivity.class.getName());
        loaded(list, 9);
        assertEquals("translator_chen 260 龙币", text(list, 0, R.id.li_username) + " " + text(list, 0, R.id.li_total) + " " + text(list, 0, R.id.li_label));
    }

    @Test
    public void helpTabsListTheirEntries() throws Exception {
        HelpActivity help = start(HelpActivity.class);
        ListView list = help.findViewById(R.id.list_view_area);
        // The first help tab lists 2 entries; the fourth lists 1.
        loaded(list, 2);
        assertEquals("How do I start reading?", text(list, 0, R.id.li_title));
        help.findViewById(R.id.top_item_4).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Send feedback from the personal centre.", text(list, 0, R.id.li_content));
    }

    @Test
    public void helpShowsOnlyTheTabTappedLast() throws Exception {
        HelpActivity help = start(HelpActivity.class);
        ListView list = loaded(help.findViewById(R.id.list_view_area), 2);
        synchronized (server) {
            help.findViewById(R.id.top_item_2).performClick();
            help.findViewById(R.id.top_item_3).performClick();
        }
        settle(HelpActivity.class.getName());
        // One row titled for the third tab shows that the second tab's reply did not replace it.
        loaded(list, 1);
        assertEquals("How do I become a translator?", text(list, 0, R.id.li_title));
    }
}
