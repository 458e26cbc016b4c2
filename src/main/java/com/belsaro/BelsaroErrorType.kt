/*
 * Error kinds passed to the listener's onError callback.
 */
package com.belsaro

import androidx.annotation.Keep

@Keep
enum class BelsaroErrorType {
    NO_CONNECTION,
    SERVER_ERROR,
    EXPIRED_TOKEN
}
