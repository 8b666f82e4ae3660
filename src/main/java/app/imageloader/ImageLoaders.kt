package app.imageloader

import coil.ImageLoader
import coil.request.ImageRequest
import coil.request.ImageResult
import kotlinx.coroutines.runBlocking

/**
 * Warning: an [ImageLoader] call will block thread until it receives a successful / error response.
 */
inline fun ImageLoader.executeBlocking(request: ImageRequest): ImageResult = runBlocking { execute(request) }
