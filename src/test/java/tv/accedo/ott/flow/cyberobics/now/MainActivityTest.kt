package tv.accedo.ott.flow.cyberobics.now

import androidx.core.splashscreen.SplashScreen
import com.brightcove.player.view.BrightcoveExoPlayerTextureVideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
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
        val videoView = activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0).let { (it as android.view.ViewGroup).getChildAt(0) }
        assertTrue(videoView is BrightcoveExoPlayerTextureVideoView && videoView.isShown)

        videoView.findViewById<android.view.View>(R.id.cast_button).performClick()
        assertEquals(listOf("STARTING", "STARTED"), ShadowLog.getLogsForTag("###").map { it.msg })
    }
}
