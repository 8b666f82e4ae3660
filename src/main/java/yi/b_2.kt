/*
 * Counts the UTF-16 chars taken by a leading run of UTF-8 code points, rejecting malformed
 * sequences, most control characters and U+FFFD. It also parses hex digits, copies byte string
 * data into a buffer and exposes a lowercase hex digit table. The public a, b and f are thin
 * wrappers over the private c, e and the table a. The suppressed visibility errors let d call
 * internalArray on the byte string.
 */
@file:JvmName("b_2")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package yi

import okio.Buffer
import okio.ByteString

/** Lowercase hex digits. */
private val a = charArrayOf(
    '0', '1', '2', '3', '4', '5', '6', '7',
    '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
)

/**
 * A codePointCount of zero gives 0, since the limit is hit before anything is counted; an empty
 * array also gives 0, and a negative count never matches j, so the whole array is scanned.
 */
fun a(bytes: ByteArray, codePointCount: Int): Int {
    return c(bytes, codePointCount)
}

fun b(c: Char): Int {
    return e(c)
}

/**
 * Returns the number of UTF-16 chars taken by the first [codePointCount] code points of [bytes],
 * or -1 if a malformed sequence, a control character other than '\n' and '\r', or U+FFFD comes
 * before them.
 */
private fun c(bytes: ByteArray, codePointCount: Int): Int {
    // i is the byte index and j counts code points; j is compared to codePointCount before each
    // new code point is counted, so the scan stops right after that many.
    var i = 0
    var j = 0
    var charCount = 0
    val length = bytes.size

    while (i < length) {
        val c = bytes[i].toInt()
        if (c >= 0) {
            // Hitting the limit ends the scan before this byte is checked, so bytes past the first
            // codePointCount code points are never validated.
            if (j++ == codePointCount) break

            // Rejects C0 controls other than line feed and carriage return, and DEL.
            if (c != '\n'.toInt()
                && c != '\r'.toInt()
                && (c in 0..0x1f || c in 0x7f..0x9f)
            ) {
                return -1
            }

            if (c == 0xfffd) {
                return -1
            }

            charCount += if (c < 0x10000) 1 else 2
            i++

            // Consume the rest of an ASCII run in a tight loop.
            while (i < length && bytes[i] >= 0) {
                val next = bytes[i++].toInt()
                // With codePointCount 2 and input "abc", 'a' and 'b' bring charCount to 2, and 'c'
                // finds j equal to 2, so 2 is returned.
                if (j++ == codePointCount) return charCount

                if (next != '\n'.toInt()
                    && next != '\r'.toInt()
                    && (next in 0..0x1f || next in 0x7f..0x9f)
                ) {
                    return -1
                }

                if (next == 0xfffd) {
                    return -1
                }

                charCount += if (next < 0x10000) 1 else 2
            }
        } else if (c shr 5 == -2) { // 110xxxxx
            // A lead byte whose continuation byte lies past the end fails, unless the limit was
            // already reached, in which case the count so far is returned.
            if (length <= i + 1) {
                if (j == codePointCount) {
                    break
                }
                return -1
            }

            val byte2 = bytes[i + 1].toInt()

            if (byte2 and 0xc0 != 0x80) {
                if (j == codePointCount) {
                    break
                }
                return -1
            }

            // For C3 A9 the sign-extended bytes give 0xFFFFF0C0 xor 0xFFFFFFA9 = 0xF69, and xor
            // 0x0F80 leaves 0xE9, which is U+00E9.
            val codePoint = 0 xor (c shl 6) xor byte2 xor 0x0f80

            // Values below 0x80 are overlong encodings of ASCII, such as C0 80 for U+0000.
            if (codePoint < 0x80) {
                if (j == codePointCount) {
                    break
                }
                return -1
            } else {
                if (j++ == codePointCount) {
                    break
                }

                if (codePoint != '\n'.toInt()
                    && codePoint != '\r'.toInt()
                    && (codePoint in 0..0x1f || codePoint in 0x7f..0x9f)
                ) {
                    return -1
                }

                if (codePoint == 0xfffd) {
                    return -1
                }

                // Two-byte code points are at most 0x7FF, so inc is always 1 here.
                val inc = if (codePoint < 0x10000) 1 else 2
                charCount += inc
            }
            i += 2
        } else if (c shr 4 == -2) { // 1110xxxx
            if (length <= i + 2) {
                if (j == codePointCount) {
                    break
                }
                return -1
            }

            val byte2 = bytes[i + 1].toInt()

            if (byte2 and 0xc0 != 0x80) {
                if (j == codePointCount) {
                    break
                }
                return -1
            }

            val byte3 = bytes[i + 2].toInt()

            if (byte3 and 0xc0 != 0x80) {
                if (j == codePointCount) {
                    break
                }
                return -1
            }

            // For E2 82 AC the xors of the shifted, sign-extended bytes give 0xFFFE3F2C, and the
            // final xor leaves 0x20AC.
            val codePoint = 0 xor (c shl 12) xor (byte2 shl 6) xor byte3 xor 0xfffe1f80.toInt()
            // Below 0x800 the value is an overlong three-byte form.
            if (codePoint < 0x800) {
                if (j == codePointCount) {
                    break
                }
                return -1
            } else if (codePoint in 0xd800..0xdfff) {
                if (j == codePointCount) {
                    break
                }
                return -1 // Surrogates are not legal UTF-8.
            } else {
                if (j++ == codePointCount) {
                    break
                }

                if (codePoint != '\n'.toInt()
                    && codePoint != '\r'.toInt()
                    && (codePoint in 0..0x1f || codePoint in 0x7f..0x9f)
                ) {
                    return -1
                }

                if (codePoint == 0xfffd) {
                    return -1
                }
                val inc = if (codePoint < 0x10000) 1 else 2
                charCount += inc
            }
            i += 3
        } else if (c shr 3 == -2) { // 11110xxx
            if (length <= i + 3) {
                if (j == codePointCount) {
                    break
                }
                return -1
            }

            val byte2 = bytes[i + 1].toInt()

            if (byte2 and 0xc0 != 0x80) {
                if (j == codePointCount) {
                    break
                }
                return -1
            }

            val byte3 = bytes[i + 2].toInt()

            if (byte3 and 0xc0 != 0x80) {
                if (j == codePointCount) {
                    break
                }
                return -1
            }

            val byte4 = bytes[i + 3].toInt()

            if (byte4 and 0xc0 != 0x80) {
                if (j == codePointCount) {
                    break
                }
                return -1
            }

            // For F0 9F 98 80 this gives 0x1F600.
            val codePoint =
                (c shl 18) xor (byte2 shl 12) xor
                    (byte3 shl 6) xor byte4 xor 0x381f80

            if (codePoint > 0x10ffff) {
                if (j == codePointCount) {
                    break
                }
                return -1
            } else if (codePoint in 0xd800..0xdfff) { // Surrogates are not legal UTF-8.
                if (j == codePointCount) {
                    break
                }
                return -1
            } else if (codePoint < 0x10000) {
                if (j == codePointCount) {
                    break
                }
                return -1
            } else {
                if (j++ == codePointCount) {
                    break
                }

                if (codePoint != '\n'.toInt()
                    && codePoint != '\r'.toInt()
                    && (codePoint in 0..0x1f || codePoint in 0x7f..0x9f)
                ) {
                    return -1
                }

                if (codePoint == 0xfffd) {
                    return -1
                }

                // Code points from 0x10000 need a surrogate pair, so U+1F600 adds 2.
                charCount += if (codePoint < 0x10000) 1 else 2
            }
            i += 4
        } else {
            // A stray continuation byte or a lead byte such as 0xF8 fails here, unless the limit
            // was already reached.
            if (j == codePointCount) {
                break
            }
            return -1
        }
    }

    // Reached when the limit breaks the loop, or when the array is valid but holds fewer code
    // points than asked for.
    return charCount
}

/** Writes [byteCount] bytes of this byte string's data, starting at [offset], to [buffer]. */
fun ByteString.d(buffer: Buffer, offset: Int, byteCount: Int) {
    buffer.write(internalArray(), offset, byteCount)
}

/** Returns the value of the hex digit [c], such as 15 for 'f' or 'F'. */
private fun e(c: Char): Int = when (c) {
    in '0'..'9' -> c - '0'
    in 'a'..'f' -> c - 'a' + 10
    in 'A'..'F' -> c - 'A' + 10
    else -> throw IllegalArgumentException("Unexpected hex digit: $c")
}

/**
 * Returns the shared table itself rather than a copy, so writes through the result are seen by
 * every caller.
 */
fun f(): CharArray = a
