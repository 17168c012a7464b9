/*
 * Robolectric tests of the user-centre screens for feedback, the blacklist and penalties, run as a
 * logged-in user against the stub server. FreeBackActivity shows the feedback list and, on its
 * second tab, a form that needs a category and non-empty text. FreeBackViewActivity shows one item
 * with its replies and takes a new reply. Several tests clear server.sessions so the next submit
 * fails, then check that nothing was stored and the typed text survives. The blacklist and penalty
 * tests check removal through a confirmation dialog and paging on scroll.
 */
package com.ralvanix.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvanix.myapplication.activity.center.BlacklistActivity;
import com.ralvanix.myapplication.activity.center.FreeBackActivity;
import com.ralvanix.myapplication.activity.center.FreeBackViewActivity;
import com.ralvanix.myapplication.activity.center.PunishActivity;
import com.ralvanix.myapplication.model.center.Blacklist;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class FeedbackTest extends ServerTest {




    @Test
    public void feedbackListsAndSubmitsAndOpensADetail() throws Exception {
        login("alice", "alice123");
        FreeBackActivity screen = start(FreeBackActivity.class);
        // Alice sees 2 items while the feedback table holds 3 entries.
        ListView list = loaded(screen.findViewById(R.id.list_view_area), 2);
        View first = row(list, 0);
        assertEquals("The search could show more results.", text(first, R.id.li_content));
        assertEquals("2026-11-21 02:40", text(first, R.id.li_dateline));
        // A replied item offers a details link, which opens item 1. A closed item shows empty
        // option text.
        assertEquals("已回复", text(first, R.id.li_status));
        assertEquals("查看详情", text(first, R.id.li_option));
        assertEquals("已关闭", text(row(list, 1), R.id.li_status));
        assertEquals("", text(row(list, 1), R.id.li_option));
        first.findViewById(R.id.li_option).performClick();
        assertEquals(1, nextStarted(screen).getIntExtra("id", 0));

        screen.findViewById(R.id.tab_item_2).performClick();
        EditText content = screen.findViewById(R.id.edit_content);
        content.setText("Add a font size setting.");
        // Submitting before a category is picked, and then with empty text after picking one, must
        // both store nothing, so the table still has 3 entries.
        screen.findViewById(R.id.item_submit).performClick();
        screen.findViewById(R.id.item_pick_class).performClick();
        screen.findViewById(R.id.item_select2).performClick();
        content.setText("");
        screen.findViewById(R.id.item_submit).performClick();
        assertEquals(3, server.table("feedback").length());

        content.setText("Add a font size setting.");
        // A valid submit shows the success dialog. Its negative button returns to the list tab and
        // hides the form.
        screen.findViewById(R.id.item_submit).performClick();
        waitForDialog("提交成功");
        clickDialog(R.id.btn_negative);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.box_area_2).getVisibility());
        // The new entry is the fourth row of the table, with category 2 from item_select2 and uid
        // 1 for alice. A fresh screen lists it last, marked as not replied.
        JSONObject stored = server.table("feedback").getJSONObject(3);
        assertEquals(2, stored.getInt("cls"));
        assertEquals(1, stored.getInt("uid"));

        ListView again = loaded(start(FreeBackActivity.class).findViewById(R.id.list_view_area), 3);
        assertEquals("Add a font size setting.", text(row(again, 2), R.id.li_content));
        assertEquals("未回复", text(row(again, 2), R.id.li_status));
    }

    @Test
    public void feedbackSaysWhenSubmittingFailedAndKeepsSymbolsInTheText() throws Exception {
        login("alice", "alice123");
        FreeBackActivity screen = start(FreeBackActivity.class);
        loaded(screen.findViewById(R.id.list_view_area), 2);
        screen.findViewById(R.id.tab_item_2).performClick();
        screen.findViewById(R.id.item_pick_class).performClick();
        screen.findViewById(R.id.item_select2).performClick();
        EditText content = screen.findViewById(R.id.edit_content);
        content.setText("Tea & coffee prices, 2+2=4");
        // Clearing the sessions makes this submit fail. Dismissing the failure dialog must leave
        // no dialog showing and the table unchanged.
        server.sessions.clear();
        screen.findViewById(R.id.item_submit).performClick();
        waitForDialog("提交失败");
        clickDialog(R.id.btn_negative);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals(3, server.table("feedback").length());

        // After logging in again, the same text is submitted without retyping. It is stored
        // exactly, with &, + and = intact.
        login("alice", "alice123");
        screen.findViewById(R.id.item_submit).performClick();
        waitForDialog("提交成功");
        JSONObject stored = server.table("feedback").getJSONObject(3);
        assertEquals("Tea & coffee prices, 2+2=4", stored.getString("content"));
        assertEquals(2, stored.getInt("cls"));
    }

    @Test
    public void feedbackDetailShowsRepliesAndTakesOne() throws Exception {
        login("alice", "alice123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeBackViewActivity.class).putExtra("id", 1);
        FreeBackViewActivity view = start(FreeBackViewActivity.class, intent);
        LinearLayout replies = view.findViewById(R.id.reply_area);
        // The detail loads with one reply. Its timestamps carry seconds, unlike the list rows.
        waitFor(() -> replies.getChildCount() == 1);
        assertEquals("2026-11-21 02:40:00", ((TextView) view.findViewById(R.id.main_dateline)).getText().toString());
        assertEquals("The search could show more results.", ((TextView) view.findViewById(R.id.main_content)).getText().toString());
        assertEquals("已回复", ((TextView) view.findViewById(R.id.main_status)).getText().toString());
        View reply = replies.getChildAt(0);
        assertEquals("support", text(reply, R.id.li_username));
        assertEquals("Thanks, we have noted it.", text(reply, R.id.li_message));
        assertEquals("2026-11-22 06:26:40", text(reply, R.id.li_dateline));

        view.findViewById(R.id.item_submit).performClick();
        // An empty reply shows no dialog at all.
        assertNull(dialogMessage());
        EditText content = view.findViewById(R.id.edit_content);
        content.setText("Sizes 10 & 12 = 1+1");
        view.findViewById(R.id.item_submit).performClick();
        // Waits for both the success dialog and the second reply. Posting a reply sets the item's
        // status back to not replied.
        waitFor(() -> "提交成功".equals(dialogMessage()) && replies.getChildCount() == 2);
        assertEquals("alice", text(replies.getChildAt(1), R.id.li_username));
        assertEquals("Sizes 10 & 12 = 1+1", text(replies.getChildAt(1), R.id.li_message));
        assertEquals("未回复", ((TextView) view.findViewById(R.id.main_status)).getText().toString());

        // The session has ended: the server answers "error".
        server.sessions.clear();
        content.setText("It still shows ten.");
        view.findViewById(R.id.item_submit).performClick();
        waitForDialog("提交失败");
        // After the failure, the text stays in the box so the user can retry.
        assertEquals("It still shows ten.", content.getText().toString());

        // Reusing the same intent with id 2 yields the data-error dialog instead of a detail.
        start(FreeBackViewActivity.class, intent.putExtra("id", 2));
        waitForDialog("数据异常");
    }

    @Test
    public void blacklistListsAndRemovesBlockedUsers() throws Exception {
        login("alice", "alice123");
        BlacklistActivity screen = start(BlacklistActivity.class);
        ListView list = loaded(screen.findViewById(R.id.list_view_area), 2);
        assertEquals("translator_chen", text(row(list, 0), R.id.li_username));
        assertEquals("translator_lin", text(row(list, 1), R.id.li_username));
        // The avatar URL is checked on the adapter's private mData list, read by reflection,
        // rather than through a view.
        List<Blacklist> rows = ReflectionHelpers.getField(list.getAdapter(), "mData");
        assertEquals("http://uc.site.example/uc_server/data/avatar/000/00/00/04_avatar_big.jpg", rows.get(1).getAvatar());

        // Removing a user needs the confirmation dialog. Afterwards one row is left and alice's
        // stored blacklist holds only 4.
        row(list, 0).findViewById(R.id.li_remove).performClick();
        assertEquals("把该用户从黑名单中移除", dialogMessage());
        clickDialog(R.id.btn_positive);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("translator_lin", text(row(list, 0), R.id.li_username));
        assertEquals("[4]", server.find("users", "uid", 1).getJSONArray("blacklist").toString());

        login("bob", "bob12345");
        // Bob has no blocked users, so his list loads empty.
        loaded(start(BlacklistActivity.class).findViewById(R.id.list_view_area), 0);
    }

    @Test
    public void penaltiesListTheUsersRecordsByPage() throws Exception {
        login("alice", "alice123");
        // The first page holds 5 records, and scrolling to the end loads 2 more, for 7.
        ListView list = loaded(start(PunishActivity.class).findViewById(R.id.list_view_area), 5);
        View first = row(list, 0);
        assertEquals("2026-11-07 05:20", text(first, R.id.li_dateline));
        assertEquals("Comment removed", text(first, R.id.li_message));
        assertEquals("1", text(first, R.id.li_punish_type));
        assertEquals("Off-topic advertising", text(first, R.id.li_reason));

        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 7);
        assertEquals("Ignored warnings", text(row(list, 5), R.id.li_reason));
    }
}
