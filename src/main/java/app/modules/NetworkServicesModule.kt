/*
 * Builds one Retrofit-backed client per remote API and provides each as a singleton. Each method
 * follows the same steps: a Retrofit builder gets the API's base URL passed through baseUrl, a
 * Gson converter, an RxJava2 call adapter and the shared OkHttpClient, then create is called on
 * the service interface. All services share the OkHttpClient from NetworkModule, and with it its
 * timeouts and HttpInterceptor. All except DalvitorWebServices also share the lenient Gson
 * converter factory.
 */
package app.modules

import annotations.ExcludedField
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.dalvitor.mediaportal.data.network.DalvitorReportsWebServices
import com.dalvitor.mediaportal.data.network.DalvitorWebServices
import com.dalvitor.mediaportal.data.network.PlaylistDalvitorWebServices
import com.dalvitor.mediaportal.data.network.TopicsNetworkService
import com.dalvitor.mediaportal.data.network.URLShortenerNetworkService
import com.dalvitor.mediaportal.data.network.WebNetworkService
import com.dalvitor.mediaportal.data.network.models.GetMediaItemDetailsResponse

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Module
class NetworkServicesModule {
    /**
     * Returns the one DalvitorWebServices the component holds; the Gson built here is used by no
     * other service.
     */
    @Singleton
    @Provides
    fun provideDalvitorWebServices(okHttpClient: OkHttpClient, gsonConverterFactory: GsonConverterFactory): DalvitorWebServices {
        // This service alone decodes MediaItemDetails with a custom deserializer, so it gets its
        // own Gson instead of the shared converter factory. Fields marked @ExcludedField stay on
        // the device: they are neither sent nor read.
        val gson = GsonBuilder()
                .registerTypeAdapter(
                    GetMediaItemDetailsResponse.MediaItemDetails::class.java,
                    GetMediaItemDetailsResponse.MediaItemDetails.Companion.MediaItemDetailsDeserializer()
                )
                .setExclusionStrategies(object : ExclusionStrategy {
                    // A field is dropped from both serialization and deserialization whenever it
                    // carries the ExcludedField annotation, whatever class it belongs to.
                    override fun shouldSkipField(f: FieldAttributes): Boolean = f.getAnnotation(ExcludedField::class.java) != null
                    // Returning false keeps every class eligible, so exclusion works field by
                    // field only.
                    override fun shouldSkipClass(clazz: Class<*>): Boolean = false
                })
                .create()
        // The converter built from the custom Gson is the only converter on this Retrofit, so
        // every request and response body of this service goes through it.
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl("https://api.company.example/"))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okHttpClient)
            .build()
        // create returns a proxy that turns each annotated interface method into an HTTP call on
        // the shared client.
        return retrofit.create(DalvitorWebServices::class.java)
    }

    /**
     * This service has the same base URL as PlaylistDalvitorWebServices. Each still gets its own
     * Retrofit instance.
     */
    @Singleton
    @Provides
    fun provideDalvitorReportsWebServices(
            okHttpClient: OkHttpClient,
            gsonConverterFactory: GsonConverterFactory
    ): DalvitorReportsWebServices {
        // Uses the shared converter factory, so bodies are handled by the lenient Gson from
        // NetworkModule.
        val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl("https://playlist.company.example/"))
                .addConverterFactory(gsonConverterFactory)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build()
        return retrofit.create(DalvitorReportsWebServices::class.java)
    }

    /**
     * Builds the same Retrofit configuration as provideDalvitorReportsWebServices and differs only
     * in the interface it creates.
     */
    @Singleton
    @Provides
    fun providePlaylistDalvitorWebServices(
        okHttpClient: OkHttpClient,
        gsonConverterFactory: GsonConverterFactory
    ): PlaylistDalvitorWebServices {
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl("https://playlist.company.example/"))
            .addConverterFactory(gsonConverterFactory)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okHttpClient)
            .build()
        return retrofit.create(PlaylistDalvitorWebServices::class.java)
    }

    /**
     * Points at its own host but shares its client, converter and call adapter setup with the
     * other services here.
     */
    @Singleton
    @Provides
    fun provideWebNetworkService(
            okHttpClient: OkHttpClient,
            gsonConverterFactory: GsonConverterFactory
    ): WebNetworkService {
        val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl("https://api.webapp.example/"))
                .addConverterFactory(gsonConverterFactory)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build()
        return retrofit.create(WebNetworkService::class.java)
    }

    /**
     * Uses the same host as NetworkModule's NetworkService, yet builds a separate Retrofit for
     * TopicsNetworkService.
     */
    @Singleton
    @Provides
    fun provideTopicsNetworkService(
            okHttpClient: OkHttpClient,
            gsonConverterFactory: GsonConverterFactory
    ): TopicsNetworkService {
        val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl("https://mobile.prod.company.example/"))
                .addConverterFactory(gsonConverterFactory)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build()
        return retrofit.create(TopicsNetworkService::class.java)
    }

    /**
     * Short URL requests go through the shared client, so HttpInterceptor applies to them as well.
     */
    @Singleton
    @Provides
    fun provideUrlShortenerNetworkService(
            okHttpClient: OkHttpClient,
            gsonConverterFactory: GsonConverterFactory
    ): URLShortenerNetworkService {
        val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl("https://short-url-api.apps.company.example/"))
                .addConverterFactory(gsonConverterFactory)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build()
        return retrofit.create(URLShortenerNetworkService::class.java)
    }
}
