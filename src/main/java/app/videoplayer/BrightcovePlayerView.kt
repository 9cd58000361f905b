/*
 * Embeds a Brightcove texture video view in Flutter as a platform view, driven by Dart calls on a
 * per-id method channel and reporting back on a per-id event stream. playVideo looks the video up
 * in a catalog using the account id and policy, adds it, and on prepare seeks, starts and answers
 * the call. Player events from the view's emitter pass through processEvent. There they restart
 * the control-bar hide timer, time viewing with a stopwatch, and go to the sink as string-valued
 * maps. A 3-second timer hides the control bar, except during a cast session, when the
 * controller's own show and hide take over.
 */
package app.videoplayer

import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.mediarouter.app.MediaRouteButton
import castdata.ReceiverCustomData
import castsupport.CastPlayerSupport
import channels.ChannelNames
import com.google.common.base.Stopwatch
import com.brightcove.player.edge.Catalog
import com.brightcove.player.edge.CatalogError
import com.brightcove.player.edge.VideoListener
import com.brightcove.player.event.Event
import com.brightcove.player.event.EventListener
import com.brightcove.player.mediacontroller.BrightcoveMediaController
import com.brightcove.player.model.Video
import com.brightcove.player.view.BrightcoveExoPlayerTextureVideoView
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import io.flutter.plugin.platform.PlatformView
import platformchannel.CallChannel
import platformchannel.ChannelCall
import platformchannel.DefaultMethodCodec
import platformchannel.Messenger
import platformchannel.StreamChannel
import java.util.concurrent.TimeUnit
import tv.accedo.ott.flow.cyberobics.now.R

/**
 * accountId and policy serve both the catalog lookups in loadVideo and the custom data sent to the
 * cast receiver.
 */
