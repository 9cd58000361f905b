// Stand-in for Flutter's DartExecutor: a messenger pair; dartMessenger is the Dart side's end.
package io.flutter.embedding.engine.dart

import platformchannel.Messenger
import java.nio.ByteBuffer

class DartExecutor {
    val binaryMessenger: Messenger
    val dartMessenger: Messenger

    init {
        val platform = End()
        val dart = End()
        platform.peer = dart
        dart.peer = platform
        binaryMessenger = platform
        dartMessenger = dart
    }

    private class End : Messenger {
        lateinit var peer: End
        private val handlers = HashMap<String, (ByteBuffer?, (ByteBuffer?) -> Unit) -> Unit>()

        override fun send(channel: String, message: ByteBuffer?, callback: ((ByteBuffer?) -> Unit)?) {
            val handler = peer.handlers[channel]
            if (handler == null) callback?.invoke(null) else handler(message) { reply -> callback?.invoke(reply) }
        }

        override fun setMessageHandler(channel: String, handler: ((ByteBuffer?, (ByteBuffer?) -> Unit) -> Unit)?) {
            if (handler == null) handlers.remove(channel) else handlers[channel] = handler
        }
    }
}
