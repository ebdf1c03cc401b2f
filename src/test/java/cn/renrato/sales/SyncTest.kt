/*
 * The online session's background sync driven through MainActivity against the CRM stand-in:
 * a saved result shows at once and reaches the server, refusals stay on the profile until
 * dismissed while server and network failures stay queued, a dial matched in the call log is
 * reported with its recording, and the return from the dialer offers the follow-up sheet.
 * UploadTask.run stands in for the WorkManager run, so each sync happens at a known point.
 */
package cn.renrato.sales

import android.Manifest
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.CallLog
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.io.File
import java.net.ConnectException
import java.net.InetAddress
import java.time.Duration
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Stands in for the system call log: rows inserted through the ContentResolver, read back as CallStatsReader asks. */
class CallLogStub : ContentProvider() {
    /**
     * Stored rows in insertion order; each row's position plus one serves as its call-log id.
     */
    private val rows = mutableListOf<ContentValues>()
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // The caller's values are copied before the id is added, so the first insert gets id 1 and
        // the second gets id 2.
        rows += ContentValues(values).apply { put(CallLog.Calls._ID, rows.size + 1L) }
        // The row is already appended, so rows.size equals the id just stored and the returned Uri
        // ends in that id.
        return ContentUris.withAppendedId(uri, rows.size.toLong())
    }
    // CallStatsReader's selection: DATE >= ? AND DATE < ? AND TYPE = ?
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?) =
        MatrixCursor(projection).apply {
            // The date window is half-open, so with args 1000, 5000 and "2" a row at 5000 is left
            // out. TYPE is compared as a string, so an Int put as OUTGOING_TYPE still matches "2".
            // Columns in the projection that a row lacks come back null.
            rows.filter { it.getAsLong(CallLog.Calls.DATE) in args!![0].toLong() until args[1].toLong() && it.getAsString(CallLog.Calls.TYPE) == args[2] }
                .forEach { row -> addRow(projection!!.map { row.get(it) }) }
        }
    override fun getType(uri: Uri): String? = null
    /**
     * Update and delete change nothing and report zero rows.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class SyncTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A fresh agent session is made in startStub before every test.
     */
    private lateinit var conn: Connection
    /**
     * Each test must assign this before any helper that reads root or the profile text runs.
     */
    private lateinit var activity: MainActivity
    private val root get() = activity.window.decorView

    @Before fun startStub() {
        // The stub has to be running before login, because login goes through it.
        CrmStub.start()
        conn = CrmStub.login("13800000001", "agent123")
    }
    @After fun stopStub() = CrmStub.end()

    /**
     * The profile's sync line, read as "待同步 pending · 失败 failed" in the assertions below.
     */
    private fun profileSync() = activity.findViewById<TextView>(R.id.syncText)!!.text.toString()

    /**
     * Only valid while a dialog has been shown; otherwise the !! throws.
     */
    private fun sheetRoot() = ShadowDialog.getLatestDialog().window!!.decorView

    /** Opens 写跟进 on the customer's detail page from the customers list. */
    private fun openSheet(name: String) {
        CrmStub.tab(activity, R.id.nav_customers)
        // Each until waits for the previous screen to show its text before the next tap, so the
        // steps never race the loading.
        CrmStub.until("customers") { CrmStub.shows(activity, name) }
        CrmStub.openRow(activity, name)
        CrmStub.until("detail") { CrmStub.shows(activity, "写跟进") }
        clickText(root, "写跟进")
        CrmStub.until("follow-up sheet") { ShadowDialog.getLatestDialog()?.isShowing == true }
    }

    private fun saveSheet(status: String) {
        clickText(sheetRoot(), status)
        clickText(sheetRoot(), "保存")
        // This toast confirms the result was saved locally and queued, not sent.
        assertEquals("已保存到本机，联网后同步", ShadowToast.getTextOfLatestToast())
    }

    /** Dials the queue's first customer from the workspace and returns the draft's dial time. */
    private fun dialFirst(): Long {
        CrmStub.until("queue") { CrmStub.shows(activity, "云帆示例商贸") }
        // The dial button is found by its description, not by its text.
        CrmStub.described(activity, "拨号 云帆示例商贸").performClick()
        // single() fails if the dial left more than one draft.
        CrmStub.until("draft") { activity.sales.drafts().isNotEmpty() }
        return activity.sales.drafts().single().requestedAt
    }

    /**
     * An outgoing call to the customer, with DURATION in seconds and DATE in milliseconds.
     */
    private fun logCall(at: Long, seconds: Long) = app.contentResolver.insert(CallLog.Calls.CONTENT_URI, ContentValues().apply {
        put(CallLog.Calls.NUMBER, "+86 139 0000 0001"); put(CallLog.Calls.DATE, at)
        put(CallLog.Calls.DURATION, seconds); put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE)
    })

    @Test
    fun savedResultShowsAtOnceThenSyncs() {
        activity = CrmStub.launch(conn).get()
        openSheet("云帆示例商贸")
        saveSheet("拒接")
        // The list must show the new status before any upload happens, which is what "at once"
        // means here.
        activity.onBackPressedDispatcher.onBackPressed()
        CrmStub.until("status in list") { CrmStub.shows(activity, "拒接") }
        assertFalse(CrmStub.shows(activity, "未拨"))
        assertTrue(UploadTask.run(app, Prefs(app), conn))
        // The newest history entry comes first and must carry the outcome that was just uploaded.
        val history = CallListRepo.get(conn, "/api/customers/c-1/card").getJSONArray("history")
        assertEquals("拒接", history.getJSONObject(0).getString("outcome"))
        CrmStub.tab(activity, R.id.nav_profile)
        assertEquals("待同步 0 · 失败 0", profileSync())
    }

    @Test
    fun refusedResultStaysOnProfileUntilDismissed() {
        activity = CrmStub.launch(conn).get()
        openSheet("汀兰示例空间")
        // The admin takes the customer away before the result is sent.
        CallListRepo.post(CrmStub.login("13800000000", "admin123"), "/api/customers/c-3/release", org.json.JSONObject())
        saveSheet("拒接")
        UploadTask.run(app, Prefs(app), conn)
        CrmStub.tab(activity, R.id.nav_profile)
        // A refusal counts as failed, not pending.
        assertEquals("待同步 0 · 失败 1", profileSync())
        clickText(root, "跟进同步失败 · 客户不存在或已不在名下")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The looper settles so the dismissal reaches the profile before it is read.
        settle()
        assertEquals("待同步 0 · 失败 0", profileSync())
        assertFalse(CrmStub.shows(activity, "跟进同步失败 · 客户不存在或已不在名下"))
    }

    @Test
    fun networkAndServerFailuresKeepResultQueued() {
        activity = CrmStub.launch(conn).get()
        openSheet("云帆示例商贸")
        // With the stub stopped, the next run cannot connect.
        CrmStub.stop()
        saveSheet("拒接")
        // The connection error propagates out of run instead of being swallowed.
        assertThrows(ConnectException::class.java) { UploadTask.run(app, Prefs(app), conn) }
        val server = MockWebServer()
        server.enqueue(MockResponse().setResponseCode(503).setBody("""{"ok":false,"error":"维护中"}"""))
        server.start(InetAddress.getByName("127.0.0.1"), 18765)
        try {
            assertEquals(503, assertThrows(HttpFailure::class.java) { UploadTask.run(app, Prefs(app), conn) }.status)
        } finally {
            // Shutdown is in finally, so the port is released even when the assertion fails.
            server.shutdown()
        }
        CrmStub.tab(activity, R.id.nav_profile)
        // After both failures the result is still pending and not marked as failed.
        assertEquals("待同步 1 · 失败 0", profileSync())
    }

    @Test
    fun callLogMatchReportsCallAndUploadsRecording() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG)
        // Permission and provider are set up before launch, so the app reads the call log through
        // CallLogStub.
        Robolectric.setupContentProvider(CallLogStub::class.java, CallLog.AUTHORITY)
        activity = CrmStub.launch(conn).get()
        val recording = File(Environment.getExternalStorageDirectory(), "Recordings/Call/通话 13900000001.m4a")
        recording.parentFile!!.mkdirs()
        // A 512-byte file placed in a recorder folder that the diagnostics scan.
        recording.writeBytes(ByteArray(512) { it.toByte() })
        // The profile's diagnostics list the recorder folders.
        CrmStub.tab(activity, R.id.nav_profile)
        clickText(root, "系统录音权限与诊断")
        CrmStub.until("diagnostics") { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val folders = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(folders, folders.contains("Recordings/Call · 1 个录音") && folders.contains("PhoneRecord · 不存在"))
        dialog.dismiss()
        CrmStub.tab(activity, R.id.nav_work)
        // If the dial is recorded at 10_000, the call log row starts at 12_000.
        val started = dialFirst() + 2_000
        logCall(started, 42)
        // In that example the call ends at 54_000, and the recording is last modified at 55_000,
        // one second after the 42-second call.
        recording.setLastModified(started + 43_000)
        assertTrue(UploadTask.run(app, Prefs(app), conn))
        val call = CallListRepo.get(conn, "/api/customers/c-1/card").getJSONArray("calls").getJSONObject(0)
        assertEquals(started, call.getLong("started_ms"))
        assertEquals(42, call.getInt("duration"))
        // A non-null recording_id shows that the file was uploaded and linked to the call.
        assertFalse(call.isNull("recording_id"))
    }

    @Test
    fun returnFromDialerOffersFollowupForLoggedCall() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG)
        Robolectric.setupContentProvider(CallLogStub::class.java, CallLog.AUTHORITY)
        val controller = CrmStub.launch(conn)
        activity = controller.get()
        logCall(dialFirst() + 1_000, 30)
        // Pausing and then resuming stands in for leaving to the dialer and coming back.
        controller.pause().resume()
        // Advancing the clock by 500 ms runs work that resume posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        CrmStub.until("follow-up sheet") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val sheet = shownTexts(sheetRoot())
        // Since the call was found in the log, the sheet offers tags and follow-up for the
        // customer and no cancel-dial option.
        assertTrue(sheet.toString(), "标签与跟进" in sheet && "云帆示例商贸" in sheet && "取消拨号" !in sheet)
    }
}
