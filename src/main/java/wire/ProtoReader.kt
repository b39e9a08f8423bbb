/*
 * Decodes protobuf wire format from an in-memory byte array, with a cursor and an exclusive limit
 * bounding every read. readTag returns the packed tag, whose low three bits are the wire type that
 * skip and checkWireType take, and the value is then read with readVarint, readBytes, readString
 * or readMessage. A nested message shares the same array: the child reader gets a narrower window
 * and the parent cursor jumps past it at once.
 */
package wire

import java.io.EOFException
import java.io.IOException
import java.io.InputStream

// Reads protobuf wire format from bytes pos until limit; nested messages get their own reader.
class ProtoReader(private val buf: ByteArray, private var pos: Int = 0, private val limit: Int = buf.size) {

    /**
     * The whole stream is read into memory up front, and it is not closed here.
     */
    constructor(input: InputStream) : this(input.readBytes())

    // Returns 0 at the end of the input.
    @Throws(IOException::class)
    fun readTag(): Int {
        // 0 is never a valid tag, so it serves as the end marker.
        if (pos >= limit) return 0
        val tag = readVarint()
        // A tag below 8 has field number 0, which is not allowed; for example, byte 0x08 is field
        // 1 with wire type 0 and passes.
        if (tag < 8 || tag > Int.MAX_VALUE) throw IOException("Invalid tag: $tag")
        return tag.toInt()
    }

    @Throws(IOException::class)
    fun readVarint(): Long {
        var result = 0L
        var shift = 0
        // At most ten bytes are read, at shifts 0, 7, …, 63; a tenth byte that still has the
        // continuation bit set is malformed.
        while (shift < 64) {
            val b = readByte()
            // For example, bytes 0xAC 0x02 give 0x2C or (2 shl 7), which is 300.
            result = result or ((b and 0x7f).toLong() shl shift)
            if (b and 0x80 == 0) return result
            shift += 7
        }
        throw IOException("Malformed varint")
    }

    @Throws(IOException::class)
    fun readBytes(): ByteArray {
        // readLength has already checked len against the bytes left before limit, so the copy
        // stays inside this reader's window.
        val len = readLength()
        return buf.copyOfRange(pos, pos + len).also { pos += len }
    }

    @Throws(IOException::class)
    fun readString(): String = String(readBytes(), Charsets.UTF_8)

    @Throws(IOException::class)
    fun readMessage(): ProtoReader {
        val len = readLength()
        // The child reads [pos, pos+len) of the same array, and the parent skips those bytes now,
        // so reading the child later never moves the parent.
        return ProtoReader(buf, pos, pos + len).also { pos += len }
    }

    // Skips the value of a field with the given wire type; a group is skipped up to its end tag.
    @Throws(IOException::class)
    fun skip(wireType: Int) {
        // Types 0, 1, 2 and 5 are varint, 64-bit, length-delimited and 32-bit; 3 starts a group;
        // an end-group type 4 met here falls to the error branch.
        when (wireType) {
            0 -> readVarint()
            1 -> advance(8)
            2 -> advance(readLength())
            3 -> while (true) {
                val tag = readTag()
                if (tag == 0) throw EOFException("Unterminated group")
                // The group ends at the first end-group tag at this level, because nested groups
                // are consumed by the recursive skip.
                if (tag and 7 == 4) break
                skip(tag and 7)
            }
            5 -> advance(4)
            else -> throw IOException("Unexpected wire type: $wireType")
        }
    }

    private fun readByte(): Int {
        if (pos >= limit) throw EOFException()
        // Masking gives 0..255, since Kotlin bytes are signed.
        return buf[pos++].toInt() and 0xff
    }

    private fun readLength(): Int {
        val len = readVarint()
        // A negative length or one past the window fails here, so toInt never truncates; for
        // example, 5 bytes left with len 6 throws.
        if (len < 0 || len > limit - pos) throw EOFException("Length $len exceeds the ${limit - pos} bytes left")
        return len.toInt()
    }

    private fun advance(count: Int) {
        // The check comes before the move, so short input throws without pushing pos past limit.
        if (count > limit - pos) throw EOFException()
        pos += count
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun checkWireType(field: Int, expected: Int, actual: Int) {
            // The message names the field, so a decoder error points at the mistyped field.
            if (actual != expected) throw IOException("Field $field has wire type $actual, expected $expected")
        }
    }
}
