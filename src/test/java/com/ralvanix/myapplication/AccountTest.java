/*
 * Drives the account screens under Robolectric against the stub API server held in server. Each
 * test types into fields and clicks buttons, or logs in directly, and then checks three things:
 * the message the screen shows, the local session read through UserShared, and the rows the server
 * stores. The helpers type, started and loginCode make each check a single line, and every offline
 * case calls offline() just before the action that should fail.
 */
package com.ralvanix.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvanix.myapplication.activity.MainActivity;
import com.ralvanix.myapplication.activity.center.AccountShowActivity;
import com.ralvanix.myapplication.activity.center.AvatarActivity;
import com.ralvanix.myapplication.activity.center.CashActivity;
import com.ralvanix.myapplication.activity.center.CommentActivity;
import com.ralvanix.myapplication.activity.center.DestoryActivity;
import com.ralvanix.myapplication.activity.center.FavoriteActivity;
import com.ralvanix.myapplication.activity.center.LoginActivity;
import com.ralvanix.myapplication.activity.center.MessageActivity;
import com.ralvanix.myapplication.activity.center.PasswordActivity;
import com.ralvanix.myapplication.activity.center.PrivacyActivity;
import com.ralvanix.myapplication.activity.center.RechargeActivity;
import com.ralvanix.myapplication.activity.center.RechargeRecordActivity;
import com.ralvanix.myapplication.activity.center.RegisterActivity;
import com.ralvanix.myapplication.activity.center.SecurityActivity;
import com.ralvanix.myapplication.activity.center.VerifyActivity;
import com.ralvanix.myapplication.fragment.main.CenterFragment;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.service.Avatar;
import com.ralvanix.myapplication.service.shared.UserShared;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import stub.ApiServer;

public class AccountTest extends ServerTest {

    /**
     * Built on the Robolectric application, so assertions read the same local user store the
     * screens write.
     */
    private final UserShared user = new UserShared(RuntimeEnvironment.getApplication());


