// The start: does Unity's part for the plug-in under Robolectric, Android's host here. Run it with
// mvn -q test -Dtest=UnityHost -Dgo=VideoPicker -Dvideos=/sdcard/DCIM/a.mp4,,/sdcard/Movies/b.mkv
// An empty entry in videos is a cancelled pick.
package app.galledor.stream.zaos

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.os.Looper
import android.provider.MediaStore
import android.view.WindowInsets
import android.view.WindowInsetsController
import com.unity3d.player.UnityPlayer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UnityHost {

    @Test
    fun run() {
        // Names the GameObject that ZAos replies to, as goName in UnityPlayer.received.
        val go = System.getProperty("go", "VideoPicker")
        val game = startGame()
        printBars("start", game)

        // Splitting keeps empty entries, so "a.mp4,,b.mkv" makes three picks: a.mp4, a cancel,
        // b.mkv. With no videos property, the "" default still gives one cancelled pick.
        for (video in System.getProperty("videos", "").split(",")) {
            // The path goes in the _data column, which pickVideo inserts into the media store stub
            // for ZAos to read back.
            pickVideo(game, go, if (video.isEmpty()) null else ContentValues().apply { put("_data", video) })
        }

        // The bar calls post to Dispatchers.Main, which runs when the main looper does.
        for (call in listOf(ZAos::showSysTopBar, ZAos::setNavBarDarkMode, ZAos::setNavBarTransparentMode)) {
            call()
            // Draining the looper before printing lets the line show the call's effect rather than
            // the previous state.
            shadowOf(Looper.getMainLooper()).idle()
            printBars(call.name, game)
        }
    }

    /**
     * Reports the requested visibility rather than what is drawn. The colour is printed as ARGB
     * hex, so the starting white shows as ffffffff.
     */
    private fun printBars(after: String, game: Activity) {
        val bars = game.window.insetsController!!
        val shown = bars.requestedVisibleTypes
        println(
            "after $after: status bar " + (if (shown and WindowInsets.Type.statusBars() != 0) "shown" else "hidden") +
                ", navigation bar " + (if (shown and WindowInsets.Type.navigationBars() != 0) "shown" else "hidden") +
                ", colour #" + Integer.toHexString(game.window.navigationBarColor) +
                ", light navigation bars " +
                (if (bars.systemBarsAppearance and WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS != 0) "on" else "off") +
                ", behaviour " +
                (if (bars.systemBarsBehavior == WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE) "transient bars by swipe" else "default")
        )
    }

    companion object {
        /** Starts an activity as the game's, immersive with light navigation bars, beside the gallery and media store. */
        fun startGame(): Activity {
            val game = Robolectric.buildActivity(Activity::class.java).setup().get()
            // ZAos finds the game through this field, and the companion list persists across
            // games, so it is emptied here.
            UnityPlayer.currentActivity = game
            UnityPlayer.received.clear()
            // Starting an undeclared activity fails, as on a device.
            shadowOf(game.application).checkActivities(true)
            val bars = game.window.insetsController!!
            // Both bars start hidden, so each show call has a visible effect on the printed line.
            bars.hide(WindowInsets.Type.systemBars())
            val light = WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
            // The second argument is the mask, so only the light navigation bit is set.
            bars.setSystemBarsAppearance(light, light)
            // White, so a dark mode that leaves the colour alone is caught.
            game.window.navigationBarColor = Color.WHITE

            val gallery = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "gallery"; name = "Gallery" } }
            val pick = Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
            // Lets the pick intent resolve to an activity instead of finding nothing.
            shadowOf(game.packageManager).addResolveInfoForIntent(pick, gallery)
            // "media" is MediaStore's authority, so inserts and queries on EXTERNAL_CONTENT_URI
            // reach MediaStoreStub.
            Robolectric.setupContentProvider(MediaStoreStub::class.java, "media")
            return game
        }

        /**
         * Calls ZAos.openGalleryVideo, launches the ZActivity it started and answers its pick as the
         * gallery would: the media store row that [video] puts there, or a cancelled pick when null.
         */
        fun pickVideo(game: Activity, go: String, video: ContentValues?): ZActivity {
            ZAos.openGalleryVideo(go)
            // openGalleryVideo must have started an activity from the game; its intent is taken
            // here and used to launch ZActivity.
            val z = Robolectric.buildActivity(ZActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
            // The gallery pick that ZActivity started for a result; it is answered with that same
            // intent.
            val pick = shadowOf(z).nextStartedActivityForResult.intent
            if (video == null) {
                shadowOf(z).receiveResult(pick, Activity.RESULT_CANCELED, null)
            } else {
                // The returned uri ends in the new row's id, for example 1 for the first insert.
                val uri = game.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video)
                shadowOf(z).receiveResult(pick, Activity.RESULT_OK, Intent().setData(uri))
            }
            // Returned so callers can check that ZActivity finished after its reply.
            return z
        }
    }
}
