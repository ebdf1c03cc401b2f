/*
 * Sends JSON requests from the app to a chosen server and turns the replies into JSON objects.
 * Every call carries the session token from a Connection in the X-Employee-Session header, and the
 * request path is appended directly to the server string. get, post, patch and upload all pass
 * through send, so they share one status and "ok" check. updateResponse skips that check and hands
 * back the raw response.
 */
package cn.renrato.sales

import android.net.Uri
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

object CallListRepo {
    const val CLOUD_URL = "https://sales.example"
    const val LOCAL_TEST_URL = "http://127.0.0.1:18765"

    /**
     * One shared client with redirects turned off. A 3xx reply is therefore not followed; send
     * treats it as a failure because it is outside the 2xx range.
     */
    private val client = OkHttpClient.Builder()
        .followRedirects(false)
        .followSslRedirects(false)
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(45, TimeUnit.SECONDS)
        .writeTimeout(45, TimeUnit.SECONDS)
        .build()
    private val json = "application/json; charset=utf-8".toMediaType()

    /**
     * Debug builds also accept the two exact loopback test strings on port 18765. Any other text
     * must be https with a non-blank host and no user info, query or fragment, and its path may
     * only be empty or "/". A server given with an extra path segment is rejected.
     */
    fun validServer(text: String) =
        (BuildConfig.DEBUG && (text == LOCAL_TEST_URL || text == "http://localhost:18765")) || Uri.parse(text).let { uri ->
            uri.scheme == "https" &&
                !uri.host.isNullOrBlank() &&
                uri.userInfo == null &&
                (uri.path.isNullOrBlank() || uri.path == "/") &&
                uri.query == null &&
                uri.fragment == null
        }

    /**
     * The use block closes the response once the body has been read as text. A reply passes only
     * if its status is 2xx and its JSON has "ok" set to true.
     */
    private fun send(request: Request): JSONObject = client.newCall(request).execute().use { response ->
        val body = response.body?.string().orEmpty()
        // A body that is empty or not JSON becomes an empty object, so the "ok" check below fails
        // and the error text falls back to the default.
        val data = runCatching { JSONObject(body) }.getOrElse { JSONObject() }
        // HttpFailure carries the HTTP status and the server's "error" text, or a fixed default
        // message when that field is missing.
        if (!response.isSuccessful || !data.optBoolean("ok")) throw HttpFailure(response.code, data.optString("error", "请求失败，请稍后重试"))
        data
    }

    fun get(conn: Connection, path: String): JSONObject = send(Request.Builder()
        .url(conn.server + path)
        .header("X-Employee-Session", conn.token)
        .build())

    fun post(conn: Connection, path: String, data: JSONObject): JSONObject = send(Request.Builder()
        .url(conn.server + path)
        .header("X-Employee-Session", conn.token)
        .post(data.toString().toRequestBody(json))
        .build())

    fun patch(conn: Connection, path: String, data: JSONObject): JSONObject = send(Request.Builder()
        .url(conn.server + path)
        .header("X-Employee-Session", conn.token)
        .patch(data.toString().toRequestBody(json))
        .build())

    /**
     * The caller gets the live response and must close it. encodedPackage is placed into the query
     * string as given, so it has to be URL-encoded already.
     */
    @Throws(IOException::class)
    fun updateResponse(conn: Connection, encodedPackage: String, code: Long): Response = client.newCall(Request.Builder()
        .url("${conn.server}/api/app/update/apk?package=$encodedPackage&versionCode=$code")
        .header("X-Employee-Session", conn.token)
        .build()).execute()

    /**
     * The file goes up as a multipart form together with the two ids. Its part name is rebuilt
     * from the lowercased extension, so a file named "a.M4A" is sent as "recording.m4a".
     */
    fun upload(conn: Connection, dialId: String, uploadId: String, file: File): JSONObject = send(Request.Builder()
        .url(conn.server + "/upload")
        .header("X-Employee-Session", conn.token)
        .post(MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("dialId", dialId)
            .addFormDataPart("uploadId", uploadId)
            .addFormDataPart("file", "recording.${file.extension.lowercase()}", file.asRequestBody("application/octet-stream".toMediaType()))
            .build())
        .build())
}