    /**
     * Pairs ids[i] with values[i] by index and stops at ids.length, so the case rows below can
     * carry an extra expected-message element that is ignored here.
     */
    private static void type(Activity screen, int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++) {
            ((TextView) screen.findViewById(ids[i])).setText(values[i]);
        }
    }

    /**
     * Asks the session endpoint directly, bypassing every screen, and returns only the JSON code;
     * tests compare it with "success" or "error" to prove which password the server now accepts.
     */
    private static String loginCode(String username, String password) throws Exception {
        return new JSONObject(GetHttpData.postHtml("https://api.example/user/session/", "username=" + username + "&password=" + password)).getString("code");
    }

    /**
     * Returns the class name of the activity the click started, ready to compare with
     * SomeActivity.class.getName().
     */
    private static String started(Activity screen, int button) {
        screen.findViewById(button).performClick();
        return nextStarted(screen).getComponent().getClassName();
    }

    @Test
    public void loginStoresTheSessionOnlyForTheRightPassword() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        int[] fields = {R.id.username, R.id.password};
        type(login, fields, "alice", "wrong");
        login.findViewById(R.id.login).performClick();
        // The result text starts empty, so any text there marks the server's reply to the wrong
        // password.
        waitFor(() -> text(login.getWindow().getDecorView(), R.id.login_rlt).length() > 0);
        assertEquals("用户名或密码错误！", text(login.getWindow().getDecorView(), R.id.login_rlt));
        assertFalse(user.isLocalLogined());
        // An empty username shows that the failed attempt stored nothing locally.
        assertEquals("", user.getLocalUsername());

        type(login, fields, "alice", "alice123");
        login.findViewById(R.id.login).performClick();
        // A successful login closes the screen, so isFinishing marks the end of the request.
        waitFor(login::isFinishing);
        assertEquals(1, user.getLocalUid());
        assertEquals("alice", user.getLocalUsername());
        assertEquals(ApiServer.avatarUrl(1), user.getLocalAvatar());
        // The server maps each token to an array whose first element is the uid, so this ties the
        // locally saved token to user 1.
        assertEquals(1, server.sessions.get(user.getLocalToken())[0]);
        assertTrue(user.isLocalLogined());
    }

    @Test
    public void loginOfflineClosesTheDialogAndSaysSo() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, new int[]{R.id.username, R.id.password}, "alice", "alice123");
        // Going offline after typing but before the click makes only the login request fail.
        offline();
        login.findViewById(R.id.login).performClick();
        waitFor(() -> text(login, R.id.login_rlt).equals("登录失败"));
        // The progress dialog must be closed on failure as well as on success.
        assertFalse(dialogShowing());
        assertFalse(user.isLocalLogined());
    }

    @Test
    public void registerChecksInOrderThenCreatesTheUser() throws Exception {
        RegisterActivity register = start(RegisterActivity.class);
        assertEquals(PrivacyActivity.class.getName(), started(register, R.id.btn_view_privacy));
        int[] fields = {R.id.username, R.id.password, R.id.password2, R.id.email};
        // With the agreement unticked, the click is refused before any field check runs.
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("请先阅读并同意隐私政策", toast());
        register.findViewById(R.id.agree_privacy).performClick();
        // Each row holds username, password, repeat, email and the expected toast. Each row passes
        // every earlier check and fails the next: empty fields first, then "abc" at length 3
        // against the minimum of 6, then carol123 against carol321, then an email with no @.
        String[][] cases = {
                {"carol", "", "", "carol@mail.com", "请填写完整信息"},
                {"carol", "abc", "abc", "carol@mail.com", "密码长度最少为6"},
                {"carol", "carol123", "carol321", "carol@mail.com", "两次密码输入不一致"},
                {"carol", "carol123", "carol123", "carol-mail.example", "邮箱格式不正确"}};
        for (String[] c : cases) {
            type(register, fields, c);
            register.findViewById(R.id.btn_register).performClick();
            assertEquals(c[4], toast());
        }
        // The form is valid but the name alice already exists, so the refusal comes from the
        // server.
        type(register, fields, "alice", "carol123", "carol123", "carol@mail.com");
        register.findViewById(R.id.btn_register).performClick();
        waitFor(() -> "该用户已存在".equals(toast()));

        type(register, fields, "carol", "carol123", "carol123", "carol@mail.com");
        register.findViewById(R.id.btn_register).performClick();
        waitFor(register::isFinishing);
        JSONObject carol = server.find("users", "username", "carol");
        // Registration also logs in: the local uid must match the one the server assigned to the
        // new row.
        assertEquals(carol.getInt("uid"), user.getLocalUid());
        assertEquals("carol", user.getLocalUsername());
        assertTrue(server.sessions.containsKey(user.getLocalToken()));
        assertEquals("success", loginCode("carol", "carol123"));

        // A second registration from a fresh screen, reusing carol's email, is refused and must
        // create no user dave.
        RegisterActivity again = start(RegisterActivity.class);
        again.findViewById(R.id.agree_privacy).performClick();
        type(again, fields, "dave", "dave1234", "dave1234", "carol@mail.com");
        again.findViewById(R.id.btn_register).performClick();
        waitFor(() -> "请不要频繁注册用户".equals(toast()));
        assertNull(server.find("users", "username", "dave"));
    }

    @Test
    public void registerOfflineClosesTheDialogAndSaysSo() throws Exception {
        RegisterActivity register = start(RegisterActivity.class);
        register.findViewById(R.id.agree_privacy).performClick();
        type(register, new int[]{R.id.username, R.id.password, R.id.password2, R.id.email}, "carol", "carol123", "carol123", "carol@mail.com");
        // Going offline after the form is valid makes only the register request fail.
        offline();
        register.findViewById(R.id.btn_register).performClick();
        waitFor(() -> "注册失败".equals(toast()));
        assertFalse(dialogShowing());
    }

    @Test
    public void centreTabShowsTheLoginOrTheAccountSummary() throws Exception {
        // Built through a kept controller so the test can later pause and resume the activity to
        // make the centre reload.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_center);
        main.getFragmentManager().executePendingTransactions();
        // The centre fragment is looked up under the tag "5".
        View centre = main.getFragmentManager().findFragmentByTag("5").getView();
        View loginArea = centre.findViewById(R.id.not_login_area);
        assertEquals(View.VISIBLE, loginArea.getVisibility());
        assertEquals("当前版本号：1.0.2", text(centre, R.id.version));
        centre.findViewById(R.id.to_login).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // These seven items pair by index with the screens array below.
        int[] items = {R.id.btn_account_item, R.id.btn_pm_item, R.id.btn_favorite_item, R.id.btn_comment_item,
                R.id.btn_recharge, R.id.btn_recharge_record_item, R.id.btn_cash_item};
        for (int item : items) {
            assertFalse(centre.findViewById(item).isShown());
        }

        // login returns the server's JSON, and its token is reused below for the direct
        // message-count request.
        String token = login("alice", "alice123").getString("token");
        // AvatarActivity caches the avatar, which the centre then reads from the file
        File cached = new File(Avatar.getAvatarPath(RuntimeEnvironment.getApplication()));
        start(AvatarActivity.class);
        waitFor(() -> cached.length() > 0);
        // Pausing and resuming is how the centre is made to read the session created after it was
        // first shown.
        controller.pause().resume();
        waitFor(() -> text(centre, R.id.username).equals("alice"));
        // After login the local avatar held the server URL; once cached, it holds the file path
        // instead.
        assertEquals(cached.getPath(), user.getLocalAvatar());
        waitFor(() -> ((ImageView) centre.findViewById(R.id.avatar)).getDrawable() != null);
        assertEquals(View.GONE, loginArea.getVisibility());
        Class<?>[] screens = {AccountShowActivity.class, MessageActivity.class, FavoriteActivity.class,
                CommentActivity.class, RechargeActivity.class, RechargeRecordActivity.class, CashActivity.class};
        // items[i] must open screens[i], so the two arrays have to stay in the same order.
        for (int i = 0; i < items.length; i++) {
            assertTrue(centre.findViewById(items[i]).isShown());
            centre.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
        }
        assertEquals("100", text(centre, R.id.money));
        // The expected count is derived from the server's own favorites rows for uid 1, not a
        // fixed number.
        assertEquals(String.valueOf(server.rows("favorites", f -> f.optInt("uid") == 1).size()), text(centre, R.id.favorite_num));
        JSONObject counts = new JSONObject(GetHttpData.getHtml("https://api.example/message/newMessageCount?token=" + token));
        // The expected number is the total field the server itself returns for this token.
        assertEquals(String.valueOf(counts.getInt("total")), text(centre, R.id.pm_num));
        centre.findViewById(R.id.to_logout).performClick();
        assertEquals(View.VISIBLE, loginArea.getVisibility());
        assertFalse(user.isLocalLogined());

        // The local login stays while the server forgets every session, so the resume must detect
        // the dead token.
        login("alice", "alice123");
        server.sessions.clear();
        controller.pause().resume();
        waitFor(() -> loginArea.getVisibility() == View.VISIBLE);
        // A rejected token clears the local login as well as showing the login area.
        assertFalse(user.isLocalLogined());
    }

    @Test
    public void centreWithoutItsAccountDataLeavesThoseFieldsEmpty() throws Exception {
        login("alice", "alice123");
        // the centre-data request then fails on the server, after the session check passed
        server.find("users", "uid", 1).remove("money");
        MainActivity main = start(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_center);
        main.getFragmentManager().executePendingTransactions();
        View centre = main.getFragmentManager().findFragmentByTag("5").getView();
        settle(CenterFragment.class.getName());
        // The username still shows while money stays empty, so losing the centre data blanks only
        // the fields that data fills.
        assertEquals("alice", text(centre, R.id.username));
        assertEquals("", text(centre, R.id.money));
    }

    @Test
    public void walletShowsTheBalancesAndOpensTheCashLog() throws Exception {
        login("alice", "alice123");
        AccountShowActivity wallet = start(AccountShowActivity.class);
        View root = wallet.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.username).equals("alice"));
        assertEquals("100", text(root, R.id.money));
        // These values must match the wallet data the stub server holds for alice.
        assertEquals("20", text(root, R.id.used_money));
        assertEquals("0", text(root, R.id.freeze_money));
        assertEquals(CashActivity.class.getName(), started(wallet, R.id.btn_account_record));
    }

    @Test
    public void walletWithoutAnAnswerLeavesTheFieldsEmpty() throws Exception {
        login("alice", "alice123");
        // Going offline before the screen starts makes its first load fail.
        offline();
        AccountShowActivity wallet = start(AccountShowActivity.class);
        settle(AccountShowActivity.class.getName());
        // Even the username stays empty although alice is logged in locally, so the wallet fills
        // every field from the reply.
        assertEquals("", text(wallet, R.id.username));
        assertEquals("", text(wallet, R.id.freeze_money));
    }

    @Test
    public void passwordChangeChecksTheFieldsAndTheOldPassword() throws Exception {
        login("alice", "alice123");
        SecurityActivity security = start(SecurityActivity.class);
        assertEquals(PasswordActivity.class.getName(), started(security, R.id.btn_password));
        assertEquals(VerifyActivity.class.getName(), started(security, R.id.btn_verify));

        PasswordActivity password = start(PasswordActivity.class);
        int[] fields = {R.id.et_old_password, R.id.et_new_password, R.id.et_renew_password};
        // Each row holds old, new and repeated password, then the expected dialog text. Length and
        // match are checked before the old password, and the success row must stay last, because
        // after it alice123 no longer works.
        String[][] cases = {
                {"alice123", "abc", "abc", "密码长度至少6位"},
                {"alice123", "newpass1", "newpass2", "两次密码不一致"},
                {"wrong123", "newpass1", "newpass1", "旧的密码错误"},
                {"alice123", "newpass1", "newpass1", "修改成功"}};
        for (String[] c : cases) {
            type(password, fields, c);
            password.findViewById(R.id.btn_submit).performClick();
            waitForDialog(c[3]);
        }
        // The change took effect on the server: only the new password logs in.
        assertEquals("error", loginCode("alice", "alice123"));
        assertEquals("success", loginCode("alice", "newpass1"));
    }

    @Test
    public void verifySendsACodeAndAcceptsOnlyThatCode() throws Exception {
        login("alice", "alice123");
        VerifyActivity verify = start(VerifyActivity.class);
        // The form area appears only after the screen's first load completes.
        waitFor(() -> verify.findViewById(R.id.verify_area).getVisibility() == View.VISIBLE);
        int[] phone = {R.id.et_phone};
        TextView send = verify.findViewById(R.id.item_send);
        type(verify, phone, "12345");
        send.performClick();
        // A short number must send nothing. The test checks that nothing happened, so there is no
        // condition to wait for and it sleeps instead.
        Thread.sleep(300);
        JSONObject alice = server.find("users", "uid", 1);
        assertFalse(alice.has("verify"));
        type(verify, phone, "13800000003");
        send.performClick();
        // 13800000003 is already used on the server, and the send button keeps its idle label.
        waitForDialog("该手机号码已经使用过了");
        assertEquals("点击发送", send.getText().toString());

        type(verify, phone, "13912345678");
        send.performClick();
        // A fresh number starts the 120-second countdown on the button.
        waitFor(() -> send.getText().toString().equals("已发送，120秒后重试"));
        // The code is read from the server's own user row, where the send stored it.
        String code = alice.getJSONObject("verify").getString("code");
        int[] fields = {R.id.et_phone, R.id.et_code};
        // Picks a code sure to differ from the real one: "000000" unless that is the code, in
        // which case "111111".
        type(verify, fields, "13912345678", code.equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.btn_submit).performClick();
        waitForDialog("验证失败");
        type(verify, fields, "13912345678", code);
        verify.findViewById(R.id.btn_submit).performClick();
        waitForDialog("验证成功");
        // A correct code also stores the phone on the server row.
        assertEquals("13912345678", alice.getString("phone"));
        // Closing the success dialog with its negative button swaps the form for the done area.
        clickDialog(R.id.btn_negative);
        waitFor(() -> verify.findViewById(R.id.ok_area).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, verify.findViewById(R.id.verify_area).getVisibility());
    }

    @Test
    public void avatarUploadsThePickedImage() throws Exception {
        login("alice", "alice123");
        File cached = new File(Avatar.getAvatarPath(RuntimeEnvironment.getApplication()));
        // The first start caches the avatar, and the second start then shows it from that file.
        start(AvatarActivity.class);
        waitFor(() -> cached.length() > 0);
        AvatarActivity screen = start(AvatarActivity.class);
        ImageView avatar = screen.findViewById(R.id.avatar);
        Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        assertNotNull(shown);
        // Snapshot of the cached bytes, to prove below that the upload rewrote them.
        byte[] before = Files.readAllBytes(cached.toPath());

        File picked = new File(screen.getCacheDir(), "picked.png");
        // A 50x50 PNG written with desktop ImageIO, so that width 50 can be traced through the
        // screen, the cache and the server.
        ImageIO.write(new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB), "png", picked);
        pick(screen, picked);
        waitFor(() -> "上传成功".equals(toast()));
        assertEquals(50, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
        assertFalse(Arrays.equals(before, Files.readAllBytes(cached.toPath())));
        assertEquals(50, ImageIO.read(new URL(GetHttpData.toServer(ApiServer.avatarUrl(1)))).getWidth());

        File empty = new File(screen.getCacheDir(), "empty.png");
        empty.createNewFile();
        pick(screen, empty);
        // An empty file is rejected at once, without any upload, so no wait is needed before
        // reading the toast.
        assertEquals("路径错误", toast());
        // With every session gone, a valid image reaches the server but is refused there.
        server.sessions.clear();
        pick(screen, picked);
        waitFor(() -> "上传失败".equals(toast()));
    }

    @Test
    public void avatarPickWithoutAGalleryRowUploadsNothing() throws Exception {
        login("alice", "alice123");
        AvatarActivity screen = start(AvatarActivity.class);
        screen.findViewById(R.id.pick_up).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // the gallery (Robolectric's media provider) has no row for this image
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // A null toast shows that the pick ended silently, with no upload and no message.
        assertNull(toast());
    }

    /**
     * Answers the pick with a file Uri; the test above uses a content Uri instead, to reach the
     * gallery-lookup path.
     */
    private static void pick(AvatarActivity screen, File image) {
        screen.findViewById(R.id.pick_up).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    @Test
    public void destoryNeedsTheAgreementThenRemovesTheUser() throws Exception {
        login("bob", "bob12345");
        DestoryActivity destory = start(DestoryActivity.class);
        // Without the agreement ticked, the click is refused and bob stays on the server.
        destory.findViewById(R.id.destory).performClick();
        assertEquals("请先阅读并同意注销说明", toast());
        assertNotNull(server.find("users", "username", "bob"));

        destory.findViewById(R.id.agree_privacy).performClick();
        destory.findViewById(R.id.destory).performClick();
        // Removal closes the screen, deletes the server row, clears the local login and makes
        // bob's password stop working.
        waitFor(destory::isFinishing);
        assertNull(server.find("users", "username", "bob"));
        assertFalse(user.isLocalLogined());
        assertEquals("error", loginCode("bob", "bob12345"));
        // bob's comment on post 101 stays listed
        Intent comments = new Intent(RuntimeEnvironment.getApplication(), com.ralvanix.myapplication.activity.CommentActivity.class)
                .putExtra("id", 101).putExtra("type", "wtfy");
        // Opens the public comment screen for item 101 with the extras id and type, and expects
        // its list still loaded.
        loaded(start(com.ralvanix.myapplication.activity.CommentActivity.class, comments).findViewById(R.id.list_view_area), 2);
    }

    @Test
    public void destoryWithoutAnAnswerSaysItFailedAndKeepsTheLogin() throws Exception {
        login("bob", "bob12345");
        DestoryActivity destory = start(DestoryActivity.class);
        destory.findViewById(R.id.agree_privacy).performClick();
        // Going offline after ticking the agreement makes only the removal request fail.
        offline();
        destory.findViewById(R.id.destory).performClick();
        waitFor(() -> "注销失败".equals(toast()));
        assertFalse(dialogShowing());
        // A failed removal must not log the user out locally.
        assertTrue(user.isLocalLogined());
    }
}
