/*
 * Robolectric tests that drive MainActivity, the home map screen, against a local backend and
 * check what it shows and starts. Most tests place a device fix through the shadow
 * LocationManager, then call open or home. They move time with later or poll with waitFor, then
 * check map markers, view text and visibility, started intents, dialogs and log lines. The ctl,
 * home and map fields are shared and set by open, so every view helper needs open first. The
 * static Constant.Url, Global ids and LJSP values also carry over between calls. edit and bare
 * repoint Constant.Url, so they must run before the activity is opened.
 */
package com.briroza.linjiang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.graphics.Point;
import android.location.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import backend.BackendServer;

import com.MainApp;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.briroza.linjiang.activity.*;
import com.briroza.linjiang.constant.Constant;
import com.briroza.linjiang.modle.*;
import com.briroza.linjiang.okhttp.LJHttpClient;
import com.briroza.linjiang.sp.LJSP;
import com.briroza.linjiang.utils.LJDialog;
import com.bumptech.glide.request.Request;
import com.google.gson.*;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

public class HomeTest extends AppTest {
    /**
     * Set by open; the controller is kept so tests can drive pause and resume on the same
     * activity.
     */
    private ActivityController<MainActivity> ctl;
    private MainActivity home;
    /**
     * The AMap view whose markers and projection the tap helpers use.
     */
    private MapView map;

    /** One answer for every Geocoder (the location stand-in makes one per fix). */
    @Implements(Geocoder.class)
    public static class Geo {
        /**
         * Static and never reset, so a value set by one test stays for every later Geocoder lookup
         * in the same class loader.
         */
        static List<Address> answer;

        /**
         * Returning true makes any Geocoder.isPresent check pass under Robolectric.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Ignores the coordinates and max, so every fix resolves to the same address list.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return answer;
        }
    }

    /**
     * Runs the application's onCreate by hand after saving a token, so the token must already be
     * in LJSP when onCreate copies it into the shared HTTP headers.
     */
    @Test
    public void appStartPutsSavedTokenAndOpensLauncher() {
        LJSP.getInstance(app).setToken("saved-token");
        ((MainApp) app).onCreate();
        assertEquals("saved-token", LJHttpClient.headers.get("token"));
        assertTrue(logged("JPush init"));
        assertTrue(MainApp.imageLoader.isInited());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // The fix is placed before opening, so the first location request already finds it and the
        // five default workers can load.
        placeDevice();
        open(launch);
        waitFor(() -> markers().size() == 5);
    }

