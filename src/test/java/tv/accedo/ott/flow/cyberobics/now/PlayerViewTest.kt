/*
 * Drives player view 1 through its Dart channels. Each test starts with a view created for account
 * 42 and policy "pk" and an open event stream. Tests then call methods, emit player events, tap,
 * click the cast button and advance the main looper, checking the events that reach Dart and
 * whether the control bar is shown. Videos come from a catalog file in a temporary folder, so
 * tests that play one write it first.
 */
package tv.accedo.ott.flow.cyberobics.now

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import channels.ChannelNames
import com.brightcove.player.edge.Catalog
import com.google.android.gms.cast.framework.CastContext
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import platformchannel.DefaultMethodCodec.ChannelException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerViewTest {
    @get:Rule
    val folder = TemporaryFolder()
    /**
     * Field initialisers run in order for each test, so the view exists before listen is sent and
     * before videoView looks it up.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val dart = DartEnd(activity)
    private val created = dart.createView(1, mapOf("ACCOUNT_ID" to "42", "POLICY" to "pk"))
    private val events = dart.listen(ChannelNames.eventChannelName(1))
    private val videoView = activity.videoView()
    private val emitter = videoView.getEventEmitter()
    private val castButton = videoView.findViewById<View>(R.id.cast_button)
    private val controlBar = castButton.parent as View
    private val sessionManager = CastContext.getSharedInstance(activity).sessionManager

    private fun writeCatalog(policy: String) {
        // The catalog reads this property and the file on every lookup, so rewriting the file
        // changes later calls in the same test.
        System.setProperty(Catalog.CATALOG_DIR, folder.root.path)
        // v1 lasts 60000 ms and v2 5000 ms; these show up as totalVideoDurationMillis.
        folder.root.resolve("42.json").writeText("""{"policyKey": "$policy", "videos": [
            {"id": "v1", "name": "One", "duration": 60000}, {"id": "v2", "name": "Two", "duration": 5000}]}""")
    }

    private fun call(method: String, arguments: Any? = null) = dart.call(ChannelNames.methodChannelName(1), method, arguments)

    /**
     * Idling runs the queued work, so the reply is in the list when play returns.
     */
    private fun play(videoId: String, positionMillis: Int) =
        call("playVideo", mapOf("videoId" to videoId, "currentVideoPositionMillis" to positionMillis)).also { idle(0) }

    /**
     * Runs main-looper tasks due within the given time and advances the clock, which is what fires
     * delayed hides.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun eventNames() = events.map { (it as Map<*, *>)["event"] }

    private fun tap() = videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))

    @Test
    fun createdViewHasItsChannelsControllerAndCastButton() {
        assertEquals(listOf(1), created)
        // The bar starts hidden because the controller inflates it as GONE.
        assertTrue(videoView.isShown && castButton.visibility == View.VISIBLE && !controlBar.isShown)
        // An unknown method gets a null reply.
        assertEquals(listOf(DartEnd.NOT_IMPLEMENTED), call("seek"))
    }

    @Test
    fun eventsFlowOnlyWhileListened() {
        // The first rewind goes through the stream opened in the fields; the second falls between
        // cancel and listen and is not delivered; pause arrives after the new listen.
        emitter.emit("rewind")
        assertEquals(listOf(null), dart.call(ChannelNames.eventChannelName(1), "cancel"))
        emitter.emit("rewind")
        assertEquals(listOf(null), dart.call(ChannelNames.eventChannelName(1), "listen"))
        emitter.emit("pause")
        assertEquals(listOf(mapOf("event" to "rewind"), mapOf("event" to "pause")), events)
    }

    @Test
    fun playVideoSeeksStartsAndShowsControlsOncePrepared() {
        writeCatalog("pk")
        val reply = call("playVideo", mapOf("videoId" to "v1", "currentVideoPositionMillis" to 20000))
        // The reply is sent only after the main looper runs.
        assertTrue(reply.isEmpty())
        idle(0)
        assertEquals(listOf(null), reply)
        assertEquals(listOf("seekTo", "play", "showMediaControls"), eventNames())
        val shown = events.last() as Map<*, *>
        // The position may move past the 20000 ms seek target, so up to 999 ms more is accepted.
        assertTrue(shown["currentVideoPositionMillis"].toString().toLong() in 20000..20999)
        assertEquals("60000", shown["totalVideoDurationMillis"])
        assertTrue("viewedVideoPortionMillis" in shown && controlBar.isShown)
    }

    @Test
    fun playVideoWithoutSeekUnknownIdNoIdOrWrongPolicy() {
        writeCatalog("pk")
        // At 7000 ms, which is beyond v2's 5000 ms duration, no seekTo event is sent.
        assertEquals(listOf(null), play("v2", 7000))
        assertEquals(listOf("play", "showMediaControls"), eventNames())
        // An id missing from the catalog makes onVideo receive null, which comes back as
        // VIDEO_NOT_FOUND.
        assertEquals("VIDEO_NOT_FOUND", (play("v3", 0).single() as ChannelException).code)
        assertEquals(listOf<Any?>(), call("playVideo", mapOf<String, Any>()))
        writeCatalog("other")
        // The catalog error code reaches both the reply and an event whose error text begins with
        // the code.
        assertEquals("INVALID_POLICY_KEY", (play("v1", 0).single() as ChannelException).code)
        assertEquals("INVALID_POLICY_KEY", (events.last() as Map<*, *>)["error"].toString().substringBefore(":"))
    }

    @Test
    fun stopVideoStopsPlaybackAndClearsTheVideo() {
        writeCatalog("pk")
        play("v2", 0)
        assertEquals(listOf(null), call("stopVideo"))
        // Ten seconds pass without an end event, although v2 lasts five, and the position is back
        // at 0.
        idle(10000)
        assertFalse("end" in eventNames())
        assertEquals(0, videoView.videoDisplay.playerCurrentPosition)
    }

    @Test
    fun playerEventsMapToDartEvents() {
        writeCatalog("pk")
        play("v2", 0)
        emitter.emit("pause")
        // These sleeps are wall-clock time; the viewed range checked below shows the 300 ms paused
        // is not counted.
        Thread.sleep(300)
        emitter.emit("play")
        Thread.sleep(100)
        // An error with properties and one without them; the missing code and message come out as
        // "undefined".
        emitter.emit("error", mapOf("errorCode" to "E1", "errorMessage" to "boom"))
        for (name in listOf("error", "seekTo", "seekbarDraggingProgress")) emitter.emit(name)
        // Five seconds of looper time bring v2 to its end.
        idle(5000)
        val errors = events.filter { (it as Map<*, *>)["event"] == "playbackError" }.map { (it as Map<*, *>)["error"] }
        assertEquals(listOf("E1: boom", "undefined: undefined"), errors)
        assertTrue(eventNames().containsAll(listOf("pause", "seekTo", "seekbarDraggingProgress", "hideMediaControls")))
        // The end is reported twice: first a bare event, then one carrying the totals.
        val (end, endWithTotals) = events.takeLast(2).map { it as Map<*, *> }
        assertEquals(mapOf("event" to "end"), end)
        assertEquals("5000", endWithTotals["totalVideoDurationMillis"])
        assertTrue(endWithTotals["viewedVideoPortionMillis"].toString().toLong() in 100 until 300)
    }

    @Test
    fun tapTogglesControlsWhichHideAfterThreeSecondsUnlessPlayerEventsRestartTheTimer() {
        // Three taps show, hide and show again; the pause at 2 s restarts the 3 s hide timer, so
        // the bar is still shown at 4 s and hidden at 5 s.
        tap()
        assertTrue(controlBar.isShown)
        tap()
        assertFalse(controlBar.isShown)
        tap()
        idle(2000)
        emitter.emit("pause")
        idle(2000)
        assertTrue(controlBar.isShown)
        idle(1000)
        assertFalse(controlBar.isShown)
        assertEquals(listOf("showMediaControls", "hideMediaControls", "showMediaControls", "pause", "hideMediaControls"), eventNames())
    }

    @Test
    fun castSessionLoadsTheVideoOnTheReceiverAndKeepsControlsShown() {
        writeCatalog("pk")
        play("v1", 0)
        castButton.performClick()
        // The first click starts a session whose load got v1, autoplay, and the account and policy
        // the view was created with.
        val (media, autoplay, customData) = sessionManager.currentCastSession!!.remoteMediaClient.loaded!!
        assertEquals(listOf("v1", true, "42", "pk"), listOf(media.contentId, autoplay, customData!!["accountId"], customData["policyKey"]))
        // While casting, the bar stays shown even after ten seconds.
        idle(10000)
        assertTrue("castSessionStarted" in eventNames() && controlBar.isShown)

        // A second click ends the session, and 3 s later the bar is hidden again.
        castButton.performClick()
        assertEquals("castSessionEnded", eventNames().last())
        idle(3000)
        assertFalse(controlBar.isShown)
        assertEquals(listOf("STARTING", "STARTED", "ENDING", "ENDED"), ShadowLog.getLogsForTag("###").map { it.msg })
    }

    @Test
    fun disposeEndsTheCastSessionAndRemovesTheView() {
        // Disposing stops the receiver, ends the session and detaches the view; after that, the
        // view's method channel answers null.
        castButton.performClick()
        val receiver = sessionManager.currentCastSession!!.remoteMediaClient
        dart.call("flutter/platform_views", "dispose", mapOf("id" to 1))
        assertTrue(receiver.stopped && sessionManager.currentCastSession == null && !videoView.isAttachedToWindow)
        assertEquals(listOf(DartEnd.NOT_IMPLEMENTED), call("stopVideo"))
    }
}
