/*
 * Exposes @JvmStatic entry points for Unity's Java side. openGalleryVideo hands the pick to
 * ZActivity, and three methods change the system bars of the Unity activity. Both directions reach
 * Unity by reflection on com.unity3d.player.UnityPlayer: its currentActivity field supplies the
 * activity, and its UnitySendMessage method delivers replies. Every entry point returns before its
 * work is done. The gallery result arrives later through callUnity, and bar changes run later on
 * the main thread.
 */
package app.galledor.stream.zaos

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.util.Log
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import java.lang.reflect.InvocationTargetException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ZAos {


    /**
     * Replies reach goName through UnitySendMessage, calling the method openGalleryVideo_Success
     * with the path or openGalleryVideo_Fail with an empty string.
     */
    @JvmStatic
    fun openGalleryVideo(goName: String) {

        val unityActivity = getUnityActivity()

        val intent = Intent(unityActivity, ZActivity::class.java)


        intent.putExtra("goName", goName)
        Log.d(ZActivity::class.java.name, "openGalleryVideo goName:" + goName)

        intent.putExtra("cmd", "openGalleryVideo")
        Log.d(ZActivity::class.java.name, "openGalleryVideo unityActivity.startActivity")
        // Starting from an Activity context means no FLAG_ACTIVITY_NEW_TASK is needed.
        unityActivity.startActivity(intent)
    }



    @JvmStatic
    fun showSysTopBar() {
        // Window changes must run on the UI thread. Dispatchers.Main posts the block there, so the
        // caller returns before the bar is shown.
        CoroutineScope(Dispatchers.Main).launch {
            val activity = getUnityActivity()

            // From API 30 the insets controller is used, and older versions fall back to
            // systemUiVisibility flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowInsetsController = activity.window.insetsController
                windowInsetsController!!.show(WindowInsets.Type.statusBars())
            } else {
                // 寫給舊版
                activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            }
        }
    }






    @JvmStatic
    fun setNavBarDarkMode() {
        CoroutineScope(Dispatchers.Main).launch {
            val activity = getUnityActivity()

            val window = activity.window


            // 大於 30 版的寫法
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowInsetsController = window.insetsController

                // 顯示導航列
                windowInsetsController!!.show(WindowInsets.Type.navigationBars())
                // 清除淺色導航列外觀
                windowInsetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS)
                window.navigationBarColor = activity.resources.getColor(android.R.color.black)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Masking with inv() clears only the light-navigation bit. For example,
                // LIGHT_NAVIGATION_BAR|LAYOUT_STABLE becomes LAYOUT_STABLE. Below API 26 no branch
                // runs, so nothing changes.
                window.decorView.systemUiVisibility =
                    window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
                window.navigationBarColor = activity.resources.getColor(android.R.color.black)
            }
        }
    }


    @JvmStatic
    fun setNavBarTransparentMode() {
        CoroutineScope(Dispatchers.Main).launch {
            val activity = getUnityActivity()

            val window = activity.window





            // 大於 30 版的寫法
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowInsetsController = window.insetsController

                // 顯示導航列
                windowInsetsController!!.show(WindowInsets.Type.navigationBars())

                // Bars hidden later reappear temporarily on a swipe instead of staying shown.
                windowInsetsController.systemBarsBehavior =
                    WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

                window.navigationBarColor = Color.TRANSPARENT
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Assigning these flags, rather than OR-ing them in, clears every other visibility
                // flag, including any light-navigation bit.
                val flags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                window.decorView.systemUiVisibility = flags

                window.navigationBarColor = Color.TRANSPARENT
            } else {
                // Before API 26 the same flags are set, but the bar colour is left as it was.
                val flags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                window.decorView.systemUiVisibility = flags
            }
        }
    }




    /**
     * Throws ClassNotFoundException outside a Unity player, and the cast fails if currentActivity
     * is null.
     */
    private fun getUnityActivity(): Activity {
        Log.d(ZActivity::class.java.name , "getUnityActivity")
        return Class.forName("com.unity3d.player.UnityPlayer").getField("currentActivity")
            .get(null) as Activity
    }

    @Throws(
        ClassNotFoundException::class,
        IllegalAccessException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * Calls the static UnitySendMessage(String, String, String) with a null receiver. Reflection
     * errors propagate to the caller, which is why ZActivity wraps its calls in try.
     */
    fun callUnity(goName: String?, funcName: String, msg: String) {
        Log.d(
            ZActivity::class.java.name,
            "callUnity goName:" + goName + " funcName:" + funcName + " msg:" + msg
        )
        val unityPlayer = Class.forName("com.unity3d.player.UnityPlayer")
        unityPlayer.getMethod(
            "UnitySendMessage",
            String::class.java,
            String::class.java,
            String::class.java
        ).invoke(null, goName, funcName, msg)
    }

}
