/*
 * Drives the CN sharers for QQ, WeChat and Weibo inside Robolectric and checks each share by the
 * intent it starts and by the strings one shared callback records. WeChat answers arrive through
 * the app's WXEntryActivity; QQ and Weibo go through XDShareBridgeActivity, whose activity results
 * are fed back by hand. The sharers are process-wide singletons, so setUp clears their init flags,
 * the Weibo throttle timestamp and FileProvider's static path cache before each test. Tests then
 * call initSdk, install fake apps and share, in that order.
 */
package com.xd.share.cn;

import static com.xd.intl.common.SdkTestSupport.await;
import static com.xd.intl.common.SdkTestSupport.config;
import static com.xd.intl.common.SdkTestSupport.init;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.entities.QQConfig;
import com.xd.intl.common.entities.WeChatConfig;
import com.xd.intl.common.entities.WeiBoConfig;
import com.xd.share.cn.bridge.XDShareBridgeActivity;
import com.xd.share.cn.callback.XDShareCallback;
import com.xd.share.cn.impl.AbsShareData;
import com.xd.share.cn.impl.QQShareImpl;
import com.xd.share.cn.impl.WeChatShareImpl;
import com.xd.share.cn.impl.WeiboShareImpl;
import com.xd.share.cn.model.WebPageData;
import com.xd.xdt.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * CN sharing as the game uses it: XDGSDK init starts the sharers through the "XDShare" service,
 * then the game calls their share methods. Apps count as installed when the package manager
 * knows their package.
 */
@RunWith(RobolectricTestRunner.class)
public class CNShareTest {
    private static final String WECHAT = "com.tencent.mm";
    private static final String QQ = "com.tencent.mobileqq";
    /**
     * Every callback outcome lands here as one string in arrival order: "success", "cancel", or
     * the code and message joined by one space, which is the exact form the assertions compare.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * One callback serves all shares of a test, so an index in results counts callbacks as they
     * fired.
     */
    private final XDShareCallback callback = new XDShareCallback() {
        public void onSuccess() { results.add("success"); }
        public void onCancel() { results.add("cancel"); }
        public void onFail(int code, String msg) { results.add(code + " " + msg); }
    };
    private Activity activity;

    @Before
    public void setUp() {
        // Clearing hasInit makes each test see the singletons as not started until initSdk or init
        // runs.
        for (AbsShareData sharer : sharers()) ReflectionHelpers.setField(sharer, "hasInit", false);
        // A zero timestamp puts the last Weibo share far in the past, so the five-second spacing
        // never blocks a test's first Weibo share.
        ReflectionHelpers.setField(WeiboShareImpl.getInstance(), "lastShareTimeStamp", 0L);
        // Undecodable bytes then fail to decode, which the {1, 2, 3} image cases depend on to be
        // refused.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // FileProvider keeps the folders of an earlier test's app.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // A fresh activity per test; its shadow records the intents that nextStarted and bridge
        // read.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static AbsShareData[] sharers() {
        return new AbsShareData[]{QQShareImpl.getInstance(), WeChatShareImpl.getInstance(), WeiboShareImpl.getInstance()};
    }

    /** Inits the SDK with the three platform ids, as XDConfig.json has them. */
    private void initSdk() {
        // The bare CN config carries no platform app ids; sharersStayOffUntilInitWithTheirAppId
        // shows that without them the sharers stay off.
        XDConfig config = config("CN");
        QQConfig qq = new QQConfig();
        qq.appId = "1101234567";
        config.setQqConfig(qq);
        WeChatConfig weChat = new WeChatConfig();
        weChat.appId = "wx0123456789abcdef";
        config.setWeChatConfig(weChat);
        WeiBoConfig weibo = new WeiBoConfig();
        weibo.appId = "2045436852";
        config.setWeiBoConfig(weibo);
        init(activity, config);
    }

