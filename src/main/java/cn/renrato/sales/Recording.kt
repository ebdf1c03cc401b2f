/*
 * Describes one playable recording: source, request headers, timestamp, length and demo flag.
 */
package cn.renrato.sales

import android.net.Uri

data class Recording(
    val uri: Uri,
    val headers: Map<String, String>,
    val timestamp: Long,
    val seconds: Long,
    val demo: Boolean = false
)
