/*
 * String helpers for parsing numbers, finding words, case-insensitive comparison, email format
 * checks, reading a stream into text and trimming; only isValidEmail relies on the private
 * EMAIL_ADDRESS_PATTERN.
 */
package app.util

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Locale
import java.util.regex.Pattern

/**
 * Every dot is removed before parsing, so "1.234" gives 1234.0 and "1.5" gives 15.0; text that is
 * still not a number throws NumberFormatException.
 */
fun String.parseDoubleIgnoringDots(): Double {
    return replace(".","").toDouble()
}

fun findAllIndices(description: String, word: String): List<Int> {
    val indices = mutableListOf<Int>()
    // an empty word would match at the same index forever
    if (word.isEmpty()) {
        return indices
    }
    var nextIndex = 0
    var offset = 0
    while (nextIndex != -1) {
        // Both strings are lowercased, and after a hit the search restarts word.length past it, so
        // matches never overlap: "aaaa" with "aa" gives [0, 2].
        nextIndex = description.lowercase(Locale.getDefault()).indexOf(word.lowercase(Locale.getDefault()), nextIndex + offset)
        if (nextIndex != -1) {
            indices.add(nextIndex)
        }
        offset = word.length
    }
    return indices
}

fun String.extractFirstNumber(): Long {
    val pattern = Pattern.compile("\\d+")
    val matcher = pattern.matcher(this)
    // Only the first run of digits counts, so "ab12c34" gives 12; without any digits the fixed
    // fallback below is returned.
    if (matcher.find()) {
        return matcher.group().toLong()
    }
    return 5L
}

fun String.extractVideoId(): String {
    return this.substringAfter("v=")
}

fun String.containsSpecialChars(): Boolean {
    return Pattern.matches(".*[#/!^&].*", this)
}

fun String?.containsAnyIgnoreCase(vararg codes: String): Boolean {
    codes.forEach {
        // Tests equality ignoring case, not containment; a null receiver never matches.
        if (this.equals(it, true)) {
            return true
        }
    }
    return false
}

fun String?.equalsAnyIgnoreCase(vararg codes: String): Boolean {
    codes.forEach {
        if (this?.lowercase(Locale.ROOT).equals(it.lowercase(Locale.ROOT), true)) {
            return true
        }
    }
    return false
}

fun String.isValidEmail(): Boolean {

    val rex: Pattern = Pattern.compile(EMAIL_ADDRESS_PATTERN)
    val matcher = rex.matcher(this)
    return matcher.matches()
}

private const val EMAIL_ADDRESS_PATTERN = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+']{1,256}" +

        "[\\@]{1}" +
        "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
        "([\\.]{1}[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+"

fun readHtml(inputStream: InputStream): String {
    try {
        // Decoded as UTF-8, and each line is rejoined with "\n", so CRLF endings become LF.
        val br = BufferedReader(InputStreamReader(inputStream, "utf-8"))

        var sCurrentLine: String? = br.readLine()

        val mHTMLBuilder = StringBuilder()

        while (sCurrentLine != null) {
            mHTMLBuilder.append(sCurrentLine)
            mHTMLBuilder.append("\n")
            sCurrentLine = br.readLine()
        }
        return mHTMLBuilder.toString()
    } catch (e: Exception) {
        // Any read failure surfaces as a RuntimeException; the finally block closes the stream in
        // both cases.
        throw(RuntimeException("Can't parse HTML file."))
    } finally {
        inputStream.close()
    }

}

fun String.stripControlChars() : String {
    return this.replace("\n","")
            .replace("\t","")
            .replace("\b","")
            .replace("\r","")
}

fun String.trimToLength(maxChar: Int) : String {
    val trimmed = this.trim()
    // The string is trimmed before it is cut, so "  abcdef " with 3 gives "abc".
    return if(trimmed.length > maxChar) trimmed.substring(0, maxChar) else trimmed
}
