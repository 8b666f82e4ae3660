package com.dalvitor.mediaportal.data.network

import com.dalvitor.mediaportal.data.network.models.GetHLSMediaResponse

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Url

interface PlaylistDalvitorWebServices {
    /**
     * Get the HLS media from the given URL.
     *
     * @param url - full URL of the playlist.
     */
    @GET
    @Headers("Content-Type:application/json")
    fun getHLSMedia(@Url url: String): Single<GetHLSMediaResponse>
}
