package com.tds.themis;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Picks the graphics backend for the Unity command line before the engine starts: a device
 * without Vulkan hardware support is held to OpenGL ES, any other keeps the engine's own choice.
 */
public class PreEngineered {
    private static final String FORCE_GLES = "-force-gles";

    private final Context context;

    public PreEngineered(Context context) {
        this.context = context;
    }

    public String ChooseEngine(String cmdLine) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_VERSION)) {
            return cmdLine;
        }
        return cmdLine == null || cmdLine.isEmpty() ? FORCE_GLES : cmdLine + " " + FORCE_GLES;
    }
}
