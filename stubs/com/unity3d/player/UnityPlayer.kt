// Stand-in for the Unity engine's UnityPlayer: only the two static members that ZAos reaches by
// reflection. Unity supplies the real class; this one is compiled with the tests and the example.
package com.unity3d.player

import android.app.Activity

class UnityPlayer {
    companion object {
        /** The activity the game runs in. */
        @JvmField
        var currentActivity: Activity? = null

        /** What the GameObjects received, as goName.funcName("msg"), oldest first. */
        @JvmField
        val received = mutableListOf<String>()

        @JvmStatic
        fun UnitySendMessage(goName: String, funcName: String, msg: String) {
            // Only records and prints it, where Unity calls funcName on the GameObject goName.
            val message = "$goName.$funcName(\"$msg\")"
            println("UnitySendMessage " + message)
            received.add(message)
        }
    }
}
