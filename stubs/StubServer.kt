/*
 * Stand-in for the SDK's servers (link API, app config, feedback), written for tests and runs.
 * One loopback base URL serves them all: the SDK's apiHost (plugins, users/actions, link/v1) and
 * the app-config and feedback hosts (GET .json, POST employers.json) and the image hosts: any GET
 * of a .png under partner-logos/ or images/flags/ answers a small PNG of one solid colour computed
 * from the requested name (a placeholder, no art). State lives in memory.
 *
 * Tokens: POST users/actions {"action": "register", "payload": {"client": <a plugin's client>}}
 * registers a user and answers a JWT whose payload names it in the claim "user". link/v1 calls
 * (all but link-items) need "Authorization: Bearer <a token this server issued>"; otherwise
 * 401 {"code": "token_not_valid"}. Error bodies are always {"code", "details"}.
 *
 * Accounts: POST answers status "pending" (400 missing_credentials when a shown field other than
 * a select is blank); each GET accounts/{id} moves the account one step along the path that its
 * login picked (first match wins):
 *   - disabled partner, or password "wrong"/"expired": authenticating -> error with error_code
 *     partner_unavailable / invalid_credentials / password_expired; password "failing": error
 *     without an error_code.
 *   - username containing "mfa": authenticating -> requires_info with mfa_type (the first of
 *     email_code, email_address, secret_question, sms_code that the username names; else
 *     sms_code), waiting for submit_mfa. The code "000000" is refused: error invalid_mfa, after
 *     which submit_mfa may be sent again.
 *     Otherwise the account goes on as below.
 *   - pay_distribution_config sent and the partner supports pay_distribution_write:
 *     created {pay_distribution: installing} -> created {ready} with suggested_pay_distribution,
 *     waiting for submit_pd, which answers created {syncing} and goes on as below.
 *   - else (connected): extracting_data {updating} -> created {complete} -> done {success}.
 * status_detail: item_data_system while extracting_data, item_data_reader once done.
 * "created" reads "duplicate" when the user already held an account on that partner. PUT
 * restarts the path from the new login; update_pd answers created {installing} -> ready again.
 * The suggested split: the new bank from the config (JSON with bank_name, routing_number,
 * account_number, account_type, amount, percent, type; any other text gives a default bank),
 * then the account's fixed deposits, then its remainder deposit, on a paycheck of 2000.00.
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO
import kotlin.random.Random

/** An account that the server holds; the server alone changes it. */
class StubAccount internal constructor(val id: String, val user: String, val partner: String, val linkStatus: String) {
    var credentials: Map<String, String> = emptyMap(); internal set
    var payDistributionConfig: String? = null; internal set
    var status = "pending"; internal set
    var errorCode: String? = null; internal set
    var mfaType: String? = null; internal set
    var payDistributionStatus: String? = null; internal set
    /** The pay deposits on file: bank_account, type ("amount"/"percent"/"remainder") and value. */
    val deposits: List<JsonObject> get() = depositsHeld
    val mfaCodes: List<String> get() = codesSent
    var updates = 0; internal set
    internal val depositsHeld = mutableListOf<JsonObject>()
    internal val codesSent = mutableListOf<String>()
    internal var mfaPending: String? = null
    internal var suggestion: JsonObject? = null
    internal val path = ArrayDeque<Step>()
}

internal class Step(val status: String, val pd: String? = null, val error: String? = null,
                    val mfa: Boolean = false, val suggest: Boolean = false)

class StubServer {
    private val gson = Gson()
    private val secret = Random.nextBytes(32)
    private val tokens = mutableMapOf<String, String>()
    private val users = mutableMapOf<String, String?>()
    private val held = linkedMapOf<String, StubAccount>()
    private val deleted = mutableListOf<StubAccount>()
    private val received = mutableListOf<String>()
    private var lastPd: JsonObject? = null
    private var counter = 0
    private var server: HttpServer? = null

    val accounts: List<StubAccount> get() = synchronized(this) { held.values.toList() }
    val deletedAccounts: List<StubAccount> get() = synchronized(this) { deleted.toList() }
    /** The `value` of each feedback received, in order. */
    val feedback: List<String> get() = synchronized(this) { received.toList() }
    /** The last submit_pd body, with the account id added as "account". */
    val lastPayDistribution: JsonObject? get() = synchronized(this) { lastPd?.deepCopy() }
    val registeredUsers: Int get() = synchronized(this) { users.size }

