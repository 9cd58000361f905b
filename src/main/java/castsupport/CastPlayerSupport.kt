/*
 * Links a player's event emitter to the shared cast framework. On construction it stores each
 * video sent with "didSetVideo" and registers itself as a session listener, so building one is
 * enough to start listening. When a session starts, it emits "castSessionStarted". If autoplay is
 * on and a video has been seen, it then loads that video's id on the receiver from position 0 and
 * plays it at once. The builder is kept as the configuration, so its flags are read when a session
 * starts, not when the object is built.
 */
package castsupport

import android.content.Context
import castdata.ReceiverCustomData
import com.brightcove.player.event.EventEmitter
import com.brightcove.player.model.Video
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener

// The cast component of a player: follows the video set on the player, reports cast sessions on
// the player's event emitter and hands the current video to the receiver when a session starts.
class CastPlayerSupport private constructor(private val builder: Builder) : SessionManagerListener<CastSession> {
    private var currentVideo: Video? = null

    init {
        // An event without a "video" property sets currentVideo to null, so a later session start
        // loads nothing.
        builder.emitter.on("didSetVideo") { event -> currentVideo = event?.properties?.get("video") as Video? }
        CastContext.getSharedInstance(builder.context).sessionManager.addSessionManagerListener(this, CastSession::class.java)
    }

    override fun onSessionStarted(castSession: CastSession, sessionId: String) {
        builder.emitter.emit("castSessionStarted")
        val video = currentVideo
        if (builder.autoPlay && video != null) {
            // The receiver gets custom data only when it is enabled and has been set; otherwise it
            // gets null.
            val customData = if (builder.customDataEnabled) builder.customData?.json else null
            castSession.remoteMediaClient.load(MediaInfo.Builder(video.id).build(), true, 0, customData)
        }
    }

    /**
     * Ending a session only emits the event; currentVideo is kept for the next session.
     */
    override fun onSessionEnded(castSession: CastSession, error: Int) {
        builder.emitter.emit("castSessionEnded")
    }

    class Builder(internal val emitter: EventEmitter, internal val context: Context) {
        internal var autoPlay = false
        internal var customDataEnabled = false
        internal var customData: ReceiverCustomData? = null

        fun setAutoPlay(autoPlay: Boolean) = apply { this.autoPlay = autoPlay }

        fun setCustomDataEnabled(customDataEnabled: Boolean) = apply { this.customDataEnabled = customDataEnabled }

        fun setCustomData(customData: ReceiverCustomData) = apply { this.customData = customData }

        fun build() = CastPlayerSupport(this)
    }
}
