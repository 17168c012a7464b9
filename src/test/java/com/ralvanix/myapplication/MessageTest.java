/*
 * Robolectric tests of the message centre and the screens it opens. Each of MessageActivity's tabs
 * is a fragment in fragment_area: the notice list is found straight from the activity, and the
 * others by tags "2", "3" and "4", which tab() clicks and waits for. The tests cover unread
 * badges, tab switching and recreation, notice paging without double loads, new-item flags,
 * private-message threads, the single-message view and stored notification settings. Some tests
 * hold the server's monitor so replies arrive only after a scroll, tab switch or destroy has
 * happened.
 */
package com.ralvanix.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.ralvanix.myapplication.activity.HktalkActivity;
import com.ralvanix.myapplication.activity.PictureActivity;
import com.ralvanix.myapplication.activity.PostActivity;
import com.ralvanix.myapplication.activity.center.MessageActivity;
import com.ralvanix.myapplication.activity.center.MessageConfigActivity;
import com.ralvanix.myapplication.activity.center.MessageViewActivity;
import com.ralvanix.myapplication.activity.center.PrivateMessageActivity;
import com.ralvanix.myapplication.activity.translate.ArticleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.ApiServer;

public class MessageTest extends ServerTest {




    private static boolean isNew(ListView list, int position) {
        // An item counts as new when its li_isnew marker is visible. Because row() builds a fresh
        // view, the flag reflects the adapter data at call time.
        return row(list, position).findViewById(R.id.li_isnew).getVisibility() == View.VISIBLE;
    }

    /** Opens a tab and waits for its list to hold count rows. */
    private static ListView tab(MessageActivity centre, int tab, int count) throws Exception {
        // Tabs 2 and 3 have their own buttons, and any other value opens tab 4. The fragment's tag
        // equals the tab number, so tab 3 is found under "3".
        centre.findViewById(tab == 2 ? R.id.top_item_2 : tab == 3 ? R.id.top_item_3 : R.id.top_item_4).performClick();
        waitFor(() -> centre.getFragmentManager().findFragmentByTag(String.valueOf(tab)) != null);
        ListView list = centre.getFragmentManager().findFragmentByTag(String.valueOf(tab)).getView().findViewById(R.id.list_view_area);
        return loaded(list, count);
    }

    @Test
    public void centreShowsUnreadBadgesAndSwitchesTabs() throws Exception {
        login("bob", "bob12345");
        MessageActivity centre = start(MessageActivity.class);
        // The badges show once the counts load. Bob has one unread private message and one unread
        // system message, and the notice and translation badges are hidden.
        waitFor(() -> centre.findViewById(R.id.pm_message_number).getVisibility() == View.VISIBLE);
        assertEquals("1", text(centre, R.id.pm_message_number));
        assertEquals("1", text(centre, R.id.system_message_number));
        assertEquals(View.GONE, centre.findViewById(R.id.notice_message_number).getVisibility());
        assertEquals(View.GONE, centre.findViewById(R.id.trans_message_number).getVisibility());

        ListView notices = centre.findViewById(R.id.list_view_area);
        // Opening the private tab hides the notice list, and going back hides the private list.
        // fragment_area then holds both fragments, so switching hides tabs rather than removing
        // them.
        ListView pms = tab(centre, 3, 1);
        assertFalse(notices.isShown());
        centre.findViewById(R.id.top_item_1).performClick();
        waitFor(notices::isShown);
        assertFalse(pms.isShown());
        assertEquals(2, ((ViewGroup) centre.findViewById(R.id.fragment_area)).getChildCount());
    }

    @Test
    public void recreatedCentreStartsOverWithOneFragment() throws Exception {
        login("bob", "bob12345");
        ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class).setup();
        MessageActivity before = controller.get();
        waitFor(() -> before.findViewById(R.id.pm_message_number).getVisibility() == View.VISIBLE);
        // Both the badge and the notice list are awaited, so the first activity has finished
        // loading before it is recreated.
        loaded(before.findViewById(R.id.list_view_area), 0);
        tab(before, 3, 1);

