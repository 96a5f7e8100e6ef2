/*
 * Base class for the Robolectric app tests. Before each test it starts a BackendServer and points
 * the app's Constant.Url at it. After each test it stops the server and clears the static state
 * the app and the SDK classes keep. waitFor is the polling core that dialog and nextStarted build
 * on, and subclasses also use it for toasts. call and logIn reach the backend directly with the
 * same signed body the app sends, and logIn also stores the session where the app reads it.
 */
package com.briroza.linjiang;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;


import backend.BackendServer;

import cn.jpush.android.api.JPushInterface;

import com.alipay.sdk.app.PayTask;
import com.briroza.linjiang.constant.Constant;
import com.briroza.linjiang.modle.Global;
import com.briroza.linjiang.okhttp.LJHttpClient;
import com.briroza.linjiang.sp.LJSP;
import com.briroza.linjiang.utils.EncryptUtils;
import com.briroza.linjiang.utils.LJDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starts the backend stand-in for each test, points Constant.Url at it and resets the app's static state after. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * An existing account at the backend, used by logIn and by the UI tests.
     */
    protected static final String MEMBER = "13800000001", PASSWORD = "abc123";
    protected BackendServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        // Set before any activity is built, so every app request in the test goes to this server.
        Constant.Url = server.baseUrl();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void reset() throws Exception {
        server.stop();
        // Nulls the LJSP singleton field by reflection, so the next getInstance creates a fresh
        // object instead of keeping the previous test's values.
        Field f = LJSP.class.getDeclaredField("ljsp");
        f.setAccessible(true);
        f.set(null, null);
        LJHttpClient.headers.put("token", "");
        // These fields are static and would otherwise carry over into the next test; the same
        // holds for the SDK flags below.
        Global.workItemId = Global.child_workItemId = Global.child_workItem = "";
        PayTask.setResultStatus(null);
        WXAPIFactory.setInstalled(false, -2);
        UPPayAssistEx.setInstalled(false);
        JPushInterface.setAlias(app, 0, null);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is 10000 ms from now. The condition is checked after each idle and before
        // the deadline test, so a result that arrives in the last round still passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs main-thread work that HTTP callbacks posted, which is where most awaited
            // changes happen.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                // The short sleep gives background threads time to finish their requests between
                // rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for a shown LJDialog with that message. */
    protected static Dialog dialog(String message) {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            // Rescans every shown dialog each round; if several match, the last in the list is
            // returned.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof LJDialog && d.isShowing()
                        && message.equals(((TextView) d.findViewById(R.id.message)).getText().toString())) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the next activity that the given one starts. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so successive calls yield
        // successive starts.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Gives the device a last known fix beside the data's workers. */
    protected void placeDevice() {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(36.0670);
        l.setLongitude(120.3830);
        l.setTime(System.currentTimeMillis());
        // The shadow LocationManager returns this fix from getLastKnownLocation for the GPS
        // provider.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** Posts a signed body to the backend as the app does; returns the answer. */
    protected JsonObject call(String path, JsonObject body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("content-type", "application/json");
        c.setRequestProperty("token", token);
        JsonObject req = new JsonObject();
        req.add("requestBody", body);
        // The request wraps the body as {"requestBody": body, "sign": MD5 of the body's JSON}, so
        // an empty body is signed over "{}".
        req.addProperty("sign", EncryptUtils.md5(body.toString()));
        try (OutputStream out = c.getOutputStream()) {
            out.write(req.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter matches only the start of input, so next() returns the whole
            // response body at once.
            return JsonParser.parseString(s.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    /** Logs a member in at the backend and stores the session the way LoginActivity does. */
    protected String logIn(String mobile, String password) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("mobile", mobile);
        body.addProperty("password", EncryptUtils.md5(password));
        body.addProperty("reportLogin", "true");
        // The token and audit status are taken from the reply's objValue.
        JsonObject user = call("/app/rest/busMember/login", body, "").getAsJsonObject("objValue");
        String token = user.get("token").getAsString();
        LJSP sp = LJSP.getInstance(app);
        sp.setToken(token);
        sp.setLoginStatus(true);
        sp.setMemberAuditStatus(user.get("memberAuditStatus").getAsString());
        // The header makes the app's HTTP client send this token, as a real login would.
        LJHttpClient.headers.put("token", token);
        return token;
    }
}
