/*
 * Drives the login and registration screens and the home menu through Robolectric against the
 * backend started by AppTest. It checks toasts, dialogs, started activities, stored preferences
 * and what the backend reports for a token. Helpers type into and click views by id. Replies from
 * the network are awaited, while local validation messages are read right after the click.
 * loginResult and info reach the backend directly, and a second backend login makes the app's
 * stored token stale.
 */
package com.briroza.linjiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.briroza.linjiang.activity.H5WithTitleActivity;
import com.briroza.linjiang.activity.LoginActivity;
import com.briroza.linjiang.activity.RegActivity;
import com.briroza.linjiang.constant.Constant;
import com.briroza.linjiang.okhttp.LJHttpClient;
import com.briroza.linjiang.sp.LJSP;
import com.briroza.linjiang.utils.EncryptUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Login, forced login, expired sessions, registration, password reset and change, agreements, logout. */
public class AccountsTest extends AppTest {
    /**
     * NEW is a number the tests register or expect to be unregistered. CLOSED is set as
     * Constant.Url wherever the tests expect app requests to fail.
     */
    private static final String NEW = "13900000009", CLOSED = "http://127.0.0.1:1/banmen";

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void toast(String text) {
        // Waits instead of reading once, because the toast follows a network reply handled on the
        // main looper.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void started(Intent in, Class<?> c) {
        assertEquals(c.getName(), in.getComponent().getClassName());
    }

    private LoginActivity loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private RegActivity regScreen(Intent in) {
        return Robolectric.buildActivity(RegActivity.class, in).setup().get();
    }

    private JsonObject info(String token) throws Exception {
        return call("/app/rest/busMember/info", new JsonObject(), token);
    }

    /** A forced login at the backend; its result. */
    private String loginResult(String mobile, String pwd) throws Exception {
        JsonObject b = new JsonObject();
        b.addProperty("mobile", mobile);
        b.addProperty("password", EncryptUtils.md5(pwd));
        b.addProperty("reportLogin", "true");
        // Returns the backend's "result" field, which the tests compare with "true" or "false".
        // Called after logIn, it replaces that session, and forceLoginReplacesTheOtherSession
        // shows a replaced token is answered with code 5000.
        return call("/app/rest/busMember/login", b, "").get("result").getAsString();
    }

    private String askCode(RegActivity r, String mobile) {
        type(r, R.id.phone, mobile);
        click(r, R.id.ver2);
        // The code is read from the backend's record, because the app never shows it.
        waitFor(() -> server.lastCode(mobile) != null);
        return server.lastCode(mobile);
    }

    private void fill(RegActivity r, String phone, String code, String pwd, String pwd2) {
        type(r, R.id.phone, phone);
        type(r, R.id.ver, code);
        type(r, R.id.pwd, pwd);
        type(r, R.id.pwd2, pwd2);
    }

    private void assertSession(String mobile, String audit) throws Exception {
        LJSP sp = LJSP.getInstance(app);
        assertTrue(sp.getLoginStatus());
        assertEquals(audit, sp.getMemberAuditStatus());
        // The HTTP client's token header must match the stored token, so later app requests carry
        // this session.
        assertEquals(sp.getToken(), LJHttpClient.headers.get("token"));
        assertEquals(mobile, info(sp.getToken()).getAsJsonObject("objValue").get("mobile").getAsString());
        assertEquals(mobile, JPushInterface.getAlias());
    }

    @Test
    public void loginStoresSessionAndOpensHome() throws Exception {
        LoginActivity a = loginScreen();
        ((CheckBox) a.findViewById(R.id.rem_pwd)).setChecked(true);
        type(a, R.id.name, MEMBER);
        type(a, R.id.pwd, PASSWORD);
        click(a, R.id.login);
        started(nextStarted(a), MainActivity.class);
        assertTrue(a.isFinishing());
        assertSession(MEMBER, "3");
        LJSP sp = LJSP.getInstance(app);
        // With remember-password checked, all three values are stored; they are concatenated so
        // one assertion checks them all.
        assertEquals(MEMBER + PASSWORD + true, sp.getMobilePhone() + sp.getPassword() + sp.getRemPwdStatus());
        LoginActivity b = loginScreen();
        assertEquals(MEMBER + PASSWORD, text(b, R.id.name) + text(b, R.id.pwd));
        ((CheckBox) b.findViewById(R.id.rem_pwd)).setChecked(false);
        type(b, R.id.name, "13800000002");
        type(b, R.id.pwd, "abc456");
        click(b, R.id.login);
        started(nextStarted(b), MainActivity.class);
        // After a login with remember unchecked, phone and password are expected to be empty and
        // the flag false, so "" + "" + "false" gives "false".
        assertEquals("false", sp.getMobilePhone() + sp.getPassword() + sp.getRemPwdStatus());
    }

