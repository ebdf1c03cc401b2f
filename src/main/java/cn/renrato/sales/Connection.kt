/*
 * Holds the server, session token, agent and optional role and display name.
 */
package cn.renrato.sales

data class Connection(val server: String, val token: String, val agent: String, val role: String = "", val displayName: String = "") {
    /**
     * Only the exact lowercase role "admin" counts.
     */
    val isAdmin get() = role == "admin"
}
