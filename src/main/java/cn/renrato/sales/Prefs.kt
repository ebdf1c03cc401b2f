/*
 * Keeps a connection record and per-connection JSON tables in private shared preferences. Each
 * table is one JSON object string mapping row ids to row objects. Reads parse the whole string,
 * and writes rewrite the whole string with commit, throwing through check if commit returns false.
 * Table access and device id creation hold a single companion lock, so their read-modify-write
 * steps never interleave, even across different Prefs instances.
 */
package cn.renrato.sales

import android.content.Context
import android.content.SharedPreferences
import java.security.MessageDigest
import java.util.UUID
import org.json.JSONObject

class Prefs(context: Context) {
    private val prefs = context.getSharedPreferences("renrato_sales", Context.MODE_PRIVATE)

    /**
     * optString yields an empty string for any missing field, so before anything is saved every
     * field comes back empty.
     */
    fun connection(): Connection =
        JSONObject(prefs.getString("connection", "{}") ?: "{}").run {
            Connection(optString("server"), optString("token"), optString("agent"), optString("role"), optString("name"))
        }
    fun setConnection(value: Connection) = check(prefs.edit().putString("connection", JSONObject().put("server", value.server).put("token", value.token).put("agent", value.agent).put("role", value.role).put("name", value.displayName).toString()).commit())
    /**
     * The first call creates a random UUID and stores it. The lock stops two concurrent first
     * calls from storing different ids.
     */
    fun deviceId(): String = synchronized(lock) {
        prefs.getString("deviceId", null) ?: UUID.randomUUID().toString().also { check(prefs.edit().putString("deviceId", it).commit()) }
    }

    /**
     * Server and agent are joined with "|" and hashed, then ":" and the table name are appended.
     * Changing either the server or the agent therefore switches to a separate set of tables.
     */
    private fun key(conn: Connection, table: String) = "${sha256("${conn.server}|${conn.agent}")}:$table"
    fun items(conn: Connection, table: String): List<JSONObject> = synchronized(lock) {
        val objects = JSONObject(prefs.getString(key(conn, table), "{}") ?: "{}")
        // Only the row objects are returned and the ids are dropped. A stored value that is not an
        // object makes getJSONObject throw.
        objects.keys().asSequence().map { objects.getJSONObject(it) }.toList()
    }
    fun save(conn: Connection, table: String, id: String, data: JSONObject?) = synchronized(lock) {
        val key = key(conn, table)
        val objects = JSONObject(prefs.getString(key, "{}") ?: "{}")
        // A null payload deletes the row. Otherwise the payload replaces any row with the same id.
        if (data == null) objects.remove(id) else objects.put(id, data)
        check(prefs.edit().putString(key, objects.toString()).commit())
    }
    fun mutate(conn: Connection, table: String, id: String, change: (JSONObject) -> Unit) = synchronized(lock) {
        val key = key(conn, table)
        val objects = JSONObject(prefs.getString(key, "{}") ?: "{}")
        // 本地缓存没有这行时跳过，不写回
        val target = objects.optJSONObject(id) ?: return@synchronized
        // change edits target in place. Because target sits inside objects, serializing objects
        // afterwards captures the edit.
        change(target)
        check(prefs.edit().putString(key, objects.toString()).commit())
    }

    companion object { private val lock = Any() }
}

/**
 * Lowercase hex with two digits per byte, so the result is always 64 characters.
 */
fun sha256(value: String) = MessageDigest.getInstance("SHA-256").digest(value.toByteArray()).joinToString("") { "%02x".format(it) }