    @Test
    public void loginErrors() {
        LoginActivity a = loginScreen();
        click(a, R.id.login);
        // Empty-field messages come from local checks, so they are read right after the click
        // without waiting.
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.name, MEMBER);
        click(a, R.id.login);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.pwd, "abc124");
        click(a, R.id.login);
        // The wrong-password message needs a backend reply, so it is awaited.
        toast("用户名或密码错误");
        Constant.Url = CLOSED;
        type(a, R.id.pwd, PASSWORD);
        click(a, R.id.login);
        toast("请求超时");
        // A failed request must leave the login screen open and the stored login status false.
        assertFalse(a.isFinishing());
        assertFalse(LJSP.getInstance(app).getLoginStatus());
    }

    @Test
    public void forceLoginReplacesTheOtherSession() throws Exception {
        // An existing session for the same member makes the app's login ask before forcing a new
        // one.
        String old = logIn(MEMBER, PASSWORD);
        LoginActivity a = loginScreen();
        type(a, R.id.name, MEMBER);
        type(a, R.id.pwd, PASSWORD);
        click(a, R.id.login);
        dialog("该账号已登录,是否进行强制登录？").findViewById(R.id.positiveButton).performClick();
        started(nextStarted(a), MainActivity.class);
        assertSession(MEMBER, "3");
        assertNotEquals(old, LJSP.getInstance(app).getToken());
        // The token of the replaced session is rejected with code 5000.
        assertEquals("5000", info(old).get("code").getAsString());
    }

    @Test
    public void expiredSessionOpensLoginOnlyWhenLoggedIn() throws Exception {
        String[] code = new String[1];
        // Posts through the app's client with no token, since reset cleared the header. The sign
        // is the MD5 of "{}", the same rule call() applies to an empty body.
        LJHttpClient.postToken(Constant.Url + "/app/rest/busMember/info",
                "{\"requestBody\":{},\"sign\":\"" + EncryptUtils.md5("{}") + "\"}", new LJHttpClient.CallBack() {
                    public void onSuccess(String rst, String result) {
                        code[0] = rst;
                    }

                    public void onError(String message, Exception e) {
                        code[0] = "error";
                    }
                });
        waitFor(() -> code[0] != null);
        // Runs whatever the client posted to the main thread after the reply, so a started
        // activity would be visible here.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5000", code[0]);
        // With nobody logged in, a 5000 reply must not open the login screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        logIn(MEMBER, PASSWORD);
        // Replaces the session from logIn, so MainActivity's own requests carry a rejected token.
        loginResult(MEMBER, PASSWORD);
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent[] in = new Intent[1];
        waitFor(() -> (in[0] = shadowOf(app).getNextStartedActivity()) != null);
        started(in[0], LoginActivity.class);
        // The login screen must be started with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((in[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void registerChecks() {
        RegActivity r = regScreen(new Intent(app, RegActivity.class));
        // Each row holds phone, code, password, confirmation and the expected message. Each row
        // passes the check the previous row failed; for example, "1390000000" has ten digits and
        // is rejected as invalid.
        String[][] cases = {{"", "", "", "", "手机号不能为空"}, {"1390000000", "", "", "", "请输入有效手机号码"},
                {NEW, "", "", "", "验证码不能为空"}, {NEW, "1234", "", "", "密码不能为空，请重新输入"},
                {NEW, "1234", "abc12", "", "密码需要大于6位且小于32位"}, {NEW, "1234", "abcdefg", "", "密码须由字母与数字组成"},
                {NEW, "1234", "abc123", "", "密码不能为空"}, {NEW, "1234", "abc123", "abc124", "密码不一致，请重新输入"},
                {NEW, "1234", "abc123", "abc123", "请勾选用户协议"}};
        for (String[] c : cases) {
            fill(r, c[0], c[1], c[2], c[3]);
            click(r, R.id.reg);
            // Among these rows, only the password-format message appears in an LJDialog rather
            // than a toast.
            if (c[4].startsWith("密码须")) {
                dialog(c[4]);
            } else {
                assertEquals(c[4], ShadowToast.getTextOfLatestToast());
            }
        }
        assertFalse(r.isFinishing());
        TextView ver2 = r.findViewById(R.id.ver2);
        type(r, R.id.phone, "");
        click(r, R.id.ver2);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        // A number starting with 2 fails the mobile format check.
        type(r, R.id.phone, "23900000009");
        click(r, R.id.ver2);
        assertEquals("请输入有效手机号码", ShadowToast.getTextOfLatestToast());
        type(r, R.id.phone, MEMBER);
        click(r, R.id.ver2);
        dialog("该手机号已注册，请直接登录");
        // The code button stays enabled for an already registered number, since no code was sent.
        assertTrue(ver2.isEnabled());
    }

    @Test
    public void registerLogsInAndClosesLogin() throws Exception {
        LoginActivity login = loginScreen();
        click(login, R.id.reg);
        RegActivity r = regScreen(nextStarted(login));
        String code = askCode(r, NEW);
        TextView ver2 = r.findViewById(R.id.ver2);
        // Once a code is sent, the button shows a seconds countdown and is disabled.
        waitFor(() -> ver2.getText().toString().matches("\\d+s后重新获取"));
        assertFalse(ver2.isEnabled());
        ((CheckBox) r.findViewById(R.id.deal_check)).setChecked(true);
        // Appending "0" gives a code the backend rejects.
        fill(r, NEW, code + "0", "abc1234", "abc1234");
        click(r, R.id.reg);
        toast("验证码错误");
        type(r, R.id.ver, code);
        click(r, R.id.reg);
        toast("注册成功");
        waitFor(r::isFinishing);
        // Successful registration closes the registration screen and also the login screen that
        // opened it.
        waitFor(login::isFinishing);
        // A new member is logged in with audit status "1", compared with "3" for MEMBER.
        assertSession(NEW, "1");
    }

    @Test
    public void forgetPasswordSetsANewOne() throws Exception {
        LoginActivity login = loginScreen();
        click(login, R.id.find_pwd);
        RegActivity r = regScreen(nextStarted(login));
        assertEquals("忘记密码", text(r, R.id.title_text));
        assertEquals(View.GONE, r.findViewById(R.id.deal_demo).getVisibility());
        type(r, R.id.phone, NEW);
        click(r, R.id.ver2);
        dialog("该手机号尚未注册");
        String code = askCode(r, MEMBER);
        fill(r, MEMBER, code, "xyz789", "xyz789");
        click(r, R.id.reg);
        toast("密码修改成功");
        waitFor(r::isFinishing);
        shadowOf(Looper.getMainLooper()).idle();
        // Unlike registration, a password reset leaves the login screen open.
        assertFalse(login.isFinishing());
        assertEquals("false", loginResult(MEMBER, PASSWORD));
        assertEquals("true", loginResult(MEMBER, "xyz789"));
    }

    @Test
    public void modifyPasswordWithToken() throws Exception {
        logIn(MEMBER, PASSWORD);
        // Makes the token stored by logIn stale, so the first submit below is rejected.
        loginResult(MEMBER, PASSWORD);
        RegActivity r = regScreen(new Intent(app, RegActivity.class).putExtra("tag", "modifyPassword"));
        assertEquals("修改密码", text(r, R.id.title_text));
        assertEquals(View.GONE, r.findViewById(R.id.deal_demo).getVisibility());
        fill(r, MEMBER, askCode(r, MEMBER), "xyz789", "xyz789");
        click(r, R.id.reg);
        toast("登录已失效，请重新登录");
        // Stores a valid token again; the form keeps its fields and code, so the same click now
        // succeeds.
        logIn(MEMBER, PASSWORD);
        click(r, R.id.reg);
        toast("密码修改成功");
        waitFor(r::isFinishing);
        assertEquals("true", loginResult(MEMBER, "xyz789"));
    }

    @Test
    public void agreementsOpenTheirPages() {
        RegActivity r = regScreen(new Intent(app, RegActivity.class));
        // Ids are kept as strings only because each row shares a String array with its page name.
        String[][] deals = {{"" + R.id.reg_deal, "register_agreement.html"}, {"" + R.id.work_deal, "labor_agreement.html"}};
        for (String[] d : deals) {
            click(r, Integer.parseInt(d[0]));
            Intent in = nextStarted(r);
            started(in, H5WithTitleActivity.class);
            // Each agreement opens the title web screen with a page under the backend's base URL.
            assertEquals(server.baseUrl() + "/pages/" + d[1], in.getStringExtra("fileUrl"));
        }
        Constant.Url = CLOSED;
        click(r, R.id.reg_deal);
        // When requests fail, the agreement page is not opened and a failure toast is shown
        // instead.
        toast("条款请求失败，请重试");
    }

    @Test
    public void logoutFromMenu() throws Exception {
        String token = logIn(MEMBER, PASSWORD);
        placeDevice();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The member's name appears once the home screen's profile request returns.
        waitFor(() -> "王先生".equals(text(home, R.id.t0)));
        click(home, R.id.t7);
        dialog("是否退出当前账号").findViewById(R.id.positiveButton).performClick();
        started(nextStarted(home), LoginActivity.class);
        assertEquals("未登录", text(home, R.id.t0));
        // Confirmed logout also ends the session at the backend.
        assertEquals("5000", info(token).get("code").getAsString());
        token = logIn(MEMBER, PASSWORD);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Drains earlier started activities so the next read sees only what the following click
        // starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // Puts a mobile back into the name label, which the following click is expected to reset
        // to the logged-out text.
        type(home, R.id.t0, MEMBER);
        click(home, R.id.t7);
        // With no active network, the logout click opens the login screen at once, with no
        // confirmation dialog.
        started(shadowOf(app).getNextStartedActivity(), LoginActivity.class);
        assertEquals("未登录", text(home, R.id.t0));
        LJSP sp = LJSP.getInstance(app);
        assertEquals("", sp.getToken());
        assertFalse(sp.getLoginStatus());
        // Offline logout clears only local state; the backend still accepts the token.
        assertEquals("true", info(token).get("result").getAsString());
        click(home, R.id.t7);
        // When logged out, the same menu item simply opens the login screen.
        started(shadowOf(app).getNextStartedActivity(), LoginActivity.class);
    }
}
