/*
 * Tests for the rules the sales jobs rest on: call-status normalization, customer parsing and its
 * derived flags, the online outbox overlay and edit patch, lead paging, the demo claim quota,
 * update release bounds and download checks, and the countdown, last-contact and tag-kind labels.
 * Robolectric supplies org.json, Uri and a Context; a MockWebServer on loopback is the CRM server.
 */
package cn.renrato.sales

import androidx.startup.InitializationProvider
import java.io.File
import java.time.LocalDate
import java.time.OffsetDateTime
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONException
import org.json.JSONObject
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

/**
 * Robolectric is needed because Customer and the sales classes use org.json, Uri and a Context,
 * which plain JVM tests lack.
 */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new test instance per test, so each test gets its own server and port.
     */
    private val server = MockWebServer()
    private lateinit var conn: Connection

    @Before
    fun start() {
        // The server must be started before its url is read, since the url carries the bound port.
        server.start()
        // The trailing slash is trimmed so API paths beginning with "/" join to the base without a
        // double slash.
        conn = Connection(server.url("/").toString().trimEnd('/'), "tok", "agent1")
        // Stored in Prefs too, so code reading the kept connection rather than taking it as an
        // argument reaches this server.
        Prefs(context).setConnection(conn)
    }

    @After
    fun stop() = server.shutdown()

    private fun customer(json: String) = Customer.fromJson(JSONObject(json))

    private fun json(body: String) = MockResponse().setBody(body)

    /**
     * Inline, so the block may call suspend functions when used inside runBlocking; returns the
     * thrown exception, or fails the test with an AssertionError when the block completes.
     */
    private inline fun failure(block: () -> Any?): Throwable =
        try { block(); null } catch (e: Exception) { e } ?: throw AssertionError("expected a failure")

    @Test
    fun callStatusResolvesAliasesThenOutcomeThenCalledFlag() {
        // A known call status wins over any outcome.
        assertEquals("拒接", normalizeCallStatus("拒接", "空号"))
        // An alias of a known status maps to its canonical form and still wins over the outcome.
        assertEquals("无人接听", normalizeCallStatus("未接通", "停机"))
        // With no status, a blocked-number outcome decides the result.
        assertEquals("空号", normalizeCallStatus("", "空号无效"))
        // An unknown status is ignored and the outcome decides, even when called is set.
        assertEquals("停机", normalizeCallStatus("旧值", "停机", called = true))
        // An interested outcome counts as an effective answer.
        assertEquals("已接通有效", normalizeCallStatus("", "重点意向"))
        assertEquals("关机占线", normalizeCallStatus("", "关机占线"))
        // With neither status nor outcome known, a called customer counts as effectively answered;
        // without called it falls back to not dialed.
        assertEquals("已接通有效", normalizeCallStatus("旧值", "其他", called = true))
        assertEquals("未拨", normalizeCallStatus("旧值", "其他"))
    }

    @Test
    fun customerParsingAndDerivedFlags() {
        // A blank company, an unknown grade "D", a status alias and an unknown WeChat status, to
        // show how each is normalised.
        val raw = customer("""{"id":"c1","company":"  ","name":"王总","phone":"138-0013-8000","grade":"D","called":1,
            "call_status":"未接","wechat_status":"乱填","wechat_added":true,"tags":["预算明确"]}""")
        // Grade D is not kept, so the parsed grade is empty.
        assertEquals("", raw.grade)
        assertEquals("新线索", raw.stage)
        assertEquals("owned", raw.poolStatus)
        // The status alias shows as its canonical no-answer badge.
        assertEquals("无人接听", raw.badge)
        assertFalse(raw.uncalled)
        assertFalse(raw.forbidden)
        // With an unknown WeChat status, the added flag alone resolves the customer as added.
        assertEquals("已加微信", raw.resolvedWechat)
        // A blank company falls back to the contact name.
        assertEquals("王总", raw.displayName)
        assertEquals(listOf("预算明确"), raw.tags)

        // No called flag, so the customer counts as uncalled.
        val fresh = customer("""{"id":"c2","phone":"12","wechat_status":"微信待通过","wechat_added":1}""")
        assertTrue(fresh.uncalled)
        assertEquals("未拨", fresh.badge)
        // A known WeChat status wins over the added flag.
        assertEquals("微信待通过", fresh.resolvedWechat)
        // With no company or name, the display name is built from the phone's tail, here the whole
        // short "12".
        assertEquals("尾号12", fresh.displayName)
        assertEquals("客户", customer("""{"id":"c3"}""").displayName)
        // Each source alone marks a customer forbidden, and forbidden wins the badge.
        listOf(
            """{"id":"c4","blocked":1}""",
            """{"id":"c5","outcome":"空号无效"}""",
            """{"id":"c6","call_status":"明确勿扰"}""",
            """{"id":"c7","call_status":"拒接","outcome":"停机"}""",
        ).map(::customer).forEach {
            assertTrue(it.id, it.forbidden)
            assertFalse(it.id, it.uncalled)
            assertEquals(it.id, "禁呼", it.badge)
        }
        // A customer without an id is rejected with a JSONException instead of being parsed.
        assertThrows(JSONException::class.java) { customer("""{"company":"无编号"}""") }
    }

    @Test
    fun queuedResultShowsOnCustomerAtOnce() {
        // save() schedules the upload through WorkManager, as the app's startup does.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "cn.renrato.sales.androidx-startup")
        // Routes by path, so each helper call below gets a fixed answer however often it fetches.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when {
                request.path!!.startsWith("/api/call-lists/my?") ->
                    json("""{"ok":true,"items":[{"id":"c1","company":"甲","grade":"B"},{"id":"c2","company":"乙"}]}""")
                // The dial-record answer returns the phone number to dial, which the draft
                // records.
                request.path == "/api/dial-records" -> json("""{"ok":true,"phone":"13800000001"}""")
                // A server error is retried later, so uploads stay queued and unrejected.
                else -> MockResponse().setResponseCode(503)
            }
        }
        val sales = OnlineSales(context, conn)
        // Fetches the list afresh on every call, so each card reflects the local overlay at that
        // moment.
        fun card(id: String) = runBlocking { sales.customers("") }.items.single { it.id == id }
        // Dialing outside the queue creates an open draft for c1.
        val draft = runBlocking { sales.dial(card("c1"), inQueue = false) }
        assertEquals(listOf("13800000001"), sales.drafts().map { it.customer.phone })
        // The dialled customer is held out of the next leads while its result is open.
        assertEquals(listOf("c2"), runBlocking { sales.nextLeads(5) }.map { it.id })

        sales.save(draft.customer, draft.id, ResultEdit("加微信待跟进", "约下周", date = "2030-01-02", grade = "D",
            wechatStatus = "微信待通过", tags = listOf("预算明确")))
        // Saving the draft's result closes it, even though the upload stays queued behind the
        // 503s.
        assertEquals(emptyList<Draft>(), sales.drafts())
        card("c1").let {
            assertEquals("加微信待跟进", it.badge)
            assertEquals("2030-01-02", it.followupOn)
            // The saved grade D is blank on the card, the same as when parsed from the server.
            assertEquals("", it.grade)
            assertEquals("微信待通过", it.resolvedWechat)
            assertEquals(listOf("预算明确"), it.tags)
        }
        // Keeps the two saves apart in time, so the second is strictly later than the first.
        Thread.sleep(5)
        // A later blocked result wins, forces the stage to 无效 and keeps the fields it lacks.
        sales.save(draft.customer, "", ResultEdit("空号"))
        card("c1").let {
            assertEquals("禁呼", it.badge)
            assertEquals("无效", it.stage)
            assertEquals("2030-01-02", it.followupOn)
            assertEquals("微信待通过", it.resolvedWechat)
        }
        // The other customer is untouched by either saved result.
        assertEquals("未拨", card("c2").badge)
    }

    @Test
    fun editSendsOnlyChangedFields() {
        // Exactly one response is queued, so only one request can succeed here.
        server.enqueue(json("""{"ok":true}"""))
        val sales = OnlineSales(context, conn)
        // The id holds a space, to show it is percent-encoded in the request path.
        val original = customer("""{"id":"c 1","name":"王总","wechat_added":1,"tags":["预算明确"]}""")
        runBlocking { sales.edit(original, original) }
        // Editing to an equal customer sends nothing.
        assertEquals(0, server.requestCount)
        runBlocking { sales.edit(original.copy(name = "李总", wechatStatus = "微信待通过"), original) }
        val sent = server.takeRequest()
        assertEquals("PATCH /api/customers/c%201", "${sent.method} ${sent.path}")
        val body = JSONObject(sent.body.readUtf8())
        // Only the changed fields are sent: the name and the WeChat pair, since changing the
        // WeChat status also sends the added flag.
        assertEquals(setOf("name", "wechat_added", "wechat_status"), body.keys().asSequence().toSet())
        assertEquals("李总", body.getString("name"))
        // A pending WeChat status sends the added flag as false, replacing the original true.
        assertFalse(body.getBoolean("wechat_added"))
        assertEquals("微信待通过", body.getString("wechat_status"))
    }

    @Test
    fun nextLeadsPagesUntilEnoughOrShortPage() {
        val offsets = mutableListOf<Int>()
        // Delegates every other member to DemoSales and overrides only the paging call, recording
        // each offset requested.
        val paged = object : SalesData by DemoSales(context) {
            override suspend fun customers(query: String, offset: Int, criteria: LeadCriteria, uncalledOnly: Boolean,
                                           owner: String?, sort: String): CustomerPage {
                offsets += offset
                // Every tenth row is uncalled; the third page is short.
                return CustomerPage(List(if (offset < 200) 100 else 30) { Customer("p$offset-$it", "", "", "", called = it % 10 != 0) })
            }
        }
        // Each full page has 10 uncalled rows; page 0 gives 9 after excluding p0-0, page 1 brings
        // 19, and the short page at 200 adds 3 for 22 before paging stops below the 25 wanted.
        val many = runBlocking { paged.nextLeads(25, exclude = "p0-0") }
        assertEquals(listOf(0, 100, 200), offsets)
        assertEquals(22, many.size)
        assertFalse(many.any { it.id == "p0-0" || it.called })
        offsets.clear()
        // Three leads are found in the first page, so no second page is requested.
        assertEquals(listOf("p0-0", "p0-10", "p0-20"), runBlocking { paged.nextLeads(3) }.map { it.id })
        assertEquals(listOf(0), offsets)
    }

    @Test
    fun demoClaimBatchMessagesAndQuota() { runBlocking {
        val demo = DemoSales(context)
        // A batch size of 30 is refused with status 400.
        assertEquals(400, (failure { demo.claimBatch(30) } as HttpFailure).status)
        assertEquals("已领取 50 条", demo.claimBatch(50).message)
        // Asking for 100 claims the 10 left after the first 50, and says the pool fell short of
        // 100.
        assertEquals("已领取 10 条（公海可领线索不足 100 条）", demo.claimBatch(100).message)
        // Once the pool is empty, a batch claim fails with a message instead of claiming nothing.
        assertEquals("暂无可认领的公海线索", failure { demo.claimBatch(50) }.message)

        val full = DemoSales(context)
        // Three seeded leads count as new; 267 added ones bring the count to 270 of 300.
        repeat(267) { full.add("", "", "") }
        val short = full.claimBatch(50)
        // At 270 of 300 a batch of 50 is cut to the 30 free places, reaching the cap exactly.
        assertEquals("因新客上限余位不足，已为您补满 30 条", short.message)
        assertEquals(300, short.newLeadCount)
        val refused = failure { full.claimBatch(50) } as HttpFailure
        // At the cap a batch is refused with status 409.
        assertEquals(409, refused.status)
        assertEquals("已达新客户上限 300 个，请先跟进或释放部分客户", refused.message)
        // A single claim at the cap fails with the same message as the batch.
        assertEquals(refused.message, failure { full.claim("demo-pool-40") }.message)
    } }

    @Test
    fun updateReleaseRejectsOutOfBoundsFields() {
        val max = UpdateRelease.MAX_BYTES
        fun release(vararg change: Pair<String, Any>) = UpdateRelease.fromJson(
            JSONObject().put("packageName", "cn.renrato.sales").put("versionCode", 2_100_000_000L)
                .put("versionName", "n".repeat(48)).put("size", max).put("sha256", "a".repeat(64)).put("notes", "x".repeat(400))
                .apply { change.forEach { (key, value) -> put(key, value) } },
            "cn.renrato.sales",
        )
        // Every field at its outer bound is still accepted.
        assertEquals(UpdateRelease(2_100_000_000L, "n".repeat(48), max, "a".repeat(64), "x".repeat(400)), release())
        // Each pair moves one field a single step out of bounds, or to an invalid form such as
        // uppercase hex or a blank name.
        listOf(
            "packageName" to "other.app", "versionCode" to 0, "versionCode" to 2_100_000_001L,
            "versionName" to " ", "versionName" to "n".repeat(49), "size" to 0, "size" to max + 1,
            "sha256" to "A".repeat(64), "sha256" to "a".repeat(63), "notes" to "x".repeat(401),
        ).forEach { assertEquals(it.toString(), "更新信息无效", failure { release(it) }.message) }
    }

    @Test
    fun downloadChecksSizeAndHashBeforeIdentity() { runBlocking {
        val updates = AppUpdates(context, conn)
        val bytes = "not really an apk".toByteArray()
        val release = UpdateRelease(14, "1.4", bytes.size.toLong(), sha256(String(bytes)), "")
        // Refused before any request is sent, as the request count shows.
        assertEquals("只可安装更新的版本", failure { updates.download(release.copy(code = 13)) {} }.message)
        assertEquals(0, server.requestCount)
        // The body is one byte longer than the release's declared size.
        server.enqueue(MockResponse().setBody(Buffer().write(bytes + 0x20.toByte())))
        assertEquals("更新包大小与发布记录不符", failure { updates.download(release) {} }.message)
        // Without a Content-Length the stream itself is cut off once it runs past the size.
        server.enqueue(MockResponse().setChunkedBody(Buffer().write(bytes + bytes), 5))
        assertEquals("更新包大小与发布记录不符", failure { updates.download(release) {} }.message)
        server.enqueue(MockResponse().setBody(Buffer().write(bytes)))
        // Right size, wrong hash.
        assertEquals("更新包完整性校验失败", failure { updates.download(release.copy(sha256 = "0".repeat(64))) {} }.message)
        server.enqueue(MockResponse().setBody(Buffer().write(bytes)))
        val progress = mutableListOf<Int>()
        // Size and hash match, so only the identity step refuses these bytes, which are no apk.
        assertEquals("无法读取更新包签名", failure { updates.download(release) { progress += it } }.message)
        // Progress reaches 100 once the whole body is read, before the identity step refuses it.
        assertEquals(100, progress.last())
        // The failed download leaves no file behind in the update cache directory.
        assertEquals(emptyList<String>(), File(context.cacheDir, "app-update").list().orEmpty().toList())
        // Takes the earliest recorded request, which carries the package, version code and session
        // header.
        val sent = server.takeRequest()
        assertEquals("/api/app/update/apk?package=cn.renrato.sales&versionCode=14", sent.path)
        assertEquals("tok", sent.getHeader("X-Employee-Session"))
    } }

    @Test
    fun reminderCountdownTexts() {
        val today = LocalDate.of(2024, 3, 1)
        // 2024 is a leap year, so 27 February is 3 days before 1 March.
        assertEquals("已逾期 3 天" to CountdownKind.OVERDUE, reminderCountdown("2024-02-27", today))
        assertEquals("今日到期" to CountdownKind.TODAY, reminderCountdown("2024-03-01", today))
        // 8 March is 7 days after 1 March.
        assertEquals("剩余 7 天" to CountdownKind.REMAINING, reminderCountdown("2024-03-08", today))
        assertEquals(null, reminderCountdown("", today))
        // Text not in ISO date form yields no countdown, the same as an empty date.
        assertEquals(null, reminderCountdown("3月8日", today))
    }

    @Test
    fun lastContactCountsSalesZoneDays() {
        val today = LocalDate.of(2024, 3, 1)
        fun at(text: String) = lastContactLabel(OffsetDateTime.parse(text).toInstant().toEpochMilli(), today)
        // Zero milliseconds stands for never contacted.
        assertEquals("未联系", lastContactLabel(0, today))
        // 00:30 in Shanghai is still the day before in UTC.
        assertEquals("今天", at("2024-03-01T00:30+08:00"))
        // One minute before midnight on the previous Shanghai day counts as one day ago.
        assertEquals("1天前", at("2024-02-29T23:59+08:00"))
        // 18 February to 1 March in 2024 is 11 days to the 29th plus one, so 12 days.
        assertEquals("12天前", at("2024-02-18T12:00+08:00"))
        // A contact time after today still reads as today.
        assertEquals("今天", at("2024-03-05T09:00+08:00"))
    }

    @Test
    fun tagKindPrecedence() {
        // Each label's expected kind shows which rule wins when a label could fit more than one
        // kind.
        mapOf(
            "无效" to TagKind.DANGER, "无效禁呼" to TagKind.DANGER, "空号无效" to TagKind.DANGER, "停机" to TagKind.DANGER,
            "已逾期" to TagKind.DANGER, "已加微" to TagKind.WECHAT_OK, "微信待通过" to TagKind.WECHAT_WAIT,
            "A" to TagKind.GRADE, "D 级" to TagKind.GRADE, "有效机会" to TagKind.MANAGE,
            "重点意向" to TagKind.CALL_OK, "已接通" to TagKind.CALL_OK, "未接" to TagKind.CALL_OTHER,
            "未拨" to TagKind.CALL_OTHER, "跟进中" to TagKind.STAGE, "餐饮门店" to TagKind.BIZ,
        ).forEach { (label, kind) -> assertEquals(label, kind, tagKind(label)) }
        // A label that matches no rule takes the kind passed as the fallback.
        assertEquals(TagKind.DISTRICT, tagKind("驿城区", TagKind.DISTRICT))
    }
}
