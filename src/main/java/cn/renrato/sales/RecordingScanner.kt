/*
 * Looks for call recordings that the phone's built-in recorder wrote into its usual folders on
 * external storage. find picks the file for one call, and diagnostics lists the folders for the
 * profile screen. Both need the storage access that UploadTask.canReadRecordings checks.
 */
package cn.renrato.sales

import android.content.Context
import android.os.Environment
import java.io.File
import kotlin.math.abs

object RecordingScanner {
    private val extensions = setOf("m4a", "amr", "mp3", "aac", "wav", "ogg", "3gp")

    // Folders that common system recorders save calls into, relative to external storage.
    private val folderNames = listOf(
        "MIUI/sound_recorder/call_rec",
        "Recordings/Call",
        "Sounds/CallRecord",
        "Record/Call",
        "PhoneRecord",
        "CallRecordings",
    )

    private fun folders() = folderNames.map { File(Environment.getExternalStorageDirectory(), it) }

    private fun recordings(folder: File) =
        folder.walk().filter { it.isFile && it.extension.lowercase() in extensions }.toList()

    /**
     * Only files last modified between the call start and ten minutes after its end count. Among
     * them the newest whose name holds the number's digits wins; otherwise the file written
     * closest to the end of the call.
     */
    fun find(phone: String, startMillis: Long, durationSec: Long): File? {
        val end = startMillis + durationSec * 1000
        val files = folders().flatMap(::recordings).filter { it.lastModified() in startMillis..(end + 10 * 60_000L) }
        val digits = phone.filter { it.isDigit() }
        return files.filter { digits.isNotEmpty() && digits in it.name.filter { c -> c.isDigit() } }.maxByOrNull { it.lastModified() }
            ?: files.minByOrNull { abs(it.lastModified() - end) }
    }

    // One line per folder, for example "/storage/emulated/0/Recordings/Call · 12 个录音".
    fun diagnostics(context: Context): String = folders().joinToString("\n") { folder ->
        if (folder.isDirectory) "${folder.path} · ${recordings(folder).size} 个录音" else "${folder.path} · 不存在"
    }
}
