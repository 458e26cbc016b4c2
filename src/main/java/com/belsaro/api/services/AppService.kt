/*
 * Declares the Retrofit endpoints for exchanging an ActionRequest for a TokenWrapper and for
 * fetching ClientInfo by plugin key. Retrofit builds their implementation at runtime.
 */
package com.belsaro.api.services

import androidx.annotation.Keep
import com.belsaro.api.model.ClientInfo
import com.belsaro.api.model.TokenWrapper
import com.belsaro.api.request.ActionRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

@Keep
interface AppService {
    @POST("users/actions")
    fun getToken(@Body request: ActionRequest): Call<TokenWrapper>

    @GET("plugins/{pluginKey}")
    fun getClient(
        @Path("pluginKey") pluginKey: String
    ): Call<ClientInfo>
}
