/*
 * Declares the Retrofit endpoints for linked accounts and link items. Every account call takes the
 * Authorization header as a per-call argument and returns an Account, an AccountList or a raw
 * body. The two link-items queries carry no such header. After an account is created or updated,
 * the follow-up posts and getAccount address that account through the id path segment.
 */
package com.belsaro.api.services

import androidx.annotation.Keep
import com.belsaro.api.model.Account
import com.belsaro.api.model.AccountList
import com.belsaro.api.model.InstitutionList
import com.belsaro.api.request.AllocationsRequest
import com.belsaro.api.request.LoginRequest
import com.belsaro.api.request.MfaRequest
import com.belsaro.api.request.PayDistributionConfigRequest
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

@Keep
interface LinkService {

    @Headers(
        "Content-Type:application/json",
        "Accept:application/json"
    )
    /**
     * Unlike getAccount and deleteAccount, this call declares JSON content and accept headers. The
     * list is scoped by the user and limit query values.
     */
    @GET("link/v1/accounts")
    fun getAccounts(
        @Header("Authorization") authorization: String,
        @Query("limit") limit: Int,
        @Query("user") user: String
    ): Call<AccountList>

    @GET("link/v1/accounts/{id}")
    fun getAccount(
        @Header("Authorization") authorization: String,
        @Path("id") id: String
    ): Call<Account>

    /**
     * Returns the raw ResponseBody instead of a parsed model, so a caller that reads nothing from
     * it should still close it to release the connection.
     */
    @DELETE("link/v1/accounts/{id}")
    fun deleteAccount(
        @Header("Authorization") authorization: String,
        @Path("id") id: String
    ): Call<ResponseBody>

    @Headers(
        "Content-Type:application/json",
        "Accept:application/json"
    )
    @POST("link/v1/accounts")
    fun postAccount(
        @Header("Authorization") authorization: String,
        @Body request: LoginRequest
    ): Call<Account>

    @Headers(
        "Content-Type:application/json",
        "Accept:application/json"
    )
    /**
     * The path argument comes before the header here, unlike postAccount. Retrofit binds by
     * annotation, so only the argument order at call sites differs.
     */
    @PUT("link/v1/accounts/{accId}")
    fun putAccount(
        @Path("accId") accId: String,
        @Header("Authorization") authorization: String,
        @Body request: LoginRequest
    ): Call<Account>

    @Headers(
        "Content-Type:application/json",
        "Accept:application/json"
    )
    @POST("link/v1/accounts/{id}/submit_mfa")
    fun postMfa(
        @Header("Authorization") authorization: String,
        @Path("id") id: String,
        @Body request: MfaRequest
    ): Call<Account>

    @Headers(
        "Content-Type:application/json",
        "Accept:application/json"
    )
    @POST("link/v1/accounts/{id}/submit_pd")
    fun postPd(
        @Header("Authorization") authorization: String,
        @Path("id") id: String,
        @Body request: AllocationsRequest
    ): Call<Account>

    @Headers(
        "Content-Type:application/json",
        "Accept:application/json"
    )
    @POST("link/v1/accounts/{id}/update_pd")
    fun postUpdatePd(
        @Header("Authorization") authorization: String,
        @Path("id") id: String,
        @Body request: PayDistributionConfigRequest
    ): Call<Account>

    /**
     * Every parameter is nullable, and Retrofit leaves out any query parameter whose value is
     * null, so passing null drops that filter from the URL. id_in is sent as the single string it
     * is given.
     */
    @GET("link/v1/link-items")
    fun getDataPartnersList(
        @Query("id_in") dataPartners: String?,
        @Query("limit") limit: Int?,
        @Query("category") category: String?,
        @Query("integration") integration: String?,
        @Query("search") search: String?,
        @Query("pd_support") pdSupport: Boolean?
    ): Call<InstitutionList>

    /**
     * Same endpoint as getDataPartnersList, but id_in is required here, while pd_support can still
     * be left out by passing null.
     */
    @GET("link/v1/link-items")
    fun getDataPartnersFromAccountsList(
        @Query("id_in") dataPartners: String,
        @Query("pd_support") pdSupport: Boolean?
    ): Call<InstitutionList>
}
