/*
 * Robolectric tests drive PaymentActivity through its three pay buttons (Alipay, WeChat, UnionPay)
 * against the stubbed payment SDKs, checking the latest toast, whether the screen finishes and how
 * many "pay_back" broadcasts arrived. Each test logs in, opens the screen for an order and an
 * amount, sets the answer its SDK stub should give, clicks, and then waits with waitFor until the
 * expected toast or state shows up. A receiver registered before every test counts the pay_back
 * broadcasts in payBacks, so a paid case ends at exactly one and every failing case at zero.
 */
package com.briroza.linjiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.briroza.linjiang.activity.PaymentActivity;
import com.briroza.linjiang.constant.Constant;
import com.briroza.linjiang.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends AppTest {
    /**
     * An order id that the paying cases use; LJ99999999999 is the id the tests use for an unknown
     * order.
     */
    private static final String ORDER = "LJ20240501001";
    /**
     * Counts pay_back broadcasts; JUnit 4 makes a new test instance for each test method, so this
     * counter starts at 0 in every test.
     */
    private int payBacks;

    @Before
    public void listen() {
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                payBacks++;
            }
        }, new IntentFilter("pay_back"));
    }

    /**
     * Logs in first, then runs PaymentActivity through create, start and resume with the order id
     * and the amount "200.00" as a string extra.
     */
    private PaymentActivity open(String order) throws Exception {
        logIn(MEMBER, PASSWORD);
        Intent i = new Intent(app, PaymentActivity.class).putExtra("orderId", order).putExtra("paycount", "200.00");
        return Robolectric.buildActivity(PaymentActivity.class, i).setup().get();
    }

    /**
     * Compares only the newest toast, so after the click it waits until that toast's text is
     * exactly the expected message.
     */
    private static void click(Activity a, int id, String toast) {
        a.findViewById(id).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * A one-element array lets the lambda hand back the intent; getNextStartedActivity removes it
     * from the queue, so each call yields the next activity start.
     */
    private Intent wxStarted() {
        Intent[] s = new Intent[1];
        waitFor(() -> (s[0] = shadowOf(app).getNextStartedActivity()) != null);
        return s[0];
    }

    /**
     * Finishing the screen is how a completed payment shows here.
     */
    private static void paid(Activity a) {
        waitFor(() -> a.isFinishing());
    }

    @Test // the amount from the intent is shown; the back button closes the screen
    public void showsAmountAndCloses() throws Exception {
        PaymentActivity a = open(ORDER);
        assertEquals("200.00", ((TextView) a.findViewById(R.id.total_price)).getText().toString());
        a.findViewById(R.id.title_icon).performClick();
        assertTrue(a.isFinishing());
    }

    @Test // Alipay: payInfo, then PayTask answers 9000: success, pay_back, closed
    public void alipayPays() throws Exception {
        PaymentActivity a = open(ORDER);
        // PayTask reads this status when pay runs, so it must be set before the click; 9000 comes
        // back as resultStatus={9000}.
        PayTask.setResultStatus("9000");
        click(a, R.id.zhifubao, "支付成功");
        paid(a);
        waitFor(() -> payBacks == 1);
    }

    @Test // Alipay: 8000 pending, unpaid fails, an unknown order shows the server's msg
    public void alipayOtherResults() throws Exception {
        PaymentActivity a = open(ORDER);
        PayTask.setResultStatus("8000");
        click(a, R.id.zhifubao, "支付结果确认中");
        // With no status set, the stub answers 6001, which the screen reports as a failure.
        PayTask.setResultStatus(null);
        click(a, R.id.zhifubao, "支付失败");
        // A second screen for the unknown order; the first one, a, must still be open afterwards.
        click(open("LJ99999999999"), R.id.zhifubao, "订单不存在");
        assertFalse(a.isFinishing());
        assertEquals(0, payBacks);
    }

    @Test // WeChat: payInfo fills the PayReq, sendReq opens WXPayEntryActivity, errCode 0 pays
    public void weixinPays() throws Exception {
        PaymentActivity a = open(ORDER);
        WXAPIFactory.setInstalled(true, 0);
        a.findViewById(R.id.weixin).performClick();
        Intent wx = wxStarted();
        assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
        // Building the entry activity from the started intent delivers the WeChat answer; that
        // activity finishes at once after handling it.
        WXPayEntryActivity w = Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup().get();
        assertTrue(w.isFinishing());
        paid(a);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> payBacks == 1);
    }

    @Test // WeChat: not installed, an answer that is not JSON, cancelled (-2), error (-1), unknown order, another app's result
    public void weixinOtherResults() throws Exception {
        PaymentActivity a = open(ORDER);
        click(a, R.id.weixin, "请先安装微信客户端！");
        // Points every request at an HTML page, so the answer cannot be read as JSON; the next
        // line restores the base URL, or the later steps would fail the same way.
        Constant.Url = server.baseUrl() + "/pages/aboutus.html?"; // every call answered with an HTML page
        click(a, R.id.weixin, "支付信息请求失败");
        Constant.Url = server.baseUrl();
        WXAPIFactory.setInstalled(true, -2);
        a.findViewById(R.id.weixin).performClick();
        Robolectric.buildActivity(WXPayEntryActivity.class, wxStarted()).setup();
        waitFor(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        WXAPIFactory.setInstalled(true, -1);
        a.findViewById(R.id.weixin).performClick();
        Robolectric.buildActivity(WXPayEntryActivity.class, wxStarted()).setup();
        waitFor(() -> "支付错误".equals(ShadowToast.getTextOfLatestToast()));
        click(open("LJ99999999999"), R.id.weixin, "支付信息请求失败");
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        // The result comes from another package's context with errCode 0; the screen must ignore
        // it and stay open.
        app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent(PaymentActivity.RECEIVER).putExtra("errCode", 0));
        // Runs the queued main-thread work, so any receiver has handled the broadcast before the
        // assertions below.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        assertEquals(0, payBacks);
    }

    @Test // UnionPay: payInfo's tn starts the payment app; "success" without result_data pays
    public void unionPayPays() throws Exception {
        PaymentActivity a = open(ORDER);
        UPPayAssistEx.setInstalled(true);
        a.findViewById(R.id.yinlian).performClick();
        Intent pay = nextStarted(a);
        assertEquals("com.unionpay.uppay.PAY", pay.getAction());
        // The tn from payInfo must be exactly 21 digits.
        assertTrue(pay.getStringExtra("tn").matches("\\d{21}"));
        // Hands the UnionPay answer back to the screen as the result of the activity it started.
        shadowOf(a).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        paid(a);
        assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
        waitFor(() -> payBacks == 1);
    }

    @Test // UnionPay: not installed, fail, cancel, success with signed result_data pays
    public void unionPayOtherResults() throws Exception {
        PaymentActivity a = open(ORDER);
        click(a, R.id.yinlian, "请先安装银联在线支付服务!");
        UPPayAssistEx.setInstalled(true);
        a.findViewById(R.id.yinlian).performClick();
        Intent pay = nextStarted(a);
        shadowOf(a).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("pay_result", "fail"));
        assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
        shadowOf(a).receiveResult(pay, Activity.RESULT_CANCELED, new Intent().putExtra("pay_result", "cancel"));
        assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // A success that carries result_data, a JSON with a sign and a data string that repeats
        // this payment's tn, must also count as paid.
        shadowOf(a).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success")
                .putExtra("result_data", "{\"sign\":\"c2lnbg==\",\"data\":\"pay_result=success&tn=" + pay.getStringExtra("tn") + "\"}"));
        paid(a);
        assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
        waitFor(() -> payBacks == 1);
    }
}
