/*
 * Robolectric tests of MainActivity's host-side features. They cover the engine command line it
 * puts in the "unity" intent extra, the settings and crash-counter files that force Vulkan, and
 * screenshot detection forwarded to Unity. They also cover the file-access settings request,
 * media-scan broadcasts, saving an image to MediaStore and memory logging. Messages to Unity are
 * checked as lines logged under the "Unity" tag. Most tests launch a fresh activity with launch();
 * the screenshot tests keep an ActivityController so they can pause and resume it.
 */
package com.xd.xdt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String commandLine(MainActivity activity) {
        return activity.getIntent().getStringExtra("unity");
    }

    /**
     * Matches the exact log line of a UnitySendMessage to ScreenshotReceiver.OnScreenshotTaken; a
     * screen-capture callback sends an empty argument.
     */
    private static boolean unityGot(String message) {
        return ShadowLog.getLogsForTag("Unity").stream()
                .anyMatch(l -> l.msg.equals("UnitySendMessage ScreenshotReceiver.OnScreenshotTaken(" + message + ")"));
    }

    @Test
    public void launchBuildsEngineCommandLine() {
        // No Vulkan hardware: the engine choice holds the game to GLES.
        assertEquals("-force-gles", commandLine(launch()));

        // Once Vulkan hardware is reported the activity adds no flag, so the extra is null.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_VERSION, true);
        assertEquals(null, commandLine(launch()));
    }

    @Test
    public void vulkanIsForcedOnTheFirstTwoLaunchesWhileSettingsExist() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = app.getExternalFilesDir(null);
        File counter = new File(dir, "XDCrashCount.txt");
        assertTrue(new File(dir, "XDGraphicsApiSettings.txt").createNewFile());

        // With the settings file present, each launch counts up in XDCrashCount.txt: launches 1
        // and 2 add -force-vulkan, the third writes 3 and stops forcing it, and later launches
        // stay on GLES.
        assertEquals("-force-gles -force-vulkan", commandLine(launch()));
        assertEquals("-force-gles -force-vulkan", commandLine(launch()));
        assertEquals("-force-gles", commandLine(launch()));
        assertEquals("3", Files.readAllLines(counter.toPath()).get(0));
        assertEquals("-force-gles", commandLine(launch()));

        assertTrue(new File(dir, "XDGraphicsApiSettings.txt").delete());
        // Once the settings file is gone, a launch removes the counter file.
        launch();
        assertFalse(counter.exists());

        // A counter that is not a digit never forces Vulkan.
        assertTrue(new File(dir, "XDGraphicsApiSettings.txt").createNewFile());
        Files.write(counter.toPath(), Collections.singletonList("x"));
        assertEquals("-force-gles", commandLine(launch()));
    }

    @Test
    public void screenCaptureIsSentToUnityExceptWhilePaused() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // captureCallback is set only after the main looper runs the work RegisterScreenshot
        // queued.
        activity.RegisterScreenshot();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.captureCallback);

        // The same capture is ignored while the activity is paused and forwarded with an empty
        // argument once it is resumed.
        controller.pause();
        activity.captureCallback.onScreenCaptured();
        assertFalse(unityGot(""));

        controller.resume();
        activity.captureCallback.onScreenCaptured();
        assertTrue(unityGot(""));
        activity.UnRegisterScreenshot();
    }

    @Test
    public void belowApi34NewCapturesInMediaStoreAreSentToUnity() {
        // SDK_INT 33 (TIRAMISU) makes registration use the MediaStore observer, held in manager,
        // instead of captureCallback.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.TIRAMISU);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.RegisterScreenshot();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.manager);

        // Only rows under a Screenshots folder are forwarded, and the path sent includes the
        // relative folder; the camera image is not sent.
        addImage(activity, "Pictures/Camera/", "IMG_1.jpg");
        addImage(activity, "Pictures/Screenshots/", "Screenshot_1.jpg");
        assertFalse(unityGotPathWith("IMG_1"));
        assertTrue(unityGotPathWith("Pictures/Screenshots/Screenshot_1"));

        controller.pause();
        // Inserted while paused, so it must not be forwarded.
        addImage(activity, "Pictures/Screenshots/", "Screenshot_2");
        assertFalse(unityGotPathWith("Screenshot_2"));

        controller.resume();
        activity.UnRegisterScreenshot();
        // After UnRegisterScreenshot, new screenshot rows no longer reach Unity.
        addImage(activity, "Pictures/Screenshots/", "Screenshot_3.jpg");
        assertFalse(unityGotPathWith("Screenshot_3"));
    }

    private static boolean unityGotPathWith(String part) {
        // A loose match: any Unity log line containing the text counts.
        return ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.contains(part));
    }

    private static void addImage(MainActivity activity, String relativePath, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, relativePath);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The system's media provider announces each new row; the fake one leaves that to us.
        activity.getContentResolver().notifyChange(uri, null);
        // Idling lets the change notification reach the observer before the caller checks the log.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void filesAndMedia() throws Exception {
        MainActivity activity = launch();
        ShadowEnvironment.addExternalDir("sdcard");
        // While the all-files app op is not denied, ManageAllFilesPermission starts nothing; once
        // it is MODE_ERRORED, the call opens the all-files settings screen.
        activity.ManageAllFilesPermission();
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        activity.ManageAllFilesPermission();
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION,
                shadowOf(activity).getNextStartedActivity().getAction());

        activity.ScanFile("/sdcard/DCIM/shot.png");
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(new File("/sdcard/DCIM/shot.png")), scan.getData());

        assertTrue(MediaStoreHelper.getDCIMPath().endsWith("DCIM"));

        // The row must be found by display name with IS_PENDING 0, meaning it was published, and
        // its content must read back as the same three bytes.
        MediaStoreHelper.saveImageToGallery(activity, new byte[]{1, 2, 3}, "shot.jpg");
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.IS_PENDING},
                MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{"shot.jpg"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(1));
            Uri saved = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getString(0));
            try (InputStream in = activity.getContentResolver().openInputStream(saved)) {
                assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
            }
        }
    }

    @Test
    public void memory() {
        MainActivity activity = launch();
        activity.GetMemoryInfo();
        // GetMemoryInfo logs a line starting with totalMem under the "memory" tag.
        assertTrue(ShadowLog.getLogsForTag("memory").stream().anyMatch(l -> l.msg.startsWith("totalMem")));
        // The host gives no per-process memory info here, which GetMemory answers with -1.
        assertEquals(-1f, activity.GetMemory(), 0f);
    }
}
