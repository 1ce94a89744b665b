package com.example.fishingtripv10

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import java.io.IOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's client of its hosted backend (Supabase-style): auth, PostgREST tables and RPCs, and
 * file storage. The server's address and public key are one setting, the JVM system properties
 * `fishingtrip.backend` and `fishingtrip.key`; with no address set every call fails.
 */
object Backend {
    /** A refused request, with the service's error code (the codes [problemText] knows). */
    class Problem(val code: String?, message: String, val status: Int = 0) : Exception(message)

    private const val BUCKET = "media"
    private var base = ""
    private var key = ""
    private var session: SharedPreferences? = null
    private var access = ""
    private var refresh = ""

    var userId = ""
        private set
    var name = ""
        private set
    var email = ""
        private set
    val loggedIn get() = access.isNotEmpty()

    // One worker keeps uploads and pulls in order; pictures have their own pool so thumbnails
    // don't wait behind uploads.
    private val worker = Executors.newSingleThreadExecutor()
    private val pictureWorkers = Executors.newFixedThreadPool(3)

    /** Restores the signed-in session saved by the last log-in. */
    fun init(ctx: Context) {
        base = System.getProperty("fishingtrip.backend", "").trimEnd('/')
        key = System.getProperty("fishingtrip.key", "")
        val s = ctx.applicationContext.getSharedPreferences("session", Context.MODE_PRIVATE)
        session = s
        access = s.getString("access", "") ?: ""
        refresh = s.getString("refresh", "") ?: ""
        userId = s.getString("user_id", "") ?: ""
        name = s.getString("name", "") ?: ""
        email = s.getString("email", "") ?: ""
    }

    fun background(work: () -> Unit) = worker.execute { quietly(work) }
    fun pictures(work: () -> Unit) = pictureWorkers.execute { quietly(work) }

    private fun quietly(work: () -> Unit) {
        try { work() } catch (e: Exception) { Log.w("Backend", "background work failed", e) }
    }

    // ---------------- tables, RPCs and files ----------------
    fun rest(method: String, path: String, body: String? = null, prefer: String? = null): String =
        signedIn { call(method, "/rest/v1$path", body?.toByteArray(), it, prefer) }.toString(Charsets.UTF_8)

    /** The same as [rest] with the public key instead of a user's token. */
    fun anonymous(method: String, path: String, body: String? = null, prefer: String? = null): String =
        call(method, "/rest/v1$path", body?.toByteArray(), key, prefer).toString(Charsets.UTF_8)

    fun rpc(fn: String, args: JSONObject): String = rest("POST", "/rpc/$fn", args.toString())

    /** The objects of a JSON array answer; anything else gives no rows. */
    fun rows(text: String): List<JSONObject> = try {
        val a = JSONArray(text)
        (0 until a.length()).mapNotNull { a.optJSONObject(it) }
    } catch (_: Exception) { emptyList() }

    fun upload(path: String, bytes: ByteArray) {
        signedIn { call("POST", "/storage/v1/object/$BUCKET/$path", bytes, it, null, "image/jpeg", mapOf("x-upsert" to "true")) }
    }

    fun download(path: String): ByteArray = signedIn { call("GET", "/storage/v1/object/$BUCKET/$path", null, it, null) }

    fun removeFile(path: String) {
        signedIn { call("DELETE", "/storage/v1/object/$BUCKET/$path", null, it, null) }
    }

    /** True when the phone couldn't reach the server at all. */
    fun isOffline(e: Exception): Boolean = generateSequence<Throwable>(e) { it.cause }.any {
        it is UnknownHostException || it is ConnectException || it is SocketTimeoutException || it is NoRouteToHostException
    }

    // ---------------- accounts ----------------
    /** Creates the account; false when the service still waits for the email to be confirmed. */
    fun signUp(name: String, email: String, password: String): Boolean {
        val body = JSONObject().put("email", email).put("password", password)
            .put("data", JSONObject().put("name", name))
        val answer = JSONObject(call("POST", "/auth/v1/signup", body.toString().toByteArray(), key, null).toString(Charsets.UTF_8))
        if (!answer.has("access_token")) return false
        keep(answer, name)
        return true
    }

