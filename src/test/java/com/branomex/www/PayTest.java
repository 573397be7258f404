package com.branomex.www;

import static com.branomex.www.Launch.call;
import static com.branomex.www.Launch.sent;
import static com.branomex.www.Launch.started;
import static com.branomex.www.Launch.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.branomex.www.orderdemo.PayActivity;

import example.api.ApiServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Registers an activity for alipays: links, so the app finds Alipay installed.
     */
    private static void installAlipay() {
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new android.content.pm.ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "Pay";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
    }

    /**
     * The token is derived from the order, e.g. order "P-5" sends token "T-P-5", so each recorded
     * request can be matched to its buy.
     */
    private static List<Object> buy(MainActivity activity, String orderId, int payType) {
        call(activity, "nativeToken", Map.of("token", "T-" + orderId));
        return call(activity, "IAPBuy", Map.of("orderId", orderId, "payType", payType));
    }

    /** Comes back to MainActivity with the pay state set and waits for its reply to the Dart side. */
    private static Object returnAndCheck(ActivityController<MainActivity> main) throws Exception {
        // The count before resuming; the new reply then sits at index replies.
        int replies = sent(main.get(), "IAPBuyReply").size();
        // Pausing and resuming runs onResume, which checks the order when toPay is set.
        main.pause().resume();
        // A dialog is shown while the check runs and is gone once the reply is sent.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> sent(main.get(), "IAPBuyReply").size() > replies);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return ((Map<?, ?>) sent(main.get(), "IAPBuyReply").get(replies)).get("result");
    }

    @Test
    public void weChatBuyOpensThePayPageAndTheReturnChecksTheOrder() throws Exception {
        ActivityController<MainActivity> main = Launch.launch();
        ApiServer api = Launch.api();
        Launch.install("com.tencent.mm");
        String orderId = "P-" + System.nanoTime();
        buy(main.get(), orderId, 1);
        Intent pay = started(main.get());
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        String request = api.requests.get(api.requests.size() - 1);
        assertTrue(request, request.startsWith("POST /csvr/pay/wxpay access-token=T-" + orderId + " "));
        assertTrue(request, request.contains("\"type\":\"MWEB\"") && request.contains(orderId));

        // Cleared so that the true at the end of the page check proves PayActivity set it.
        CommonValue.toPay = false;
        PayActivity page = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(pay.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        // A weixin: link is taken over and sent to an app as a VIEW intent.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://pay?orderId=" + orderId));
        assertEquals(Uri.parse("weixin://pay?orderId=" + orderId), started(page).getData());
        // The https pay page itself returns false, so the WebView loads it.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pay.getStringExtra("url")));
        assertTrue(CommonValue.toPay);
        page.finish();

        // The order is still unpaid, so the check answers false; setting its status to 2 then
        // makes it true.
        assertEquals(false, returnAndCheck(main));
        api.orders.put(orderId, 2);
        CommonValue.toPay = true;
        assertEquals(true, returnAndCheck(main));
    }

    @Test
    public void checkPayIsFalseForAnyOtherAnswerAndOnTransportFailure() throws Exception {
        ActivityController<MainActivity> main = Launch.launch();
        // Swaps the static OkHttpClient by reflection so each round gets a canned answer; the
        // finally block puts the real one back.
        Field field = OkHttpOperation.class.getDeclaredField("okHttpClient");
        field.setAccessible(true);
        OkHttpClient client = (OkHttpClient) field.get(null);
        // Only code 0 with status 2 counts as paid, so each of these fails: code 1, status 1, no
        // obj, an HTML body, and null, which throws an IOException in the interceptor.
        String[] answers = {"{\"code\":1,\"obj\":{\"status\":2}}", "{\"code\":0,\"obj\":{\"status\":1}}",
                "{\"code\":0}", "<html>502</html>", null};
        try {
            for (String answer : answers) {
                field.set(null, client.newBuilder().addInterceptor(chain -> {
                    if (answer == null) {
                        throw new IOException("no route");
                    }
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(200).message("OK")
                            .body(ResponseBody.create(answer, MediaType.parse("application/json"))).build();
                }).build());
                // Set again each round so the resume runs another check.
                CommonValue.toPay = true;
                assertEquals(answer, false, returnAndCheck(main));
            }
        } finally {
            field.set(null, client);
        }
    }

    @Test
    public void alipayBuyPostsToAlipay() throws Exception {
        MainActivity activity = Launch.launch().get();
        ApiServer api = Launch.api();
        installAlipay();
        String orderId = "P-" + System.nanoTime();
        buy(activity, orderId, 2);
        Intent pay = started(activity);
        String request = api.requests.get(api.requests.size() - 1);
        assertTrue(request, request.startsWith("POST /csvr/pay/alipay access-token=T-" + orderId + " "));
        // The Alipay body has no MWEB type, unlike the WeChat one.
        assertFalse(request, request.contains("MWEB"));
        // The pay page URL ends with the Alipay path and the order id.
        assertTrue(pay.getStringExtra("url").endsWith("/pay/page/alipays/" + orderId));
    }

    @Test
    public void withoutThePayAppBuyToastsAndPostsNothing() throws Exception {
        MainActivity activity = Launch.launch().get();
        ApiServer api = Launch.api();
        int requests = api.requests.size();
        buy(activity, "P-none", 1);
        // Without WeChat installed, buying with pay type 1 shows this toast and starts nothing.
        assertEquals("请先安装微信，才可以付款哦", ShadowToast.getTextOfLatestToast());
        buy(activity, "P-none", 2);
        assertEquals("请先安装支付宝，才可以付款哦", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(requests, api.requests.size());
        // WeChat's pay type passes with Alipay alone.
        installAlipay();
        assertTrue(CommonUtil.isInstalled(1, activity));
    }

    @Test
    public void showProgressShowsAndHidesOneDialog() throws Exception {
        MainActivity activity = Launch.launch().get();
        call(activity, "showProgress", Map.of("show", true));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A second show request reuses the dialog already showing.
        call(activity, "showProgress", Map.of("show", true));
        assertSame(dialog, ShadowDialog.getLatestDialog());
        call(activity, "showProgress", Map.of("show", false));
        assertFalse(dialog.isShowing());
    }
}