    /** Binds 127.0.0.1 on a free port and answers the base URL, e.g. "http://127.0.0.1:40123/". */
    fun start(): String {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
        http.createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
        http.start()
        server = http
        return "http://127.0.0.1:${http.address.port}/"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Registers [user] when unknown and answers a fresh token that names it. */
    @Synchronized
    fun issueToken(user: String): String {
        if (user !in users) users[user] = null
        val header = b64("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val claims = obj("user" to user, "client" to users[user], "iat" to System.currentTimeMillis() / 1000, "n" to ++counter)
        val unsigned = header + "." + b64(gson.toJson(claims).toByteArray())
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }
        return (unsigned + "." + b64(mac.doFinal(unsigned.toByteArray()))).also { tokens[it] = user }
    }

    /** Stops accepting [token], as when it expires. */
    @Synchronized
    fun expireToken(token: String) {
        tokens.remove(token)
    }

    private class Fail(val status: Int, val code: String, val details: String) : Exception(details)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath
        if (exchange.requestMethod == "GET" && path.endsWith(".png") && ("/partner-logos/" in path || "/images/flags/" in path))
            return send(exchange, 200, "image/png", solidPng(path.substringAfterLast('/').removeSuffix(".png")))
        val (status, body) = try {
            synchronized(this) { route(exchange) }
        } catch (fail: Fail) {
            fail.status to obj("code" to fail.code, "details" to fail.details)
        } catch (e: RuntimeException) {
            400 to obj("code" to "invalid_request", "details" to (e.message ?: e.toString()))
        }
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(body).toByteArray())
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** A 16x16 PNG of one solid colour computed from [name], so that each logo or flag differs. */
    private fun solidPng(name: String): ByteArray {
        val image = BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB)
        image.setRGB(0, 0, 16, 16, IntArray(256) { name.hashCode() and 0xFFFFFF }, 0, 16)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun route(exchange: HttpExchange): Pair<Int, JsonElement> {
        val method = exchange.requestMethod
        val seg = exchange.requestURI.rawPath.split('/').filter { it.isNotEmpty() }.map { decodePath(it) }
        val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
            .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=')) }
        val body: () -> JsonObject = {
            val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            JsonParser.parseString(text).takeIf { it.isJsonObject }?.asJsonObject
                ?: throw Fail(400, "invalid_request", "A JSON object body is expected")
        }
        return when {
            method == "GET" && seg == listOf(".json") -> 200 to StubData.appConfig.deepCopy()
            method == "POST" && seg == listOf("employers.json") -> 200 to submitFeedback(body())
            method == "GET" && seg.size == 2 && seg[0] == "plugins" -> 200 to (StubData.plugins[seg[1]]?.deepCopy()
                ?: throw Fail(404, "not_found", "No plugin ${seg[1]}"))
            method == "POST" && seg == listOf("users", "actions") -> 200 to register(body())
            method == "GET" && seg == listOf("link", "v1", "link-items") -> 200 to linkItems(query)
            seg.take(2) == listOf("link", "v1") -> 200 to link(method, seg.drop(2), query, user(exchange), body)
            else -> throw Fail(404, "not_found", "No route $method ${exchange.requestURI.rawPath}")
        }
    }

    private fun user(exchange: HttpExchange): String {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        return tokens[token] ?: throw Fail(401, "token_not_valid", "Given token not valid for any token type")
    }

    private fun submitFeedback(request: JsonObject): JsonObject {
        received += request.str("value") ?: throw Fail(400, "invalid_request", "value is required")
        return obj("name" to "feedback-${received.size}")
    }

    private fun register(request: JsonObject): JsonObject {
        if (request.str("action") != "register") throw Fail(400, "unknown_action", "Unknown action ${request.str("action")}")
        val client = request.getAsJsonObject("payload")?.str("client")
        if (StubData.plugins.entrySet().none { it.value.asJsonObject.str("client") == client }) {
            throw Fail(400, "unknown_client", "No client $client")
        }
        val user = "user-${++counter}"
        users[user] = client
        return obj("result" to obj("token" to issueToken(user), "user" to user))
    }

