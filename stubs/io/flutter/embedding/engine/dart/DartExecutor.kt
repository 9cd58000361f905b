// Stand-in for Flutter's DartExecutor: a messenger pair; dartMessenger is the Dart side's end.
package io.flutter.embedding.engine.dart

import platformchannel.Messenger
import java.nio.ByteBuffer

class DartExecutor {
    private val platform = End()
    private val dart = End()
    val binaryMessenger: Messenger = platform.also { it.peer = dart }
    val dartMessenger: Messenger = dart.also { it.peer = platform }

    private class End : Messenger {
        lateinit var peer: End
        private val handlers = HashMap<String, (ByteBuffer?, (ByteBuffer?) -> Unit) -> Unit>()

        override fun send(channel: String, message: ByteBuffer?, callback: ((ByteBuffer?) -> Unit)?) {
            val handler = peer.handlers[channel]
            // The peer's handler runs at once on the caller's thread, while Flutter delivers
            // messages asynchronously through the engine.
            if (handler == null) callback?.invoke(null) else handler(message) { reply -> callback?.invoke(reply) }
        }

        override fun setMessageHandler(channel: String, handler: ((ByteBuffer?, (ByteBuffer?) -> Unit) -> Unit)?) {
            if (handler == null) handlers.remove(channel) else handlers[channel] = handler
        }
    }
}
