/*
 * The online session's jobs driven through MainActivity against the CRM stand-in
 * (stubs/crm-server.js, restarted for every test so each starts from stubs/seed.json): reopening a
 * stored session, login and register, dialing, logout, a rejected token, the admin's agent filter
 * and scope menu, and the update check (against MockWebServer, since the stand-in has no release).
 */
package cn.renrato.sales

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.net.InetAddress
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

/** The CRM stand-in as a child process on the debug build's test server, plus the waits the tests share. */
object CrmStub {
    const val SERVER = CallListRepo.LOCAL_TEST_URL
    private var process: Process? = null

    fun start() {
        val started = ProcessBuilder("node", "stubs/crm-server.js", "stubs/seed.json", "--port", "18765")
            .redirectErrorStream(true).start()
        process = started
        // The stand-in prints one line once it listens, or the reason it could not (e.g. port taken).
        val line = started.inputStream.bufferedReader().readLine().orEmpty()
        check(line.startsWith("CRM stand-in listening")) { "stub did not start: $line" }
    }

    fun stop() {
        process?.run { destroy(); waitFor() }
        process = null
    }

    /** Closes the launched activities, which also ends their observers on WorkManager (it outlives a test), and stops the stand-in. */
    fun end() {
        launched.forEach { it.close() }
        launched.clear()
        stop()
    }

    /** Logs in through the stand-in's API, as the login page would. */
    fun login(phone: String, password: String): Connection {
        val body = CallListRepo.post(Connection(SERVER, "", ""), "/api/auth/login", JSONObject().put("phone", phone).put("password", password))
        return Connection(SERVER, body.getString("sessionToken"), body.getString("agentId"), body.optString("role"), body.optString("name"))
    }

    private val launched = mutableListOf<ActivityController<MainActivity>>()

    /** Starts the app, first storing [conn] as a kept login so the app reopens that online session. */
    fun launch(conn: Connection? = null): ActivityController<MainActivity> {
        // Environment.isExternalStorageManager (the profile's recordings check) reads the first
        // external dir, and Robolectric has none until one is added.
        ShadowEnvironment.addExternalDir("external")
        conn?.let { Prefs(RuntimeEnvironment.getApplication()).setConnection(it) }
        return launchApp().also { launched += it }
    }

    /** Settles the main looper until [done] holds; IO work runs on real threads. */
    fun until(what: String, done: () -> Boolean) {
        repeat(250) { settle(); if (done()) return; Thread.sleep(20) }
        error("timed out waiting for $what")
    }

    fun tab(activity: MainActivity, id: Int) {
        activity.findViewById<BottomNavigationView>(R.id.navigation)!!.selectedItemId = id
        settle()
    }

    fun shows(activity: MainActivity, text: String) = text in shownTexts(activity.window.decorView)

    /** The shown view (a dial button) whose content description is [description]. */
    fun described(activity: MainActivity, description: String): View =
        shownViews(activity.window.decorView).first { it.contentDescription == description }

    /** Taps the customers-list row titled [name]. */
    fun openRow(activity: MainActivity, name: String) {
        generateSequence<View>(viewWithText(activity.window.decorView, name)) { it.parent as? View }
            .first { it.parent is RecyclerView }.performClick()
        settle()
    }
}

