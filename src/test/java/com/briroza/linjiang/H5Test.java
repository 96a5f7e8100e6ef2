/*
 * Exercises the web page hosts H5Activity and H5WithTitleActivity. start loads a page URL and
 * fires onPageFinished by hand, sent reads the JSON the activity last pushed into the page, and
 * bridge calls the "LJBridge" JavaScript interface as a page would. The tests follow bridge calls
 * into the screens they open: the picture flow through camera or gallery, ClipImageActivity and
 * upload, the member map, the call dialog, and payment with its broadcast back. A content provider
 * registered under the MediaStore authority answers media-store calls.
 */
package com.briroza.linjiang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.graphics.*;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.briroza.linjiang.activity.*;
import com.briroza.linjiang.constant.Constant;
import com.briroza.linjiang.modle.Global;
import com.briroza.linjiang.okhttp.LJHttpClient;
import com.briroza.linjiang.sp.LJSP;
import com.briroza.linjiang.utils.EncryptUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.*;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

/**
 * Native graphics so bitmaps are really drawn, encoded, decoded and compared pixel by pixel.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class H5Test extends AppTest {
    private static final String PAGES = "file:///android_asset/pages/";

    /** The media scanner that the platform asks about a camera's output file: keeps the file uri. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Answers with the given path as a file uri under EXTRA_STREAM; the other methods return
         * null or 0.
         */
        public Bundle call(String method, String path, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return b;
        }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void scanner() {
        // Registered before each test so media-store calls made by the activity reach Media.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY,
                Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY).get());
    }

    private static WebView web(Activity a) {
        return (WebView) a.findViewById(R.id.webview);
    }

    private static void bridge(Activity a, String name, String data) throws Exception {
        // Fetches the object the activity registered as "LJBridge" and invokes its call method
        // reflectively with an empty third argument; setAccessible also covers a non-public class.
        Object js = shadowOf(web(a)).getJavascriptInterface("LJBridge");
        Method m = js.getClass().getMethod("call", String.class, String.class, String.class);
        m.setAccessible(true);
        m.invoke(js, name, data, "");
        // Bridge work posted to the main thread runs before the test checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> type, String url) {
        ActivityController<T> c = Robolectric.buildActivity(type, new Intent().putExtra("fileUrl", url)).setup();
        WebView w = web(c.get());
        // The shadow WebView only records the URL, so the page-finished callback is fired by hand;
        // the activity pushes its data into the page at that point.
        assertEquals(url, shadowOf(w).getLastLoadedUrl());
        shadowOf(w).getWebViewClient().onPageFinished(w, url);
        return c;
    }

    private static JsonObject sent(Activity a) {
        String js = shadowOf(web(a)).getLastEvaluatedJavascript();
        // Takes the text between the first '(' and the final character, a JSON string literal. For
        // example, f("{\"a\":1}") yields "{\"a\":1}", which parses to the string {"a":1} and then
        // to the object.
        String q = js.substring(js.indexOf('(') + 1, js.length() - 1);
        return JsonParser.parseString(JsonParser.parseString(q).getAsString()).getAsJsonObject();
    }

    private static File png(File f, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private String info(String token, String field) throws Exception {
        return call("/app/rest/busMember/info", new JsonObject(), token).getAsJsonObject("objValue").get(field).getAsString();
    }

    private static String param(String... kv) {
        JsonObject o = new JsonObject(), p = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        // The values go in as a JSON-encoded string, not a nested object: param("memberid",
        // "2001") gives {"param":"{\"memberid\":\"2001\"}"}. Arguments must come in key-value
        // pairs.
        p.addProperty("param", o.toString());
        return p.toString();
    }

    private static void toastAfter(int count, String text) {
        // The toast count, not its text, ends the wait, so an earlier toast with the same text
        // cannot satisfy it.
        waitFor(() -> ShadowToast.shownToastCount() > count);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Runs a picture call: camera or gallery, the clip screen's result (picture), then the upload's toast. */
    private static void upload(H5Activity a, String name, File picture, String toast) throws Exception {
        bridge(a, name, "");
        Intent req = nextStarted(a);
        Uri uri = Uri.fromFile(picture);
        Intent back = null;
        if (name.startsWith("camera")) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, req.getAction());
            // For the camera, the screen chooses where the photo goes, so the clip screen must
            // receive that output uri; the picture file is used only as the clip result.
            uri = req.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        } else {
            assertEquals(Intent.ACTION_PICK, req.getAction());
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, req.getData());
            assertEquals("image/*", req.getType());
            // For the gallery, the picked file uri comes back as the result's data.
            back = new Intent().setData(uri);
        }
        shadowOf(a).receiveResult(req, Activity.RESULT_OK, back);
        Intent clip = nextStarted(a);
        assertEquals(ClipImageActivity.class.getName(), clip.getComponent().getClassName());
        assertEquals(uri, clip.getData());
        assertEquals(2, clip.getIntExtra("type", 0));
        int n = ShadowToast.shownToastCount();
        // Replies as the clip screen would, with the picture's file uri as the clipped image.
        shadowOf(a).receiveResult(clip, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        toastAfter(n, toast);
    }

    @Test
    public void pageHostHandsTheBundleAndRunsThePageCalls() throws Exception {
        LJSP sp = LJSP.getInstance(app);
        // These preference and Global values must reach the page as one JSON object, under the
        // keys below, once it finishes loading.
        sp.setToken("tk");
        sp.setMemberId("1001");
        sp.setProvince("山东省");
        sp.setCity("青岛市");
        sp.setDistrict("市南区");
        Global.workItemId = "1";
        Global.child_workItemId = "11";
        Global.child_workItem = "水电工";
        ActivityController<H5Activity> c = start(H5Activity.class, PAGES + "setting.html");
        H5Activity a = c.get();
        assertEquals(JsonParser.parseString("{tokenid:'tk',memberid:'1001',proviceName:'山东省',cityName:'青岛市',"
                + "areaName:'市南区',workItemId:'1',child_workItemId:'11',child_workItem:'水电工'}"), sent(a));
        bridge(a, "gologin", "");
        assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        bridge(a, "modifyPassword", "");
        Intent reg = nextStarted(a);
        assertEquals(RegActivity.class.getName(), reg.getComponent().getClassName());
        assertEquals("modifyPassword", reg.getStringExtra("tag"));
        // Two history entries make back navigate inside the page instead of closing the activity.
        shadowOf(web(a)).pushEntryToHistory(PAGES + "setting.html");
        shadowOf(web(a)).pushEntryToHistory(PAGES + "profile2.html");
        a.onBackPressed();
        assertEquals(1, shadowOf(web(a)).getGoBackInvocations());
        assertFalse(a.isFinishing());
        bridge(a, "finish", "");
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
        // Destroying the page host clears the three Global item fields.
        assertEquals("", Global.workItemId + Global.child_workItemId + Global.child_workItem);
    }

    @Test
    public void avatarPhotoIsClippedUploadedAndBecomesTheAvatar() throws Exception {
        String token = logIn(MEMBER, PASSWORD);
        H5Activity a = start(H5Activity.class, PAGES + "profile2.html").get();
        bridge(a, "cameraHeader", "");
        Intent cam = nextStarted(a);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        Uri photo = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 300 by 200 photo where the camera was told to save it.
        png(new File(photo.getPath()), 300, 200);
        shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null);
        Intent clip = nextStarted(a);
        assertEquals(photo, clip.getData());
        ClipImageActivity ci = Robolectric.buildActivity(ClipImageActivity.class, clip).setup().get();
        // For this camera photo, the clip screen shows its second layout and hides the first.
        assertEquals(View.GONE, ci.findViewById(R.id.clipViewLayout1).getVisibility());
        View frame = ci.findViewById(R.id.clipViewLayout2);
        assertEquals(View.VISIBLE, frame.getVisibility());
        // Waits until the crop frame is laid out, so the crop has a size to work with.
        waitFor(() -> frame.getWidth() > 0);
        ci.findViewById(R.id.bt_ok).performClick();
        assertTrue(ci.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ci).getResultCode());
        Intent result = shadowOf(ci).getResultIntent();
        File clipped = new File(result.getData().getPath());
        assertTrue(clipped.isFile());
        byte[] bytes = Files.readAllBytes(clipped.toPath());
        Bitmap b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(200, b.getHeight(), 1.0);
        // The 300 by 200 photo comes out as a 200 by 200 square, within one pixel.
        assertEquals(200, b.getWidth(), 1.0);
        // Replaces the last evaluated script so sent() below reads only what the upload pushes.
        web(a).evaluateJavascript("", null);
        int n = ShadowToast.shownToastCount();
        shadowOf(a).receiveResult(clip, Activity.RESULT_OK, result);
        toastAfter(n, "上传成功");
        assertEquals(token, sent(a).get("tokenid").getAsString());
        try (InputStream in = new URL(info(token, "avatar")).openStream()) {
            // The avatar URL the backend then reports serves exactly the clipped bytes.
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void eachPictureCallUploadsToItsPath() throws Exception {
        String token = logIn("13800000002", "abc456");
        String avatar = info(token, "avatar");
        H5Activity a = start(H5Activity.class, PAGES + "user_validate2.html").get();
        File pic = png(new File(app.getCacheDir(), "p.png"), 40, 40);
        upload(a, "galleryHeader", pic, "上传成功");
        // The new avatar is assigned inside the assertion so later checks compare against it.
        assertNotEquals(avatar, avatar = info(token, "avatar"));
        upload(a, "cameraCardZ", pic, "上传成功");
        upload(a, "galleryCardZ", pic, "上传成功");
        // Two uploads of the same card side leave the audit status at "1", and uploading the other
        // side raises it to "2"; none of these change the avatar.
        assertEquals("1", info(token, "memberAuditStatus"));
        upload(a, "cameraCardF", pic, "上传成功");
        assertEquals("2", info(token, "memberAuditStatus"));
        assertEquals(avatar, info(token, "avatar"));
        JsonObject body = new JsonObject();
        call("/app/rest/bmSecurityCode/register/13800000009", body, "");
        body.addProperty("mobile", "13800000009");
        body.addProperty("password", EncryptUtils.md5("abc999"));
        body.addProperty("securityCode", server.lastCode("13800000009"));
        String fresh = call("/app/rest/busMember/register", body, "").getAsJsonObject("objValue").get("token").getAsString();
        // Only the client header gets the new member's token, so the uploads below run as that
        // member while the preferences stay unchanged.
        LJHttpClient.headers.put("token", fresh);
        upload(a, "galleryCardF", pic, "上传成功");
        // The sides may come in either order: F first gives "1", then Z gives "2".
        assertEquals("1", info(fresh, "memberAuditStatus"));
        upload(a, "cameraCardZ", pic, "上传成功");
        assertEquals("2", info(fresh, "memberAuditStatus"));
    }

    @Test
    public void photoErrorPaths() throws Exception {
        H5Activity a = start(H5Activity.class, PAGES + "profile2.html").get();
        File pic = png(new File(app.getCacheDir(), "p.png"), 40, 40);
        // Without a login, the upload ends with the generic failure toast.
        upload(a, "galleryHeader", pic, "上传失败，请重试");
        logIn(MEMBER, PASSWORD);
        // A base URL under a path the backend does not serve gives the same failure toast.
        Constant.Url = server.baseUrl() + "/none";
        upload(a, "galleryHeader", pic, "上传失败，请重试");
        Constant.Url = "http://127.0.0.1:1/banmen";
        // An unreachable server gives the network toast instead.
        upload(a, "galleryHeader", pic, "网络不给力");
        bridge(a, "cameraHeader", "");
        shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_CANCELED, null);
        // A cancelled camera opens no clip screen.
        assertNull(shadowOf(a).getNextStartedActivity());
        bridge(a, "galleryHeader", "");
        shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        Intent clip = nextStarted(a);
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(a).receiveResult(clip, Activity.RESULT_CANCELED, null);
        // A cancelled clip shows no new dialog.
        assertSame(before, ShadowDialog.getLatestDialog());
        ClipImageActivity ci = Robolectric.buildActivity(ClipImageActivity.class, clip).setup().get();
        ci.findViewById(R.id.btn_cancel).performClick();
        assertTrue(ci.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ci).getResultCode());
        clip.setData(Uri.fromFile(new File(pic.getParent(), "none.png")));
        ci = Robolectric.buildActivity(ClipImageActivity.class, clip).setup().get();
        // A missing file makes the clip screen show a toast and finish at once.
        assertEquals("图片加载失败", ShadowToast.getTextOfLatestToast());
        assertTrue(ci.isFinishing());
    }

    @Test
    public void memberMapShowsTheMembersLastPlace() throws Exception {
        logIn(MEMBER, PASSWORD);
        H5Activity a = start(H5Activity.class, PAGES + "ServiceStatus.html").get();
        bridge(a, "MemberMap", param("memberid", "2001"));
        Intent i = nextStarted(a);
        assertEquals(ShowLocationMap.class.getName(), i.getComponent().getClassName());
        assertEquals("2001", i.getStringExtra("memberid"));
        ShowLocationMap m = Robolectric.buildActivity(ShowLocationMap.class, i).setup().get();
        MapView map = (MapView) m.findViewById(R.id.map);
        // The member's last place arrives asynchronously; exactly one marker is expected.
        waitFor(() -> map.getMap().getMapScreenMarkers().size() == 1);
        Marker mk = map.getMap().getMapScreenMarkers().get(0);
        LatLng at = new LatLng(36.0685, 120.3842);
        assertEquals(at, mk.getPosition());
        assertEquals(at, map.getMap().getCameraPosition().target);
        assertEquals(16f, map.getMap().getCameraPosition().zoom, 0f);
        View label = View.inflate(m, R.layout.location2, null);
        ((TextView) label.findViewById(R.id.title)).setText("2024-05-01 08:30:00");
        // The marker icon must match, pixel for pixel, the location2 layout rendered with the
        // point's time as its title.
        assertTrue(mk.getOptions().getIcon().getBitmap(m).sameAs(ShowLocationMap.convertViewToBitmap(label)));
        m.findViewById(R.id.title_icon).performClick();
        assertTrue(m.isFinishing());
        // putExtra changes the same intent, so the second screen asks for member 1002, for whom
        // the backend has no place.
        ShowLocationMap none = Robolectric.buildActivity(ShowLocationMap.class, i.putExtra("memberid", "1002")).setup().get();
        waitFor(() -> ShadowLog.getLogsForTag("LJ").stream().anyMatch(l -> l.msg.contains("暂无该用户的位置信息")));
        // Runs work posted after the log line before checking that no marker was added.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((MapView) none.findViewById(R.id.map)).getMap().getMapScreenMarkers().isEmpty());
    }

    @Test
    public void phoneCallAsksFirst() throws Exception {
        H5Activity a = start(H5Activity.class, PAGES + "ServiceStatus.html").get();
        bridge(a, "Phone", "{\"param\":\"13800000001\"}");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("拨打电话", shadowOf(d).getTitle().toString());
        assertEquals("13800000001", shadowOf(d).getMessage().toString());
        // The call intent starts only after the confirmation's positive button.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent call = nextStarted(a);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:13800000001"), call.getData());
        bridge(a, "Phone", "{\"param\":\"13800000001\"}");
        d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void payFromAPageAndBack() throws Exception {
        LJSP.getInstance(app).setToken("tk");
        H5Activity list = start(H5Activity.class, PAGES + "UserRequirementsList.html").get();
        bridge(list, "OrderPayBack", param("orderid", "LJ20240501001", "paycount", "200.00", "pagefrom", "UserRequirementsList"));
        Intent pay = nextStarted(list);
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("LJ20240501001", pay.getStringExtra("orderId"));
        assertEquals("200.00", pay.getStringExtra("paycount"));
        H5Activity details = start(H5Activity.class, PAGES + "orderDetails.html").get();
        bridge(details, "OrderPayBack", param("orderid", "LJ20240501002", "paycount", "350.50", "pagefrom", "orderDetails"));
        nextStarted(details);
        // One broadcast reaches both open pages, and each reacts according to the pagefrom it
        // sent.
        app.sendBroadcast(new Intent(H5Activity.RECEIVER));
        shadowOf(Looper.getMainLooper()).idle();
        // The list page receives a payBack push along with the token.
        assertEquals(JsonParser.parseString("{tokenid:'tk',payBack:'1'}"), sent(list));
        // The order details page reloads once.
        assertEquals(1, shadowOf(web(details)).getReloadInvocations());
    }

    @Test
    public void badPageDataStartsNothing() throws Exception {
        H5Activity a = start(H5Activity.class, PAGES + "orderDetails.html").get();
        String js = shadowOf(web(a)).getLastEvaluatedJavascript();
        // A missing memberid, a missing paycount and a Phone argument that is not JSON must start
        // nothing and show no dialog.
        bridge(a, "MemberMap", param());
        bridge(a, "OrderPayBack", param("orderid", "LJ20240501001"));
        bridge(a, "Phone", "13800000001");
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Without pagefrom, the payment screen still starts.
        bridge(a, "OrderPayBack", param("orderid", "LJ20240501001", "paycount", "200.00"));
        nextStarted(a);
        app.sendBroadcast(new Intent(H5Activity.RECEIVER));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(web(a)).getReloadInvocations());
        // The same string object means the broadcast caused neither a reload nor a new script.
        assertSame(js, shadowOf(web(a)).getLastEvaluatedJavascript());
    }

    @Test
    public void titlePageLoadsItsUrlAndCloses() throws Exception {
        LJSP.getInstance(app).setToken("tk");
        H5WithTitleActivity t = start(H5WithTitleActivity.class, server.baseUrl() + "/pages/aboutus.html").get();
        // The title page host pushes only the token.
        assertEquals(JsonParser.parseString("{tokenid:'tk'}"), sent(t));
        t.findViewById(R.id.title_icon).performClick();
        assertTrue(t.isFinishing());
        t = start(H5WithTitleActivity.class, server.baseUrl() + "/pages/aboutus.html").get();
        // The finish bridge call closes this host too.
        bridge(t, "finish", "");
        assertTrue(t.isFinishing());
    }
}