    private fun linkItems(query: Map<String, String>): JsonObject {
        val ids = query["id_in"]?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty()
        val search = query["search"]?.lowercase(Locale.ROOT)
        val results = StubData.partners.entrySet().map { (id, data) -> partner(id, data.asJsonObject) }.filter { p ->
            (ids.isEmpty() || p.str("id") in ids) &&
                (query["category"] == null || p.str("category") == query["category"]) &&
                (query["integration"] == null || p.str("integration") == query["integration"]) &&
                (search == null || listOf("name", "long_name").any { p.str(it)?.lowercase(Locale.ROOT)?.contains(search) == true }) &&
                (query["pd_support"] != "true" || supportsPd(p.str("id")!!))
        }.take(query["limit"]?.toInt() ?: Int.MAX_VALUE)
        return obj("count" to results.size, "results" to JsonArray().apply { results.forEach(::add) })
    }

    private fun partner(id: String, data: JsonObject) = data.deepCopy().apply {
        addProperty("id", id)
        getAsJsonObject("auth_requirements").entrySet().forEach { (_, field) ->
            if (!field.asJsonObject.has("item_type")) field.asJsonObject.addProperty("item_type", "text")
        }
    }

    private fun supportsPd(partnerId: String) = StubData.partners.getAsJsonObject(partnerId)
        ?.getAsJsonObject("features")?.getAsJsonObject("pay_distribution_write")?.get("supported")?.asBoolean == true

    private fun link(method: String, rest: List<String>, query: Map<String, String>, user: String, body: () -> JsonObject): JsonElement {
        if (rest == listOf("accounts")) {
            if (query["user"] != null && query["user"] != user) throw Fail(403, "permission_denied", "Accounts of another user")
            return when (method) {
                "GET" -> obj("results" to JsonArray().apply {
                    held.values.filter { it.user == user }.take(query["limit"]?.toInt() ?: Int.MAX_VALUE).forEach { add(wire(it)) }
                })
                "POST" -> wire(createAccount(user, body()))
                else -> throw Fail(405, "method_not_allowed", method)
            }
        }
        if (rest.firstOrNull() != "accounts" || rest.size !in 2..3) throw Fail(404, "not_found", "No route ${rest.joinToString("/")}")
        val account = held[rest[1]]?.takeIf { it.user == user } ?: throw Fail(404, "not_found", "No account ${rest[1]}")
        when (method to rest.getOrNull(2)) {
            "GET" to null -> account.path.removeFirstOrNull()?.let { apply(account, it) }
            "PUT" to null -> login(account, body()).also { account.updates++ }
            "DELETE" to null -> { held.remove(account.id); deleted += account }
            "POST" to "submit_mfa" -> submitMfa(account, body())
            "POST" to "submit_pd" -> submitPd(account, body())
            "POST" to "update_pd" -> updatePd(account, body())
            else -> throw Fail(404, "not_found", "No route $method ${rest.joinToString("/")}")
        }
        return wire(account)
    }

    private fun createAccount(user: String, request: JsonObject): StubAccount {
        val partnerId = request.str("data_partner")
        if (partnerId == null || !StubData.partners.has(partnerId)) throw Fail(400, "unknown_partner", "No partner $partnerId")
        val duplicate = held.values.any { it.user == user && it.partner == partnerId }
        val account = StubAccount("acc-${++counter}", user, partnerId, if (duplicate) "duplicate" else "created")
        val digits = ((user + partnerId).hashCode().toLong() and 0xffffffL).toString().padStart(8, '0')
        account.depositsHeld += deposit(bank("Savings on file", "021000089", "4$digits", "savings"), "amount", "150.00")
        account.depositsHeld += deposit(bank("Checking on file", "021000089", "7$digits", "checking"), "remainder", null)
        login(account, request)
        held[account.id] = account
        return account
    }

    /** Takes a login (POST or PUT) and lays out the account's path from it. */
    private fun login(account: StubAccount, request: JsonObject) {
        if (request.str("user") != null && request.str("user") != account.user) throw Fail(403, "permission_denied", "Login for another user")
        val credentials = request.getAsJsonObject("credentials")?.entrySet()?.associate { it.key to it.value.asString }.orEmpty()
        val fields = StubData.partners.getAsJsonObject(account.partner).getAsJsonObject("auth_requirements").entrySet()
        val missing = fields.filter { (key, field) ->
            val showWhen = field.asJsonObject.getAsJsonObject("show_when")
            val shown = showWhen == null || showWhen.entrySet().any { (other, allowed) -> allowed.asJsonArray.any { it.asString == credentials[other] } }
            shown && field.asJsonObject.str("type") != "select" && credentials[key].isNullOrBlank()
        }
        if (missing.isNotEmpty()) throw Fail(400, "missing_credentials", "User could not log in")
        account.credentials = credentials
        account.payDistributionConfig = request.str("pay_distribution_config")
        val username = credentials["username"].orEmpty()
        account.mfaPending = if ("mfa" !in username) null
            else listOf("email_code", "email_address", "secret_question", "sms_code").firstOrNull { it in username } ?: "sms_code"
        val refusal = when {
            StubData.partners.getAsJsonObject(account.partner).get("is_disabled")?.asBoolean == true -> "partner_unavailable"
            credentials["password"] == "wrong" -> "invalid_credentials"
            credentials["password"] == "expired" -> "password_expired"
            credentials["password"] == "failing" -> ""
            else -> null
        }
        apply(account, Step("pending"))
        account.path.clear()
        account.path += Step("authenticating")
        account.path += when {
            refusal != null -> listOf(Step("error", error = refusal.ifEmpty { null }))
            account.mfaPending != null -> listOf(Step("requires_info", mfa = true))
            else -> afterLogin(account)
        }
    }

