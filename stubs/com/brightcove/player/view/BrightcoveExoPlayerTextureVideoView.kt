// Stand-in for Brightcove's video view (a player that plays on the clock).
package com.brightcove.player.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.widget.FrameLayout
import com.brightcove.player.event.EventEmitter
import com.brightcove.player.mediacontroller.BrightcoveMediaController
import com.brightcove.player.model.Video

class BrightcoveExoPlayerTextureVideoView(context: Context) : FrameLayout(context) {
    private val eventEmitter = EventEmitter()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var video: Video? = null
    private var onPrepared: (() -> Unit)? = null
    private var positionMillis = 0L
    private var startedAt: Long? = null
    private val completion = Runnable {
        stopPlayback()
        eventEmitter.emit("completed")
    }
    val videoDisplay = VideoDisplayComponent()

    fun getEventEmitter() = eventEmitter

    /**
     * The body is empty here, while the Brightcove SDK's finishInitialization completes the view's
     * setup.
     */
    fun finishInitialization() {}

    /**
     * The controller is ignored here, while the Brightcove view attaches it to show playback
     * controls.
     */
    fun setMediaController(controller: BrightcoveMediaController) {}

    fun setOnPreparedListener(listener: () -> Unit) {
        onPrepared = listener
    }

    fun add(video: Video) {
        this.video = video
        eventEmitter.emit("didSetVideo", mapOf("video" to video))
        mainHandler.post { if (this.video === video) onPrepared?.invoke() }
    }

    fun start() {
        if (video == null) return
        play()
        eventEmitter.emit("play")
    }

    fun seekTo(positionMillis: Long) {
        val playing = startedAt != null
        stopPlayback()
        this.positionMillis = positionMillis
        if (playing) play()
        eventEmitter.emit("seekTo", mapOf("seekPosition" to positionMillis))
    }

    private fun play() {
        stopPlayback()
        startedAt = SystemClock.uptimeMillis()
        mainHandler.postDelayed(completion, video!!.getDurationLong() - positionMillis)
    }

    fun stopPlayback() {
        mainHandler.removeCallbacks(completion)
        positionMillis = videoDisplay.playerCurrentPosition
        startedAt = null
    }

    fun clear() {
        stopPlayback()
        video = null
        positionMillis = 0
    }

    fun removeListeners() = eventEmitter.off()

    inner class VideoDisplayComponent {
        val playerCurrentPosition: Long
            get() = positionMillis + (startedAt?.let { SystemClock.uptimeMillis() - it } ?: 0L)
    }
}
