/*
 * Frames method calls and replies as runs of message-codec values. A call is the method name
 * followed by its arguments, with no leading byte. An envelope starts with a flag byte: 0 is
 * followed by the result, and 1 by the code, message and details. decode reads values until the
 * buffer is exhausted, so the checks below work by counting values.
 */
package platformchannel

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

// Method calls and their success or error envelopes, written in the [DefaultMessageCodec] format.
class DefaultMethodCodec private constructor(private val messageCodec: DefaultMessageCodec) {

    fun encodeMethodCall(call: ChannelCall): ByteBuffer = encode(null, call.method, call.arguments)

    fun decodeMethodCall(message: ByteBuffer?): ChannelCall {
        val values = decode(message)
        // A call without arguments still holds two values, because encodeMethodCall writes the
        // null arguments.
        require(values.size == 2 && values[0] is String) { "Method call corrupted" }
        return ChannelCall(values[0] as String, values[1])
    }

    fun encodeSuccessEnvelope(result: Any?): ByteBuffer = encode(SUCCESS, result)

    fun encodeErrorEnvelope(errorCode: String, errorMessage: String?, errorDetails: Any?): ByteBuffer =
        encode(ERROR, errorCode, errorMessage, errorDetails)

    // The result of a success envelope; an error envelope throws [ChannelException].
    fun decodeEnvelope(envelope: ByteBuffer): Any? {
        // The flag is read from the same buffer, so decode continues at position 1 and double
        // alignment still counts from byte 0.
        val flag = envelope.get().toInt()
        val values = decode(envelope)
        return when {
            flag == SUCCESS && values.size == 1 -> values[0]
            flag == ERROR && values.size == 3 && values[0] is String ->
                throw ChannelException(values[0] as String, values[1] as String?, values[2])
            else -> throw IllegalArgumentException("Envelope corrupted")
        }
    }

    private fun encode(flag: Int?, vararg values: Any?): ByteBuffer {
        val out = ByteArrayOutputStream()
        flag?.let(out::write)
        values.forEach { messageCodec.writeValue(out, it) }
        return ByteBuffer.wrap(out.toByteArray())
    }

    private fun decode(message: ByteBuffer?): List<Any?> {
        // A null message gives no values, which decodeMethodCall rejects.
        val buffer = (message ?: ByteBuffer.allocate(0)).order(ByteOrder.LITTLE_ENDIAN)
        val values = ArrayList<Any?>()
        while (buffer.hasRemaining()) values.add(messageCodec.readValue(buffer))
        return values
    }

    class ChannelException(val code: String, message: String?, val details: Any?) : RuntimeException(message)

    companion object {
        @JvmField
        val INSTANCE = DefaultMethodCodec(DefaultMessageCodec.INSTANCE)

        private const val SUCCESS = 0
        private const val ERROR = 1
    }
}
