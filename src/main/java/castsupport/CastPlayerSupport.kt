package castsupport

import android.content.Context
import castdata.ReceiverCustomData
import com.brightcove.player.event.EventEmitter
import com.brightcove.player.model.Video
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener

/**
 * The cast component of a player: follows the video set on the player, reports cast sessions on
 * the player's event emitter and hands the current video to the receiver when a session starts.
 */
class CastPlayerSupport private constructor(
    private val emitter: EventEmitter,
    context: Context,
    private val autoPlay: Boolean,
    private val customDataEnabled: Boolean,
    private val customData: ReceiverCustomData?
) : SessionManagerListener<CastSession> {
    private var currentVideo: Video? = null

    init {
        emitter.on("didSetVideo") { event -> currentVideo = event?.properties?.get("video") as Video? }
        CastContext.getSharedInstance(context).sessionManager.addSessionManagerListener(this, CastSession::class.java)
    }

    override fun onSessionStarted(castSession: CastSession, s: String) {
        emitter.emit("castSessionStarted")
        val video = currentVideo
        if (autoPlay && video != null) {
            val data = if (customDataEnabled) customData?.json else null
            castSession.remoteMediaClient.load(MediaInfo.Builder(video.id).build(), true, 0, data)
        }
    }

    override fun onSessionEnded(castSession: CastSession, error: Int) {
        emitter.emit("castSessionEnded")
    }

    class Builder(private val emitter: EventEmitter, private val context: Context) {
        private var autoPlay = false
        private var customDataEnabled = false
        private var customData: ReceiverCustomData? = null

        fun setAutoPlay(autoPlay: Boolean) = apply { this.autoPlay = autoPlay }

        fun setCustomDataEnabled(customDataEnabled: Boolean) = apply { this.customDataEnabled = customDataEnabled }

        fun setCustomData(customData: ReceiverCustomData) = apply { this.customData = customData }

        fun build() = CastPlayerSupport(emitter, context, autoPlay, customDataEnabled, customData)
    }
}
