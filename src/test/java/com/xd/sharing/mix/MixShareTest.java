/*
 * Exercises ShareManager's mixed sharing across DouYin, WeChat, QQ, Facebook, Twitter and XHS from
 * the game's MainActivity under Robolectric. Each test installs fake apps that accept ACTION_SEND,
 * shares through the manager with a platform param, then plays back that platform's answer:
 * WeChat's or DouYin's entry activity, an activity result on the game activity, or a pause and
 * resume that ends a pending share as Cancel. Every outcome goes to one ShareResult list. setUp
 * clears FileProvider's static cache, reloads the game config and calls
 * DouYinOpenApiFactory.init(null), so each test starts alike.
 */
package com.xd.sharing.mix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.facebook.FacebookActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.sharing.mix.base.ISharePlatformParam;
import com.xd.sharing.mix.base.SharePlatformType;
import com.xd.sharing.mix.base.ShareResult;
import com.xd.sharing.mix.impl.ShareManager;
import com.xd.sharing.mix.impl.douyin.DouYinEntryActivity;
import com.xd.sharing.mix.impl.douyin.DouYinShareParam;
import com.xd.sharing.mix.impl.facebook.FacebookShareParam;
import com.xd.sharing.mix.impl.qq.QQShareParam;
import com.xd.sharing.mix.impl.twitter.TwitterShareParam;
import com.xd.sharing.mix.impl.wx.WeChatShareParam;
import com.xd.sharing.mix.impl.xhs.XhsShareParam;
import com.xd.sharing.mix.util.ShareInternalUtility;
import com.xd.xdt.MainActivity;
import com.xd.xdt.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MixShareTest.ShadowWXApiImplComm.class)
public class MixShareTest {
    private static final String DOUYIN = "com.ss.android.ugc.aweme";
    private static final String WECHAT = "com.tencent.mm";

    /** No test package can carry WeChat's own signing certificate: the SDK's check of it passes. */
    @Implements(className = "com.tencent.mm.opensdk.openapi.WXApiImplComm")
    public static class ShadowWXApiImplComm {
        @Implementation
        protected static boolean validateAppSignature(Context context, Signature[] signatures, boolean check) {
            // Returning true for any signatures lets the fake WeChat package, carrying the single
            // signature from install, pass the SDK's check.
            return true;
        }
    }

    /**
     * The controller is kept so tests can pause and resume the game activity, which ends a share
     * that got no answer.
     */
    private ActivityController<? extends Activity> controller;
    private Activity activity;
    /**
     * Outcomes arrive in order here. Their toString forms ("Success", "Cancel", "Failed(code=...,
     * desc=...)") are what the assertions compare.
     */
    private final List<ShareResult> results = new ArrayList<>();

    @Before
    public void setUp() {
        // FileProvider keeps the paths of the first app it served, and each test has its own data dir.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Creates a FileProvider for the fileprovider authority so the content uris the manager
        // builds can be opened through the content resolver.
        Robolectric.buildContentProvider(FileProvider.class).create(RuntimeEnvironment.getApplication()
                .getPackageManager().resolveContentProvider("com.xd.xdt.fileprovider", 0));
        // The game's activity, which hands its activity results to the share.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Loading the game config comes before the DouYin factory init, in every test's setup.
        loadConfig(null);
        // The DouYin SDK keeps the first client key for the process.
        DouYinOpenApiFactory.init(null);
    }

    @Test
    public void managerCachesImageDataAndCancelsWhenTheUserReturns() throws Exception {
        // DouYin must be installed for the share to start at all.
        install(DOUYIN);
        byte[] image = {1, 2, 3};
        share(SharePlatformType.DouYin, new DouYinShareParam.Builder().setImageData(image).build());

        // Raw bytes are first written to the manager's internal cache file, and the send intent's
        // EXTRA_STREAM uri reads back the same bytes.
        File cached = new File(ShareManager.getInstance().getInternalCacheImageDataFilePath());
        assertArrayEquals(image, Files.readAllBytes(cached.toPath()));
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(DOUYIN, send.getPackage());
        try (InputStream in = activity.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertArrayEquals(image, in.readAllBytes());
        }

        // DouYin is on top now; the user comes back without an answer from it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        controller.pause().resume();
        assertEquals("[Cancel]", results.toString());
        assertFalse(ShareManager.getInstance().getShouldCancelShareOnResume());
    }

