/*
 * Supplies shared networking pieces as singletons for dependency injection: a lenient Gson, a
 * converter factory that wraps it, a body-level logging interceptor, an OkHttpClient and a
 * Retrofit-backed NetworkService. Dagger wires these pieces by type. The Gson reaches the
 * converter factory, and that factory and the client reach NetworkService and the services in
 * NetworkServicesModule.
 */
package app.modules

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.dalvitor.mediaportal.data.network.NetworkService
import com.dalvitor.mediaportal.data.network.interceptor.HttpInterceptor

import dagger.Module
import dagger.Provides

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Module
class NetworkModule {
    companion object {
        /**
         * Sends each log line from the HTTP logging interceptor to Timber at debug level.
         */
        private fun log(message: String) {
            timber.log.Timber.d(message)
        }
    }

    /**
     * Lenient parsing lets Gson accept JSON that strict mode rejects, such as unquoted names or
     * single-quoted strings.
     */
    @Singleton
    @Provides
    fun provideGson(): Gson = GsonBuilder().setLenient().create()

    @Singleton
    @Provides
    fun provideGsonConverterFactory(gson: Gson): GsonConverterFactory =
        GsonConverterFactory.create(gson)

    @Singleton
    @Provides
    fun provideHttpLoggingInterceptor(): HttpLoggingInterceptor {
        val logging = HttpLoggingInterceptor {
            log(message = it)
        }
        // BODY logs headers plus the full request and response bodies.
        logging.level = HttpLoggingInterceptor.Level.BODY
        return logging
    }

    /**
     * Connect, write and read each time out after 60 seconds, and every request passes through
     * HttpInterceptor.
     */
    @Singleton
    @Provides
    fun provideOkHttpClient(httpLoggingInterceptor: HttpLoggingInterceptor,
                            httpInterceptor: HttpInterceptor): OkHttpClient =
        OkHttpClient.Builder()
            .connectTimeout(60L, TimeUnit.SECONDS)
            .writeTimeout(60L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)
            .addInterceptor(httpInterceptor)
            .build()

    /**
     * With this call adapter factory, calls return RxJava2 types and run synchronously on the
     * thread that subscribes.
     */
    @Singleton
    @Provides
    fun provideNetworkService(
            okHttpClient: OkHttpClient,
            gsonConverterFactory: GsonConverterFactory): NetworkService =
        Retrofit.Builder()
            .baseUrl(baseUrl("https://mobile.prod.company.example/"))
            .addConverterFactory(gsonConverterFactory)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okHttpClient)
            .build()
            .create(NetworkService::class.java)
}
