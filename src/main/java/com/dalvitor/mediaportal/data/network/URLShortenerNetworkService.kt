/*
 * Declares one Retrofit call that posts a URL-shortening request and decodes the reply as
 * ShortenURLResponse.
 */
package com.dalvitor.mediaportal.data.network

import com.dalvitor.mediaportal.data.network.models.ShortenURLResponse
import com.dalvitor.mediaportal.data.network.models.request.ShortenURLRequest

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.POST

interface URLShortenerNetworkService {
    /**
     * Relative path, resolved against the Retrofit base URL.
     */
    @POST("shorten")
    fun shortenURL(@Body shortenURLRequest: ShortenURLRequest): Single<ShortenURLResponse>
}
