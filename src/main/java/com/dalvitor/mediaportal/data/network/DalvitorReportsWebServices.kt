/*
 * Fetches report data JSON from a full URL passed at each call, which replaces the base URL, as a
 * Single.
 */
package com.dalvitor.mediaportal.data.network

import com.dalvitor.mediaportal.data.network.models.DataJsonResponse

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Url

interface DalvitorReportsWebServices {

    @GET
    fun getReportData(@Url url: String): Single<DataJsonResponse>
}
