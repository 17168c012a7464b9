/*
 * Robolectric tests of the post list on the main screen, a single post and search. The stub's
 * lists come as a first page of 5 rows and a second page of 2. The tests check paging on scroll,
 * opening an item by id and the extras passed to the comment screen. Two tests hold the server's
 * monitor to control when replies arrive: one scrolls before the first page comes, and the other
 * starts a second search while the first one's reply waits on the main thread. Both check that no
 * early or stale page is added.
 */
package com.ralvanix.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvanix.myapplication.activity.CommentActivity;
import com.ralvanix.myapplication.activity.MainActivity;
import com.ralvanix.myapplication.activity.PostActivity;
import com.ralvanix.myapplication.activity.SearchActivity;
import com.ralvanix.myapplication.fragment.main.PostFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PostTest extends ServerTest {

    /**
     * Holds the last started intent within a test, and each test that sets it reads it right away.
     */
    private Intent next;

    @Test
    public void postTabPagesOnScrollAndOpensAPost() throws Exception {
        MainActivity main = start(MainActivity.class);
        ListView list = main.findViewById(R.id.list_view_area);
        loaded(list, 5);
        assertEquals("Harbour ferry timetable changes next month", text(list, 0, R.id.li_description));

        // Scrolling to the end adds page two's 2 rows, for 7, and row 6 opens post 107.
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 7);
        assertEquals("Ferry pier renovation finished early", text(list, 6, R.id.li_description));

        shadowOf(list).performItemClick(6);
        next = nextStarted(main);
        assertEquals(PostActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(107, next.getIntExtra("id", 0));
    }

    @Test
    public void postTabAsksForNoNextPageBeforeItsFirstHasCome() throws Exception {
        ListView list;
        // The scroll happens before the first page can arrive. Once the fragment's work settles,
        // the list must hold only the first page's 5 rows.
        synchronized (server) {
            list = start(MainActivity.class).findViewById(R.id.list_view_area);
            scrollToEnd(list);
        }
        settle(PostFragment.class.getName());
        assertEquals(5, list.getAdapter().getCount());
    }

    @Test
    public void postShowsItsTextAndOpensItsComments() throws Exception {
        PostActivity post = start(PostActivity.class, new Intent(RuntimeEnvironment.getApplication(), PostActivity.class).putExtra("id", 101));
        TextView title = post.findViewById(R.id.page_title);
        // Waits for the title, which is filled once the post has loaded, before reading the other
        // fields.
        waitFor(() -> title.getText().length() > 0);
        assertEquals("Harbour ferry timetable changes next month", title.getText().toString());
        assertEquals("Desk A", ((TextView) post.findViewById(R.id.page_author)).getText().toString());
        assertEquals("City News", ((TextView) post.findViewById(R.id.tv_page_copyfrom)).getText().toString());
        assertEquals("Evening sailings move earlier.", ((TextView) post.findViewById(R.id.tv_page_description)).getText().toString());
        assertTrue(((TextView) post.findViewById(R.id.tv_page_content)).getText().toString().contains("evening sailings earlier"));
        assertTrue(((TextView) post.findViewById(R.id.tv_page_comment)).getText().toString().contains("check the pier notices"));

        // The comment button passes the post id, type "wtfy", the post title and its comment
        // count, which open() in the comment tests also passes.
        post.findViewById(R.id.btn_comment_item).performClick();
        next = nextStarted(post);
        assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());
        Bundle extras = next.getExtras();
        assertEquals(101, extras.getInt("id"));
        assertEquals("wtfy", extras.getString("type"));
        assertEquals("Harbour ferry timetable changes next month", extras.getString("title"));
        assertEquals(3, extras.getInt("commentCount"));
    }

    @Test
    public void searchListsMatchingPostsAndPages() throws Exception {
        SearchActivity search = start(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("type", "article"));
        ListView list = search.findViewById(R.id.list_view_area);
        EditText keyword = search.findViewById(R.id.edit_keyword);

        keyword.setText("ferry");
        // "ferry" matches 2 posts, and row 1 opens post 107.
        search.findViewById(R.id.item_search).performClick();
        loaded(list, 2);
        assertEquals("Ferry pier renovation finished early", text(list, 1, R.id.li_description));
        shadowOf(list).performItemClick(1);
        assertEquals(107, nextStarted(search).getIntExtra("id", 0));

        keyword.setText("e");
        // "e" matches enough rows to page: 5 at first and 7 after scrolling. An empty keyword then
        // clears the list to 0 rows.
        search.findViewById(R.id.item_search).performClick();
        waitFor(() -> list.getAdapter().getCount() == 5);
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 7);

        keyword.setText("");
        search.findViewById(R.id.item_search).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void aNewSearchDropsTheReplyOfTheSearchBefore() throws Exception {
        SearchActivity search = start(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("type", "article"));
        ListView list = search.findViewById(R.id.list_view_area);
        EditText keyword = search.findViewById(R.id.edit_keyword);
        // The first search is sent while the server's monitor is held, and idling the looper
        // inside runs only what is already queued.
        synchronized (server) {
            keyword.setText("ferry");
            search.findViewById(R.id.item_search).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the ferry rows wait on the main thread while the user searches again
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            // Sleeps 20 ms a turn for at most 500 turns, about 10 seconds, and stops once the main
            // looper has work queued.
            Thread.sleep(20);
        }
        // The new search is clicked before the queued ferry reply is handled. The list must end
        // with the single "night" row, so the ferry reply is dropped.
        synchronized (server) {
            keyword.setText("night");
            search.findViewById(R.id.item_search).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        loaded(list, 1);
        assertEquals("Night market returns with forty stalls", text(list, 0, R.id.li_description));
    }
}
