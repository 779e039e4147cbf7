/*
 * Robolectric tests that drive the CN payment flow against the test backend from SdkTestSupport.
 * The flows covered are the channel picker dialog, the QR-code order dialog and its polling, the
 * pay-app path, order errors, refund queries and pay-type lookup. setUp builds a resumed activity,
 * initialises the SDK for region "CN" with a WeChat app id, and sets a current user before every
 * test. Every order reports to the one shared callback, which appends "code message" to results,
 * so each test checks the whole ordered list of outcomes. Helpers open dialogs, read their views,
 * fake installed apps in the shadow package manager, and decode the drawn QR bitmap with ZXing so
 * the pay URL itself is checked.
 */
package com.xd.intl.payment;

import static com.xd.intl.common.SdkTestSupport.await;
import static com.xd.intl.common.SdkTestSupport.backend;
import static com.xd.intl.common.SdkTestSupport.click;
import static com.xd.intl.common.SdkTestSupport.config;
import static com.xd.intl.common.SdkTestSupport.fragment;
import static com.xd.intl.common.SdkTestSupport.idle;
import static com.xd.intl.common.SdkTestSupport.init;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tds.common.isc.IscServiceManager;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.bean.XDUser;
import com.xd.intl.common.entities.WeChatConfig;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.LocalCacheManager;
import com.xd.intl.common.widget.XDCommonDialog;
import com.xd.intl.payment.api.PayDetailsParams;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.entities.CheckPayResult;
import com.xd.intl.payment.entities.PayChannelTypeBean;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.entities.RefundDetailsWrapper;
import com.xd.intl.payment.entities.XDGPurchaseEventParametersBean;
import com.xd.intl.payment.impl.AbsPayTask;
import com.xd.intl.payment.impl.CNPaymentComponent;
import com.xd.intl.payment.impl.TDSGlobalPaymentComponent;
import com.xd.intl.payment.ui.DialogCNNativeChoosePay;
import com.xd.intl.payment.wallet.XDGPaymentResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

@RunWith(RobolectricTestRunner.class)
public class CNPaymentTest {
    /**
     * Tag of the QR-code dialog; the test looks that dialog up only through fragment() with this
     * string.
     */
    private static final String QR_TAG = "DialogCNScanQRCodePay";
    private ActivityController<Activity> controller;
    private Activity activity;
    /**
     * Outcomes in arrival order. Tests compare the full list, so an extra or missing callback
     * fails the assertion.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Shared by every order in a test; besides recording results, its getOriginOrderInfo() gives
     * the trade number of the latest order.
     */
    private final XDGPaymentCallback<Object> callback = new XDGPaymentCallback<Object>() {
        @Override
        public void onPaymentCallbackReal(XDGPaymentResult result, Object data) {
            results.add(result.getCode() + " " + result.getMessage());
        }
    };
    private final PayDetailsParams params = new PayDetailsParams("game-order-1", "gems_60", "r1", "s1", "ext");
    /**
     * Price "6.00" in "CNY" is what the dialogs render, as "确认支付 ¥ 6.00" on the confirm button and
     * "¥ 6.00" in the QR dialog.
     */
    private final ProductSkuInfo sku = new ProductSkuInfo("60 Gems", "6.00", "CNY");

    @Before
    public void setUp() {
        // setup() takes the activity to the resumed state, so its fragment manager can show
        // dialogs right away.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        XDConfig config = config("CN");
        // The WeChat config and its app id are filled in before init, so init receives them.
        config.setWeChatConfig(new WeChatConfig());
        config.getWeChatConfig().appId = "wx-test";
        init(activity, config);
        GlobalUserStore.setCurrentUser(new XDUser("u1", "one", "TapTap"), null);
    }

    /**
     * Shows a fresh picker on each call and returns the fragment now under the TAG, so a second
     * call after a dismiss yields the new dialog.
     */
    private DialogCNNativeChoosePay choosePay() {
        DialogCNNativeChoosePay.newInstance(params, sku, callback).show(activity.getFragmentManager(), DialogCNNativeChoosePay.TAG);
        return fragment(activity, DialogCNNativeChoosePay.TAG);
    }

