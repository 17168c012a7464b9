package com.ralvanix.myapplication;

import android.content.Intent;
import android.widget.ListView;

import com.ralvanix.myapplication.activity.MainActivity;
import com.ralvanix.myapplication.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): launches the app in its host as the launcher would, against the stand-in
 * web API, and prints what the first screen shows. Not a test: surefire runs it only by name.
 */
public class Start extends ServerTest {

    private Intent next;

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.ralvanix.myapplication");
        WelcomeActivity welcome = start(WelcomeActivity.class, launch);
        waitFor(() -> (next = nextStarted(welcome)) != null);
        MainActivity main = start(MainActivity.class, next);
        ListView list = main.findViewById(R.id.list_view_area);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        System.out.println("Started against " + server.base() + "; the post tab shows:");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("  " + text(list, i, R.id.li_description));
        }
    }
}
