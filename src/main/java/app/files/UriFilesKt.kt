/*
 * Converts a file-scheme Uri to a java.io.File, rejecting other schemes and null paths.
 */
package app.files

import android.content.ContentResolver
import android.net.Uri
import java.io.File

val Uri.file: File
  get() {
    // Content URIs fail here; both require and requireNotNull throw IllegalArgumentException.
    require(scheme == ContentResolver.SCHEME_FILE) { "Uri lacks 'file' scheme: $this" }
    val filePath = requireNotNull(path) { "Uri path is null: $this" }
    return File(filePath)
  }
