/*
 * Submits feedback through a Retrofit FirebaseService, built once in init and shared via the
 * companion's instance. submitFeedback enqueues the call. Transport failures go straight to
 * onError. A received response passes through checkResult, which validates it with
 * ResponseValidator and gives onSuccess the body, or Unit when the body is null. Any exception in
 * that step, including one thrown by onSuccess itself, is logged and passed to onError. When
 * onError is null, the exception is dropped after logging.
 */
package com.belsaro.api

import android.util.Log
import androidx.annotation.Keep
import com.belsaro.api.request.ValueRequest
import com.belsaro.api.services.FirebaseService
import com.belsaro.errors.ResponseValidator
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Keep
class FirebaseFeedbackApi {
    val service: FirebaseService

    init {
        // With 120-second connect, read and write timeouts, a stalled request can wait up to two
        // minutes in one phase before onFailure runs.
        val okHttpClient = OkHttpClient.Builder()
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .connectTimeout(120, TimeUnit.SECONDS)
        val loggingInterceptor = HttpLoggingInterceptor()
        // BASIC logs only the request line and the response status, never the feedback payload.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC)
        okHttpClient.addInterceptor(loggingInterceptor)

        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty("belsaro.feedbackHost", "https://reports-db.example/"))
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient.build())
            .build()
        service = retrofit.create(FirebaseService::class.java)
    }

    fun submitFeedback(
        request: ValueRequest,
        onSuccess: (Any) -> Unit,
        onError: ((Throwable) -> Unit)? = null
    ) {
        val call: Call<Any> = service.submitFeedback(request)
        call.enqueue(object : Callback<Any> {
            override fun onFailure(call: Call<Any>, t: Throwable) {
                onError?.invoke(t)
            }

            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                // An empty body still completes the submission, so onSuccess gets Unit.
                checkResult(response, onSuccess, { onSuccess(Unit) }, onError)
            }
        })
    }

    /**
     * The try block covers the success callbacks as well as validation, so an exception thrown by
     * a caller's handler reaches onError like a rejected response.
     */
    private fun <T> checkResult(
        response: Response<T>?,
        onSuccess: (T) -> Unit,
        onSuccessEmptyBody: () -> Unit,
        onError: ((Throwable) -> Unit)? = null
    ) {
        try {
            ResponseValidator.checkResponse(response)
            val responseBody = response?.body()
            if (responseBody != null) {
                onSuccess(responseBody)
            } else {
                onSuccessEmptyBody()
            }
        } catch (exception: Exception) {
            Log.e("FirebaseFeedbackApi", "throw exception: $exception")
            onError?.invoke(exception)
        }
    }

    companion object {
        @JvmField
        val instance: FirebaseFeedbackApi = FirebaseFeedbackApi()
    }
}