        MessageActivity centre = controller.recreate().get();
        ListView notices = loaded(centre.findViewById(R.id.list_view_area), 0);
        ViewGroup area = centre.findViewById(R.id.fragment_area);
        // The recreated centre holds only the notice fragment. The private tab is added again on
        // demand, giving 2 children once opened.
        assertEquals(1, area.getChildCount());
        ListView pms = tab(centre, 3, 1);
        assertFalse(notices.isShown());
        assertEquals(2, area.getChildCount());
    }

    @Test
    public void noticesPageAndOpenTheirItems() throws Exception {
        login("alice", "alice123");
        MessageActivity centre = start(MessageActivity.class);
        ListView list = centre.findViewById(R.id.list_view_area);
        // The first page has 5 notices, and scrolling loads a sixth.
        loaded(list, 5);
        assertEquals("Harbour ferry timetable changes next month", text(row(list, 0), R.id.system_tag));
        assertEquals("bob replied to your comment: id=3", text(row(list, 0), R.id.li_note));
        // The expected date comes from ApiServer.date, so it is formatted the same way as the
        // stub's value.
        assertEquals(ApiServer.date(1796007600), text(row(list, 0), R.id.li_dateline));
        assertTrue(isNew(list, 0));
        assertFalse(isNew(list, 1));
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 6);
        assertEquals("Rain on the old pier", text(row(list, 5), R.id.system_tag));

        // Notices 0, 1 and 2 open PostActivity, HktalkActivity and PictureActivity, with ids 101,
        // 201 and 401.
        Class<?>[] screens = {PostActivity.class, HktalkActivity.class, PictureActivity.class};
        int[] ids = {101, 201, 401};
        for (int i = 0; i < 3; i++) {
            shadowOf(list).performItemClick(i);
            Intent next = nextStarted(centre);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(ids[i], next.getIntExtra("id", 0));
        }
    }

    @Test
    public void aSecondStopAtTheEndWhileAPageLoadsLoadsItOnce() throws Exception {
        login("alice", "alice123");
        ListView list = loaded(start(MessageActivity.class).findViewById(R.id.list_view_area), 5);
        // Both scrolls happen while the server's monitor is held, yet the second page must load
        // only once. The list ends with 6 rows, not 7.
        synchronized (server) {
            scrollToEnd(list);
            scrollToEnd(list);
        }
        loaded(list, 6);
        assertEquals("Rain on the old pier", text(row(list, 5), R.id.system_tag));
    }

    @Test
    public void systemAndTranslationMessagesShowTheirNewFlags() throws Exception {
        login("alice", "alice123");
        MessageActivity centre = start(MessageActivity.class);
        // The system tab has 3 rows and the translation tab 2, and in each only row 0 is marked
        // new.
        ListView system = tab(centre, 2, 3);
        assertEquals("Welcome to the site.", text(row(system, 0), R.id.li_note));
        assertTrue(isNew(system, 0));
        assertFalse(isNew(system, 1));
        assertEquals("2026-11-28 08:00", text(row(system, 1), R.id.li_dateline));

        ListView trans = tab(centre, 4, 2);
        assertEquals("translator_chen thanked you for the award.", text(row(trans, 1), R.id.li_note));
        assertTrue(isNew(trans, 0));
        assertFalse(isNew(trans, 1));
    }

    @Test
    public void leavingWhileEveryTabLoadsStillFillsTheirLists() throws Exception {
        login("alice", "alice123");
        ListView[] lists = new ListView[4];
        int[] tabs = {R.id.top_item_2, R.id.top_item_3, R.id.top_item_4};
        // All four lists are captured before the activity is destroyed, so each can be checked
        // afterwards for an adapter filled by its late reply.
        synchronized (server) {
            ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class).setup();
            MessageActivity centre = controller.get();
            lists[0] = centre.findViewById(R.id.list_view_area);
            for (int i = 1; i < 4; i++) {
                // i runs from 1 to 3, so tabs[i - 1] goes from top_item_2 to top_item_4 and the
                // tag from "2" to "4".
                String tag = String.valueOf(i + 1);
                centre.findViewById(tabs[i - 1]).performClick();
                waitFor(() -> centre.getFragmentManager().findFragmentByTag(tag) != null);
                lists[i] = centre.getFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.list_view_area);
            }
            // The user leaves: every fragment is detached while its request waits for the reply.
            controller.pause().stop().destroy();
        }
        for (ListView list : lists) {
            waitFor(() -> list.getAdapter() != null);
        }
    }

    @Test
    public void privateMessagesOpenTheThreadBySender() throws Exception {
        login("alice", "alice123");
        MessageActivity centre = start(MessageActivity.class);
        ListView list = tab(centre, 3, 1);
        // The private tab shows one conversation. Tapping it yields a PrivateMessageActivity
        // intent, which the test then starts itself.
        assertEquals("alice 对 bob说：", text(row(list, 0), R.id.li_talk_tag));
        assertEquals("Yes, around eight.", text(row(list, 0), R.id.li_message));
        assertTrue(isNew(list, 0));
        shadowOf(list).performItemClick(0);

        PrivateMessageActivity thread = start(PrivateMessageActivity.class, nextStarted(centre));
        LinearLayout rows = thread.findViewById(R.id.list_view_area);
        waitFor(() -> rows.getChildCount() == 2);
        // The thread title names the other party, bob, and the first of its 2 messages is bob's
        // question.
        assertEquals("与bob 对话", text(thread, R.id.nav_title));
        assertEquals("Are you going to the night market?", text(rows.getChildAt(0), R.id.li_message));
        for (int i = 0; i < 2; i++) {
            View avatar = rows.getChildAt(i).findViewById(R.id.li_avatar);
            // bob's message has the avatar on the left, alice's own on the right
            assertEquals(i, ((ViewGroup) avatar.getParent()).indexOfChild(avatar));
        }
    }

    @Test
    public void messageViewShowsTheMessageAndOpensWhatItNames() throws Exception {
        login("alice", "alice123");
        // comment 3 is on post 101, comment 7 on translation 501, comment 5 on picture 401;
        // message 5 names article/502
        Object[][] cases = {{1, PostActivity.class, 101}, {9, ArticleActivity.class, 501}, {3, PictureActivity.class, 401}, {5, ArticleActivity.class, 502}};
        MessageViewActivity view = null;
        for (Object[] c : cases) {
            view = start(MessageViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), MessageViewActivity.class).putExtra("id", (int) c[0]));
            TextView message = view.findViewById(R.id.tv_message);
            // The test waits for the click listener, which is present once the message has loaded,
            // before clicking.
            waitFor(message::hasOnClickListeners);
            message.performClick();
            Intent next = nextStarted(view);
            assertEquals(((Class<?>) c[1]).getName(), next.getComponent().getClassName());
            assertEquals(c[2], next.getIntExtra("id", 0));
        }
        // view is the last screen opened, message 5, whose text and time are checked here.
        assertEquals("A new translation you may like: article/502", text(view, R.id.tv_message));
        assertEquals("2026-11-28 08:00:00", text(view, R.id.tv_time));
    }

    @Test
    public void settingsStoreAFlippedSwitchAndReloadIt() throws Exception {
        login("bob", "bob12345");
        MessageConfigActivity config = start(MessageConfigActivity.class);
        // Waits until the latest alert dialog has closed before flipping a switch.
        waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        config.findViewById(R.id.switch_like).performClick();
        // The flip must reach the server as like = 1 in the config of the second users record. A
        // fresh screen then shows that switch on and the other two off.
        waitFor(() -> server.data.optJSONArray("users").optJSONObject(1).optJSONObject("config").optInt("like") == 1);

        MessageConfigActivity again = start(MessageConfigActivity.class);
        waitFor(() -> ((Switch) again.findViewById(R.id.switch_like)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.switch_interactive)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.switch_send)).isChecked());
    }
}
