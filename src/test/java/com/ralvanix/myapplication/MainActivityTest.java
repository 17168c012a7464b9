/*
 * Robolectric tests of MainActivity's bottom-navigation tabs. Each tab's fragment sits in
 * fragment_area under a tag and is kept afterwards: switching tabs hides the previous fragment,
 * and selecting a tab again shows the same instance. The tests also check the two-press back exit,
 * that fragments whose requests answer after the activity is destroyed do not crash, and that a
 * recreated activity reuses its restored fragments rather than adding duplicates.
 */
package com.ralvanix.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.view.KeyEvent;

import com.ralvanix.myapplication.activity.MainActivity;
import com.ralvanix.myapplication.fragment.main.CenterFragment;
import com.ralvanix.myapplication.fragment.main.FreshFragment;
import com.ralvanix.myapplication.fragment.main.HktalkFragment;
import com.ralvanix.myapplication.fragment.main.HotFragment;
import com.ralvanix.myapplication.fragment.main.PictureFragment;
import com.ralvanix.myapplication.fragment.main.PostFragment;
import com.ralvanix.myapplication.fragment.main.TranslateFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.stream.Collectors;

public class MainActivityTest extends ServerTest {

    @Test
    public void tabsShowTheirFragmentAndBackTwiceGoesHome() throws Exception {
        MainActivity main = start(MainActivity.class);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_area) instanceof PostFragment);

        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        // items[i] maps to tag i + 2, so trans is "2", hktalk "3", fresh "4" and center "5". Each
        // step checks that the new fragment shows and the one before it is hidden.
        int[] items = {R.id.navigation_trans, R.id.navigation_hktalk, R.id.navigation_fresh, R.id.navigation_center};
        Class<?>[] screens = {TranslateFragment.class, HktalkFragment.class, FreshFragment.class, CenterFragment.class};
        Fragment before = main.getFragmentManager().findFragmentById(R.id.fragment_area);
        for (int i = 0; i < items.length; i++) {
            navigation.setSelectedItemId(items[i]);
            main.getFragmentManager().executePendingTransactions();
            Fragment shown = main.getFragmentManager().findFragmentByTag(String.valueOf(i + 2));
            assertTrue(screens[i].isInstance(shown));
            assertFalse(shown.isHidden());
            assertTrue(before.isHidden());
            before = shown;
        }
        Fragment trans = main.getFragmentManager().findFragmentByTag("2");
        navigation.setSelectedItemId(R.id.navigation_trans);
        main.getFragmentManager().executePendingTransactions();
        // Reselecting trans must show the same fragment found under "2", not a new one.
        assertSame(trans, main.getFragmentManager().findFragmentByTag("2"));
        assertFalse(trans.isHidden());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the press-again toast and starts nothing. A second press
        // starts an intent with the home category.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", toast());
        assertEquals(null, nextStarted(main));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(nextStarted(main).hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void tabsLeftWhileTheirRequestsRunDoNotCrash() throws Exception {
        login("alice", "alice123");
        // Holding the server's monitor keeps the tabs' requests unanswered until every tab and the
        // two unhosted fragments are opened and the activity is destroyed.
        synchronized (server) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity main = controller.get();
            BottomNavigationView navigation = main.findViewById(R.id.navigation);
            for (int item : new int[]{R.id.navigation_trans, R.id.navigation_hktalk, R.id.navigation_fresh, R.id.navigation_center}) {
                navigation.setSelectedItemId(item);
                main.getFragmentManager().executePendingTransactions();
            }
            // the unhosted list screens, added as a host would
            main.getFragmentManager().beginTransaction().add(R.id.fragment_area, new HotFragment()).add(R.id.fragment_area, new PictureFragment()).commit();
            main.getFragmentManager().executePendingTransactions();
            controller.pause().stop().destroy();
        }
        // the fragments' workers answer after their screens are gone
        settle(PostFragment.class.getPackage().getName());
    }

    /** The fragments in the container, all of them or those that show. */
    private static List<Fragment> tabs(MainActivity main, boolean shown) {
        // Pending transactions run first, so a fragment shown or hidden by the latest tab change
        // is counted. With shown false, every fragment in fragment_area is returned; with shown
        // true, hidden ones are dropped.
        main.getFragmentManager().executePendingTransactions();
        return main.getFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.fragment_area && !(shown && f.isHidden())).collect(Collectors.toList());
    }

    @Test
    public void recreatedMainTakesUpItsFragments() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) controller.get().findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_hktalk);

        // After recreation exactly one fragment shows, it is the hktalk one, and the hktalk item
        // stays selected.
        MainActivity main = controller.recreate().get();
        assertEquals(1, tabs(main, true).size());
        assertTrue(tabs(main, true).get(0) instanceof HktalkFragment);
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        assertEquals(R.id.navigation_hktalk, navigation.getSelectedItemId());
        navigation.setSelectedItemId(R.id.navigation_post);
        assertTrue(tabs(main, true).get(0) instanceof PostFragment);
        navigation.setSelectedItemId(R.id.navigation_hktalk);
        assertEquals(1, tabs(main, true).size());
        // Going to post and back must reuse the restored fragment under tag "3". The container
        // then holds 2 fragments, post and hktalk, with no duplicate added by the recreated
        // activity.
        assertSame(main.getFragmentManager().findFragmentByTag("3"), tabs(main, true).get(0));
        assertEquals(2, tabs(main, false).size());
    }
}