    private fun afterLogin(account: StubAccount) =
        if (account.payDistributionConfig != null && supportsPd(account.partner)) {
            listOf(Step(account.linkStatus, "installing"), Step(account.linkStatus, "ready", suggest = true))
        } else connected(account)

    private fun connected(account: StubAccount) =
        listOf(Step("extracting_data", "updating"), Step(account.linkStatus, "complete"), Step("done", "success"))

    private fun apply(account: StubAccount, step: Step) {
        account.status = step.status
        account.payDistributionStatus = step.pd
        account.errorCode = step.error
        account.mfaType = if (step.mfa) account.mfaPending else null
        account.suggestion = if (step.suggest) suggestion(account) else null
    }

    private fun submitMfa(account: StubAccount, request: JsonObject) {
        if (account.status != "requires_info" && account.errorCode != "invalid_mfa") throw Fail(409, "invalid_state", "Account ${account.id} is ${account.status}")
        val code = request.str("token")?.takeIf { it.isNotBlank() } ?: throw Fail(400, "invalid_request", "token is required")
        account.codesSent += code
        apply(account, Step("submitting_mfa"))
        account.path.clear()
        account.path += if (code == "000000") listOf(Step("error", error = "invalid_mfa")) else afterLogin(account)
    }

    private fun submitPd(account: StubAccount, request: JsonObject) {
        if (account.payDistributionStatus != "ready") throw Fail(409, "invalid_state", "No split is awaited for ${account.id}")
        val allocations = request.getAsJsonArray("allocations")?.map { it.asJsonObject }.orEmpty()
        val remainders = allocations.count { it.str("value").let { v -> v.isNullOrBlank() || v == "remainder" } }
        val percents = allocations.filter { it.str("type") == "percent" }.sumOf { it.str("value")?.toDoubleOrNull() ?: 0.0 }
        val percentOnly = allocations.isNotEmpty() && allocations.all { it.str("type") == "percent" }
        if (!(remainders == 1 || percentOnly && remainders == 0 && Math.abs(percents - 100) < 0.01)) {
            throw Fail(400, "invalid_allocations", "Exactly one allocation must take the remainder")
        }
        account.depositsHeld.clear()
        allocations.forEach {
            val value = it.str("value")
            val fixed = !(value.isNullOrBlank() || value == "remainder")
            val bank = it.getAsJsonObject("bank_account").deepCopy().apply { addProperty("is_new_bank", false) }
            account.depositsHeld += deposit(bank, if (fixed) it.str("type") ?: "amount" else "remainder", if (fixed) money(value!!.toDouble()) else null)
        }
        account.payDistributionConfig = request.str("pay_distribution_config") ?: account.payDistributionConfig
        lastPd = request.deepCopy().apply { addProperty("account", account.id) }
        apply(account, Step(account.linkStatus, "syncing"))
        account.path.clear()
        account.path += connected(account)
    }

    private fun updatePd(account: StubAccount, request: JsonObject) {
        if (!supportsPd(account.partner)) throw Fail(400, "pd_not_supported", "${account.partner} cannot write pay distributions")
        account.payDistributionConfig = request.str("pay_distribution_config")?.takeIf { it.isNotBlank() }
            ?: throw Fail(400, "invalid_request", "pay_distribution_config is required")
        account.updates++
        apply(account, Step(account.linkStatus, "installing"))
        account.path.clear()
        account.path += Step(account.linkStatus, "ready", suggest = true)
    }

