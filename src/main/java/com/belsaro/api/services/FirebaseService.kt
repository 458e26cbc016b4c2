/*
 * Declares two JSON calls against the Retrofit base URL: a GET of the root .json document and a
 * POST of a ValueRequest to employers.json. Both return an untyped Any result.
 */
package com.belsaro.api.services

import androidx.annotation.Keep
import com.belsaro.api.request.ValueRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

@Keep
interface FirebaseService {
    @Headers(
        "Content-Type:application/json",
        "Accept:application/json"
    )
    /**
     * The path is relative, so the document fetched depends entirely on the base URL this service
     * is built with.
     */
    @GET(".json")
    fun getAppConfig(): Call<Any>

    @Headers(
        "Content-Type:application/json",
        "Accept:application/json"
    )
    @POST("employers.json")
    fun submitFeedback(@Body request: ValueRequest): Call<Any>
}
