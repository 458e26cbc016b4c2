/*
 * Request body with a worker, nested credentials and data_partner; Gson writes worker as JSON key
 * "user".
 */
package com.belsaro.api.requests

import com.google.gson.annotations.SerializedName

class AccountRequest(@SerializedName("user")val worker: String , val credentials: Credentials, val data_partner: String) {
    class Credentials(val username: String, val password: String)
}
