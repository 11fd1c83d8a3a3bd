/*
 * Builds the networking stack in three steps that callers chain: a Moshi instance, then an OkHttp
 * client with interceptors in a fixed order, then a Retrofit instance that joins both to a base
 * URL. OkHttp runs application interceptors in the order they are added, so key and token headers
 * are already set when the logger sees a request.
 */
package com.elvitec.curo.flightlog.core.network

import android.util.Log
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

object ApiFactory {
    fun createMoshi(): Moshi {
        return Moshi.Builder()
            .addLast(KotlinJsonAdapterFactory())
            .build()
    }

    fun createOkHttp(
        backendApiKeyInterceptor: Interceptor? = null,
        authInterceptor: AuthInterceptor? = null,
        enableHttpLogging: Boolean,
        preLoggingInterceptors: List<Interceptor> = emptyList(),
    ): OkHttpClient {
        val logger = HttpLoggingInterceptor { message ->
            Log.i("OkHttp", message)
        }.apply {
            // With logging off, the logger stays in the chain at NONE and prints nothing, while
            // BODY prints headers and full bodies.
            level = if (enableHttpLogging) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            // Redaction masks these header values in the log output, so credentials and signatures
            // are never printed.
            redactHeader("Authorization")
            redactHeader("X-Api-Key")
            redactHeader("Api-Key")
            redactHeader("X-DJI-Timestamp")
            redactHeader("X-DJI-Signature")
        }
        val builder = installLetsEncryptTrustIfNeeded(OkHttpClient.Builder())
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
        // The backend key goes first because it sets Authorization on matching paths, so the auth
        // interceptor after it finds the header and leaves it alone.
        backendApiKeyInterceptor?.let { builder.addInterceptor(it) }
        authInterceptor?.let { builder.addInterceptor(it) }
        preLoggingInterceptors.forEach { builder.addInterceptor(it) }
        // Added after every header-setting interceptor, so the logged request shows their headers,
        // masked where redacted.
        builder.addInterceptor(logger)
        builder.addInterceptor(HttpErrorLogInterceptor())
        return builder.build()
    }

    fun createRetrofit(baseUrl: String, okHttpClient: OkHttpClient, moshi: Moshi): Retrofit {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
    }
}
