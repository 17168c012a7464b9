/*
 * Robolectric tests of the start screen's version check against the stub server. A matching
 * version or a failed check opens MainActivity. A newer version asks whether to update, and the
 * answer either opens MainActivity or downloads the package and hands it on for install.
 */
package com.ralvanix.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralvanix.myapplication.activity.MainActivity;
import com.ralvanix.myapplication.activity.WelcomeActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class WelcomeActivityTest extends ServerTest {

    /**
     * A field rather than a local, because a lambda can only capture effectively final locals; the
     * assignment inside waitFor keeps the intent that ended the wait.
     */
    private Intent next;

    @Test
    public void sameVersionOpensMain() throws Exception {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        waitFor(() -> (next = nextStarted(welcome)) != null);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void failedVersionCheckStillOpensMain() throws Exception {
        offline();
        WelcomeActivity welcome = start(WelcomeActivity.class);
        waitFor(() -> (next = nextStarted(welcome)) != null);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void newerVersionOffersTheUpdate() throws Exception {
        // Raising the server's version to 1.0.3 is what brings up the update prompt in both starts
        // below.
        server.data.getJSONObject("version").put("version", "1.0.3");

        WelcomeActivity later = start(WelcomeActivity.class);
        waitForDialog("新的版本已发布，是否更新？");
        clickDialog(R.id.btn_negative);
        waitFor(() -> (next = nextStarted(later)) != null);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        WelcomeActivity update = start(WelcomeActivity.class);
        // The second start shows the same prompt, so waiting for any dialog message is enough
        // before the positive button is pressed.
        waitFor(() -> dialogMessage() != null);
        clickDialog(R.id.btn_positive);
        // The progress dialog shows while the package downloads and is gone by the time the
        // install intent has started.
        assertTrue(update.progressDialog.isShowing());
        waitFor(() -> (next = nextStarted(update)) != null);
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("application/vnd.android.package-archive", next.getType());
        assertFalse(update.progressDialog.isShowing());
        File apk = new File(update.getExternalFilesDir("Download"), "app.apk");
        assertEquals("app 1.0.3\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }
}
