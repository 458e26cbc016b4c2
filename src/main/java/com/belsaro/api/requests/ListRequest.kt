/*
 * Request body wrapping a single locationId inside a nested location object.
 */
package com.belsaro.api.requests

class ListRequest(val location: Location) {
    class Location(val locationId: String)
}
