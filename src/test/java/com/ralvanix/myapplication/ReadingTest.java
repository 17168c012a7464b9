/*
 * Drives the reading screens against the test server: the hktalk and fresh tabs of the main
 * screen, the picture viewer and the search results. Each test starts a screen with Robolectric,
 * waits on the main looper until the replies of the app's worker threads show, then checks the
 * rows and the intent each tap starts. tabAndItem holds the path shared by the two list tabs: page
 * the list, open its seventh row, then open the comments from the item screen. The field next
 * carries the intent of the latest tap between those steps.
 */
package com.ralvanix.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvanix.myapplication.activity.CommentActivity;
import com.ralvanix.myapplication.activity.FreshActivity;
import com.ralvanix.myapplication.activity.HktalkActivity;
import com.ralvanix.myapplication.activity.MainActivity;
import com.ralvanix.myapplication.activity.PictureActivity;
import com.ralvanix.myapplication.activity.PostActivity;
import com.ralvanix.myapplication.activity.SearchResultActivity;
import com.ralvanix.myapplication.activity.translate.ArticleActivity;
import com.ralvanix.myapplication.widget.MyViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ReadingTest extends ServerTest {

    /**
     * Filled from nextStarted, which takes the intent off Robolectric's queue of started
     * activities, so each check sees only what the tap just before it started.
     */
    private Intent next;


    /** Opens a tab, pages its list, opens its last row, and checks the item screen and its comments. */
    private void tabAndItem(int tab, int lastId, String lastTitle, Class<? extends Activity> itemScreen, String type, String content) throws Exception {
        MainActivity main = start(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(tab);
        // Runs the tab switch at once, so the tab's fragment is attached and the lookup by tag on
        // the next line finds it.
        main.getFragmentManager().executePendingTransactions();
        // The main screen tags the hktalk fragment "3" and the fresh one "4"; only these two tabs
        // are passed in here.
        ListView list = main.getFragmentManager().findFragmentByTag(tab == R.id.navigation_hktalk ? "3" : "4").getView().findViewById(R.id.list_view_area);
        // The first page holds 5 rows; scrolling to the end then asks for the next page, which
        // brings the count to 7, so index 6 is the last row.
        loaded(list, 5);
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 7);
        assertEquals(lastTitle, text(list, 6, R.id.li_description));
        shadowOf(list).performItemClick(6);
        next = nextStarted(main);
        assertEquals(itemScreen.getName(), next.getComponent().getClassName());
        // The default of 0 makes a missing id extra fail the comparison instead of throwing.
        assertEquals(lastId, next.getIntExtra("id", 0));

        Activity item = start(itemScreen, next);
        // The item loads on a worker thread, so the title stays empty until its reply is applied.
        waitFor(() -> text(item, R.id.page_title).length() > 0);
        assertEquals(lastTitle, text(item, R.id.page_title));
        assertTrue(text(item, R.id.tv_page_content).contains(content));
        item.findViewById(R.id.top_btn_comment_item).performClick();
        next = nextStarted(item);
        assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());
        // The comments screen gets the kind of item through the type extra, "hktalk" or "fresh"
        // here.
        assertEquals(type, next.getExtras().getString("type"));
    }

    @Test
    public void hktalkTabAndItem() throws Exception {
        tabAndItem(R.id.navigation_hktalk, 207, "Cheapest way to the airport", HktalkActivity.class, "hktalk", "airport bus");
    }

    @Test
    public void freshTabAndItem() throws Exception {
        tabAndItem(R.id.navigation_fresh, 307, "Tiny hotel fits in a shipping container", FreshActivity.class, "fresh", "One room");
    }

    @Test
    public void pictureShowsOnePagePerPicture() throws Exception {
        // The picture screen reads which picture to show from the id extra.
        PictureActivity picture = start(PictureActivity.class, new Intent(RuntimeEnvironment.getApplication(), PictureActivity.class).putExtra("id", 401));
        MyViewPager pager = picture.findViewById(R.id.vp_picture);
        // The pager gets its adapter only once the reply arrived, so this wait marks the loaded
        // picture.
        waitFor(() -> pager.getAdapter() != null);
        assertEquals("Harbour at dusk", text(picture, R.id.page_title));
        // One page per picture: picture 401 has 3, so the first page is labelled "1/3".
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("1/3", ((TextView) pager.getChildAt(0).findViewById(R.id.page_position)).getText().toString());
        assertEquals("Lights come on across the water", ((TextView) pager.getChildAt(0).findViewById(R.id.page_text)).getText().toString());
        // Only the pages the pager has created are its children, and each waits for its thumbnail
        // to finish loading.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView page = pager.getChildAt(i).findViewById(R.id.page_thumb);
            waitFor(() -> page.getDrawable() != null);
        }

        picture.findViewById(R.id.btn_comment_item).performClick();
        next = nextStarted(picture);
        assertEquals("picture", next.getExtras().getString("type"));
        // The comment count travels to the comments screen as an extra; picture 401 has 1 comment.
        assertEquals(1, next.getExtras().getInt("commentCount"));
    }

    @Test
    public void searchResultsListPostsThenTranslations() throws Exception {
        SearchResultActivity result = start(SearchResultActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("keyword", "night"));
        // The title is the keyword followed by a fixed suffix.
        assertEquals("night - 搜索结果", text(result, R.id.nav_title));
        ListView list = result.findViewById(R.id.list_view_area);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Night market returns with forty stalls", text(list, 0, R.id.li_description));
        shadowOf(list).performItemClick(0);
        next = nextStarted(result);
        assertEquals(PostActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(103, next.getIntExtra("id", 0));

        // Switches to the translations tab. The count is 1 both before and after, so the wait
        // checks the row's title to see the switch.
        result.findViewById(R.id.top_item_2).performClick();
        waitFor(() -> "The economics of night buses".equals(text(list, 0, R.id.li_description)));
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        next = nextStarted(result);
        assertEquals(ArticleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(502, next.getIntExtra("id", 0));

        // Each entry is a keyword, the title of the one article it should find and that article's
        // id; the second keyword checks non-ASCII text.
        String[][] keywords = {{"old town", "Old town markets that never close", "507"}, {"灯笼", "Reading old shop signs by 灯笼 light", "506"}};
        for (String[] k : keywords) {
            SearchResultActivity search = start(SearchResultActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("keyword", k[0]));
            ListView rows = search.findViewById(R.id.list_view_area);
            waitFor(() -> rows.getAdapter() != null);
            search.findViewById(R.id.top_item_2).performClick();
            waitFor(() -> rows.getAdapter().getCount() > 0);
            assertEquals(1, rows.getAdapter().getCount());
            View row = row(rows, 0);
            assertEquals(k[1], text(row, R.id.li_description));
            // the article's own thumb (40x30) rather than the square thumb_logo, and its flag
            ImageView thumb = row.findViewById(R.id.li_thumb);
            waitFor(() -> thumb.getDrawable() != null && thumb.getDrawable().getIntrinsicWidth() > thumb.getDrawable().getIntrinsicHeight());
            waitFor(() -> ((ImageView) row.findViewById(R.id.li_flag)).getDrawable() != null);
            shadowOf(rows).performItemClick(0);
            assertEquals(Integer.parseInt(k[2]), nextStarted(search).getIntExtra("id", 0));
        }
    }

    @Test
    public void searchResultsKeepAPlusInTheKeyword() throws Exception {
        // Both titles are edited to hold the literal "tram + ferry", so each tab's single match
        // can only be found if the keyword keeps its plus.
        server.find("posts", "id", 105).put("title", "Tram + ferry pass stays unchanged");
        server.find("articles", "id", 502).put("title", "Why a tram + ferry pass pays");
        SearchResultActivity result = start(SearchResultActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("keyword", "tram + ferry"));
        ListView list = result.findViewById(R.id.list_view_area);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Tram + ferry pass stays unchanged", text(list, 0, R.id.li_description));
        result.findViewById(R.id.top_item_2).performClick();
        // The count alone stays 1 across the switch, so the title is checked too.
        waitFor(() -> list.getAdapter().getCount() == 1 && "Why a tram + ferry pass pays".equals(text(list, 0, R.id.li_description)));
    }
}
