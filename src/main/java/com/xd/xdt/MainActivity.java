/*
 * Runs the Unity player as the main Activity and adds platform hooks around it. At creation it
 * tries to load a native library and ignores any failure. When registered, screenshot detection
 * forwards each capture to the Unity object ScreenshotReceiver unless the Activity is paused.
 * Activity results go on to ShareManager. Other methods request all-files access, trigger a media
 * scan, and log or return memory figures. At startup the Unity command line is rewritten, with
 * -force-vulkan appended while a graphics settings file exists and a start counter stays below its
 * limit.
 */
package com.xd.xdt;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.tds.themis.PreEngineered;
import com.unity3d.player.UnityPlayer;
import com.xd.sharing.mix.impl.ShareManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class MainActivity extends UnityPlayerActivity {
    /**
     * Only whether this file exists in app-specific external storage is checked; its contents are
     * never read here.
     */
    private static final String xdGraphicsApiSettingName  = "XDGraphicsApiSettings.txt";
    /**
     * Holds a small start counter; only its first character is read.
     */
    private static final String xdCrashCountName  = "XDCrashCount.txt";
    /**
     * Counter value at which -force-vulkan stops being added; see readWriteCrash.
     */
    private static final int maxCrashCount = 2;
    boolean isRegistershot;
    ScreenShotListenManager manager;
    Activity.ScreenCaptureCallback captureCallback;
    /**
     * Set by onPause and cleared by onResume; both screenshot listeners drop events while it is
     * true.
     */
    boolean isPause = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Any Throwable, including UnsatisfiedLinkError when the library cannot be loaded, is
        // swallowed so startup continues.
        try
        {
            System.loadLibrary("msaoaidsec");
        } catch (Throwable e)
        {

        }




    }

    /**
     * UPSIDE_DOWN_CAKE is API 34, Android 14.
     */
    boolean IsBigger14(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
    }
    public void RegisterScreenshot()
    {

        // Registration runs later on the UI thread, while isRegistershot is set at once on the
        // calling thread, before the Runnable has run.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (IsBigger14())
                {
                    // The API 34 capture callback carries no file path, so Unity receives an empty
                    // string; the older listener passes imagePath.
                    captureCallback = new Activity.ScreenCaptureCallback() {
                        @Override
                        public void onScreenCaptured() {
                            if(isPause)
                                return;
                            UnityPlayer.UnitySendMessage("ScreenshotReceiver", "OnScreenshotTaken", "");
                        }
                    };
                    registerScreenCaptureCallback(getMainExecutor(), captureCallback);
                }
                else
                {
                    manager = ScreenShotListenManager.newInstance(MainActivity.this);
                    manager.setListener(new ScreenShotListenManager.OnScreenShotListener() {
                        @Override
                        public void onShot(String imagePath) {
                            if(isPause)
                                return;
                            UnityPlayer.UnitySendMessage("ScreenshotReceiver", "OnScreenshotTaken", imagePath);
                        }
                    });
                    manager.startListen();
                }
            }
        });
        isRegistershot=true;
    }

    public void UnRegisterScreenshot()
    {
        if(isRegistershot)
        {
            // Unregistering picks the mechanism by the same API check used at registration, so the
            // branch matches the listener that was created.
            if (IsBigger14())
            {
                if(captureCallback!=null)
                {
                    unregisterScreenCaptureCallback(captureCallback);
                }

            }
            else
            {
                if(manager!=null)
                    manager.stopListen();
            }
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is also passed to ShareManager.
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
    }

    public void ManageAllFilesPermission()
    {
        // Below API 30 nothing happens; on 30 and above the settings screen opens only when access
        // is not yet granted, and its outcome is not observed here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                startActivity(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
            }
        }
    }
    public void ScanFile(String path) {
        //发广播通知系统
        try {
        // The file URI is built from the path as given; exceptions are logged under the tag
        // ACTION_MEDIA_MOUNTED and not thrown to the caller.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(path);
        Uri uri = Uri.fromFile(f);
        intent.setData(uri);
        sendBroadcast(intent);
        }
        catch (Exception e)
        {
            Log.e("ACTION_MEDIA_MOUNTED",e.getMessage());
        }
    }
    public void GetMemoryInfo() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        //返回数值以Byte为单位，换算成 k
        Log.i("memory", "系统剩余内存:" + (mi.availMem >> 10) + "k");
        //mi.availMem; 当前系统的可用内存

        Log.i("memory", "系统是否处于低内存运行：" + mi.lowMemory);
        //true:系统内存不足，可能会触发Laowkillerd 杀进程， 不一定准确
        Log.i("memory", "当系统剩余内存低于" + mi.threshold + "时就看成低内存运行");
        //mi.threshold 当系统剩余内存低于 threshold时就看成低内存，lowMemory 为true

        Log.i("memory", "totalMem: " + mi.totalMem);

        // Debug.MemoryInfo describes this process, unlike the system-wide ActivityManager figures
        // above; getTotalPss reports kilobytes.
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        Debug.getMemoryInfo(info);
        Log.i("memory", "info2 pss" + info.getTotalPss());

        Log.i("memory", "debug pss" + Debug.getPss());
    }

    public float GetMemory() {
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            int pid = android.os.Process.myPid();
            //获取进程占用的内存
            android.os.Debug.MemoryInfo[] processMemoryInfo = activityManager.getProcessMemoryInfo(new int[]{pid});
            android.os.Debug.MemoryInfo memoryInfo = processMemoryInfo[0];//因为本示例监听的应用进程为单进程，所以，我们直接取0
            // getTotalPrivateDirty reports kilobytes, so dividing by 1024 yields megabytes, e.g.
            // 204800 becomes 200.0.
            int memorySize = memoryInfo.getTotalPrivateDirty();



            /*将获取的内存大小规格化*/
            float memory = memorySize / 1024f;
            Log.i("memory", "getProcessMemoryInfo :" + memory + "k");
            return memory;
        } catch (Exception e) {
            Log.e("memory", e.toString());
        }

        // -1 signals failure to the caller, since a real reading is never negative.
        return -1;
    }
    @Override
    protected String updateUnityCommandLineArguments(String cmdLine)
    {
        // PreEngineered rewrites the arguments first, and -force-vulkan is appended to its result,
        // so the forced flag comes after whatever it chose.
        Context context = getBaseContext();
        PreEngineered themis = new PreEngineered(context);
        cmdLine = themis.ChooseEngine(cmdLine);
        Log.d("THEMIS", "updateUnityCommandLineArguments3:" + cmdLine);
        if(NeedChangeToVulkan())
        {
            Log.d("VULKAN CHECK", "Force Vulkan");
            cmdLine = appendCommandLineArgument(cmdLine, "-force-vulkan");
        }
        return cmdLine;
    }

    /**
     * Returns true only through readWriteCrash, and only while the settings file exists. When that
     * file is absent, the counter file is deleted, so counting restarts once the settings file
     * appears again. Any exception means no forcing.
     */
    protected boolean NeedChangeToVulkan() {
        try {
            File file = new File(getExternalFilesDir(null), xdGraphicsApiSettingName);
            if (file.exists()) {
                return readWriteCrash();
            }
            File crashCountFile = new File(getExternalFilesDir(null), xdCrashCountName);
            if(crashCountFile.exists())
                crashCountFile.delete();
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Counts starts in the counter file and decides whether to force Vulkan. Trace from no file:
     * the first start writes 1 and returns true; the second reads 1, writes 2 and returns true;
     * the third reads 2, writes 3 and returns false. Later starts read 3 and return false without
     * writing.
     */
    private boolean readWriteCrash()
    {
        File crashCountFile = new File(getExternalFilesDir(null), xdCrashCountName);
        if(crashCountFile.exists())
        {
            try
            {
                // Open the file for reading
                BufferedReader br = new BufferedReader(new FileReader(crashCountFile));
                // Read the first line from the file
                String firstLine = br.readLine();
                // Close the file
                br.close();
                if(firstLine.length()<1)
                    return false;
                char charValue = firstLine.charAt(0);
                // Only the first character is taken as a digit, so "12" reads as 1; any character
                // other than 0, 1 or 2 gives a value outside the accepted range and returns false.
                int count = charValue-'0';
                if(count<maxCrashCount&&count>=0)
                {
                    BufferedWriter writer = new BufferedWriter(new FileWriter(crashCountFile));
                    writer.write(String.valueOf(count+1));
                    writer.close();
                    return true;
                }
                else  if(count==maxCrashCount)
                {
                    BufferedWriter writer = new BufferedWriter(new FileWriter(crashCountFile));
                    writer.write(String.valueOf(maxCrashCount+1));//有机会崩溃三次
                    writer.close();
                }

                return false;
            }
            catch (Exception e)
            {
                Log.e("VULKAN CHECK", e.toString());
            }
            return false;

        }
        else
        {
            try
            {
                // A new counter starts at 1, so this start already counts as the first forced one.
                crashCountFile.createNewFile();
                BufferedWriter writer = new BufferedWriter(new FileWriter(crashCountFile));
                writer.write("1");
                writer.close();
                return true;
            }
            catch (Exception e)
            {
                Log.e("VULKAN CHECK", e.toString());
            }

            return false;
        }
    }

    /**
     * A null or empty argument leaves cmdLine unchanged; a null or empty cmdLine yields the
     * argument alone; otherwise the two are joined by a space, e.g. "-a" and "-force-vulkan" give
     * "-a -force-vulkan".
     */
    private String appendCommandLineArgument(String cmdLine, String argument)
    {
        if (argument == null) return cmdLine;
        if (argument.isEmpty()) return cmdLine;

        String args = "";
        if (cmdLine == null || cmdLine.isEmpty()) args = argument;
        else args = cmdLine + " " + argument;

        return args;
    }

}
