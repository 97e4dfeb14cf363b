// Stand-in for Unity's UnityPlayer (the engine is not rebuilt): UnitySendMessage writes what the
// game object would receive to the log, under the tag "Unity".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message)
    {
        // Only logs; no game object receives anything.
        Log.i("Unity", gameObject + " " + method + " " + message);
    }
}