    @Test
    public void weChatResultComesFromItsEntryActivity() throws Exception {
        install(WECHAT);
        share(SharePlatformType.WeChat, new WeChatShareParam.Builder()
                .setLinkUrl("https://example.com/a").setLinkTitle("title").build());
        assertEquals(WECHAT, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        // WeChat answers through the app's entry activity.
        SendMessageToWX.Resp failed = new SendMessageToWX.Resp();
        // ERR_SENT_FAILED is -3; the manager reports its own -4 and puts WeChat's code and errStr
        // into desc.
        failed.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
        failed.errStr = "sent failed";
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(failed);
        // The answer ends the share: returning to the game adds nothing.
        controller.pause().resume();
        assertEquals("[Failed(code=-4, desc=WeChat share failed, code: -3, msg: sent failed)]", results.toString());

        // A fresh Resp keeps errCode 0, which the entry activity passes on as Success.
        share(SharePlatformType.WeChat, new WeChatShareParam.Builder().setContentText("text").build());
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(new SendMessageToWX.Resp());
        assertEquals("Success", results.get(1).toString());
    }

    @Test
    public void qqResultComesThroughTheActivityResult() throws Exception {
        install("com.tencent.mobileqq");
        // Scene 1 with a link sends text ending in the url, started for a result from the game
        // activity itself.
        share(SharePlatformType.QQ, new QQShareParam.Builder().setSceneType(1)
                .setLinkUrl("https://example.com/a").setLinkTitle("title").build());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(started.intent.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://example.com/a"));

        // The game activity hands its results to the share, so this RESULT_OK is taken as QQ's
        // answer.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("[Success]", results.toString());
    }

    @Test
    public void douYinAnswersThroughDouYinEntryActivity() throws Exception {
        install(DOUYIN);
        File image = new File(activity.getCacheDir(), "shot.png");
        Files.write(image.toPath(), new byte[]{7});
        share(SharePlatformType.DouYin, new DouYinShareParam.Builder()
                .setImageUrl(image.getAbsolutePath()).setContentText("title").build());
        // Two intents are started in turn: first the send to DouYin with the text as EXTRA_TEXT,
        // then the one replayed into DouYinEntryActivity as DouYin's answer.
        assertEquals("title", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        Intent entry = shadowOf(activity).getNextStartedActivity();

        // The entry activity finishes as soon as it has handled the intent.
        Activity entryActivity = Robolectric.buildActivity(DouYinEntryActivity.class, entry).setup().get();
        assertTrue(entryActivity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        controller.pause().resume();
        assertEquals("[Success]", results.toString());

        // An intent DouYin did not send is a failure.
        share(SharePlatformType.DouYin, new DouYinShareParam.Builder().setImageUrl(image.getAbsolutePath()).build());
        // An empty intent carries no DouYin response, so the entry activity reports a -4 failure.
        Robolectric.buildActivity(DouYinEntryActivity.class, new Intent()).setup();
        assertTrue(results.get(1).toString().startsWith("Failed(code=-4, desc=DouYin share failed"));
    }

    @Test
    public void facebookShareRunsTheDialogAndCancelsOnBack() {
        // The permission is granted so the Facebook dialog can start.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        share(SharePlatformType.Facebook, new FacebookShareParam.Builder().setLinkUrl("https://example.com/a").build());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();

        // The dialog is built from the intent the share started; backing out sets its result code,
        // which is fed to the game activity as the share's answer and maps to Cancel.
        Activity dialog = Robolectric.buildActivity(FacebookActivity.class, started.intent).setup().get();
        dialog.onBackPressed();
        shadowOf(activity).receiveResult(started.intent, shadowOf(dialog).getResultCode(), null);
        assertEquals("[Cancel]", results.toString());
    }

    @Test
    public void twitterComposerResultIsReported() throws Exception {
        install("com.twitter.android");
        share(SharePlatformType.Twitter, new TwitterShareParam.Builder()
                .setContentText("hello").setLinkUrl("https://example.com/a").build());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Twitter's composer is started with request code 1001, and its text joins the content and
        // link with one space.
        assertEquals(1001, started.requestCode);
        assertEquals("hello https://example.com/a", started.intent.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        // This second, cancelled result comes after the share already ended with Success, and adds
        // nothing.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("[Success]", results.toString());
    }

    @Test
    public void xhsNoteIsSharedAndEachShareRegistersAgain() throws Exception {
        install("com.xingin.xhs");
        XhsShareParam note = new XhsShareParam.Builder()
                .setTitle("title").setContentText("content").setImageData(new byte[]{1}).build();
        // Sharing the same note twice yields two successes. The intent checked holds title and
        // content joined by a newline.
        share(SharePlatformType.XHS, note);
        share(SharePlatformType.XHS, note);
        assertEquals("[Success, Success]", results.toString());
        assertEquals("title\ncontent", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void utilityChecksAppsPlatformsAndMediaUris() throws Exception {
        ShareInternalUtility utility = ShareInternalUtility.INSTANCE;
        // isAppInstalled is false for a null context and for an absent package; TapTap is looked
        // up under com.taptap.global.
        assertFalse(utility.isAppInstalled(null, SharePlatformType.WeChat));
        assertFalse(utility.isAppInstalled(activity, SharePlatformType.TapTap));
        install("com.taptap.global");
        assertTrue(utility.isAppInstalled(activity, SharePlatformType.TapTap));
        install(DOUYIN);
        assertTrue(utility.isAppInstalled(activity, SharePlatformType.DouYin));
        // With DouYin present but the factory re-inited and an empty XDConfig loaded, DouYin reads
        // as not installed, so the check also depends on the config.
        DouYinOpenApiFactory.init(null);
        loadConfig(new XDConfig());
        assertFalse(utility.isAppInstalled(activity, SharePlatformType.DouYin));

        // Lookup by numeric type returns the enum, or null for an unknown type such as 99.
        assertEquals(SharePlatformType.XHS, ShareInternalUtility.getSharePlatformByType(SharePlatformType.XHS.getType()));
        assertNull(ShareInternalUtility.getSharePlatformByType(99));

        File file = new File(activity.getCacheDir(), "a.png");
        Files.write(file.toPath(), new byte[]{1});
        List<Uri> granted = new ArrayList<>();
        Uri uri = ShareInternalUtility.getMediaUri(activity, "file://" + file, u -> {
            granted.add(u);
            return Unit.INSTANCE;
        });
        assertEquals("content://com.xd.xdt.fileprovider/cache/a.png", uri.toString());
        assertEquals(List.of(uri), granted);
        // A path with no file yields null, and here no callback is passed.
        assertNull(ShareInternalUtility.getMediaUri(activity, file + ".missing", null));
    }

    @Test
    public void checksRefuseMissingIdsEmptyParamsNetworkImagesAndMissingApps() {
        SharePlatformType[] shared = {SharePlatformType.DouYin, SharePlatformType.WeChat, SharePlatformType.QQ,
                SharePlatformType.Facebook, SharePlatformType.Twitter, SharePlatformType.XHS};
        // With an empty XDConfig every platform fails with "not found"; with the game config,
        // empty params fail with "param is empty". So indices 0 to 5 hold the first message and 6
        // to 11 the second.
        loadConfig(new XDConfig());
        for (SharePlatformType type : shared) share(type, empty(type));
        loadConfig(null);
        for (SharePlatformType type : shared) share(type, empty(type));
        assertEquals(2 * shared.length, results.size());
        for (int i = 0; i < results.size(); i++) {
            Object desc = ((ShareResult.Failed) results.get(i)).getDesc();
            assertTrue(desc.toString(), desc.toString().contains(i < shared.length ? "not found" : "param is empty"));
        }
        results.clear();

        // Expected codes: a network image url, the Line platform and a null param fail with -1. A
        // DouYin video, WeChat and QQ text, and an XHS video fail with -3, since none of those
        // apps is installed in this test.
        share(SharePlatformType.WeChat, new WeChatShareParam.Builder().setImageUrl("https://example.com/a.png").build());
        share(SharePlatformType.Line, empty(SharePlatformType.WeChat));
        share(SharePlatformType.WeChat, null);
        share(SharePlatformType.DouYin, new DouYinShareParam.Builder().setVideoUrl("/v.mp4").build());
        share(SharePlatformType.WeChat, new WeChatShareParam.Builder().setContentText("text").build());
        share(SharePlatformType.QQ, new QQShareParam.Builder().setContentText("text").build());
        share(SharePlatformType.XHS, new XhsShareParam.Builder().setVideoUrl("/v.mp4").build());
        int[] codes = {-1, -1, -1, -3, -3, -3, -3};
        assertEquals(codes.length, results.size());
        for (int i = 0; i < codes.length; i++) {
            assertEquals(results.get(i).toString(), codes[i], ((ShareResult.Failed) results.get(i)).getCode());
        }
    }

    /**
     * Builds a param with nothing set. XHS is the default branch, so any type not listed also gets
     * an XHS param.
     */
    private static ISharePlatformParam empty(SharePlatformType type) {
        switch (type) {
            case DouYin:
                return new DouYinShareParam.Builder().build();
            case WeChat:
                return new WeChatShareParam.Builder().build();
            case QQ:
                return new QQShareParam.Builder().build();
            case Facebook:
                return new FacebookShareParam.Builder().build();
            case Twitter:
                return new TwitterShareParam.Builder().build();
            default:
                return new XhsShareParam.Builder().build();
        }
    }

    /**
     * The manager takes the numeric type, and every result goes to the shared list.
     */
    private void share(SharePlatformType type, ISharePlatformParam param) {
        ShareManager.getInstance().share(activity, type.getType(), param, results::add);
    }

    /** null loads the game's XDConfig.json. */
    private void loadConfig(XDConfig config) {
        XDConfigManager.getInstance().init(activity, config, () -> Unit.INSTANCE);
    }

    /** Installs the app with an activity that takes shares of any type. */
    private void install(String packageName) throws Exception {
        // One signature is set so that checks reading the package's signatures find one.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{new Signature("0a0b")};
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.installPackage(info);
        // The activity is named after the package plus ".Share"; send intents resolve to it only
        // through the filter added below.
        ComponentName share = new ComponentName(packageName, packageName + ".Share");
        packageManager.addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addAction(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        packageManager.addIntentFilterForActivity(share, filter);
    }
}