    /** The split offered to the user: the config's bank when not on file, the fixed deposits, the remainder. */
    private fun suggestion(account: StubAccount): JsonObject {
        val config = account.payDistributionConfig.orEmpty()
        val json = runCatching { JsonParser.parseString(config).asJsonObject }.getOrNull() ?: JsonObject()
        val digits = (config.hashCode().toLong() and 0xffffffL).toString().padStart(8, '0')
        val newBank = bank(json.str("bank_name") ?: "Direct deposit", json.str("routing_number") ?: "021000021",
            json.str("account_number") ?: "9$digits", json.str("account_type") ?: "checking").apply { addProperty("is_new_bank", true) }
        val onFile = account.deposits.any { it.getAsJsonObject("bank_account").str("account_number") == newBank.str("account_number") }
        val offered = (if (onFile) emptyList() else listOf(when {
            json.str("percent") != null -> deposit(newBank, "percent", json.str("percent"))
            else -> deposit(newBank, "amount", json.str("amount") ?: "200.00")
        })) + account.deposits.sortedBy { it.str("type") == "remainder" }
        val allocations = JsonArray()
        offered.forEachIndexed { index, d ->
            val value = d.str("value")?.toDouble()
            val amount = when (d.str("type")) { "amount" -> value; "percent" -> value!! * PAYCHECK / 100; else -> null }
            allocations.add(obj("id" to "${account.id}-alloc-${index + 1}", "bank_account" to d.getAsJsonObject("bank_account"),
                "amount_allocation" to obj("value" to amount?.let(::money), "min_value" to amount?.let { "1.00" }, "max_value" to amount?.let { money(PAYCHECK) }),
                "percent_allocation" to obj("value" to amount?.let { money(it * 100 / PAYCHECK) }, "min_value" to amount?.let { "1" }, "max_value" to "100")))
        }
        return obj("allocations" to allocations, "max_allocations" to MAX_ALLOCATIONS,
            "allow_add_allocation" to (allocations.size() < MAX_ALLOCATIONS), "min_new_amount" to "10.00",
            "max_new_amount" to money(PAYCHECK / 2), "default_allocation_type" to (json.str("type") ?: "amount"))
    }

    private fun wire(account: StubAccount) = obj("id" to account.id, "user" to account.user, "data_partner" to account.partner,
        "status" to account.status, "status_detail" to statusDetail(account),
        "error_code" to account.errorCode, "mfa_type" to account.mfaType,
        "mfa_message" to account.mfaType?.let { mfaMessage(account, it) },
        "pay_distribution" to account.payDistributionStatus?.let { obj("status" to it) },
        "suggested_pay_distribution" to account.suggestion)

    /** Extracting accounts are the system's to finish; done ones can be read. */
    private fun statusDetail(account: StubAccount) = when (account.status) {
        "extracting_data" -> "item_data_system"
        "done" -> "item_data_reader"
        else -> null
    }

    private fun mfaMessage(account: StubAccount, type: String): String? = when (type) {
        "sms_code" -> account.credentials["phone"]?.filter(Char::isDigit)?.takeLast(4)?.let { "Enter the code sent to the phone number ending in $it." }
        "email_code" -> "Enter the code that \$partner sent to your email to connect it to \$company."
        "secret_question" -> "${StubData.partners.getAsJsonObject(account.partner).str("name")} asks: in which city were you born?"
        else -> null
    }

    private fun bank(name: String, routing: String, number: String, type: String) =
        obj("bank_name" to name, "routing_number" to routing, "account_number" to number, "account_type" to type, "is_new_bank" to false)

    private fun deposit(bank: JsonObject, type: String, value: String?) = obj("bank_account" to bank, "type" to type, "value" to value)

    private fun money(value: Double) = String.format(Locale.ROOT, "%.2f", value)

    private fun b64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    private fun decode(text: String) = URLDecoder.decode(text, "UTF-8")

    private fun decodePath(text: String) = decode(text.replace("+", "%2B"))

    private fun JsonObject.str(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString

    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
        pairs.forEach { (key, value) ->
            when (value) {
                null -> {}
                is JsonElement -> add(key, value)
                is Number -> addProperty(key, value)
                is Boolean -> addProperty(key, value)
                else -> addProperty(key, value.toString())
            }
        }
    }

    companion object {
        private const val PAYCHECK = 2000.0
        private const val MAX_ALLOCATIONS = 4

        @JvmStatic
        fun main(args: Array<String>) {
            println(StubServer().start())
            Thread.currentThread().join()
        }
    }
}
