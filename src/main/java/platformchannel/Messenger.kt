package platformchannel

import java.nio.ByteBuffer

// One end of the binary channel between the Dart side and this code.
interface Messenger {
    fun send(channel: String, message: ByteBuffer?, callback: ((ByteBuffer?) -> Unit)? = null)

    fun setMessageHandler(channel: String, handler: ((ByteBuffer?, (ByteBuffer?) -> Unit) -> Unit)?)
}
