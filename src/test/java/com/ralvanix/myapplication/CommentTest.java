/*
 * Robolectric tests of the comment screen against the stub server that ServerTest supplies. Each
 * test opens CommentActivity through open(), which passes the same extras the item screens send,
 * and reads rows through the list adapter. The tests cover listing order and nested replies,
 * posting with and without a login, replying to one comment, voting, and the rules for comments on
 * "trans" items: permission, duplicates, blank text and an ended session. Where a post must
 * succeed, the test calls login() before send(), because a logged-out send only raises the login
 * dialog.
 */
package com.ralvanix.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvanix.myapplication.activity.CommentActivity;
import com.ralvanix.myapplication.activity.center.LoginActivity;
import com.ralvanix.myapplication.service.shared.UserShared;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CommentTest extends ServerTest {

    /** Opens the comments as the item screens do and waits for the list. */
    private static CommentActivity open(int id, String type, int count) throws Exception {
        Bundle bd = new Bundle();
        bd.putInt("id", id);
        bd.putString("type", type);
        bd.putString("title", "Item " + id);
        bd.putInt("commentCount", count);
        CommentActivity screen = start(CommentActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtras(bd));
        ListView list = screen.findViewById(R.id.list_view_area);
        waitFor(() -> list.getAdapter() != null);
        return screen;
    }

    private static int rows(CommentActivity screen) {
        return ((ListView) screen.findViewById(R.id.list_view_area)).getAdapter().getCount();
    }

    /**
     * Builds a fresh row view from the adapter with no view to recycle, so the view shows the
     * adapter's data at call time. A caller polling for a change must call row() again, as the
     * reply test does, unless its own click handlers update the view it holds.
     */
    private static View row(CommentActivity screen, int position) {
        ListView list = screen.findViewById(R.id.list_view_area);
        return list.getAdapter().getView(position, null, list);
    }


    /**
     * Fills the comment box and taps submit. The result may be a post, a login dialog or an error
     * dialog, depending on the login state and the item, so callers wait for the outcome
     * themselves.
     */
    private static void send(CommentActivity screen, String message) {
        ((EditText) screen.findViewById(R.id.edit_comment)).setText(message);
        screen.findViewById(R.id.submit_comment).performClick();
    }


    @Test
    public void listShowsCommentsNewestFirstWithTheirReplies() throws Exception {
        // Item 101 is opened with commentCount 3 and the header repeats that 3. The list has only
        // 2 rows, because the one reply is shown inside row 1 rather than as a row of its own.
        CommentActivity screen = open(101, "wtfy", 3);
        assertEquals("评论 ( 3 )", text(screen.getWindow().getDecorView(), R.id.title));
        assertEquals("Item 101", text(screen.getWindow().getDecorView(), R.id.page_title));
        assertEquals(2, rows(screen));
        View newest = row(screen, 0);
        assertEquals("alice", text(newest, R.id.li_username));
        assertEquals("Finally a timetable that matches the buses.", text(newest, R.id.li_message));
        assertEquals("2026-11-30 10:00", text(newest, R.id.li_dateline));
        assertEquals("5", text(newest, R.id.li_yes));
        assertEquals("0", text(newest, R.id.li_child_count));
        View older = row(screen, 1);
        assertEquals("bob", text(older, R.id.li_username));
        assertEquals("1", text(older, R.id.li_no));
        assertEquals("1", text(older, R.id.li_child_count));
        assertEquals("alice：The last ferry still runs at midnight.", text(older, R.id.li_child));
    }

    @Test
    public void postingAsksForLoginThenAddsTheCommentOnTop() throws Exception {
        // The user is logged out at first, so the send only raises the not-logged-in dialog, and
        // its positive button starts LoginActivity.
        CommentActivity screen = open(201, "hktalk", 1);
        send(screen, "Ask for the window seats.");
        waitForDialog("对不起您还未登录");
        clickDialog(R.id.btn_positive);
        assertEquals(LoginActivity.class.getName(), nextStarted(screen).getComponent().getClassName());

        // After logging in, the same text goes through. Reopening with count 2 shows that the
        // server stored the comment, not only the adapter.
        login("bob", "bob12345");
        send(screen, "Ask for the window seats.");
        waitFor(() -> rows(screen) == 2);
        assertEquals("Ask for the window seats.", text(row(screen, 0), R.id.li_message));
        assertEquals("bob", text(row(screen, 0), R.id.li_username));

        CommentActivity again = open(201, "hktalk", 2);
        assertEquals(2, rows(again));
        assertEquals("Ask for the window seats.", text(row(again, 0), R.id.li_message));
    }

    @Test
    public void replyGoesUnderItsCommentAndCountsUp() throws Exception {
        login("alice", "alice123");
        CommentActivity screen = open(101, "wtfy", 3);
        // Row 1 is bob's older comment. Tapping its reply button puts that comment's text in
        // reply_area, so the next send becomes a reply with parentid 1 instead of a new top-level
        // comment.
        row(screen, 1).findViewById(R.id.btn_reply_item).performClick();
        assertEquals("Earlier sailings are bad news for night shifts.", text(screen.getWindow().getDecorView(), R.id.reply_area));
        send(screen, "Buses still run late.");
        // The reply count goes from 1 to 2 and the new reply is placed first inside li_child_area.
        // Reopening with count 4 still yields 2 rows, because replies are not rows.
        waitFor(() -> text(row(screen, 1), R.id.li_child_count).equals("2"));
        LinearLayout replies = row(screen, 1).findViewById(R.id.li_child_area);
        assertEquals("alice：Buses still run late.", text(replies.getChildAt(0), R.id.li_child));
        assertEquals(1, server.find("comments", "message", "Buses still run late.").getInt("parentid"));
        assertEquals(2, rows(open(101, "wtfy", 4)));
    }

    @Test
    public void voteCountsOncePerDirection() throws Exception {
        CommentActivity screen = open(101, "wtfy", 3);
        View newest = row(screen, 0);
        // The first up-vote raises yes from 5 to 6 and swaps the icon to its hover drawable. A
        // second up-vote only shows the already-rated dialog, while a down-vote on the same
        // comment still counts and takes no from 0 to 1. The server copy of comment 2 holds both
        // totals.
        ImageView up = newest.findViewById(R.id.btn_yes_item);
        up.performClick();
        waitFor(() -> text(newest, R.id.li_yes).equals("6"));
        assertEquals(R.drawable.icon_thumbs_up_hover, shadowOf(up.getDrawable()).getCreatedFromResId());
        up.performClick();
        waitForDialog("已经发表过评价了");
        newest.findViewById(R.id.btn_no_item).performClick();
        waitFor(() -> text(newest, R.id.li_no).equals("1"));
        JSONObject comment = server.find("comments", "id", 2);
        assertEquals(6, comment.getInt("yes"));
        assertEquals(1, comment.getInt("no"));
    }

    @Test
    public void transCommentsNeedAPaidOrFreeArticleAndALiveToken() throws Exception {
        // Item 502 gives bob the no-permission dialog, while item 501 lets him vote and post.
        login("bob", "bob12345");
        send(open(502, "trans", 0), "Is it worth it?");
        waitForDialog("您目前没有评论的权限");

        CommentActivity free = open(501, "trans", 1);
        View first = row(free, 0);
        first.findViewById(R.id.btn_yes_item).performClick();
        waitFor(() -> text(first, R.id.li_yes).equals("5"));
        send(free, "Shade matters.");
        waitFor(() -> rows(free) == 2);
        // Sending identical text again gives the do-not-repeat dialog, and text made only of
        // spaces gives the failure dialog.
        send(free, "Shade matters.");
        waitForDialog("请不要重复评论");
        send(free, "  ");
        waitForDialog("评论失败");
        // Clearing the server sessions ends the token. The next send asks for a login and also
        // clears the local logged-in flag kept by UserShared.
        server.sessions.clear();
        send(free, "Still here?");
        waitForDialog("对不起您还未登录");
        assertFalse(new UserShared(RuntimeEnvironment.getApplication()).isLocalLogined());

        // Alice can comment on item 505, which starts with no rows.
        login("alice", "alice123");
        CommentActivity paid = open(505, "trans", 0);
        send(paid, "Good manners guide.");
        waitFor(() -> rows(paid) == 1);
    }
}
