/*
 * Fetches a data partner list through the shared Api client and reports failures to the handler
 * given at construction. getData runs only one request at a time, guarded by the loading flag,
 * while search only stores the query.
 */
package com.belsaro.helpers

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.belsaro.api.Api
import com.belsaro.api.requests.ListRequest
import com.belsaro.api.responses.ListResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val TAG = "ListPagingController"

class ListPagingController(private val errorHandler: (Throwable) -> Unit) {

    var hasMorePages = true
    val dataPartners = MutableLiveData<List<String>>()

    private var page = 0
    private var loading = false
    private var query: String? = null
    private var clear = true

    fun search(query: String?) {
        this.query = query
    }

    fun getData(listRequest: ListRequest?) {
        Log.d(TAG, "getData")
        // While a request is in flight, further calls return at once; each callback path below
        // clears loading before anything else runs.
        if (loading) return
        loading = true
        val request = Api.getInstance().getDataPartnersList()
            request?.enqueue(object : Callback<ListResponse> {
                override fun onResponse(call: Call<ListResponse>, response: Response<ListResponse>) {
                    val responseBody = response.body()
                    if (responseBody != null) {
                        loading = false
                        Log.e(TAG, responseBody.toString())
                    } else {
                        loading = false
                        // A response without a body, such as a non-2xx status, reaches
                        // errorHandler as a generic Throwable.
                        errorHandler(Throwable("AAAA"))
                    }
                }

                override fun onFailure(call: Call<ListResponse>, t: Throwable) {
                    loading = false
                    errorHandler(t)
                    Log.d(TAG, "getData errorMessage = $t")
                }
            })

    }
}