    /** A fake app; WeChat also tells its open SDK level through its meta-data. */
    private void install(String pkg, int weChatSdkLevel) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.metaData = new Bundle();
        // The meta-data is set for every package, and QQ installs pass 0. The WeChat tests use the
        // level to pick timeline support and FileProvider uris.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", weChatSdkLevel);
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * A real 400x300 PNG, so decoding succeeds where a sharer checks image bytes and the thumbnail
     * has something to shrink.
     */
    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Writes png() into the cache dir and returns the absolute path, the form the String overload
     * of shareImage takes. Appending ".missing" gives a path with no file.
     */
    private String pngFile() throws Exception {
        File file = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png());
        }
        return file.getAbsolutePath();
    }

    /**
     * Pops the next started intent, so each call consumes one; null means nothing more was
     * started.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The request the WeChat SDK handed to the WeChat app. */
    private SendMessageToWX.Req sentToWeChat() {
        // The package check comes first, so a share that went elsewhere fails here rather than in
        // fromBundle.
        Intent intent = nextStarted();
        assertEquals(WECHAT, intent.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(intent.getExtras());
        return req;
    }

    /** WeChat's answer, as its SDK hands it to the app's entry activity. */
    private static void answer(String transaction, int errCode, String errStr) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.transaction = transaction;
        resp.errCode = errCode;
        resp.errStr = errStr;
        // onResp is called directly on a freshly built entry activity, carrying the transaction of
        // the request it answers.
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
    }

    /** Starts the bridge the sharer asked for (QQ and Weibo go through it). */
    private XDShareBridgeActivity bridge() {
        // await polls until the sharer has started something, so work done off the calling thread
        // has finished. The started intent is then consumed to launch the bridge.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(XDShareBridgeActivity.class, nextStarted()).setup().get();
    }

    /** What the SDK behind the bridge started for a result (it is listed among plain starts too). */
    private IntentForResult startedFrom(Activity bridge) {
        // Dropping the plain-start copy keeps a later nextStarted or assertNull(nextStarted())
        // from seeing it.
        nextStarted();
        return shadowOf(bridge).getNextStartedActivityForResult();
    }

    @Test
    public void weChatSharesAndGetsTheAnswerFromItsEntryActivity() {
        initSdk();
        install(WECHAT, 0x27000D00);
        WeChatShareImpl.getInstance().shareText(0, "hello", callback);
        SendMessageToWX.Req req = sentToWeChat();
        assertEquals("hello", ((WXTextObject) req.message.mediaObject).text);
        // The first share argument picks the scene: 0 gives WXSceneSession here, and 1 gives
        // WXSceneTimeline in weChatChecksInstallAndTimelineSupport.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);

        // The same answer is delivered twice, yet results holds one success, so a transaction is
        // reported only once.
        answer(req.transaction, 0, null);
        answer(req.transaction, 0, null);
        assertEquals(List.of("success"), results);
    }

    @Test
    public void sharersStayOffUntilInitWithTheirAppId() {
        // Weibo is left out: its SDK may still report an earlier init from its own thread.
        WebPageData page = new WebPageData();
        // Before any init, each of three shares per sharer fails fast, giving six results for the
        // two sharers, and isInstalled reports false.
        for (AbsShareData sharer : new AbsShareData[]{QQShareImpl.getInstance(), WeChatShareImpl.getInstance()}) {
            sharer.shareText(1, "t", callback);
            sharer.shareImage(0, png(), callback);
            sharer.shareWebPage(0, page, callback);
            assertFalse(sharer.isInstalled());
        }
        // Init with the bare CN config leaves WeChat without its app id, so the share after it
        // fails the same way and makes the seventh result.
        init(activity, config("CN"));
        WeChatShareImpl.getInstance().shareImage(0, "/a.png", callback);
        assertEquals(7, results.size());
        assertTrue(results.stream().allMatch(r -> r.equals("-2 XDShare not initialized")));
        assertNull(nextStarted());
    }

    @Test
    public void weChatChecksInstallAndTimelineSupport() {
        initSdk();
        // WeChat is not installed yet, so this share fails with -3.
        WeChatShareImpl.getInstance().shareText(0, "t", callback);
        assertFalse(WeChatShareImpl.getInstance().isInstalled());
        // At level 0x21020000 WeChat counts as installed, but a timeline share (scene 1) is
        // refused with -4 and nothing starts. Reinstalling at 0x21020001 lets the same share
        // through, so the cutoff lies between these two levels.
        install(WECHAT, 0x21020000);
        assertTrue(WeChatShareImpl.getInstance().isInstalled());
        WeChatShareImpl.getInstance().shareText(1, "t", callback);
        assertNull(nextStarted());

        install(WECHAT, 0x21020001);
        WeChatShareImpl.getInstance().shareText(1, "t", callback);
        SendMessageToWX.Req req = sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        // errCode -2 from WeChat turns into the cancel callback.
        answer(req.transaction, -2, null);
        assertEquals(List.of("-3 WeChat not installed", "-4 current wechat version not support share to timeline",
                "cancel"), results);
    }

    @Test
    public void weChatSharesImagesAndPages() throws Exception {
        initSdk();
        install(WECHAT, 0x21020001);
        String path = pngFile();
        WeChatShareImpl.getInstance().shareImage(0, Uri.fromFile(new File(path)).toString(), callback);
        WXImageObject image = (WXImageObject) sentToWeChat().message.mediaObject;
        assertEquals(path, image.imagePath);

        // A WeChat that reads FileProvider uris gets one instead of the path.
        install(WECHAT, 0x27000D00);
        // The higher level is reinstalled just before, so the path now travels as a content uri
        // under the app's fileprovider authority, with a thumbnail added.
        WeChatShareImpl.getInstance().shareImage(0, path, callback);
        SendMessageToWX.Req req = sentToWeChat();
        assertTrue(((WXImageObject) req.message.mediaObject).imagePath.startsWith("content://com.xd.xdt.fileprovider/"));
        assertNotNull(req.message.thumbData);

        // Raw bytes go as imageData. The thumbnail of the 400x300 image must come out under 32 KB.
        WeChatShareImpl.getInstance().shareImage(1, png(), callback);
        req = sentToWeChat();
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
        assertTrue(req.message.thumbData.length < 32 * 1024);

        // A page needs a url for webpageUrl, and its thumbData is carried as the message
        // thumbnail.
        WebPageData page = new WebPageData();
        page.title = "Title";
        page.url = "https://example.com/p";
        page.thumbData = png();
        WeChatShareImpl.getInstance().shareWebPage(0, page, callback);
        req = sentToWeChat();
        assertEquals("https://example.com/p", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertNotNull(req.message.thumbData);
        // A failing answer becomes -4 with WeChat's errStr as the message; it shows up as "-4
        // denied" below.
        answer(req.transaction, -5, "denied");

        // Each bad input fails with -1 before any intent starts: a path to no file, bytes that do
        // not decode, and a null page.
        WeChatShareImpl.getInstance().shareImage(0, path + ".missing", callback);
        WeChatShareImpl.getInstance().shareImage(0, new byte[]{1, 2, 3}, callback);
        WeChatShareImpl.getInstance().shareWebPage(0, null, callback);
        assertEquals(List.of("-4 denied", "-1 invalid imageUri", "-1 invalid imageData", "-1 invalid webPageData"), results);
        assertNull(nextStarted());
    }

    @Test
    public void qqSharesImageBytesThroughTheBridge() {
        initSdk();
        // The package only needs to be present for QQ; its meta-data level is unused here.
        install(QQ, 0);
        QQShareImpl.getInstance().shareImage(0, png(), callback);
        XDShareBridgeActivity bridge = bridge();
        // Image bytes are first written to a local file, whose path reaches the bridge under
        // "imageLocalUrl" inside the "bundle" extra.
        String cached = bridge.getIntent().getBundleExtra("bundle").getString("imageLocalUrl");
        assertTrue(new File(cached).isFile());

        IntentForResult toQQ = startedFrom(bridge);
        assertEquals(QQ, toQQ.intent.getPackage());
        assertEquals("image/*", toQQ.intent.getType());
        // The activity result is fed to the bridge, not to the game activity, because the bridge
        // made the start.
        shadowOf(bridge).receiveResult(toQQ.intent, Activity.RESULT_OK, null);
        assertEquals(List.of("success"), results);
        assertTrue(bridge.isFinishing());
        assertFalse(new File(cached).exists());
    }

    @Test
    public void qqRefusesWhatItCannotShare() throws Exception {
        initSdk();
        // The not-installed check (-3) comes first. After install, scene 0 text is unsupported
        // (-4), and a missing path and undecodable bytes each fail with -1.
        QQShareImpl.getInstance().shareText(1, "t", callback);
        install(QQ, 0);
        QQShareImpl.getInstance().shareText(0, "t", callback);
        QQShareImpl.getInstance().shareImage(1, pngFile() + ".missing", callback);
        QQShareImpl.getInstance().shareImage(1, new byte[]{1, 2, 3}, callback);
        // Some refusals arrive later than the calls, so the test waits for all four before
        // comparing the list.
        await(() -> results.size() == 4);
        assertEquals(List.of("-3 qq client not installed", "-4 unSupport behavior", "-1 invalid imageUri",
                "-1  imageData parse fail : not an image"), results);
        assertNull(nextStarted());

        // Text goes to Qzone; backing out of QQ cancels.
        QQShareImpl.getInstance().shareText(1, "to qzone", callback);
        // A scene 1 text share is allowed and opens the bridge, unlike the scene 0 text refused
        // above.
        XDShareBridgeActivity bridge = bridge();
        IntentForResult toQQ = startedFrom(bridge);
        assertEquals("to qzone", toQQ.intent.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(bridge).receiveResult(toQQ.intent, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", results.get(4));
        assertTrue(bridge.isFinishing());
    }

    /**
     * The Weibo SDK only trusts the signed Weibo app, so its API is replaced by one that counts
     * Weibo as installed when [installed] holds and records each message. Like the SDK it starts
     * its share screen for a result, which here always completes.
     */
    private List<WeiboMultiMessage> fakeWeibo(boolean installed) {
        // The SDK answers registerApp once a process, on its own thread; mark the sharer ready as
        // that answer does.
        ReflectionHelpers.setField(WeiboShareImpl.getInstance(), "hasInit", true);
        // Each message the fake API is asked to share is collected here, in order.
        List<WeiboMultiMessage> sent = new ArrayList<>();
        IWBAPI api = (IWBAPI) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IWBAPI.class},
                (proxy, method, args) -> {
                    // Only the three calls the sharer makes here are answered; every other method
                    // returns null. shareMessage takes the activity first and the message second,
                    // and starts a result intent from that activity so the bridge sees a start for
                    // result.
                    switch (method.getName()) {
                        case "isWBAppInstalled":
                            return installed;
                        case "shareMessage":
                            sent.add((WeiboMultiMessage) args[1]);
                            ((Activity) args[0]).startActivityForResult(new Intent("weibo.share"), 1);
                            return null;
                        case "doResultIntent":
                            ((WbShareCallback) args[1]).onComplete();
                            return null;
                        default:
                            return null;
                    }
                });
        // Swapping wbApi on the singleton lasts until the next fakeWeibo call, which is how
        // weiboRefusesWhenNotInstalledOrImageIsBad changes the installed answer mid-test.
        ReflectionHelpers.setField(WeiboShareImpl.getInstance(), "wbApi", api);
        return sent;
    }

    @Test
    public void weiboSharesThroughTheBridgeFiveSecondsApart() {
        initSdk();
        List<WeiboMultiMessage> sent = fakeWeibo(true);
        WeiboShareImpl.getInstance().shareText(0, "hello", callback);
        XDShareBridgeActivity bridge = bridge();
        assertEquals("hello", sent.get(0).textObject.text);
        IntentForResult toWeibo = startedFrom(bridge);
        shadowOf(bridge).receiveResult(toWeibo.intent, Activity.RESULT_OK, new Intent());
        assertEquals(List.of("success"), results);
        assertTrue(bridge.isFinishing());

        // A second share right after the first is refused without starting the bridge; its -4
        // message is result 1, checked at the end.
        WeiboShareImpl.getInstance().shareText(0, "again", callback);
        assertNull(nextStarted());
        // Five seconds later.
        long last = ReflectionHelpers.getField(WeiboShareImpl.getInstance(), "lastShareTimeStamp");
        // Moving the stored timestamp back 5000 ms stands for five seconds passing, enough for the
        // next share to go through.
        ReflectionHelpers.setField(WeiboShareImpl.getInstance(), "lastShareTimeStamp", last - 5000);
        WebPageData page = new WebPageData();
        page.title = "A";
        page.url = "u";
        WeiboShareImpl.getInstance().shareWebPage(0, page, callback);
        bridge();
        // A Weibo page share travels as text, with title and url joined by a newline ("A\nu").
        assertEquals("A\nu", sent.get(1).textObject.text);
        assertEquals("-4 分享过于频繁，两次间隔最少 5 秒", results.get(1));
    }

    @Test
    public void weiboRefusesWhenNotInstalledOrImageIsBad() throws Exception {
        initSdk();
        // Not installed gives -3. With the app present, a missing path and an empty byte array
        // each fail with -1, so no bridge is started.
        fakeWeibo(false);
        WeiboShareImpl.getInstance().shareText(0, "t", callback);
        fakeWeibo(true);
        WeiboShareImpl.getInstance().shareImage(0, pngFile() + ".missing", callback);
        WeiboShareImpl.getInstance().shareImage(0, new byte[0], callback);
        assertEquals(List.of("-3 weibo not installed", "-1 invalid imageUri", "-1 invalid image bytes"), results);
        assertNull(nextStarted());
    }
}
