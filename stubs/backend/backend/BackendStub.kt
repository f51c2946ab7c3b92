package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.PublicKey
import java.security.Signature
import java.util.Base64
import java.util.UUID
import org.json.JSONObject

/**
 * STAND-IN for the app's backend (AppApi.BASE), which can't be had here: a small HTTP server on
 * 127.0.0.1 that does the backend's work for the four calls AppApi makes.
 *   GET  /api/v1/locations         servers and plans from locations.json beside this file
 *   POST /api/v1/app/login         {email, name, idToken}: checks that the Google ID token is
 *                                  valid and names that email; finds or creates the user, issues a token
 *   GET  /api/v1/app/me?token=     that token's user
 *   POST /api/v1/app/subscribe     {token, plan}: "free" cancels; a paid plan needs [markPaid]
 * Users and tokens live in memory. Refusals answer {ok: false, error}. Start it with [start]; it
 * serves on the port it prints in [base] until [stop]. Google's signing keys can't be fetched here:
 * [start] is given the key that signs the ID tokens it trusts, and the app's web client ID.
 */
class BackendStub private constructor(dataFile: File, private val googleKey: PublicKey, private val clientId: String) {
    private class User(val email: String, val name: String, val uuid: String) {
        var plan = "free"; var speedMbps = 0; var trafficLimit = 0L; var trafficUsed = 0L
        var expire = 0L; var paid = false
    }

    private val data = JSONObject(dataFile.readText(Charsets.UTF_8))
    private val plans = data.getJSONObject("plans")
    private val users = mutableMapOf<String, User>()    // email -> user
    private val tokens = mutableMapOf<String, User>()   // token -> user
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** http://127.0.0.1:PORT — what gigabit.api.base is set to. */
    val base: String get() = "http://127.0.0.1:${server.address.port}"

    /** Marks the user of [email] paid: only a test's own call does this, so a purchase is unpaid otherwise. */
    @Synchronized fun markPaid(email: String) { users[email]?.paid = true }

    /** Adds traffic to the user of [email], as the tunnel's nodes would report it. */
    @Synchronized fun addTraffic(email: String, bytes: Long) { users[email]?.let { it.trafficUsed += bytes } }

    fun stop() = server.stop(0)

    @Synchronized private fun handle(method: String, path: String, query: Map<String, String>, body: JSONObject?): Pair<Int, JSONObject> =
        when ("$method $path") {
            "GET /api/v1/locations" ->
                200 to JSONObject().put("ok", true).put("servers", data.getJSONArray("servers")).put("plans", plans)
            "POST /api/v1/app/login" -> {
                val email = body?.optString("email").orEmpty().trim()
                when {
                    email.isEmpty() -> refuse("email required")
                    verifiedEmail(body?.optString("idToken").orEmpty()) != email -> refuse("invalid id token")
                    else -> {
                        val user = users.getOrPut(email) {
                            User(email, body?.optString("name").orEmpty(), UUID.randomUUID().toString()).also { setPlan(it, "free", 0) }
                        }
                        val token = UUID.randomUUID().toString()
                        tokens[token] = user
                        account(token, user)
                    }
                }
            }
            "GET /api/v1/app/me" -> query["token"].let { tok ->
                tokens[tok]?.let { account(tok!!, it) } ?: refuse("unknown token")
            }
            "POST /api/v1/app/subscribe" -> {
                val tok = body?.optString("token").orEmpty()
                val plan = body?.optString("plan").orEmpty()
                val user = tokens[tok]
                when {
                    user == null -> refuse("unknown token")
                    !plans.has(plan) -> refuse("unknown plan")
                    plan == "free" -> { setPlan(user, plan, 0); account(tok, user) }
                    !user.paid -> refuse("payment required")
                    else -> { setPlan(user, plan, System.currentTimeMillis() / 1000 + 30L * 86_400); account(tok, user) }
                }
            }
            else -> 404 to JSONObject().put("ok", false).put("error", "not found")
        }

    /** The email of an ID token signed with [googleKey] for [clientId] by Google and not expired, else null. */
    private fun verifiedEmail(idToken: String): String? {
        val parts = idToken.split('.')
        if (parts.size != 3) return null
        val signed = runCatching {
            Signature.getInstance("SHA256withRSA").run {
                initVerify(googleKey)
                update("${parts[0]}.${parts[1]}".toByteArray(Charsets.US_ASCII))
                verify(Base64.getUrlDecoder().decode(parts[2]))
            }
        }.getOrDefault(false)
        if (!signed) return null
        val claims = JSONObject(Base64.getUrlDecoder().decode(parts[1]).toString(Charsets.UTF_8))
        val valid = claims.optString("iss") in setOf("accounts.google.com", "https://accounts.google.com") &&
            claims.optString("aud") == clientId && claims.optLong("exp") > System.currentTimeMillis() / 1000 &&
            claims.optBoolean("email_verified")
        return if (valid) claims.optString("email") else null
    }

    private fun setPlan(user: User, plan: String, expire: Long) {
        val p = plans.getJSONObject(plan)
        user.plan = plan
        user.speedMbps = p.optInt("speedMbps")
        user.trafficLimit = (p.optDouble("trafficGb", 0.0) * GB).toLong()
        user.expire = expire
    }

    private fun refuse(error: String) = 200 to JSONObject().put("ok", false).put("error", error)

    private fun account(token: String, u: User) = 200 to JSONObject().put("ok", true).put("token", token).put(
        "user", JSONObject().put("uuid", u.uuid).put("email", u.email).put("name", u.name).put("plan", u.plan)
            .put("speedMbps", u.speedMbps).put("trafficLimit", u.trafficLimit).put("trafficUsed", u.trafficUsed)
            .put("enabled", true).put("overQuota", u.trafficLimit in 1..u.trafficUsed).put("expire", u.expire),
    )

    private fun serve(ex: HttpExchange) {
        val (code, reply) = runCatching {
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
                .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            handle(ex.requestMethod, ex.requestURI.path, query, text.takeIf { it.isNotBlank() }?.let(::JSONObject))
        }.getOrElse { 400 to JSONObject().put("ok", false).put("error", "bad request") }
        val bytes = reply.toString().toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        private const val GB = 1_073_741_824.0

        /** Starts a backend on a free loopback port with the servers and plans of [dataFile]. */
        fun start(googleKey: PublicKey, clientId: String, dataFile: File = File("stubs/backend/locations.json")): BackendStub =
            BackendStub(dataFile, googleKey, clientId).apply {
                server.createContext("/") { serve(it) }
                server.start()
            }
    }
}
