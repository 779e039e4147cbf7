package com.xd.sharing.mix.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.xd.intl.common.utils.ActivityUtils;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.sharing.mix.base.AbsShare;
import com.xd.sharing.mix.base.AbsShareParam;
import com.xd.sharing.mix.base.ISharePlatformParam;
import com.xd.sharing.mix.base.SharePlatformType;
import com.xd.sharing.mix.base.ShareResult;
import com.xd.sharing.mix.callback.InternalCallback;
import com.xd.sharing.mix.impl.douyin.DouYinShareImpl;
import com.xd.sharing.mix.impl.facebook.FacebookShareImpl;
import com.xd.sharing.mix.impl.qq.QQShareImpl;
import com.xd.sharing.mix.impl.twitter.TwitterShareImpl;
import com.xd.sharing.mix.impl.wx.WeChatShareImpl;
import com.xd.sharing.mix.impl.xhs.XhsShareImpl;
import com.xd.sharing.mix.util.ShareInternalUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The mixed share entry: writes the param's image data to the cache files it names, picks the
 * share of the platform, runs its check and then the share, and hands the host's activity results
 * on. WeChat and DouYin send nothing back when the user just returns, so their shares set
 * shouldCancelShareOnResume: when the sharing activity resumes with it set, the share ends as
 * Cancel. Each share gets exactly one result; a later one is dropped.
 */
public class ShareManager {
    public static final ShareManager instance = new ShareManager();

    private static final String CACHE_DIR = "xd_share";
    private static final String IMAGE_DATA_FILE = "share_image_data.png";
    private static final String THUMB_DATA_FILE = "share_thumb_data.png";

    private String internalCacheImageDataFilePath = "";
    private String internalCacheThumbDataFilePath = "";
    private boolean shouldCancelShareOnResume;
    /** The last share started; it gets the activity results. */
    private AbsShare currentShare;
    /** The activity of the share whose result is still due, and that share's callback. */
    private Activity shareActivity;
    private InternalCallback pendingCallback;
    private final Application.ActivityLifecycleCallbacks resumeWatcher = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            if (activity == shareActivity && shouldCancelShareOnResume && pendingCallback != null) {
                pendingCallback.onShareResult(ShareResult.Cancel.INSTANCE);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    private ShareManager() {
    }

    public static ShareManager getInstance() {
        return instance;
    }

    /**
     * Shares shareParam (the param class of the platform) to the platform whose
     * SharePlatformType.type is platformType; the result reaches callback once.
     */
    public void share(Activity activity, int platformType, ISharePlatformParam shareParam,
                      final InternalCallback callback) {
        final SharePlatformType platform = ShareInternalUtility.getSharePlatformByType(platformType);
        final AbsShare share = platform == null ? null : createShare(platform);
        if (share == null) {
            callback.onShareResult(new ShareResult.Failed(-1, "share platform " + platformType + " is not supported"));
            return;
        }
        if (ActivityUtils.isActivityNotAlive(activity) || shareParam == null) {
            callback.onShareResult(new ShareResult.Failed(-1, "share activity or param is null"));
            return;
        }
        endShare();
        currentShare = share;
        shareActivity = activity;
        pendingCallback = new InternalCallback() {
            @Override
            public void onShareResult(ShareResult result) {
                if (pendingCallback != this) {
                    return;
                }
                endShare();
                TDSLogger.i("share " + platform + " result: " + result);
                callback.onShareResult(result);
            }
        };
        activity.getApplication().registerActivityLifecycleCallbacks(resumeWatcher);
        cacheImageData(activity,
                shareParam instanceof AbsShareParam ? ((AbsShareParam<?, ?>) shareParam).getImageData() : null);
        InternalCallback resultCallback = pendingCallback;
        if (share.checkValid(activity, shareParam, resultCallback)) {
            share.doShare(activity, shareParam, resultCallback);
        }
    }

    /** The host activity's results, for the shares that start the platform app for a result. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (currentShare != null) {
            currentShare.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Path of the cached image data of the current share, empty when it has none. */
    public String getInternalCacheImageDataFilePath() {
        return internalCacheImageDataFilePath;
    }

    /** Path of the cached thumb data of the current share, empty when it has none. */
    public String getInternalCacheThumbDataFilePath() {
        return internalCacheThumbDataFilePath;
    }

    public boolean getShouldCancelShareOnResume() {
        return shouldCancelShareOnResume;
    }

    public void setShouldCancelShareOnResume(boolean shouldCancelShareOnResume) {
        this.shouldCancelShareOnResume = shouldCancelShareOnResume;
    }

    private static AbsShare createShare(SharePlatformType platform) {
        switch (platform) {
            case DouYin:
                return new DouYinShareImpl();
            case WeChat:
                return new WeChatShareImpl();
            case QQ:
                return new QQShareImpl();
            case Facebook:
                return new FacebookShareImpl();
            case Twitter:
                return new TwitterShareImpl();
            case XHS:
                return new XhsShareImpl();
            default:
                return null;
        }
    }

    /**
     * The image data goes to both cache files: the image one for image shares, the thumb one for
     * the link card of a link share. Without data (or when writing fails) both paths are empty.
     */
    private void cacheImageData(Activity activity, byte[] imageData) {
        internalCacheImageDataFilePath = "";
        internalCacheThumbDataFilePath = "";
        if (imageData == null || imageData.length == 0) {
            return;
        }
        File dir = new File(activity.getCacheDir(), CACHE_DIR);
        File image = new File(dir, IMAGE_DATA_FILE);
        File thumb = new File(dir, THUMB_DATA_FILE);
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            write(image, imageData);
            write(thumb, imageData);
            internalCacheImageDataFilePath = image.getAbsolutePath();
            internalCacheThumbDataFilePath = thumb.getAbsolutePath();
        } catch (IOException e) {
            TDSLogger.e("ShareManager cache image data error : " + e.getMessage());
        }
    }

    private static void write(File file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    /** Forgets the pending share: its late results are dropped and returning no longer cancels it. */
    private void endShare() {
        if (shareActivity != null) {
            shareActivity.getApplication().unregisterActivityLifecycleCallbacks(resumeWatcher);
        }
        shareActivity = null;
        pendingCallback = null;
        shouldCancelShareOnResume = false;
    }
}
