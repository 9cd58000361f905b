package platformchannel

// A named event channel: the Dart side's listen and cancel calls go to the [Handler], which sends
// events through the [Sink] it was given.
class StreamChannel(
    private val messenger: Messenger,
    private val name: String,
    private val codec: DefaultMethodCodec = DefaultMethodCodec.INSTANCE
) {

    interface Handler {
        fun onListen(arguments: Any?, events: Sink?)

        fun onCancel(arguments: Any?)
    }

    fun interface Sink {
        fun send(event: Any?)
    }

    fun setHandler(handler: Handler?) {
        messenger.setMessageHandler(name, handler?.let {
            { message, reply ->
                val call = codec.decodeMethodCall(message)
                reply(when (call.method) {
                    "listen" -> {
                        it.onListen(call.arguments) { event -> messenger.send(name, codec.encodeSuccessEnvelope(event)) }
                        codec.encodeSuccessEnvelope(null)
                    }
                    "cancel" -> {
                        it.onCancel(call.arguments)
                        codec.encodeSuccessEnvelope(null)
                    }
                    else -> null
                })
            }
        })
    }
}
