/*
 * Checks each ZAos call as Unity would make it, on a fresh game from UnityHost.startGame. JUnit
 * builds a new instance for each test method, so every test gets its own activity and an emptied
 * UnityPlayer.received. The video test drives picks through UnityHost.pickVideo and compares the
 * replies recorded in UnityPlayer.received. The bar tests call ZAos, drain the main looper, then
 * compare the window against its start: bars hidden, light navigation bars, white colour.
 */
package app.galledor.stream.zaos

import android.app.Activity
import android.content.ContentValues
import android.graphics.Color
import android.os.Looper
import android.view.WindowInsets
import android.view.WindowInsetsController
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Each job as Unity calls it, on the game that UnityHost starts.
@RunWith(RobolectricTestRunner::class)
class ZAosTest {

    /**
     * Built per test instance, so no window state or recorded message carries over between tests.
     */
    private val game = UnityHost.startGame()
    private val bars = game.window.insetsController!!

    /**
     * True only when every bit in types is requested visible; a partial match such as one bar of
     * two gives false.
     */
    private fun shown(types: Int) = bars.requestedVisibleTypes and types == types

    // The bar calls post to Dispatchers.Main.
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun openGalleryVideoReportsThePickedPathOrAFailure() {
        // The path stored in _data is what ZAos must send back, as the first expected Success
        // reply.
        val picked = UnityHost.pickVideo(game, "Go", ContentValues().apply { put("_data", "/sdcard/DCIM/a.mp4") })
        // Resolving the launch intent through the package manager proves ZActivity is declared,
        // which checkActivities(true) also demands for the launch.
        val declared = game.packageManager.resolveActivity(picked.intent, 0)!!.activityInfo
        assertEquals(ZActivity::class.java.name, declared.name)
        assertTrue(picked.isFinishing)
        val cancelled = UnityHost.pickVideo(game, "Go", null)
        assertTrue(cancelled.isFinishing)
        // A row whose _data is null: the media store stub answers the query with null for that
        // column, and ZAos replies Fail.
        val noPath = UnityHost.pickVideo(game, "Go", ContentValues().apply { putNull("_data") })
        assertTrue(noPath.isFinishing)
        // A pick returned without data can't be read, and still gets a reply.
        ZAos.openGalleryVideo("Go")
        val noData = Robolectric.buildActivity(ZActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        // RESULT_OK with a null intent, so there is no uri to query at all.
        shadowOf(noData).receiveResult(shadowOf(noData).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        val expected = listOf(
            "Go.openGalleryVideo_Success(\"/sdcard/DCIM/a.mp4\")",
            "Go.openGalleryVideo_Fail(\"\")",
            "Go.openGalleryVideo_Fail(\"\")",
            "Go.openGalleryVideo_Fail(\"\")"
        )
        // One reply per pick, in pick order: the path, then Fail for the cancel, the null path and
        // the missing data.
        assertEquals(expected, UnityPlayer.received)
    }

    @Test
    fun showSysTopBarShowsTheStatusBar() {
        ZAos.showSysTopBar()
        idle()
        assertTrue(shown(WindowInsets.Type.statusBars()))
    }

    @Test
    fun setNavBarDarkModeShowsABlackNavigationBar() {
        ZAos.setNavBarDarkMode()
        idle()
        assertTrue(shown(WindowInsets.Type.navigationBars()))
        // The light bit set in startGame must now be cleared.
        assertEquals(0, bars.systemBarsAppearance and WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS)
        assertEquals(Color.BLACK, game.window.navigationBarColor)
    }

    @Test
    fun setNavBarTransparentModeShowsATransparentNavigationBarBriefly() {
        ZAos.setNavBarTransparentMode()
        idle()
        assertTrue(shown(WindowInsets.Type.navigationBars()))
        // The default behaviour from startGame must be replaced.
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, bars.systemBarsBehavior)
        assertEquals(Color.TRANSPARENT, game.window.navigationBarColor)
    }
}