class BrightcovePlayerView(
    activity: Activity,
    context: Context,
    messenger: Messenger,
    id: Int,
    private val accountId: String,
    private val policy: String
) : PlatformView, CallChannel.CallHandler,
    EventListener, StreamChannel.Handler {
    private val videoView: BrightcoveExoPlayerTextureVideoView
    private val methodChannel: CallChannel
    /**
     * Its name comes from the view id, as does the method channel's, so each platform view
     * instance has its own pair of channels.
     */
    private val eventChannel =
        StreamChannel(
            messenger,
            ChannelNames.eventChannelName(id),
            DefaultMethodCodec.INSTANCE
        )
    /**
     * Set by onListen and cleared by onCancel; every send goes through ?., so events raised while
     * nobody listens are dropped.
     */
    private var eventSink: StreamChannel.Sink? = null
    /**
     * Guava stopwatch for how long the current video has actually played; null until the first
     * play after each prepare, because loadVideo resets it there.
     */
    private var viewStopwatch: Stopwatch? = null
    /**
     * Taken from the video on prepare and 0 before that; it is sent as a string with the
     * completion and show-controls events.
     */
    private var videoDurationMillis: Long = 0
    /**
     * Null until the bar is first shown with a timer; restartHideTimer does nothing while it is
     * null.
     */
    private var controlBarTimer: CountDownTimer? = null
    /**
     * Assigned in setupMediaController during init, before the click listener or any event handler
     * can read it.
     */
    private lateinit var mediaController: BrightcoveMediaController

    init {
        videoView = BrightcoveExoPlayerTextureVideoView(context)
        methodChannel =
            CallChannel(
                messenger,
                ChannelNames.methodChannelName(id)
            ).apply {
                this.setCallHandler(this@BrightcovePlayerView)
            }
        eventChannel.setHandler(this)
        videoView.finishInitialization()

        // Disable the default auto-hide behavior of the media controller.
        // We show and hide it with custom conditions.
        setupMediaController()
        // Every touch is consumed by returning true; a press-down becomes a click, which reaches
        // the click listener below because getView() returns videoView.
        getView().setOnTouchListener { _: View?, event: MotionEvent? ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                getView().performClick()
            }
            true
        }
        // Tapping toggles the bar: a visible bar hides at once and its timer is cancelled, while a
        // hidden bar shows for 3 seconds.
        videoView.setOnClickListener {
            if (mediaController.brightcoveControlBar.isShown) {
                hideControlBar()
            } else {
                showControlsWithTimer()
            }
        }
        // Each name registered here reaches processEvent, and each needs a branch there to be
        // forwarded to the stream.
        for (eventType in listOf(
            "error",
            "play",
            "pause",
            "rewind",
            "seekTo",
            "seekbarDraggingProgress",
            "completed",
            "castSessionStarted",
            "castSessionEnded",
            "didShowMediaControls",
            "didHideMediaControls"
        )) {
            videoView.getEventEmitter().on(eventType, this)
        }
        // Needs videoView to be built, because the cast button is found inside it by id.
        setupCastController(activity, context)
    }

    /**
     * Set up the Cast Button and pair it with the cast framework, and attach the cast
     * component to the video view's event emitter.
     */
    private lateinit var castButton: MediaRouteButton
    /**
     * The video view's layout must contain R.id.cast_button, since the result is stored in a
     * non-null property.
     */
    private fun setupCastController(activity: Activity, context: Context) {
        castButton = videoView.findViewById(R.id.cast_button)
        castButton.setAlwaysVisible(true)
        // The same account id and policy as the catalog lookups go to the receiver as custom data,
        // with no extra params.
        val options =
            ReceiverCustomData.Builder(context).setAccountId(accountId).setPolicy(policy).setExtraParams(null).build()

        CastPlayerSupport.Builder(
            videoView.getEventEmitter(), context
        ).setAutoPlay(true).setCustomDataEnabled(true)
            .setCustomData(options)
            .build()
        CastButtonFactory.setUpMediaRouteButton(activity, castButton)
    }

    /**
     * Automatic show and hide are both switched off; showControlsWithTimer and hideControlBar set
     * these flags themselves before calling show or hide.
     */
    private fun setupMediaController() {
        mediaController = BrightcoveMediaController(videoView, R.layout.cyberobics_brightcove_media_controller)
        mediaController.setShowControllerEnable(false)
        mediaController.setHideControllerEnable(false)
        videoView.setMediaController(mediaController)
    }

    /**
     * Called when a cast session ends; it hands the bar back to the 3-second timer and shows it.
     */
    private fun enableCustomControlBar() {
        showControlsWithTimer()
        Log.v(TAG, "Custom showing and hiding of control bar enabled")
    }

    /**
     * Called while casting; it cancels the timer, turns the controller's own show and hide back
     * on, and leaves the bar showing.
     */
    private fun disableCustomControlBar() {
        controlBarTimer?.cancel()
        mediaController.setShowControllerEnable(true)
        mediaController.setHideControllerEnable(true)
        mediaController.show()
        Log.v(TAG, "Custom showing and hiding of control bar disabled")
    }

    /**
     * Hiding stays disabled while the timer runs, so the bar stays up until onFinish or
     * hideControlBar turns hiding back on.
     */
    private fun showControlsWithTimer() {
        mediaController.setShowControllerEnable(true)
        mediaController.setHideControllerEnable(false)
        // Runs 3000 ms and ticks every 500 ms (ticks only log); onFinish hides the bar and
        // re-enables hiding. A timer still counting is cancelled first.
        controlBarTimer?.cancel()
        controlBarTimer = object : CountDownTimer(3000, 500) {
            override fun onTick(millisUntilFinished: Long) {
                Log.v(TAG, "ShowHideControlBarTimer tick: $millisUntilFinished")
            }

            override fun onFinish() {
                Log.v(TAG, "ShowHideControlBarTimer finished")
                mediaController.setShowControllerEnable(false)
                mediaController.setHideControllerEnable(true)
                mediaController.hide()
            }
        }
        // The field was assigned just above, so it is non-null here.
        controlBarTimer!!.start()
        mediaController.show()
    }

    /**
     * Does the reverse of showControlsWithTimer: hiding is enabled, showing disabled, and the
     * pending timer cancelled so its onFinish cannot hide the bar again later.
     */
    private fun hideControlBar() {
        mediaController.setShowControllerEnable(false)
        mediaController.setHideControllerEnable(true)
        controlBarTimer?.cancel()
        mediaController.hide()
        Log.v(TAG, "ShowHideControlBarTimer stopped")
    }

    /**
     * Restarts the [CountDownTimer] to automatically hide the control bar. Only restarts it
     * if the control bar is currently showing.
     */
    private fun restartHideTimer() {
        // A null timer means the bar has never been shown with a timer, so there is nothing to
        // restart.
        if (controlBarTimer != null) {
            if (mediaController.brightcoveControlBar.isShown) {
                Log.v(TAG, "ShowHideControlBarTimer restarted")
                // Cancel then start begins a fresh 3000 ms countdown; for example, a pause 2500 ms
                // after showing keeps the bar up 3000 ms more, not 500.
                controlBarTimer!!.cancel()
                controlBarTimer!!.start()
            }
        }
    }

    private fun startViewedStopwatch() {
        // Created on the first play of each video. Later plays resume the same stopwatch, so the
        // viewed portion adds up across pauses.
        when (viewStopwatch) {
            null -> {
                viewStopwatch = Stopwatch.createStarted()
                Log.v(TAG, "ViewedVideoPortionStopwatch started")
            }

            else -> {
                // Guava's start throws if the stopwatch is already running, so repeated play
                // events return here.
                if (viewStopwatch!!.isRunning()) return
                viewStopwatch!!.start()
                Log.v(
                    TAG,
                    "ViewedVideoPortionStopwatch resumed - elapsed: ${viewStopwatch?.elapsed(TimeUnit.MILLISECONDS) ?: 0L}"
                )
            }
        }
    }

    private fun pauseViewedStopwatch() {
        // stop likewise throws when the stopwatch is not running; the ?. check also covers the
        // null stopwatch before any play.
        if (viewStopwatch?.isRunning() == true) {
            viewStopwatch!!.stop()
            Log.v(
                TAG,
                "ViewedVideoPortionStopwatch paused - elapsed: ${viewStopwatch?.elapsed(TimeUnit.MILLISECONDS) ?: 0L}"
            )
        }
    }

    override fun getView(): View {
        return videoView
    }

    override fun dispose() {
        // Tell the cast session to stop all media playback.
        val castContext =
            CastContext.getSharedInstance()
        val sessionManager = castContext?.sessionManager
        // true also asks the receiver to stop its media. Both the context and the session manager
        // may be null.
        sessionManager?.endCurrentSession(true)
        // The call and stream handlers are removed and the auto-hide timer cancelled before
        // playback stops, so nothing reaches a disposed view.
        methodChannel.setCallHandler(null)
        eventChannel.setHandler(null)
        controlBarTimer?.cancel()
        videoView.removeListeners()
        videoView.stopPlayback()
    }

    /**
     * A catalog is built on each call; result is answered from the not-found branch, the prepared
     * listener, or onError.
     */
    private fun loadVideo(videoId: String, seekPositionMillis: Long, result: CallChannel.Reply) {
        val catalog = Catalog.Builder(
            videoView.getEventEmitter(), accountId
        ).setPolicy(policy).build()
        catalog.findVideoByID(videoId, object : VideoListener() {
            override fun onVideo(video: Video?) {
                if (video == null) {
                    result.error("VIDEO_NOT_FOUND", "Video with id '$videoId' not found", null)
                    return
                }
                videoView.add(video)
                // The call is answered only once preparation finishes, not when the video is
                // found.
                videoView.setOnPreparedListener {
                    videoDurationMillis = video.getDurationLong()
                    // Reset so that the next play event starts a new stopwatch from zero for this
                    // video.
                    viewStopwatch = null
                    // Seeks only inside the video: with duration 60000, a seek of 15000 is
                    // applied, while a seek of 75000 starts playback without seeking.
                    if (videoDurationMillis > seekPositionMillis) {
                        videoView.seekTo(seekPositionMillis)
                    }
                    videoView.start()
                    showControlsWithTimer()
                    result.success(null)
                }
            }

            // Catalog errors go to the event stream as playbackError and to result as an error.
            override fun onError(errors: List<CatalogError?>) {
                super.onError(errors)
                // The first error supplies the code and message; an empty list falls back to
                // CATALOG_ERROR and a generic message naming the id.
                val error = errors.firstOrNull()?.catalogErrorCode ?: "CATALOG_ERROR"
                val message = errors.firstOrNull()?.message ?: "Catalog error while searching for video with id $videoId"
                Log.e(TAG, "Playback error: Code '$error': $message")
                eventSink?.send(mapOf("event" to "playbackError", "error" to "$error: $message"))
                result.error(error, message, null)
            }
        })
    }

    /**
     * Answers success right after stopping and clearing; the stopwatch and stored duration keep
     * their values.
     */
    private fun stopVideo(result: CallChannel.Reply) {
        videoView.stopPlayback()
        videoView.clear()
        result.success(null)
    }

    override fun onListen(arguments: Any?, events: StreamChannel.Sink?) {
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        // The handler stays, so a later listen reaches this view again.
        eventSink = null
    }

    /**
     * Dart calls arrive here; any method name other than the two below gets notImplemented.
     */
    override fun onMethodCall(call: ChannelCall, result: CallChannel.Reply) {
        when (call.method) {
            "playVideo" -> {
                val videoId = call.argument<String>("videoId")
                // Sent as an Int and widened to Long; an absent argument means playback starts at
                // 0.
                val seekPositionMillis = call.argument<Int>("currentVideoPositionMillis") ?: 0
                if (videoId != null) {
                    loadVideo(videoId, seekPositionMillis.toLong(), result)
                }
            }

            "stopVideo" -> {
                stopVideo(result)
            }

            else -> result.notImplemented()
        }
    }

    /**
     * Turns emitter events into maps for the stream; all values are strings, and completed and the
     * show and hide events are sent under other names.
     */
    override fun processEvent(event: Event?) {
        if (event == null) {
            Log.w(TAG, "Received null event")
            return
        }
        when (event.type) {
            "error" -> {
                // A missing property becomes the text undefined, so the sent error can read
                // "undefined: undefined".
                val errorCode = event.properties.getOrDefault("errorCode", "undefined")
                val errorMessage = event.properties.getOrDefault("errorMessage", "undefined")
                Log.e(TAG, "Playback error: Code '$errorCode': $errorMessage")
                eventSink?.send(
                    mapOf(
                        "event" to "playbackError",
                        "error" to "$errorCode: $errorMessage"
                    )
                )
            }

            "play" -> {
                Log.v(TAG, "Received 'play' event")
                // Play, pause, rewind, seek and dragging all count as activity and restart the
                // hide countdown, but only while the bar is showing.
                restartHideTimer()
                startViewedStopwatch()
                eventSink?.send(mapOf("event" to "play"))
            }

            "pause" -> {
                Log.v(TAG, "Received 'pause' event")
                restartHideTimer()
                pauseViewedStopwatch()
                eventSink?.send(mapOf("event" to "pause"))
            }

            "rewind" -> {
                Log.v(TAG, "Received 'rewind' event")
                restartHideTimer()
                eventSink?.send(mapOf("event" to "rewind"))
            }

            "seekTo" -> {
                Log.v(TAG, "Received 'seekTo' event")
                restartHideTimer()
                eventSink?.send(mapOf("event" to "seekTo"))
            }

            "seekbarDraggingProgress" -> {
                Log.v(TAG, "Received 'seekbarDraggingProgress' event")
                restartHideTimer()
                eventSink?.send(mapOf("event" to "seekbarDraggingProgress"))
            }

            "completed" -> {
                Log.v(TAG, "Received 'completed' event")
                eventSink?.send(mapOf("event" to "end"))
                // The viewed portion is stopwatch time, not position: playing 20 s, pausing, then
                // playing 10 s more reports 30000, whatever seeks happened.
                eventSink?.send(
                    mapOf(
                        "event" to "end",
                        "viewedVideoPortionMillis" to (viewStopwatch?.elapsed(TimeUnit.MILLISECONDS)
                            ?: 0L).toString(),
                        "totalVideoDurationMillis" to videoDurationMillis.toString()
                    )
                )
            }

            "castSessionStarted" -> {
                Log.v(TAG, "Received 'castSessionStarted' event")
                // While casting, the controller's own show and hide take over from the timer.
                disableCustomControlBar()
                eventSink?.send(mapOf("event" to "castSessionStarted"))
            }

            "castSessionEnded" -> {
                Log.v(TAG, "Received 'castSessionEnded' event")
                enableCustomControlBar()
                eventSink?.send(mapOf("event" to "castSessionEnded"))
            }

            "didShowMediaControls" -> {
                // The position is read from the player display, and viewed time is 0 before the
                // first play.
                val currentPosition: Long = videoView.videoDisplay.playerCurrentPosition
                val viewedTime = viewStopwatch?.elapsed(TimeUnit.MILLISECONDS) ?: 0L
                Log.v(
                    TAG,
                    "Received 'didShowMediaControls' event - current video position: $currentPosition, viewed video portion: $viewedTime"
                )
                eventSink?.send(
                    mapOf(
                        "event" to "showMediaControls",
                        "currentVideoPositionMillis" to currentPosition.toString(),
                        "viewedVideoPortionMillis" to viewedTime.toString(),
                        "totalVideoDurationMillis" to videoDurationMillis.toString()
                    )
                )
            }

            "didHideMediaControls" -> {
                Log.v(TAG, "Received 'didHideMediaControls' event")
                eventSink?.send(mapOf("event" to "hideMediaControls"))
            }
        }
    }

    companion object {
        private const val TAG = "VideoPlayerView"
    }
}
