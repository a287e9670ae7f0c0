/*
 * Builds a Retrofit client for baseUrl whose calls can return RxJava 2 types and whose JSON bodies
 * Gson converts.
 */
package pl.norririo.framework.core_database.staticFactory

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

fun createDefaultRetrofit(baseUrl: String): Retrofit = Retrofit.Builder()
    .baseUrl(baseUrl)
    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
    .addConverterFactory(GsonConverterFactory.create())
    .build()
