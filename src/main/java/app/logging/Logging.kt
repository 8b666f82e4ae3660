package app.logging

import timber.log.Timber

/** Debug log line (PdfBuilderActivity's web view links). */
fun logDebug(message: String) = Timber.d(message)
