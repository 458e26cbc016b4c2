/*
 * Two lookup tables keyed by string: error keys map to ScreenMessage and permission keys map to
 * Permission.
 */
package com.belsaro.api.model

import com.google.gson.annotations.SerializedName

class ErrorsAndPermissions {
    @SerializedName("errors") lateinit var errors: Map<String?, ScreenMessage>
    @SerializedName("permissions") lateinit var permissions: Map<String?, Permission>
}
