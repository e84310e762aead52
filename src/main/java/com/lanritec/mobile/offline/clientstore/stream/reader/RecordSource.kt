/*
 * Reads a record stream character by character, both as fixed-length text and as decimal length
 * headers. Both read methods go through next, which turns end of input or an I/O failure into -1
 * and sets broken. Once broken, every later call sees -1.
 */
package com.lanritec.mobile.offline.clientstore.stream.reader

import java.io.BufferedReader
import java.io.IOException
import java.io.InterruptedIOException
import java.io.Reader

/**
 * The characters of a record stream. A stream that ends early or fails is broken; a timeout is
 * thrown as InterruptedIOException.
 */
class RecordSource(reader: Reader) {
    private val reader = BufferedReader(reader)
    private var broken = false

    fun isBroken() = broken

    /**
     * Exactly length characters, or fewer from a broken stream.
     */
    @Throws(InterruptedIOException::class)
    fun read(length: Int): String {
        val text = StringBuilder(length)
        // Example: read(5) on a stream holding abc returns "abc" and leaves the source broken.
        while (text.length < length) {
            val c = next()
            if (c < 0) {
                broken = true
                break
            }
            text.append(c.toChar())
        }
        return text.toString()
    }

    /**
     * A decimal length header, up to the separator that follows it. At the end of the stream it
     * gives -1 when endAllowed, and breaks the stream otherwise; a header that is no number
     * throws IllegalArgumentException.
     */
    @Throws(InterruptedIOException::class)
    fun readLength(endAllowed: Boolean): Int {
        val digits = StringBuilder()
        while (true) {
            // Marking before each character lets a non-digit be pushed back, so it stays for the
            // next read. For example, 12:x returns 12 and leaves :x.
            reader.mark(1)
            val c = next()
            if (c !in '0'.code..'9'.code) {
                if (c >= 0) reader.reset()
                // More digits than an Int holds throw NumberFormatException, which is an
                // IllegalArgumentException.
                if (digits.isNotEmpty()) return digits.toString().toInt()
                if (c >= 0) throw IllegalArgumentException("No length header at '${c.toChar()}'")
                broken = broken || !endAllowed
                return -1
            }
            digits.append(c.toChar())
        }
    }

    private fun next(): Int = if (broken) -1 else try {
        reader.read()
    } catch (e: InterruptedIOException) {
        // This branch is caught before the IOException branch, so a timeout does not mark the
        // stream broken.
        throw e
    } catch (e: IOException) {
        broken = true
        -1
    }
}
