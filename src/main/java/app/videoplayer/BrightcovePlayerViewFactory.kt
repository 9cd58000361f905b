package app.videoplayer

import android.app.Activity
import android.content.Context
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import platformchannel.DefaultMessageCodec
import platformchannel.Messenger

/**
 * The [PlatformViewFactory] for the [BrightcovePlayerView].
 *
 * @param messenger This is passed, as well as the platform view id, to the
 *        created [BrightcovePlayerView]. This is used to set up the [platformchannel.CallChannel]
 *        and a [platformchannel.StreamChannel].
 *
 * @param activity The activity that hosts the [BrightcovePlayerView]
 */
class BrightcovePlayerViewFactory(
    private val messenger: Messenger,
    private val activity: Activity
) :
    PlatformViewFactory(
        DefaultMessageCodec.INSTANCE
    ) {
    /**
     * Instantiate a new [BrightcovePlayerView] for Android with the passed in id.
     *
     * The factory passes [id] which is used to set up the channels of the
     * [BrightcovePlayerView].
     *
     * @param context The app context in which the [BrightcovePlayerView] runs.
     *
     * @param id The identifier of the new platform view.
     *
     * @param args Arguments from the native platform for the Brightcove account id and the
     *        Brightcove policy.
     */
    override fun create(
        context: Context,
        id: Int,
        args: Any?
    ): PlatformView {
        // args must be a non-null map. With null args the String cast on the next line throws. A
        // missing ACCOUNT_ID or POLICY gives an empty string, and a non-String value throws
        // ClassCastException.
        @Suppress("UNCHECKED_CAST") val params = args as Map<String, Any>?
        val accountId = params?.getOrDefault("ACCOUNT_ID", "") as String

        // The !! throws on null args, but the accountId cast above would already have thrown.
        val policy = params!!.getOrDefault("POLICY", "") as String
        return BrightcovePlayerView(
            activity,
            context,
            messenger,
            id,
            accountId,
            policy
        )
    }
}
