package com.elvoria.gruvr.v11.auto.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitBuilder {
    /** The station's API: here the stand-in of stubs/, served on this machine. */
    private const val BASE_URL = "http://localhost:8080/"

    /**
     * Built once, on first use; Gson maps the JSON replies onto the model classes.
     */
    val apiService: ApiService = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}
