/*
 * Writes values as a self-describing byte stream and reads them back. writeValue puts a type byte
 * before each payload and recurses into lists and maps; readValue reverses this from a
 * little-endian buffer. encodeMessage and decodeMessage wrap exactly one value. DefaultMethodCodec
 * calls writeValue and readValue directly to chain several values in one buffer. Strings, byte
 * arrays, lists and maps carry a variable-length size, and doubles are padded to a multiple of
 * eight counted from the start of the stream.
 */
package platformchannel

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

// Flutter's standard binary message format: a type byte, then the value in little-endian order.
class DefaultMessageCodec private constructor() {

    fun encodeMessage(message: Any?): ByteBuffer? {
        if (message == null) return null
        val out = ByteArrayOutputStream()
        writeValue(out, message)
        return ByteBuffer.wrap(out.toByteArray())
    }

    fun decodeMessage(message: ByteBuffer?): Any? {
        if (message == null) return null
        val value = readValue(message.order(ByteOrder.LITTLE_ENDIAN))
        // Bytes left over after one value mean the buffer held more than a single message, and it
        // is rejected.
        require(!message.hasRemaining()) { "Message corrupted" }
        return value
    }

    fun writeValue(out: ByteArrayOutputStream, value: Any?) {
        when (value) {
            null -> out.write(NULL)
            true -> out.write(TRUE)
            false -> out.write(FALSE)
            is Int -> writeNumber(out, INT, value.toLong(), 4)
            is Long -> writeNumber(out, LONG, value, 8)
            is Double -> {
                out.write(DOUBLE)
                // Zero bytes are added until the 8 double bytes start at a multiple of 8 from the
                // start of out; for listOf(null, 1.5), the list type, size, null and double type
                // take 4 bytes, so 4 zeros follow.
                while (out.size() % 8 != 0) out.write(0)
                writeLittleEndian(out, value.toRawBits(), 8)
            }
            is String -> writeBytes(out, STRING, value.toByteArray())
            is ByteArray -> writeBytes(out, BYTES, value)
            is List<*> -> {
                writeSize(out, LIST, value.size)
                value.forEach { writeValue(out, it) }
            }
            is Map<*, *> -> {
                writeSize(out, MAP, value.size)
                value.forEach { (key, item) ->
                    writeValue(out, key)
                    writeValue(out, item)
                }
            }
            else -> throw IllegalArgumentException("Unsupported value: $value")
        }
    }

    fun readValue(buffer: ByteBuffer): Any? =
        when (val type = buffer.get().toInt()) {
            NULL -> null
            TRUE -> true
            FALSE -> false
            INT -> buffer.getInt()
            LONG -> buffer.getLong()
            // Skips to the next multiple of 8 in the buffer, matching the writer's padding, which
            // holds only if buffer position 0 is where writing began.
            DOUBLE -> buffer.position((buffer.position() + 7) / 8 * 8).getDouble()
            STRING -> String(readBytes(buffer))
            BYTES -> readBytes(buffer)
            LIST -> List(readSize(buffer)) { readValue(buffer) }
            // A size of 0 gives an empty range and an empty map; for a repeated key, associate
            // keeps the last value.
            MAP -> (1..readSize(buffer)).associate { readValue(buffer) to readValue(buffer) }
            else -> throw IllegalArgumentException("Message corrupted: type $type")
        }

    private fun writeLittleEndian(out: ByteArrayOutputStream, value: Long, bytes: Int) {
        // Low byte first; write keeps only the low 8 bits, so Int -7 becomes F9 FF FF FF.
        for (i in 0 until bytes) out.write((value shr (8 * i)).toInt())
    }

    private fun writeNumber(out: ByteArrayOutputStream, type: Int, value: Long, bytes: Int) {
        out.write(type)
        writeLittleEndian(out, value, bytes)
    }

    // Sizes below 254 take one byte; 254 and 255 announce 2 and 4 bytes.
    private fun writeSize(out: ByteArrayOutputStream, type: Int, size: Int) {
        out.write(type)
        when {
            size < 254 -> out.write(size)
            // A 400-byte string, such as 200 two-byte characters, is written as 254 followed by
            // 0x90 0x01.
            size <= 0xffff -> writeNumber(out, 254, size.toLong(), 2)
            else -> writeNumber(out, 255, size.toLong(), 4)
        }
    }

    private fun writeBytes(out: ByteArrayOutputStream, type: Int, bytes: ByteArray) {
        writeSize(out, type, bytes.size)
        out.write(bytes)
    }

    private fun readSize(buffer: ByteBuffer): Int =
        when (val first = buffer.get().toInt() and 0xff) {
            // The two-byte size is unsigned, so the mask keeps sizes above 32767 positive.
            254 -> buffer.getShort().toInt() and 0xffff
            255 -> buffer.getInt()
            else -> first
        }

    /**
     * Reads exactly the announced number of bytes; a buffer with fewer bytes left throws
     * BufferUnderflowException.
     */
    private fun readBytes(buffer: ByteBuffer) = ByteArray(readSize(buffer)).also { buffer.get(it) }

    /**
     * The codec keeps no state, so the single INSTANCE is shared.
     */
    companion object {
        @JvmField
        val INSTANCE = DefaultMessageCodec()

        private const val NULL = 0
        private const val TRUE = 1
        private const val FALSE = 2
        private const val INT = 3
        private const val LONG = 4
        private const val DOUBLE = 6
        private const val STRING = 7
        private const val BYTES = 8
        private const val LIST = 12
        private const val MAP = 13
    }
}
