package channels

// The channels of one player view, named from the platform view id.
object ChannelNames {
    private const val PREFIX = "internal/video-player-view"

    fun methodChannelName(id: Int) = "$PREFIX/method/$id"

    fun eventChannelName(id: Int) = "$PREFIX/event/$id"
}
