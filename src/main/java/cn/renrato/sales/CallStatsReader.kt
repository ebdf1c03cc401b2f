/*
 * Reads outgoing calls in a time window from the system call log and turns each row into a
 * CallEntry. It needs permission to read the call log.
 */
package cn.renrato.sales

import android.content.Context
import android.provider.CallLog

object CallStatsReader {
    /**
     * The window is half-open, [startMillis, endMillis), with both ends in epoch milliseconds as
     * stored in CallLog.Calls.DATE.
     */
    fun readEntries(context: Context, startMillis: Long, endMillis: Long): List<CallEntry> {
        val entries = mutableListOf<CallEntry>()
        val projection = arrayOf(CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE)
        val selection = "${CallLog.Calls.DATE} >= ? AND ${CallLog.Calls.DATE} < ? AND ${CallLog.Calls.TYPE} = ?"
        val args = arrayOf(startMillis.toString(), endMillis.toString(), CallLog.Calls.OUTGOING_TYPE.toString())
        // If the provider returns a null cursor, the loop is skipped and the list comes back
        // empty.
        context.contentResolver.query(CallLog.Calls.CONTENT_URI, projection, selection, args, null)?.use { cursor ->
            val idColumn = cursor.getColumnIndexOrThrow(CallLog.Calls._ID)
            val numberColumn = cursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER)
            val dateColumn = cursor.getColumnIndexOrThrow(CallLog.Calls.DATE)
            val durationColumn = cursor.getColumnIndexOrThrow(CallLog.Calls.DURATION)
            val typeColumn = cursor.getColumnIndexOrThrow(CallLog.Calls.TYPE)
            while (cursor.moveToNext()) {
                // Rows that are not outgoing are filtered twice, once by the selection and again
                // here per row.
                if (cursor.getInt(typeColumn) != CallLog.Calls.OUTGOING_TYPE) continue
                // A null number becomes an empty string. The row's _ID is kept as eventId so each
                // log entry can be told apart.
                entries += CallEntry(
                    number = cursor.getString(numberColumn).orEmpty(),
                    startMillis = cursor.getLong(dateColumn),
                    durationSec = cursor.getLong(durationColumn),
                    eventId = cursor.getString(idColumn)
                )
            }
        }
        return entries
    }
}
