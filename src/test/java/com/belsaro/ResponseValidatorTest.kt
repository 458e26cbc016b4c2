/*
 * Runs ResponseValidator.checkResponse on Retrofit responses built in place and compares the
 * classes it throws. Status 200, 201 and 204 pass. Any other status, or a null response, gives
 * UnexpectedStatusException. A token_not_valid code gives TokenInvalidException whatever the
 * status, and any other 401 gives UnauthorizedException. A refused 400 carries the body's details
 * as its message.
 */
package com.belsaro

import com.belsaro.errors.ResponseValidator
import com.belsaro.errors.TokenInvalidException
import com.belsaro.errors.UnauthorizedException
import com.belsaro.errors.UnexpectedStatusException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.Response

class ResponseValidatorTest {
    /**
     * Builds an error response whose body is the given text, sent as JSON.
     */
    private fun error(status: Int, body: String) =
        Response.error<Unit>(status, body.toResponseBody("application/json".toMediaType()))

    /**
     * Gives the class of whatever checkResponse throws, or null when it returns normally.
     */
    private fun thrown(response: Response<*>?) =
        runCatching { ResponseValidator.checkResponse(response) }.exceptionOrNull()?.javaClass

    @Test
    fun only200And201And204PassAndAnyOtherStatusIsUnexpected() {
        listOf(200, 201, 204).forEach { assertEquals(null, thrown(Response.success(it, Unit))) }
        // 202 is a success status in HTTP, yet it is still refused.
        assertEquals(UnexpectedStatusException::class.java, thrown(Response.success(202, Unit)))
        assertEquals(UnexpectedStatusException::class.java, thrown(error(500, """{"code": "server_error"}""")))
        assertEquals(UnexpectedStatusException::class.java, thrown(null))
        // A refused request carries the server's details, which the login screen shows.
        val refused = runCatching {
            // The 400 body holds both a code and details, and the details become the exception's
            // message.
            ResponseValidator.checkResponse(error(400, """{"code":"missing_credentials","details":"User could not log in"}"""))
        }.exceptionOrNull()
        assertEquals("User could not log in", refused?.message)
    }

    @Test
    fun anInvalidTokenCodeWinsOverTheStatusAndAnyOther401IsUnauthorized() {
        assertEquals(TokenInvalidException::class.java, thrown(error(401, """{"code": "token_not_valid"}""")))
        // A 403 with the invalid-token code is treated like the 401 above it.
        assertEquals(TokenInvalidException::class.java, thrown(error(403, """{"code": "token_not_valid"}""")))
        // An empty body has no code to read, so the 401 alone decides the result.
        assertEquals(UnauthorizedException::class.java, thrown(error(401, "")))
        assertEquals(UnauthorizedException::class.java, thrown(error(401, """{"code": "not_authenticated"}""")))
    }
}
