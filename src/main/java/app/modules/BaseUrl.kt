package app.modules

/**
 * The base URL of a host the code names. When the system property dalvitor.server is set (for
 * example http://127.0.0.1:43210/), every host is reached there instead, under a first path
 * segment that names it: https://HOST/ becomes <dalvitor.server>HOST/.
 */
fun baseUrl(url: String): String {
    val server = System.getProperty("dalvitor.server") ?: return url
    return server.trimEnd('/') + "/" + url.substringAfter("://")
}
