/*
 * Starts MainActivity and checks its launch theme and that the splash screen was installed for it.
 * The zendesk channel must answer unknown methods as not implemented. Creating view 7 must reply
 * with 7 and show the player view. Clicking the cast button must log a starting and a started
 * session under the "###" tag.
 */
package tv.accedo.ott.flow.cyberobics.now

import androidx.core.splashscreen.SplashScreen
import android.view.View
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsWithThemeSplashChannelsViewFactoryAndCastListener() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(R.style.LaunchTheme, activity.themeResId)
        assertSame(activity, SplashScreen.installed!!.activity)

        val dart = DartEnd(activity)
        assertEquals(listOf(DartEnd.NOT_IMPLEMENTED), dart.call("internal/zendesk", "unknown"))
        assertEquals(listOf(7), dart.createView(7, mapOf("ACCOUNT_ID" to "1", "POLICY" to "p")))
        assertTrue(activity.videoView().isShown)

        activity.videoView().findViewById<View>(R.id.cast_button).performClick()
        assertEquals(listOf("STARTING", "STARTED"), ShadowLog.getLogsForTag("###").map { it.msg })
    }
}