    private ViewGroup channels(DialogFragment dialog) {
        return dialog.getView().findViewById(R.id.ll_pay_channel_container);
    }

    private String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    /**
     * Registering a package with the shadow package manager makes it count as installed; with both
     * pay apps present the picker offers app channels instead of QR ones.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * Opens the QR flow directly, skipping the picker; payType must be exactly "Alipay" or
     * "WeChatPay", since generateByPayType throws IllegalArgumentException for anything else.
     */
    private void startQrOrder(String payType) {
        CNPaymentComponent.startScanQRCodePaymentProcess(activity, params, sku, PayChannelTypeBean.generateByPayType(payType),
                new XDGPurchaseEventParametersBean("game-order-1", "gems_60", 6.0, "CNY", "1"), callback);
    }

    private static String decodeQr(DialogFragment dialog) throws Exception {
        ImageView image = dialog.getView().findViewById(R.id.iv_qr_code);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // One ARGB int per pixel, read with stride w; the QR reader throws if no code is found,
        // which fails the test.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    /** Lets the clock run, a second a step, until [count] results came: the QR dialog polls every 2 s. */
    private void awaitResults(int count) {
        await(() -> {
            // Each step moves the main looper one second ahead, so a poll scheduled 2 s out runs
            // within two steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return results.size() == count;
        });
    }

    @Test
    public void choosingAQrChannelCreatesAnUnpaidOrderShownAsQrCodeUntilItIsPaid() throws Exception {
        // After init the payment service is registered with IscServiceManager under "XDPayment".
        assertNotNull(IscServiceManager.service("XDPayment"));
        DialogCNNativeChoosePay choose = choosePay();
        assertEquals("60 Gems", text(choose, R.id.tv_product_name_title));
        assertEquals("确认支付 ¥ 6.00", text(choose, R.id.btn_pay_confirm));
        ViewGroup rows = channels(choose);
        // With no pay apps installed there are three rows; row 0 is the Alipay QR channel and row
        // 2, WeChat, is preselected.
        assertEquals(3, rows.getChildCount());
        assertEquals("使用支付宝扫码", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_pay_channel_name)).getText());
        assertTrue("WeChat is the default", rows.getChildAt(2).isSelected());

        // Selection is exclusive: clicking row 0 both selects it and clears row 2.
        rows.getChildAt(0).performClick();
        assertTrue(rows.getChildAt(0).isSelected());
        assertFalse(rows.getChildAt(2).isSelected());
        click(choose, R.id.btn_pay_confirm);
        await(() -> fragment(activity, QR_TAG) != null);
        DialogFragment qr = fragment(activity, QR_TAG);
        // The trade number read from the callback is used both to build the expected QR URL and to
        // mark the order paid.
        String tradeNo = callback.getOriginOrderInfo().getOrderId();
        assertEquals("https://qr.alipay.com/" + tradeNo, decodeQr(qr));
        assertEquals("请使用支付宝扫码支付", text(qr, R.id.tv_pay_channel_name));
        assertEquals("¥ 6.00", text(qr, R.id.tv_price));

        // Once the backend has the order as paid, the next poll reports "0 success" and closes the
        // QR dialog.
        backend().markPaid(tradeNo);
        awaitResults(1);
        assertEquals(List.of("0 success"), results);
        assertNull(fragment(activity, QR_TAG));

