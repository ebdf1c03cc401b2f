/*
 * Models the signed-in agent's profile and builds it from a JSON row, with org.json's optString
 * turning absent fields into empty strings.
 */
package cn.renrato.sales

import org.json.JSONObject

/**
 * 当前登录座席的档案。
 *
 * - [id]：座席账号 id。
 * - [name]：姓名。
 * - [phone]：手机号，默认为空。
 * - [role]：角色，默认 `agent`。
 */
data class AgentInfo(
    val id: String,
    val name: String,
    val phone: String = "",
    val role: String = "agent",
) {
    /** 座席档案 JSON 的解析入口；`agentId` 为空时回退到 `id`。 */
    companion object {
        /**
         * Role falls back to agent only when the key is absent; a present empty role stays empty.
         */
        fun fromJson(row: JSONObject): AgentInfo =
            AgentInfo(
                id = row.optString("agentId").ifBlank { row.optString("id") },
                name = row.optString("name"),
                phone = row.optString("phone"),
                role = row.optString("role", "agent"),
            )
    }
}
