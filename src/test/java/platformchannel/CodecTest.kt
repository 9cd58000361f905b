/*
 * Pins the exact bytes of two small messages and round-trips a list holding each supported type.
 * Then round-trips a method call and both kinds of envelope.
 */
package platformchannel

import org.junit.Assert.*
import org.junit.Test

class CodecTest {
    private val messages = DefaultMessageCodec.INSTANCE
    private val methods = DefaultMethodCodec.INSTANCE

    private fun bytes(message: Any?) = messages.encodeMessage(message)!!.array()

    @Test
    fun messageCodecWritesFlutterFormatAndRoundTripsEachType() {
        // Map type 13 with one entry, the key as string type 7 of length 1, and the value as Int
        // type 3 in four little-endian bytes.
        assertArrayEquals(byteArrayOf(13, 1, 7, 1, 'a'.code.toByte(), 3, 1, 0, 0, 0), bytes(mapOf("a" to 1)))
        assertArrayEquals(byteArrayOf(12, 2, 0, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -8, 63), bytes(listOf(null, 1.5)))
        // The 200 two-byte characters make 400 bytes, so the size uses the 254 prefix and two more
        // bytes.
        val value = listOf(true, false, -7, 1L shl 40, "é".repeat(200), mapOf("k" to listOf(2.5)), null)
        assertEquals(value, messages.decodeMessage(messages.encodeMessage(value)))
        // Byte arrays are checked on their own because list equality compares arrays by identity.
        assertArrayEquals(byteArrayOf(1, 2), messages.decodeMessage(messages.encodeMessage(byteArrayOf(1, 2))) as ByteArray)
    }

    @Test
    fun methodCodecCarriesCallsAndEnvelopes() {
        val call = methods.decodeMethodCall(methods.encodeMethodCall(ChannelCall("playVideo", mapOf("videoId" to "v1"))))
        assertEquals(listOf("playVideo", "v1"), listOf(call.method, call.argument<String>("videoId")))
        assertEquals(5L, methods.decodeEnvelope(methods.encodeSuccessEnvelope(5L)))
        val error = assertThrows(DefaultMethodCodec.ChannelException::class.java) {
            methods.decodeEnvelope(methods.encodeErrorEnvelope("CODE", "message", 1))
        }
        assertEquals(listOf("CODE", "message", 1), listOf(error.code, error.message, error.details))
    }
}