    fun signIn(email: String, password: String) {
        val body = JSONObject().put("email", email).put("password", password).toString()
        keep(JSONObject(call("POST", "/auth/v1/token?grant_type=password", body.toByteArray(), key, null).toString(Charsets.UTF_8)), null)
        // The profile holds the name as last changed, which the sign-up data may not.
        rows(rest("GET", "/profiles?select=name&id=eq.$userId")).firstOrNull()?.optString("name")
            ?.takeIf { it.isNotBlank() }?.let { name = it; save() }
    }

    fun resetPassword(email: String) {
        call("POST", "/auth/v1/recover", JSONObject().put("email", email).toString().toByteArray(), key, null)
    }

    /** Ends the session on this phone at once, and on the server when it can be reached. */
    fun signOut() {
        val token = access
        access = ""; refresh = ""; userId = ""; name = ""; email = ""
        save()
        if (token.isNotEmpty()) background { call("POST", "/auth/v1/logout", null, token, null) }
    }

    private fun keep(answer: JSONObject, givenName: String?) {
        access = answer.getString("access_token")
        refresh = answer.optString("refresh_token")
        val user = answer.optJSONObject("user") ?: JSONObject()
        userId = user.optString("id")
        email = user.optString("email")
        name = givenName ?: user.optJSONObject("user_metadata")?.optString("name").orEmpty()
        save()
    }

    private fun save() {
        session?.edit()?.putString("access", access)?.putString("refresh", refresh)?.putString("user_id", userId)
            ?.putString("name", name)?.putString("email", email)?.apply()
    }

    /** Runs [request] with the user's token, renewing an expired token once. */
    private fun <T> signedIn(request: (String) -> T): T {
        if (!loggedIn) throw Problem("not_logged_in", "Not logged in")
        try {
            return request(access)
        } catch (p: Problem) {
            if (p.status != 401) throw p
        }
        val renewed = try {
            val body = JSONObject().put("refresh_token", refresh).toString().toByteArray()
            keep(JSONObject(call("POST", "/auth/v1/token?grant_type=refresh_token", body, key, null).toString(Charsets.UTF_8)), name)
            true
        } catch (p: Problem) { false }
        if (!renewed) throw Problem("session_expired", "The session has expired", 401)
        return request(access)
    }

    private fun call(
        method: String, path: String, body: ByteArray?, token: String, prefer: String?,
        type: String = "application/json", headers: Map<String, String> = emptyMap(),
    ): ByteArray {
        if (base.isEmpty()) throw IOException("No server address is set")
        val c = URL(base + path).openConnection() as HttpURLConnection
        try {
            c.requestMethod = method
            c.connectTimeout = 15000; c.readTimeout = 30000
            c.setRequestProperty("apikey", key)
            c.setRequestProperty("Authorization", "Bearer $token")
            if (prefer != null) c.setRequestProperty("Prefer", prefer)
            headers.forEach { (k, v) -> c.setRequestProperty(k, v) }
            if (body != null) {
                c.doOutput = true
                c.setRequestProperty("Content-Type", type)
                c.outputStream.use { it.write(body) }
            }
            val status = c.responseCode
            val bytes = (if (status < 400) c.inputStream else c.errorStream)?.use { it.readBytes() } ?: ByteArray(0)
            if (status in 200..299) return bytes
            val err = try { JSONObject(bytes.toString(Charsets.UTF_8)) } catch (_: Exception) { JSONObject() }
            val code = listOf("error_code", "code", "error").map { err.optString(it) }.firstOrNull { it.isNotEmpty() }
            val message = listOf("msg", "message", "error_description").map { err.optString(it) }
                .firstOrNull { it.isNotEmpty() } ?: "HTTP $status"
            throw Problem(code, message, status)
        } finally {
            c.disconnect()
        }
    }
}
