/*
 * Wraps a JSON backend reached over blocking HttpURLConnection in suspend functions that switch to
 * Dispatchers.IO. fetchLocations feeds parseLocations, which builds the server and plan lists.
 * login, me and subscribe each send one request and pass the reply through parseAccount to get an
 * Account. Every parser throws IllegalStateException unless the reply has "ok" set to true, and
 * http throws on any non-2xx status, so callers see failures as exceptions rather than empty
 * results. BASE is read from a system property once, when the object is initialized.
 */
package com.galneza.vpn.data

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

/**
 * API клиент — только HTTP + JSON.
 * Локации и тарифы — GET на LOCATIONS_URL, аккаунт — app/login, app/me, app/subscribe.
 */
object AppApi {

    /** Адрес бэка: JVM-свойство gigabit.api.base, если задано. */
    val BASE: String = System.getProperty("gigabit.api.base") ?: "https://api.example"

    /** Список локаций и тарифов. */
    val LOCATIONS_URL = "$BASE/api/v1/locations"

    /** Локации + тарифы. HTTP-GET на IO-диспетчере. */
    suspend fun fetchLocations(): Pair<List<ServerItem>, List<PlanInfo>> =
        withContext(Dispatchers.IO) { parseLocations(http("GET", LOCATIONS_URL)) }

    /**
     * Throws when "ok" is false or absent, because optBoolean defaults to false; a missing
     * "servers" array yields an empty server list.
     */
    fun parseLocations(body: String): Pair<List<ServerItem>, List<PlanInfo>> {
        val o = JSONObject(body)
        if (!o.optBoolean("ok")) error("locations: bad response")

        val srvArr = o.optJSONArray("servers") ?: JSONArray()
        val servers = mutableListOf<ServerItem>()
        for (i in 0 until srvArr.length()) {
            val s = srvArr.getJSONObject(i)
            val nameRu = s.optString("nameRu", "")
            // A missing nameEn falls back to nameRu, and each blank name is then filled from the
            // other; for example, nameRu "A" with no nameEn gives "A" for both.
            val nameEn = s.optString("nameEn", nameRu)
            // A nodes value of 0 or below becomes 1, so every server counts at least one node.
            servers += ServerItem(
                id = s.optString("id"),
                code = s.optString("code", ""),
                nodes = s.optInt("nodes", 1).coerceAtLeast(1),
                nameRu = nameRu.ifBlank { nameEn },
                nameEn = nameEn.ifBlank { nameRu },
                cityRu = s.optString("cityRu", ""),
                cityEn = s.optString("cityEn", s.optString("cityRu", "")),
                host = s.optString("host", ""),
                port = s.optInt("port", 443),
                sni = s.optString("sni", ""),
                publicKey = s.optString("publicKey", ""),
                shortId = s.optString("shortId", ""),
                fingerprint = s.optString("fingerprint", "chrome"),
                flow = s.optString("flow", "xtls-rprx-vision"),
                online = s.optBoolean("online", true),
            )
        }

        val plansObj = o.optJSONObject("plans")
        val plans = mutableListOf<PlanInfo>()
        if (plansObj != null) {
            val iter = plansObj.keys()
            while (iter.hasNext()) {
                val key = iter.next()
                val sub = planToSub(key)
                // Plan keys that planToSub maps to Sub.NONE are dropped, except "free", which is
                // kept with Sub.NONE.
                if (sub != Sub.NONE || key == "free") {
                    // Each kept plan value must be a JSON object, or getJSONObject throws.
                    val v = plansObj.getJSONObject(key)
                    plans += PlanInfo(
                        id = key,
                        sub = sub,
                        title = v.optString("title", key),
                        speedMbps = v.optInt("speedMbps", 0),
                        trafficGb = v.optDouble("trafficGb", 0.0).toFloat(),
                        priceRub = v.optInt("priceRub", 0),
                    )
                }
            }
        }
        // Sorts plans by ascending speed, so plans without speedMbps count as 0 and come first.
        plans.sortBy { it.speedMbps }
        return servers to plans
    }

    data class Account(
        val token: String,
        val uuid: String,
        val email: String,
        val plan: String,
        val speedMbps: Int,
        val trafficLimit: Long,
        val trafficUsed: Long,
        val enabled: Boolean,
        val overQuota: Boolean,
        val expire: Long,
    )

    /**
     * Posts email, name and idToken as one JSON object and parses the reply as an account.
     */
    suspend fun login(email: String, name: String, idToken: String?): Account = withContext(Dispatchers.IO) {
        val out = JSONObject().put("email", email).put("name", name).put("idToken", idToken).toString()
        parseAccount(http("POST", "$BASE/api/v1/app/login", out))
    }

    /** Вход через Google: бэк проверяет ID-токен и что email — из него. */
    suspend fun authGoogle(email: String, idToken: String?): Account = login(email, email.substringBefore('@'), idToken)

    /** Сохраняет сессию, чтобы после перезапуска она восстановилась. */
    fun persistSession(context: Context, account: Account) = Session.save(context, account.token, account.email)

    suspend fun me(token: String): Account = withContext(Dispatchers.IO) {
        // The token goes into the query string, so it is URL-encoded; characters such as '&' or
        // '+' would otherwise change the query.
        val enc = URLEncoder.encode(token, "UTF-8")
        parseAccount(http("GET", "$BASE/api/v1/app/me?token=$enc", null))
    }

    suspend fun subscribe(token: String, planId: String): Account = withContext(Dispatchers.IO) {
        val out = JSONObject().put("token", token).put("plan", planId).toString()
        parseAccount(http("POST", "$BASE/api/v1/app/subscribe", out))
    }

    internal fun parseAccount(body: String): Account {
        val o = JSONObject(body)
        // The server's "error" text becomes the exception message, or "error" if the reply has
        // none.
        if (!o.optBoolean("ok")) error(o.optString("error", "error"))
        // "user", "token" and the user's "plan" are required and throw JSONException when missing;
        // the other fields fall back to zero, false or empty values.
        val u = o.getJSONObject("user")
        return Account(
            token = o.getString("token"),
            uuid = u.optString("uuid", ""),
            email = u.optString("email", ""),
            plan = u.getString("plan"),
            speedMbps = u.optInt("speedMbps", 0),
            trafficLimit = u.optLong("trafficLimit", 0),
            trafficUsed = u.optLong("trafficUsed", 0),
            enabled = u.optBoolean("enabled", false),
            overQuota = u.optBoolean("overQuota", false),
            expire = u.optLong("expire", 0),
        )
    }

    /**
     * Only these two ids map to a subscription level, and every other id, "free" included, gives
     * Sub.NONE.
     */
    fun planToSub(planId: String): Sub = when (planId) {
        "plus199" -> Sub.START
        "plus299" -> Sub.PLUS
        else -> Sub.NONE
    }

    /** Минимальный блокирующий HTTP — только вызывать из IO-корутины. */
    internal fun http(method: String, url: String, body: String? = null): String {
        // Times out after 10 s when connecting and 15 s when reading.
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = 10_000
            readTimeout = 15_000
            if (body != null) {
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // The body is written and its stream closed before the response code is read,
                // which sends the request.
                outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
        }
        val responseCode = conn.responseCode
        // Non-2xx replies are read from errorStream, which can be null, and a null stream leaves
        // the text empty.
        val stream = if (responseCode in 200..299) conn.inputStream else conn.errorStream
        val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
        conn.disconnect()
        // Any non-2xx status throws "HTTP <code>", and the body text read above is discarded.
        if (conn.responseCode !in 200..299) error("HTTP ${conn.responseCode}")
        return text
    }
}