@RunWith(RobolectricTestRunner::class)
class OnlineJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity
    private val root get() = activity.window.decorView

    @Before fun startStub() = CrmStub.start()
    @After fun stopStub() = CrmStub.end()

    private fun launch(conn: Connection? = null) {
        activity = CrmStub.launch(conn).get()
    }

    private fun text(id: Int) = activity.findViewById<android.widget.TextView>(id)!!.text.toString()

    private fun fill(id: Int, value: String) = activity.findViewById<EditText>(id)!!.setText(value)

    @Test
    fun storedTokenReopensOnlineWorkspace() {
        launch(CrmStub.login("13800000001", "agent123"))
        CrmStub.until("workspace counters") { text(R.id.interested) == "3" }
        assertEquals("已加微 1  ·  待回访 3  ·  已逾期 1", text(R.id.followupCounts))
        // The queue preview loads after the counters, by a request of its own.
        CrmStub.until("queue preview") { CrmStub.shows(activity, "云帆示例商贸") }
    }

    @Test
    fun loginChecksInputShowsServerErrorThenOpensWorkspace() {
        launch()
        clickText(root, "企业私有部署设置")
        fill(R.id.server, CrmStub.SERVER)
        clickText(root, "登录")
        assertEquals("请填写有效的员工手机号和密码", text(R.id.error))
        fill(R.id.phone, "13800000001")
        fill(R.id.password, "wrong")
        clickText(root, "登录")
        CrmStub.until("server error") { text(R.id.error) == "手机号或密码错误" }
        fill(R.id.password, "agent123")
        clickText(root, "登录")
        CrmStub.until("workspace") { CrmStub.shows(activity, "云帆示例商贸") }
        assertEquals("agent-li", Prefs(app).connection().agent)
    }

    @Test
    fun registerPersonalAccountOpensWorkspace() {
        launch()
        clickText(root, "企业私有部署设置")
        fill(R.id.server, CrmStub.SERVER)
        clickText(root, "免费注册个人账号")
        fill(R.id.name, "陈新")
        fill(R.id.phone, "13900009999")
        fill(R.id.password, "abc12345")
        clickText(root, "注册并进入")
        CrmStub.until("workspace") { CrmStub.shows(activity, "目前没有待拨客户") }
        assertEquals("陈新", Prefs(app).connection().displayName)
    }

    @Test
    fun dialFromCustomersOpensDialerAndKeepsDraft() {
        launch(CrmStub.login("13800000001", "agent123"))
        CrmStub.tab(activity, R.id.nav_customers)
        CrmStub.until("customers") { CrmStub.shows(activity, "云帆示例商贸") }
        CrmStub.described(activity, "拨号 云帆示例商贸").performClick()
        CrmStub.until("dialer") { shadowOf(activity).peekNextStartedActivity() != null }
        val dialer = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dialer.action)
        assertEquals("tel:13900000001", dialer.data.toString())
        // An agent's scope menu has no team scope.
        activity.findViewById<View>(R.id.toolbarScope)!!.performClick()
        val scopes = ShadowPopupMenu.getLatestPopupMenu().menu
        assertFalse((0 until scopes.size()).any { scopes.getItem(it).title == "团队客户" })
        CrmStub.tab(activity, R.id.nav_work)
        CrmStub.until("pending drafts bar") { CrmStub.shows(activity, "待补联系结果 · 1 通") }
    }

    @Test
    fun logoutReturnsToLoginEvenWhenSessionIsGone() {
        val conn = CrmStub.login("13800000001", "agent123")
        launch(conn)
        CrmStub.tab(activity, R.id.nav_profile)
        clickText(root, "退出账号")
        CrmStub.until("login page") { CrmStub.shows(activity, "登录工作账号") }
        assertEquals(401, runCatching { CallListRepo.get(conn, "/api/my/today-summary?") }.exceptionOrNull().let { (it as HttpFailure).status })
        // The server no longer knows the session: logout answers 401, and the app still logs out.
        val second = CrmStub.login("13800000001", "agent123")
        launch(second)
        CrmStub.until("workspace") { text(R.id.interested) == "3" }
        CrmStub.tab(activity, R.id.nav_profile)
        CallListRepo.post(second, "/api/auth/logout", JSONObject())
        clickText(root, "退出账号")
        CrmStub.until("login page") { CrmStub.shows(activity, "登录工作账号") }
        assertEquals("", Prefs(app).connection().token)
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun rejectedTokenSendsBackToLogin() {
        launch(Connection(CrmStub.SERVER, "stale-token", "agent-li"))
        CrmStub.until("login page") { CrmStub.shows(activity, "登录工作账号") }
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast())
        assertEquals("", Prefs(app).connection().token)
    }

    @Test
    fun adminFiltersByAgentAndGetsTeamScope() {
        launch(CrmStub.login("13800000000", "admin123"))
        CrmStub.until("team counters") { text(R.id.interested) == "6" && CrmStub.shows(activity, "王成") }
        assertTrue(listOf("全部坐席", "周主管", "李晓").all { CrmStub.shows(activity, it) })
        clickText(activity.findViewById(R.id.inspectAgents)!!, "王成")
        CrmStub.until("agent counters") { text(R.id.pendingCount) == "2" }
        assertEquals("3", text(R.id.interested))
        CrmStub.tab(activity, R.id.nav_customers)
        activity.findViewById<View>(R.id.toolbarScope)!!.performClick()
        val scopes = ShadowPopupMenu.getLatestPopupMenu().menu
        assertEquals("团队客户", scopes.getItem(scopes.size() - 1).title)
    }

    @Test
    fun updateCheckSaysNoneThenOffersNewerRelease() {
        var release: JSONObject? = null
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path!!.startsWith("/api/app/update?")) {
                    MockResponse().setBody(JSONObject().put("ok", true).putOpt("release", release).toString())
                } else MockResponse().setResponseCode(404).setBody("""{"ok":false,"error":"接口不存在"}""")
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        try {
            launch(Connection("http://127.0.0.1:${server.port}", "token", "agent-li"))
            CrmStub.tab(activity, R.id.nav_profile)
            clickText(root, "检查更新")
            CrmStub.until("no release") { text(R.id.updateStatus) == "当前版本 1.5.0 · 暂无发布" }
            release = JSONObject().put("packageName", app.packageName).put("versionCode", BuildConfig.VERSION_CODE + 1)
                .put("versionName", "1.6.0").put("size", 1024).put("sha256", "ab".repeat(32)).put("notes", "修复问题")
            clickText(root, "检查更新")
            CrmStub.until("update offer") { text(R.id.updateStatus) == "发现版本 1.6.0" }
            val offer = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
            assertEquals("下载更新", offer.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).text.toString())
        } finally {
            server.shutdown()
        }
    }
}