    @Test
    @Config(shadows = Geo.class)
    public void nearbyWorkersComeWithTheFirstFixAfterEachResume() throws Exception {
        Address a = new Address(Locale.CHINA);
        a.setCountryName("中国");
        a.setAdminArea("山东省");
        a.setLocality("青岛市");
        a.setSubLocality("市南区");
        a.setThoroughfare("香港中路");
        a.setSubThoroughfare("10号");
        Geo.answer = Collections.singletonList(a);
        open(null);
        // No fix is placed yet, so the first request fails and no upload service may start.
        waitFor(() -> logged("location failed"));
        assertNull(shadowOf(app).getNextStartedService());
        placeDevice();
        // Advances the main looper twenty seconds so the delayed location request and its
        // callbacks run.
        later(20);
        waitFor(() -> markers().size() == 5);
        LJSP sp = LJSP.getInstance(app);
        // The Geo address fields are stored piece by piece, and their concatenation must rebuild
        // the full address in order.
        assertEquals("中国山东省青岛市市南区香港中路10号", sp.getCountry() + sp.getProvince() + sp.getCity()
                + sp.getDistrict() + sp.getStreet() + sp.getStreetNum());
        String skills = "";
        for (Marker m : markers()) {
            skills += worker(m).getWorkTypeDesc();
        }
        // Skills are joined in marker order, so this also pins the order in which the five markers
        // are added.
        assertEquals("水电工木工油漆工泥瓦工水电工", skills);
        assertEquals(UploadLocationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Another twenty seconds must start no second service, so the service starts only with the
        // first fix after a resume.
        later(20);
        assertNull(shadowOf(app).getNextStartedService());

        // Every call to this server succeeds without an objValue, so the nearby-workers request
        // gets no workers.
        HttpServer bare = bare(null);
        ctl.pause().resume();
        later(20);
        assertNotNull(shadowOf(app).getNextStartedService());
        // The log line carries the bare server's message, proving that the nearby request went to
        // it after the resume.
        waitFor(() -> logged("bare /banmen/app/rest/busMemberLocation/getActiveWorkersLocation"));
        bare.stop(0);
        // An empty answer must not clear the five markers from the earlier load.
        assertEquals(5, markers().size());

        // Points the app back at the real backend, since bare replaced Constant.Url.
        Constant.Url = server.baseUrl();
        moveDevice(36.12, 120.45);
        ctl.pause().resume();
        later(20);
        // After the move and resume, a tap at this fixed point must leave a single marker for one
        // known worker.
        tap(294, 26);
        waitFor(() -> markers().size() == 1 && "吴师傅".equals(worker(markers().get(0)).getMemberName()));
    }

    @Test
    public void workersWithoutUsableCoordinatesGetNoMarker() throws Exception {
        // Three workers: the first has an empty latitude, the second has no coordinates at all,
        // and only the third has both. So exactly one marker is expected.
        HttpServer bare = bare("[{\"memberId\":\"1\",\"latitude\":\"\",\"longitude\":\"120.3830\"},{\"memberId\":\"2\"},"
                + "{\"memberId\":\"3\",\"memberName\":\"吴师傅\",\"latitude\":\"36.0670\",\"longitude\":\"120.3830\"}]");
        placeDevice();
        open(null);
        waitFor(() -> markers().size() == 1);
        bare.stop(0);
        assertEquals("吴师傅", worker(markers().get(0)).getMemberName());
    }

    @Test
    public void markerTapFillsTheCardAndMapTapHidesIt() throws Exception {
        // Adds two workers with empty fields, one also with no name, to check how the card shows
        // missing values.
        edit(d -> {
            d.getAsJsonArray("workers").add(worker("2007", "钱师傅", "", "36.0670"));
            d.getAsJsonArray("workers").add(worker("2008", "", "木工", "36.0655"));
        });
        home();
        tapWorker("陈师傅");
        // Card name is the prefix, the name and the mobile in parentheses; the tapped worker's
        // member id is then stored in LJSP.
        assertEquals("技工：陈师傅(13900000003)", text(R.id.work_name));
        ImageView gender = home.findViewById(R.id.home_gender);
        assertEquals(R.drawable.home_girl, shadowOf(gender.getDrawable()).getCreatedFromResId());
        assertEquals("年龄：35 评分：4.90 技能：油漆工", card());
        assertEquals("" + View.VISIBLE + View.GONE + View.GONE, shown(R.id.needs, R.id.list_layout, R.id.work_needs));
        assertEquals("2003", LJSP.getInstance(app).getMemberId());
        tapWorker("张师傅");
        assertEquals(R.drawable.home_boy, shadowOf(gender.getDrawable()).getCreatedFromResId());
        tapWorker("钱师傅");
        assertEquals("技工：钱师傅", text(R.id.work_name));
        assertEquals(View.GONE, gender.getVisibility());
        // Empty age and score strings show as 0 and 0.00, and an empty sex hides the gender icon.
        assertEquals("年龄：0 评分：0.00 技能：", card());
        tapWorker("");
        assertEquals("技工：", text(R.id.work_name));
        // A tap away from every marker hides the card and shows the branch list again.
        tap(300, 400);
        assertEquals("" + View.GONE + View.VISIBLE + View.VISIBLE, shown(R.id.needs, R.id.list_layout, R.id.work_needs));
    }

    @Test
    public void inviteAsksLoginThenOpensInviteJobWhenOrdersAreOpen() throws Exception {
        // Logged out, invite must send the user to login first.
        home();
        tapWorker("张师傅");
        click(R.id.invite);
        assertStarted(LoginActivity.class);
        logIn(MEMBER, PASSWORD);
        ctl.pause().resume();
        // The invite flag is filled in asynchronously after resume, so the second click waits for
        // it.
        waitFor(() -> LJSP.getInstance(app).getCanInviteStatus());
        click(R.id.invite);
        assertPage("InviteJob.html");
    }

    @Test
    public void inviteWithoutOrdersFollowsTheAuditStatus() throws Exception {
        // Adds a member with audit status 4, to reach the rejected-audit branch.
        edit(d -> d.getAsJsonArray("members").add(JsonParser.parseString("{\"id\":\"1004\",\"mobile\":\"13800000004\","
                + "\"password\":\"444909dc29040f16312acf7a9d60247c\",\"name\":\"孙女士\",\"memberAuditStatus\":\"4\"}")));
        // Each row is mobile, password, menu name, and the follow-up dialog text, with null when
        // no dialog follows.
        String[][] members = {{"13800000002", "abc456", "李女士", "资料未提交审核, 马上去验证"},
                {"13800000004", "abc789", "孙女士", "资料审核未通过, 马上去验证"}, {"13800000003", "abc789", "赵先生", null},
                {MEMBER, PASSWORD, "王先生", null}};
        for (String[] m : members) {
            logIn(m[0], m[1]);
            home();
            waitFor(() -> m[2].equals(text(R.id.t0)));
            tapWorker("陈师傅");
            click(R.id.invite);
            // None of these accounts has an open order, so each invite first shows this dialog.
            confirm("尚未发布新的工单／工单未通过审核");
            // With a follow-up message, confirming leads to the validation page; otherwise the
            // third account gets an under-review toast and the last one is sent to publish a
            // request.
            if (m[3] != null) {
                confirm(m[3]);
                assertPage("user_validate2.html");
            } else if (m[2].equals("赵先生")) {
                assertEquals("资料正在审核中", ShadowToast.getTextOfLatestToast());
            } else {
                assertPage("Release_Requirements.html");
            }
        }
    }

    @Test
    public void workListShowsFourBranchesOfAtMostThreeClasses() throws Exception {
        home();
        ListView list = home.findViewById(R.id.listview);
        assertEquals(4, list.getChildCount());
        String[] names = {"水电", "木工", "泥瓦", "油漆"};
        for (int i = 0; i < 4; i++) {
            View row = list.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.work_name_tv)).getText().toString());
            ImageView logo = row.findViewById(R.id.work_iv);
            String url = server.baseUrl() + "/img/branch" + (i + 1) + ".png";
            // Waits until both the image view is filled and the loader's disk cache holds that
            // branch's logo file.
            waitFor(() -> logo.getDrawable() != null && MainApp.imageLoader.getDiskCache().get(url).exists());
            assertEquals(i == 0 ? 3 : 2, ((AdapterView<?>) row.findViewById(R.id.type_listview)).getChildCount());
        }
        // Preset child ids so the next check shows that a branch click clears them, giving "2||".
        Global.child_workItemId = Global.child_workItem = "x";
        list.getChildAt(1).findViewById(R.id.work_name_layout).performClick();
        assertPage("New_Type_Of_Work.html");
        assertEquals("2||", ids());
        AdapterView<?> classes = list.getChildAt(0).findViewById(R.id.type_listview);
        View second = classes.getChildAt(1);
        assertEquals("电路维修", ((TextView) second.findViewById(R.id.type_value_tv)).getText().toString());
        // Touch coordinates are relative to the class list: x is the centre of the second child,
        // and y is half a row height.
        float x = second.getLeft() + second.getWidth() / 2f, y = second.getHeight() / 2f;
        classes.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        classes.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        assertPage("New_Type_Of_Work.html");
        // A class tap sets branch 1, class id 102 and child item 1.
        assertEquals("1|102|1", ids());
    }

    @Test
    public void sideMenuShowsMemberBadgesAndVersion() throws Exception {
        logIn(MEMBER, PASSWORD);
        home();
        // The menu starts hidden and opens from the title icon.
        assertFalse(home.findViewById(R.id.t0).isShown());
        click(R.id.title_icon);
        assertTrue(home.findViewById(R.id.t0).isShown());
        waitFor(() -> "王先生".equals(text(R.id.t0)) && "2".equals(text(R.id.message_number)));
        assertEquals(server.baseUrl() + "/img/avatar1.png", glideModel(home.findViewById(R.id.header)));
        // "000" means all three badges are VISIBLE, since View.VISIBLE is 0.
        assertEquals("000", shown(R.id.work_number, R.id.require_number, R.id.message_number));
        assertEquals("22", text(R.id.work_number) + text(R.id.require_number));
        assertEquals("版本号:V1.0.0", text(R.id.version));
    }

    @Test
    public void sideMenuFallsBackAndHidesBadges() throws Exception {
        edit(d -> {
            // Gives the second member an empty name and 1000 unread messages, to test the
            // fallbacks.
            JsonObject m = d.getAsJsonArray("members").get(1).getAsJsonObject();
            m.addProperty("name", "");
            m.add("messages", JsonParser.parseString("[" + String.join(",", Collections.nCopies(1000, "{\"read\":false}")) + "]"));
        });
        logIn("13800000002", "abc456");
        home();
        // An empty name falls back to the mobile, and a large unread count shows as "...".
        waitFor(() -> "...".equals(text(R.id.message_number)) && "13800000002".equals(text(R.id.t0)));
        // GONE is 8 and VISIBLE is 0, so this expects "880": both counters hidden, message badge
        // shown.
        assertEquals("" + View.GONE + View.GONE + View.VISIBLE, shown(R.id.work_number, R.id.require_number, R.id.message_number));
        ImageView header = home.findViewById(R.id.header);
        assertShowsHomeHeader(header);
        // Logging out through the menu must keep the default header image.
        click(R.id.t7);
        confirm("是否退出当前账号");
        assertStarted(LoginActivity.class);
        assertShowsHomeHeader(header);
        // With login status cleared, resume must hide the message badge.
        LJSP.getInstance(app).setLoginStatus(false);
        ctl.pause().resume();
        assertEquals(View.GONE, home.findViewById(R.id.message_number).getVisibility());
    }

    @Test
    public void menuEntriesOpenTheirPagesOrLogin() throws Exception {
        home();
        int[] entries = {R.id.header, R.id.t0, R.id.t1, R.id.t2, R.id.t3, R.id.t4, R.id.t5, R.id.t6};
        for (int id : entries) {
            click(id);
            assertStarted(LoginActivity.class);
        }
        click(R.id.release_needs);
        assertPage("Whole_Jia_Zhuang.html");
        click(R.id.find_work);
        assertPage("Search_Job.html");
        logIn(MEMBER, PASSWORD);
        // Logged in, the first seven entries map to these pages in order; header and name both
        // open the profile.
        String[] pages = {"profile2", "profile2", "ServiceStatus", "UserRequirementsList", "MyNews", "setting", "feedback"};
        for (int i = 0; i < pages.length; i++) {
            click(entries[i]);
            assertPage(pages[i] + ".html");
        }
        // The about entry starts nothing until its page address has been fetched, so the click is
        // retried until an activity starts.
        waitFor(() -> {
            click(R.id.t6);
            return shadowOf(home).peekNextStartedActivity() != null;
        });
        assertEquals(server.baseUrl() + "/pages/aboutus.html", assertStarted(H5WithTitleActivity.class).getStringExtra("fileUrl"));

        // Port 1 on loopback is unreachable, so the page address request fails, a toast appears
        // and the entry stays inert.
        Constant.Url = "http://127.0.0.1:1/banmen";
        open(null);
        waitFor(() -> "条款请求失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        click(R.id.t6);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void newerVersionAsksToUpdateOnlyWithConfirm() throws Exception {
        home();
        // With the default version the check answers no update, and no LJDialog may be showing.
        waitFor(() -> logged("\"update\":\"false\""));
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof LJDialog && shown.isShowing());
        }

        // Raising the served version to 1.0.1 makes the app newer on the server, so the update
        // dialog must appear.
        edit(data -> data.getAsJsonObject("appVersion").getAsJsonObject("a").addProperty("version", "1.0.1"));
        home();
        Dialog d = dialog("发现新版本，立即更新!");
        // Back must not close the dialog, and it has no negative button, so only confirming
        // dismisses it.
        d.onBackPressed();
        assertTrue(d.isShowing());
        assertEquals(View.GONE, d.findViewById(R.id.negativeButton).getVisibility());
        d.findViewById(R.id.positiveButton).performClick();
        assertFalse(d.isShowing());
        assertEquals(server.baseUrl() + "/pages/download.html", assertStarted(H5WithTitleActivity.class).getStringExtra("fileUrl"));
    }

    @Test
    public void secondBackWithinTwoSecondsFinishes() {
        open(null);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void uploadServicePostsEachFixOnlyWithAToken() throws Exception {
        String token = logIn(MEMBER, PASSWORD);
        Robolectric.buildService(UploadLocationService.class).create();
        // Without a fix the service logs a failure and must make no add call.
        waitFor(() -> logged("location failed"));
        assertFalse(logged("busMemberLocation/add"));
        placeDevice();
        later(20);
        waitFor(() -> "36.067,120.383".equals(lastLocation(token)));
        moveDevice(36.068, 120.384);
        later(20);
        waitFor(() -> "36.068,120.384".equals(lastLocation(token)));
        // Clears only the in-memory header; the backend still knows the earlier token for
        // lastLocation.
        LJHttpClient.headers.put("token", "");
        moveDevice(36.069, 120.385);
        // Clearing the log makes the next check see only calls made after the token was removed.
        ShadowLog.clear();
        later(20);
        assertFalse(logged("busMemberLocation/add"));
        assertEquals("36.068,120.384", lastLocation(token));
    }

    /** A server that answers every call with result true and no objValue, but the nearby workers call with the given workers. */
    private static HttpServer bare(String workers) throws Exception {
        // Port 0 takes any free port; the real one is read back below.
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", ex -> {
            String uri = "" + ex.getRequestURI();
            // objValue is added only when workers is given and the path is the nearby-workers
            // call.
            String objValue = workers != null && uri.endsWith("getActiveWorkersLocation") ? ",\"objValue\":" + workers : "";
            // The message echoes the request path, so a logged response shows which call reached
            // this server.
            byte[] b = ("{\"result\":\"true\",\"msg\":\"bare " + uri + "\"" + objValue + "}").getBytes(StandardCharsets.UTF_8);
            // Length is the UTF-8 byte count, not the character count, because names may be
            // multi-byte.
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        bare.start();
        // Replaces Constant.Url, so callers must stop this server and restore the address
        // themselves.
        Constant.Url = "http://127.0.0.1:" + bare.getAddress().getPort() + "/banmen";
        return bare;
    }

    private void open(Intent launch) {
        // setup takes the activity to resumed and visible; a null intent gives the default launch
        // intent.
        ctl = Robolectric.buildActivity(MainActivity.class, launch).setup();
        home = ctl.get();
        map = home.findViewById(R.id.map);
    }

    private void home() {
        // The fix goes first, so the first location request succeeds; the wait then needs at least
        // five markers and a filled branch list.
        placeDevice();
        open(null);
        waitFor(() -> markers().size() >= 5 && ((ListView) home.findViewById(R.id.listview)).getChildCount() > 0);
    }

    private List<Marker> markers() {
        // Reads only the markers AMap reports as on screen.
        return map.getMap().getMapScreenMarkers();
    }

    /**
     * Down and up at one point with no time between form a click on the map.
     */
    private void tap(float x, float y) {
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void tapWorker(String name) {
        for (Marker m : markers()) {
            if (name.equals(worker(m).getMemberName())) {
                Point p = map.getMap().getProjection().toScreenLocation(m.getPosition());
                // Taps five pixels above the projected marker position; a missing name fails the
                // test with that name.
                tap(p.x, p.y - 5);
                return;
            }
        }
        fail(name);
    }

    private static Worker worker(Marker m) {
        // Cast assumes every marker's object is a Worker.
        return (Worker) m.getObject();
    }

    private void click(int id) {
        home.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static String ids() {
        // Joined with "|", so empty child values give "2||".
        return Global.workItemId + "|" + Global.child_workItemId + "|" + Global.child_workItem;
    }

    private String card() {
        return text(R.id.work_age) + " " + text(R.id.work_score) + " " + text(R.id.work_skill);
    }

    private String shown(int... ids) {
        String s = "";
        for (int id : ids) {
            // Appends raw visibility ints, for example VISIBLE, GONE, GONE becomes "088".
            s += home.findViewById(id).getVisibility();
        }
        return s;
    }

    private static void later(int seconds) {
        // Runs main-looper tasks due within the given simulated seconds; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static boolean logged(String part) {
        // Scans every log entry since the last ShadowLog.clear.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg != null && l.msg.contains(part));
    }

    private Intent assertStarted(Class<?> c) {
        // Takes the next started intent from home, so each call checks a new start.
        Intent i = nextStarted(home);
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    private void assertPage(String page) {
        Intent i = assertStarted(H5Activity.class);
        assertEquals("file:///android_asset/pages/" + page, i.getStringExtra("fileUrl"));
    }

    private static void confirm(String message) {
        // Clicks the positive button of the shown dialog with this message.
        dialog(message).findViewById(R.id.positiveButton).performClick();
    }

    private static Object glideModel(View v) throws Exception {
        // Reads the private model field of the view's tag by reflection, the model of the request
        // stored in that tag.
        Field f = v.getTag().getClass().getDeclaredField("model");
        f.setAccessible(true);
        return f.get(v.getTag());
    }

    /** Checks that Glide loads home_header into the view and, once the load has run, that the view shows it. */
    private static void assertShowsHomeHeader(ImageView v) throws Exception {
        assertEquals(R.drawable.home_header, glideModel(v));
        Request load = (Request) v.getTag();
        waitFor(() -> load.isComplete() || load.isFailed());
        assertNotNull(v.getDrawable());
    }

    private static JsonElement worker(String id, String name, String skill, String lat) {
        // Only id, name, skill and latitude vary; every other field is an empty string and
        // longitude is fixed.
        return JsonParser.parseString(String.format("{\"memberId\":\"%s\",\"memberName\":\"%s\",\"workTypeDesc\":\"%s\","
                + "\"memberMobile\":\"\",\"memberSex\":\"\",\"memberAge\":\"\",\"workerAppriseScore\":\"\","
                + "\"location\":{\"latitude\":\"%s\",\"longitude\":\"120.3830\"}}", id, name, skill, lat));
    }

    private void moveDevice(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Timestamp set one second ahead of the wall clock before the fix is stored as the GPS
        // last known location.
        l.setTime(System.currentTimeMillis() + 1000);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    private String lastLocation(String token) {
        try {
            // Reads member 1001's stored location with its token, as "lat,lng", or null when no
            // objValue comes back.
            JsonObject o = call("/app/rest/busMember/location", JsonParser.parseString("{\"memberId\":\"1001\"}")
                    .getAsJsonObject(), token).getAsJsonObject("objValue");
            return o == null ? null : o.get("latitude").getAsString() + "," + o.get("longitude").getAsString();
        } catch (Exception e) {
            // Checked exceptions are wrapped so the method can run inside waitFor lambdas.
            throw new RuntimeException(e);
        }
    }

    private void edit(Consumer<JsonObject> change) throws Exception {
        // Copies the backend data with the change applied into a fresh temp directory under
        // target. Images and pages stay linked to the originals.
        Path src = Paths.get("stubs/backend/data").toAbsolutePath();
        Path dir = Files.createTempDirectory(Paths.get("target").toAbsolutePath(), "data");
        JsonObject d = JsonParser.parseString(new String(Files.readAllBytes(src.resolve("data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(d);
        Files.write(dir.resolve("data.json"), d.toString().getBytes(StandardCharsets.UTF_8));
        Files.createSymbolicLink(dir.resolve("img"), src.resolve("img"));
        Files.createSymbolicLink(dir.resolve("pages"), src.resolve("pages"));
        server.stop();
        // The property is cleared in finally, so later starts use the default data even if this
        // one fails.
        System.setProperty("backend.data", dir.toString());
        try {
            server = BackendServer.start(0);
        } finally {
            System.clearProperty("backend.data");
        }
        // The restarted server takes a new free port, so the app's base address must follow it.
        Constant.Url = server.baseUrl();
    }
}
