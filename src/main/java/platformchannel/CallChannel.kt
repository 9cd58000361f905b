/*
 * Binds a CallHandler to one channel name on the Messenger. Each incoming message is decoded into
 * a ChannelCall, and the handler answers through a Reply. The Reply encodes a success or error
 * envelope, or sends null when a method is not implemented.
 */
package platformchannel

// A named method channel: calls from the Dart side go to the [CallHandler], answered through its [Reply].
class CallChannel(
    private val messenger: Messenger,
    private val name: String,
    private val codec: DefaultMethodCodec = DefaultMethodCodec.INSTANCE
) {

    fun interface CallHandler {
        fun onMethodCall(call: ChannelCall, result: Reply)
    }

    interface Reply {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()
    }

    fun setCallHandler(handler: CallHandler?) {
        messenger.setMessageHandler(name, handler?.let {
            { message, reply ->
                it.onMethodCall(codec.decodeMethodCall(message), object : Reply {
                    override fun success(result: Any?) = reply(codec.encodeSuccessEnvelope(result))

                    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                        reply(codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails))

                    // A null reply is how not implemented reaches the caller; DartEnd turns it
                    // into NOT_IMPLEMENTED.
                    override fun notImplemented() = reply(null)
                })
            }
        })
    }
}
