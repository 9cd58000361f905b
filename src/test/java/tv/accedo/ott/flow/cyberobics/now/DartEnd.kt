/*
 * Acts as the Dart side of the activity's Flutter engine. call encodes a method call, sends it on
 * a channel and collects the decoded replies. listen registers a handler for events sent back on
 * the channel, then sends "listen". createView asks the platform-views channel for a view, with
 * its parameters encoded by the message codec.
 */
package tv.accedo.ott.flow.cyberobics.now

import android.view.ViewGroup
import com.brightcove.player.view.BrightcoveExoPlayerTextureVideoView
import io.flutter.embedding.android.FlutterActivity
import platformchannel.ChannelCall
import platformchannel.DefaultMessageCodec
import platformchannel.DefaultMethodCodec

// Plays the Dart side through the Flutter stand-in's Dart end.
class DartEnd(activity: FlutterActivity) {
    private val messenger = activity.flutterEngine.dartExecutor.dartMessenger
    private val codec = DefaultMethodCodec.INSTANCE

    // The replies that came back: a result, NOT_IMPLEMENTED, or the ChannelException of an error.
    fun call(channel: String, method: String, arguments: Any? = null): List<Any?> {
        val replies = ArrayList<Any?>()
        messenger.send(channel, codec.encodeMethodCall(ChannelCall(method, arguments))) { reply ->
            replies.add(if (reply == null) NOT_IMPLEMENTED else runCatching { codec.decodeEnvelope(reply) }.getOrElse { it })
        }
        // Replies are added by a callback, so one that arrives after the main looper runs shows up
        // in this same list later; an empty list means no reply yet.
        return replies
    }

    fun listen(channel: String): List<Any?> {
        val events = ArrayList<Any?>()
        messenger.setMessageHandler(channel) { message, _ -> events.add(codec.decodeEnvelope(message!!)) }
        call(channel, "listen")
        return events
    }

    fun createView(id: Int, params: Map<String, String>) = call(
        "flutter/platform_views", "create",
        mapOf("id" to id, "viewType" to "internal/video-player-view", "params" to DefaultMessageCodec.INSTANCE.encodeMessage(params)!!.array())
    )

    companion object {
        const val NOT_IMPLEMENTED = "not implemented"
    }
}

fun FlutterActivity.videoView() =
    (findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0) as BrightcoveExoPlayerTextureVideoView
