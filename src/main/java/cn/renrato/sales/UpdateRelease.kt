/*
 * Parses update release metadata from a JSON object and checks it before use. It throws
 * UpdateFailure unless the package name matches the caller's and every field is within its bounds.
 */
package cn.renrato.sales

import org.json.JSONObject

data class UpdateRelease(
    val code: Long,
    val name: String,
    val size: Long,
    val sha256: String,
    val notes: String
) {
    companion object {
        const val MAX_BYTES: Long = 64L * 1024 * 1024

        fun fromJson(value: JSONObject, packageName: String): UpdateRelease {
            val parsed = UpdateRelease(
                code = value.optLong("versionCode"),
                name = value.optString("versionName"),
                size = value.optLong("size"),
                sha256 = value.optString("sha256"),
                notes = value.optString("notes")
            )
            // The opt* getters turn missing keys into 0 or empty strings instead of throwing, so
            // they fail these checks; for example, an absent size reads as 0, which is outside
            // 1..MAX_BYTES.
            if (
                value.optString("packageName") != packageName ||
                parsed.code !in 1L..2_100_000_000L ||
                parsed.name.isBlank() ||
                parsed.name.length > 48 ||
                parsed.size !in 1L..MAX_BYTES ||
                !parsed.sha256.matches(Regex("[0-9a-f]{64}")) ||
                parsed.notes.length > 400
            ) throw UpdateFailure("更新信息无效")
            return parsed
        }
    }
}