        // The channel of the last order is the one selected next time.
        assertTrue(channels(choosePay()).getChildAt(0).isSelected());
    }

    @Test
    public void closeAndBackReportUserCancel() throws Exception {
        choosePay();
        // The dialog keeps its callback when the activity is recreated, as on rotation.
        activity = controller.recreate().get();
        // First "user cancel": the close icon of the picker, reached through the recreated
        // activity.
        click(fragment(activity, DialogCNNativeChoosePay.TAG), R.id.iv_close);
        DialogFragment choose = choosePay();
        // Second cancel: the back key on a new picker; idle() lets the dismissal run before the
        // check.
        choose.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertNull(fragment(activity, DialogCNNativeChoosePay.TAG));

        startQrOrder("WeChatPay");
        await(() -> fragment(activity, QR_TAG) != null);
        // Third cancel: closing the QR dialog of a WeChat order.
        click(fragment(activity, QR_TAG), R.id.iv_close);
        startQrOrder("WeChatPay");
        await(() -> fragment(activity, QR_TAG) != null);
        DialogFragment qr = fragment(activity, QR_TAG);
        assertTrue(decodeQr(qr).startsWith("weixin://wxpay/bizpayurl?pr="));
        // Fourth cancel: the back key on the QR dialog, after its URL was checked to be a WeChat
        // pay link.
        qr.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertNull(fragment(activity, QR_TAG));
        assertEquals(List.of("1 user cancel", "1 user cancel", "1 user cancel", "1 user cancel"), results);
    }

    @Test
    public void anUnpaidOrderExpiresAtItsTimeExpire() {
        startQrOrder("WeChatPay");
        await(() -> fragment(activity, QR_TAG) != null);
        // The backend's orders expire 300 s after creation; polls before that find them unpaid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(290));
        // After 290 s of silent polls, one-second steps carry the clock past the 300 s mark, where
        // the next poll reports "-1 order expired".
        awaitResults(1);
        assertEquals(List.of("-1 order expired"), results);
        assertNull(fragment(activity, QR_TAG));
    }

    @Test
    public void orderErrors() {
        // An order without a pay url fails, and its channel is not remembered.
        CNPaymentComponent.startScanQRCodePaymentProcess(activity, params, sku, new PayChannelTypeBean(13, "WeChatPay", "card"),
                new XDGPurchaseEventParametersBean(null, null, 6.0, "CNY", "1"), callback);
        // This channel has type "card" where generateByPayType would give WeChatPay "wx_pub_qr";
        // the order comes back without a pay url and the failure arrives as one result.
        await(() -> results.size() == 1);
        assertEquals("-1 error create internal order, payUrl is null or empty", results.get(0));
        assertNull(LocalCacheManager.getLastUserSelectedPayType());

        // The anti-addiction codes show the backend's limit dialog; back leaves it open, its button ends the payment.
        for (int code : new int[]{42902, 40023}) {
            // Each pass queues one refusal with an anti-addiction code; both codes must show the
            // same limit dialog.
            backend().failNextOrder(code, "Payment limit", "Minors may spend at most 200 a month");
            startQrOrder("Alipay");
            await(() -> fragment(activity, "XDCommonDialog") != null);
            XDCommonDialog limit = fragment(activity, "XDCommonDialog");
            assertEquals("Payment limit", text(limit, R.id.tv_title));
            assertEquals("Minors may spend at most 200 a month", text(limit, R.id.tv_content));
            limit.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            // After back, the same dialog instance is still shown.
            assertEquals(limit, fragment(activity, "XDCommonDialog"));
            // The right button ends the payment, reporting "-1" with the backend's content text.
            click(limit, R.id.btn_right);
        }
        // Any other refusal fails at once with the backend's message.
        backend().failNextOrder(40001, "", "product is off sale");
        startQrOrder("Alipay");
        // Four results in all: the missing pay url, two limit refusals, and this plain refusal,
        // which needs no dialog click.
        await(() -> results.size() == 4);
        assertEquals(List.of("-1 error create internal order, payUrl is null or empty",
                "-1 Minors may spend at most 200 a month", "-1 Minors may spend at most 200 a month",
                "-1 product is off sale"), results);
        assertNull(fragment(activity, QR_TAG));
    }

    /** A pay app the player paid in: the test's own call marks the order paid. */
    public static class PaidInAppTask extends AbsPayTask {
        @Override
        public PayChannelTypeBean getPayChannel() {
            // Type 4 with "alipay_app", an app channel rather than a QR one.
            return new PayChannelTypeBean(4, "Alipay", "alipay_app");
        }

        @Override
        protected void handOff(Activity activity, CheckPayResult order, XDGPaymentCallback<Object> callback, Function0<Unit> onBack) {
            // Marking the order paid before onBack means the status check run by onBack finds it
            // paid, giving "0 success".
            backend().markPaid(order.getTradeNo());
            onBack.invoke();
        }
    }

    @Test
    public void payAppsGetTheOrderAndOnlyAPaidOrderSucceeds() {
        // Both pay apps installed, so rows 0 and 2 become the Alipay and WeChat app channels.
        install("com.tencent.mm");
        install("com.eg.android.AlipayGphone");
        DialogCNNativeChoosePay choose = choosePay();
        ViewGroup rows = channels(choose);
        assertEquals("支付宝", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_pay_channel_name)).getText());
        assertEquals("微信支付", ((TextView) rows.getChildAt(2).findViewById(R.id.tv_pay_channel_name)).getText());
        // The real WeChat SDK refuses the pay request for a WeChat it cannot find its pay entry in.
        click(choose, R.id.btn_pay_confirm);
        await(() -> results.size() == 1);
        // The WeChat choice is remembered although the pay request failed, unlike the order
        // without a pay url.
        assertEquals("WeChatPay", LocalCacheManager.getLastUserSelectedPayType());

        // The Alipay stand-in pays nothing, so the backend finds the order unpaid.
        choose = choosePay();
        channels(choose).getChildAt(0).performClick();
        click(choose, R.id.btn_pay_confirm);
        await(() -> results.size() == 2);
        // Read now, because the next order replaces the callback's origin order info.
        String alipayOrder = callback.getOriginOrderInfo().getOrderId();

        // Runs the native pay process with a custom task, so the success path can be reached
        // without a real pay app.
        TDSGlobalPaymentComponent.getInstance().startCNNativePayProcess(activity, new PaidInAppTask(), params, sku, callback);
        await(() -> results.size() == 3);
        assertEquals(List.of("-1 WeChat pay request failed", "-1 order " + alipayOrder + " is not paid", "0 success"), results);
    }

    @Test
    public void refundListHoldsTheRefundedOrdersAndIsEmptyWhenTheBackendFails() {
        startQrOrder("WeChatPay");
        await(() -> fragment(activity, QR_TAG) != null);
        String tradeNo = callback.getOriginOrderInfo().getOrderId();
        backend().markPaid(tradeNo);
        backend().refund(tradeNo);
        // blockingFirst() waits for the first emission, so the refund lookup is complete before
        // the checks.
        RefundDetailsWrapper refunds = CNPaymentComponent.queryRefundList().blockingFirst();
        assertTrue(refunds.getList().stream().anyMatch(r -> tradeNo.equals(r.getTradeNo()) && "gems_60".equals(r.getProductId())));
        assertNotNull(refunds.getTotalByCurrency().get("CNY"));

        XDConfig elsewhere = config("CN");
        // An unknown server path makes the refund request fail; the query still emits a wrapper,
        // with an empty list and empty totals.
        elsewhere.setServerUrl(backend().baseUrl() + "missing/");
        init(activity, elsewhere);
        refunds = CNPaymentComponent.queryRefundList().blockingFirst();
        assertTrue(refunds.getList().isEmpty());
        assertTrue(refunds.getTotalByCurrency().isEmpty());
    }

    @Test
    public void payChannelByPayType() {
        // Both QR pay types map to type 13 and differ only in name and channel string.
        assertEquals(new PayChannelTypeBean(13, "Alipay", "alipay_qr"), PayChannelTypeBean.generateByPayType("Alipay"));
        assertEquals(new PayChannelTypeBean(13, "WeChatPay", "wx_pub_qr"), PayChannelTypeBean.generateByPayType("WeChatPay"));
        // Lookup is case-sensitive: lower-case "alipay" throws.
        assertThrows(IllegalArgumentException.class, () -> PayChannelTypeBean.generateByPayType("alipay"));
    }
}
