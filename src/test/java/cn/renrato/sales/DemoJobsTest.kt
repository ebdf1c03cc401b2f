/*
 * One test a job in the demo session (DemoSales, all in memory), driven through MainActivity like
 * a user: the login page's demo button first, then clicks on the views and dialogs the app shows.
 */
package cn.renrato.sales

import android.app.Dialog
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

/**
 * The tall screen qualifier gives the RecyclerView room to attach every row at once, because
 * rows() reads only attached, shown children and the customer checks wait for all 12.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class DemoJobsTest {
    /**
     * Reassigned when a test rebuilds the activity from saved state, so everything below reads the
     * activity through this field rather than holding one.
     */
    private lateinit var app: ActivityController<MainActivity>
    /**
     * A getter, not a stored value, so after app is replaced it returns the new activity; root
     * follows it the same way.
     */
    private val act get() = app.get()
    private val root get() = act.window.decorView

    /**
     * Each test gets a fresh activity on the login page, so every test that needs the demo session
     * must call demo() first.
     */
    @Before
    fun start() { app = launchApp() }

    /**
     * Finds the login page's demo button by its shown label and clicks it.
     */
    private fun demo() = clickText(root, "进入演示体验")

    /** Runs the main looper (clock included) until [done] holds, for at most 5 s. */
    private fun until(done: () -> Boolean) {
        // The deadline is wall-clock time, while the looper's clock is advanced separately below,
        // so a condition that never holds fails after about 5 s of real time.
        val end = System.currentTimeMillis() + 5_000
        while (!done()) {
            // The failure message lists every shown text, so a timeout shows which page or dialog
            // was on screen instead.
            check(System.currentTimeMillis() < end) { "timed out; shown: ${shownTexts(root)}" }
            // idleFor moves the paused main looper's clock forward 50 ms and runs what falls due,
            // such as debounced or delayed posts; the short real sleep lets background threads
            // deliver their results meanwhile.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /**
     * The !! turns a missing view into an immediate NullPointerException rather than a later,
     * vaguer failure.
     */
    private fun <T : View> find(id: Int): T = act.findViewById<T>(id)!!
    /**
     * The same lookup scoped to a row or dialog view, so ids shared by many rows resolve to the
     * one wanted.
     */
    private fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!
    /**
     * Settles after the click so the posted work from the click has run before the next assertion.
     */
    private fun click(id: Int) { find<View>(id).performClick(); settle() }
    private fun text(id: Int) = find<TextView>(id).text.toString()
    /**
     * A toolbar with no title yields "", so title comparisons never see null.
     */
    private fun title() = find<Toolbar>(R.id.toolbar).title?.toString().orEmpty()
    /**
     * Goes through the back dispatcher, so the app's registered back callbacks handle it just as a
     * system back press would.
     */
    private fun back() { act.onBackPressedDispatcher.onBackPressed(); settle() }
    /**
     * Always the most recently created dialog, so helpers below act on whatever dialog opened
     * last, even if an older one is still showing.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    /**
     * Throws ClassCastException when the latest dialog is not an AlertDialog, e.g. a plain sheet.
     */
    private fun alert() = dialog() as AlertDialog
    private fun dialogTexts() = shownTexts(dialog().window!!.decorView)
    private fun positive() { alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); settle() }
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** Picks the first entry of the shown item-list dialog that starts with [item]. */
    private fun pick(item: String) {
        val list = alert().listView
        // Matches by prefix, so "A" picks the first entry whose text begins with A; first throws
        // NoSuchElementException when no entry matches.
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString().startsWith(item) }
        // A null view is enough for the list's item-click listener, which gets the position.
        list.performItemClick(null, index, 0); settle()
    }

    private fun list(): RecyclerView = find(R.id.list)
    /**
     * Yields an empty list when the current page has no list view (e.g. the customer detail page),
     * and skips children that are attached but not shown.
     */
    private fun rows() = act.findViewById<RecyclerView>(R.id.list)?.let { list -> (0 until list.childCount).map { list.getChildAt(it)!! }.filter { it.isShown } }.orEmpty()
    /**
     * Rows without a name view, such as the section headers in the follow-ups list, are dropped
     * rather than failing.
     */
    private fun names() = rows().mapNotNull { it.findViewById<TextView>(R.id.name)?.text?.toString() }
    /**
     * Throws when no shown row carries exactly that name, so callers must wait for the list first.
     */
    private fun row(name: String) = rows().first { it.findViewById<TextView>(R.id.name)?.text?.toString() == name }

    private fun customers() {
        click(R.id.nav_customers)
        // 12 is the number of customers the demo lists on this tab; waiting for it means the list
        // has loaded and laid out every row.
        until { names().size == 12 }
    }

    /** Dials [name] from the customers list; the demo opens its follow-up sheet at once. */
    private fun dialRow(name: String): Dialog {
        // Clicks the row's own dial button, not the row, which would open the customer detail
        // instead.
        row(name).find<View>(R.id.dial).performClick()
        // The sheet's title is the customer name followed by the demo-call label, so this waits
        // for the sheet of that customer, not just any dialog.
        until { "$name · 演示通话" in dialogTexts() }
        return dialog()
    }

    @Test
    fun startShowsLoginAndSavedDemoFlagReopensDemo() {
        // A fresh launch lands on the login page with the demo banner hidden.
        assertTrue("登录工作账号" in shownTexts(root))
        assertFalse(find<View>(R.id.demoBanner).isShown)
        demo()
        val saved = Bundle()
        // Pausing, saving, stopping and destroying in that order mimics the system tearing the
        // activity down with its state kept.
        app.pause().saveInstanceState(saved).stop().destroy()
        // A new activity is built from the saved bundle, so only what went into saved state can
        // bring the demo back.
        app = Robolectric.buildActivity(MainActivity::class.java).setup(saved)
        // The three-lead queue preview appearing shows the demo data reloaded, not just the page
        // layout.
        until { find<ViewGroup>(R.id.queuePreview).childCount == 3 }
        assertTrue(find<View>(R.id.demoBanner).isShown)
        assertEquals("工作台", title())
    }

    @Test
    fun demoEntryShowsBannerAndExitLeavesToLogin() {
        demo()
        val texts = shownTexts(root)
        assertTrue("演示模式 · 数据仅保存在本机" in texts)
        assertTrue("开始拨号" in texts)
        clickText(root, "退出演示")
        assertTrue("登录工作账号" in shownTexts(root))
        assertFalse(find<View>(R.id.demoBanner).isShown)
        // Exiting hides the bottom navigation as well as the banner, so no tab of the demo is
        // reachable from login.
        assertFalse(find<View>(R.id.navigation).isShown)
        // Leaving while the activity is stopped shows the login page, not the old page, on return.
        demo()
        click(R.id.nav_profile)
        // The activity is stopped before the exit click, so the navigation to login has to survive
        // the stop and show on resume.
        app.pause().stop()
        find<View>(R.id.exitDemo).performClick()
        app.start().resume()
        settle()
        assertTrue("登录工作账号" in shownTexts(root))
    }

    @Test
    fun workspaceShowsCountersAndNextThreeLeads() {
        demo()
        val preview = find<ViewGroup>(R.id.queuePreview)
        until { preview.childCount == 3 }
        // The demo seed's workspace counters in order: outgoing, answered, effective talk time,
        // interested, WeChat added and pending.
        assertEquals(listOf("4", "3", "2分52秒", "6", "1", "3"),
            listOf(R.id.outgoing, R.id.answered, R.id.effective, R.id.interested, R.id.wechatAdded, R.id.pendingCount).map(::text))
        assertEquals("已加微 1  ·  待回访 3  ·  已逾期 1", text(R.id.followupCounts))
        // Compared as a set, because the test does not fix the order of the three preview leads.
        assertEquals(setOf("秋实示例建材", "云帆示例商贸", "星桥示例设计"),
            (0 until preview.childCount).map { preview.getChildAt(it).find<TextView>(R.id.customer).text.toString() }.toSet())
    }

    @Test
    fun dialQueueConfirmsDialsAndNextOpensTheNextLead() {
        demo()
        until { find<ViewGroup>(R.id.queuePreview).childCount == 3 }
        click(R.id.startQueue)
        // Starting the queue first asks for confirmation naming the lead to be dialed next.
        assertTrue("下一位 · 秋实示例建材" in dialogTexts())
        positive()
        // Once confirmed, the demo opens that lead's follow-up sheet without a real call.
        until { "秋实示例建材 · 演示通话" in dialogTexts() }
        val first = dialog()
        clickText(first.window!!.decorView, "无人接听")
        clickText(first.window!!.decorView, "保存并拨下一个")
        // The next sheet must be a new dialog for one of the two remaining preview leads; either
        // is accepted because their order is not fixed.
        until { dialog() !== first && dialogTexts().any { it == "云帆示例商贸 · 演示通话" || it == "星桥示例设计 · 演示通话" } }
        // Saving and moving on closes the earlier sheet, so only one sheet is open at a time.
        assertFalse(first.isShowing)
        assertEquals("演示结果已保存", toast())
    }

    @Test
    fun dialOneCustomerOpensTheSheetAtOnce() {
        demo()
        customers()
        // In the demo the row's dial button reads as a simulated dial rather than a real call.
        assertEquals("模拟拨号", row("云帆示例商贸").find<TextView>(R.id.dial).text.toString())
        val sheet = dialRow("云帆示例商贸")
        // Outside the queue there is no "next".
        assertFalse(sheet.findViewById<View>(R.id.next)!!.isEnabled)
    }

    @Test
    fun followupSheetConfirmsBlockedSavesAndRequiresAStatus() {
        demo()
        customers()
        var sheet = dialRow("星桥示例设计")
        // The blocked status marks the number empty, which is confirmed before saving.
        clickText(sheet.window!!.decorView, "空号")
        clickText(sheet.window!!.decorView, "保存")
        assertTrue("确认标记「空号」" in dialogTexts())
        // The confirmation opens over the sheet, which stays showing until the choice is
        // confirmed.
        assertTrue(sheet.isShowing)
        positive()
        // After confirmation the row turns forbidden, and its dial button is hidden so it cannot
        // be dialed again.
        until { !sheet.isShowing && "禁呼" in shownTexts(row("星桥示例设计")) }
        assertEquals("演示结果已保存", toast())
        assertFalse(row("星桥示例设计").find<View>(R.id.dial).isShown)

        sheet = dialRow("云帆示例商贸")
        // An effective-answer status saves straight away, with no confirmation step.
        clickText(sheet.window!!.decorView, "已接通有效")
        clickText(sheet.window!!.decorView, "保存")
        until { !sheet.isShowing && "已接通有效" in shownTexts(row("云帆示例商贸")) }

        sheet = dialRow("秋实示例建材")
        clickText(sheet.window!!.decorView, "保存")
        // Saving with no status chosen shows the error inside the sheet and leaves it open.
        assertTrue("请选择一项电话状态" in shownTexts(sheet.window!!.decorView))
        assertTrue(sheet.isShowing)
    }

    @Test
    fun customersSearchSortCapsuleAndFilterSheetNarrowTheList() {
        demo()
        customers()
        click(R.id.toolbarSearch)
        find<EditText>(R.id.search).setText("星桥")
        settle()
        assertEquals(12, names().size) // still waiting out the debounce
        // until advances the looper clock in 50 ms steps, which lets the debounced search run and
        // narrow the list to the one match.
        until { names() == listOf("星桥示例设计") }
        find<EditText>(R.id.search).setText("")
        // Clearing the search returns the full list of 12 after the same debounce.
        until { names().size == 12 }

        val before = names()
        click(R.id.summaryBar)
        // Tapping the summary bar switches the sort to recent activity; the changed order, not
        // only the label, shows the new sort ran.
        until { text(R.id.summaryBar) == "共 12 人 · 最近动态" && names() != before }

        clickText(root, "评级 ▾")
        pick("A")
        // Grade A narrows the 12 customers to the three graded A in the demo data, in any order.
        until { names().toSet() == setOf("松禾示例文创", "汀兰示例空间", "金穗示例粮油") }
        // The filter chip shows the chosen grade in place of its generic label.
        assertEquals("A ▾", text(R.id.filterGrade))

        click(R.id.extraFilters)
        val sheet = dialog().window!!.decorView
        // A district choice in the extra-filter sheet applies on top of the grade filter, so only
        // the one grade-A customer in that district remains.
        clickText(sheet, "驿城区")
        clickText(sheet, "应用筛选")
        until { names() == listOf("汀兰示例空间") }
        // The badge counts the extra filters in force, here only the district.
        assertEquals("1", text(R.id.filterBadge))
    }

    @Test
    fun addCustomerRequiresANameAndSaves() {
        demo()
        customers()
        click(R.id.toolbarAdd)
        val form = alert()
        // Saving the empty form shows an error in the form and keeps it open; no customer is
        // added.
        positive()
        assertEquals("请填写企业名称或联系人", form.findViewById<TextView>(R.id.error)!!.text.toString())
        assertTrue(form.isShowing)
        assertEquals(12, names().size)
        form.findViewById<EditText>(R.id.company)!!.setText("测试新企业")
        // Clicks without settling; the wait below drives the looper until the new customer
        // appears.
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        until { "测试新企业" in names() }
        assertFalse(form.isShowing)
    }

    @Test
    fun publicPoolClaimsOneAndBatchesOfFifty() {
        demo()
        customers()
        click(R.id.toolbarScope)
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(2, 0) // 公海客户
        until { "公海示例商户 01" in names() }
        // The add button is hidden in the public pool, where customers are claimed rather than
        // created.
        assertFalse(find<View>(R.id.toolbarAdd).isShown)
        assertEquals("名下新客 3 / 300", text(R.id.newLeadCount))

        // In the public pool the row's dial button claims the lead, so it leaves the pool list and
        // the owned new-lead count goes from 3 to 4.
        row("公海示例商户 01").find<View>(R.id.dial).performClick()
        until { "公海示例商户 01" !in names() && text(R.id.newLeadCount) == "名下新客 4 / 300" }
        assertEquals("已认领，可在我的客户查看", toast())

        click(R.id.claim50)
        assertTrue("已领取 50 条" in dialogTexts())
        // Dismissing the result dialog with its negative button; the count then shows 4 + 50 = 54.
        alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        until { text(R.id.newLeadCount) == "名下新客 54 / 300" }
        click(R.id.claim50)
        // Only 9 claimable leads remain, so the second batch claims those and says the pool ran
        // short of 50.
        assertTrue("已领取 9 条（公海可领线索不足 50 条）" in dialogTexts())
        // The scope stays on the public pool after both claims.
        assertEquals("公海客户 ▾", text(R.id.toolbarScope))
    }

    @Test
    fun followupsSectionsChangeDateAndComplete() {
        demo()
        click(R.id.nav_followups)
        // The demo seeds one overdue, one due-today and one next-seven-days follow-up, each
        // section headed with its count.
        until { shownTexts(list()).containsAll(listOf("已逾期 · 1", "今日待回访 · 1", "未来 7 天 · 1")) }
        row("松禾示例文创").find<View>(R.id.change).performClick()
        settle()
        pick("明天")
        // Moving the overdue item to tomorrow empties the overdue section and raises the
        // next-seven-days count from 1 to 2.
        until { shownTexts(list()).containsAll(listOf("已逾期 · 0", "未来 7 天 · 2")) }
        row("汀兰示例空间").find<View>(R.id.done).performClick()
        settle()
        // Completing asks for confirmation; once confirmed the due-today item leaves the list and
        // its section count drops to 0.
        positive()
        until { "今日待回访 · 0" in shownTexts(list()) }
        assertFalse("汀兰示例空间" in names())
    }

    @Test
    fun backGoesDetailToTabToWorkspaceThenLeaves() {
        demo()
        customers()
        row("云帆示例商贸").performClick()
        settle()
        assertEquals("客户详情", title())
        // The detail page has no customer list, so names() is empty there.
        assertTrue(names().isEmpty())
        back()
        // Back from detail returns to the customers tab with its scope button.
        until { names().size == 12 }
        assertTrue(find<View>(R.id.toolbarScope).isShown)
        back()
        assertEquals("工作台", title())
        // Back from a tab goes to the workspace rather than finishing.
        assertFalse(act.isFinishing)
        back()
        // Back on the workspace finishes the activity.
        assertTrue(act.isFinishing)
        // Where the system keeps the activity, back still navigates on a later return.
        customers()
        back()
        assertEquals("工作台", title())
    }
}
