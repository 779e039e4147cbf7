/*
 * Stand-in for the Unity engine's UnityPlayer (the host engine is not part of this build).
 * Only the member the app calls: a message to a game object is written to the log, where the
 * engine would deliver it to the scene.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + methodName + "(" + message + ")");
    }
}
