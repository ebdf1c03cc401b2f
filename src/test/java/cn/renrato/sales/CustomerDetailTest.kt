/*
 * The customer detail page in the demo session, reached as a user does: the demo entry, the
 * customers tab, a tap on a card. Covers opening with history and a playable recording, the edit
 * dialogs, the reminder shortcut, stepping between customers, the more sheet (copy, block,
 * release) and a failed load.
 */
package cn.renrato.sales

import android.app.Dialog
import android.content.ClipboardManager
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class CustomerDetailTest {
    private lateinit var activity: MainActivity
    private lateinit var root: View

    @Before
    fun openCustomers() {
        activity = launchApp().get()
        root = activity.window.decorView
        clickText(root, "进入演示体验")
        root.findViewById<View>(R.id.nav_customers)!!.performClick()
        settle()
    }

    private fun texts() = shownTexts(root)
    private fun <T : View> view(id: Int): T = root.findViewById(id)!!
    private fun list(): RecyclerView = view(R.id.list)
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    private fun positive() {
        (dialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
    }
    private fun <T : View> inDialog(id: Int): T = dialog().findViewById(id)!!
    private fun field(id: Int, text: String) = inDialog<EditText>(id).setText(text)

    /** Scrolls the customer list until the card named [name] shows, then taps it. */
    private fun openCard(name: String) {
        repeat(30) {
            val card = (0 until list().childCount).map { list().getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.name)?.text?.toString() == name }
            if (card != null) return run { card.performClick(); settle() }
            list().scrollBy(0, 300); settle()
        }
        error("no card $name")
    }

    private fun tab(position: Int) {
        view<TabLayout>(R.id.tabs).getTabAt(position)!!.view.performClick()
        settle()
    }

    private fun more(button: Int) {
        clickText(root, "更多")
        inDialog<View>(button).performClick()
        settle()
    }

    @Test
    fun openDemoCustomerShowsHistoryAndPlaysRecording() {
        val audio = Uri.parse("android.resource://${activity.packageName}/${R.raw.demo_recording}")
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, audio, emptyMap()), ShadowMediaPlayer.MediaInfo(6000, 0))
        openCard("松禾示例文创")
        assertTrue(texts().containsAll(listOf("客户详情", "松禾示例文创", "赵主管 · 尾号3", "已逾期 2 天", "区县　西平县", "模拟拨号")))
        assertFalse(view<View>(R.id.navigation).isShown)

        tab(1)
        val due = salesDay().minusDays(2)
        assertTrue(texts().containsAll(listOf("全部", "已接通有效", "已接通有效 · 示例：对方有意进一步了解。 · 回访 $due")))
        assertFalse("区县　西平县" in texts())

        tab(2)
        assertTrue(texts().containsAll(listOf("演示音频", "0:00 / 0:06", "播放")))
        clickText(root, "播放")
        clickText(root, "暂停")
        assertTrue("继续播放" in texts())
    }

    @Test
    fun editInfoRefusesBlankNamesThenShowsNewDistrict() {
        openCard("松禾示例文创")
        clickText(root, "编辑")
        field(R.id.company, "")
        field(R.id.name, "")
        field(R.id.district, "确山县")
        positive()
        assertTrue(dialog().isShowing)
        assertEquals("请填写企业名称或联系人", inDialog<TextView>(R.id.error).text.toString())
        assertTrue("区县　西平县" in texts())

        field(R.id.company, "松禾示例文创")
        positive()
        assertFalse(dialog().isShowing)
        assertTrue(texts().containsAll(listOf("松禾示例文创", "区县　确山县", "确山县")))
        assertFalse("区县　西平县" in texts())
    }

    @Test
    fun editProfileNeedsOneFieldAndShowsIt() {
        openCard("松禾示例文创")
        clickText(root, "编辑画像")
        listOf(R.id.assetProfile, R.id.businessProfile, R.id.demandProfile).forEach { field(it, "") }
        positive()
        assertEquals("请至少填写一项客户画像", inDialog<TextView>(R.id.error).text.toString())

        field(R.id.demandProfile, "下月到店看样品")
        positive()
        assertFalse(dialog().isShowing)
        assertTrue(texts().containsAll(listOf("下月到店看样品", ASSET_HINT, BUSINESS_HINT)))
    }

    @Test
    fun reminderShortcutMovesTheFollowupDate() {
        openCard("松禾示例文创")
        clickText(root, "设回访")
        (dialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        settle()
        val tomorrow = salesDay().plusDays(1)
        assertEquals("演示结果已保存", ShadowToast.getTextOfLatestToast())
        assertTrue(texts().containsAll(listOf("剩余 1 天", "回访日期　$tomorrow")))
        assertFalse("已逾期 2 天" in texts())
    }

    @Test
    fun previousAndNextStepThroughTheListAndStopAtItsEnds() {
        val names = (0..1).map { list().getChildAt(it).findViewById<TextView>(R.id.name)!!.text.toString() }
        openCard(names[0])
        val prev = view<View>(R.id.prevCustomer)
        val next = view<View>(R.id.nextCustomer)
        assertTrue(prev.isShown && !prev.isEnabled && next.isEnabled)

        next.performClick(); settle()
        assertTrue(names[1] in texts() && names[0] !in texts())
        assertTrue(prev.isEnabled)
        prev.performClick(); settle()
        assertTrue(names[0] in texts() && !prev.isEnabled)

        var steps = 0
        while (next.isEnabled && steps < 20) { next.performClick(); settle(); steps++ }
        assertEquals(11, steps)
        assertTrue(prev.isEnabled && !next.isEnabled)
    }

    @Test
    fun moreSheetCopiesNumberAndBlocks() {
        openCard("松禾示例文创")
        more(R.id.copyNumber)
        val clip = activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals("演示号码 3", clip.getItemAt(0).text.toString())
        assertEquals("号码已复制", ShadowToast.getTextOfLatestToast())

        more(R.id.block)
        positive()
        assertTrue(texts().containsAll(listOf("该号码已禁呼，不再拨打", "无效")))
        listOf("模拟拨号", "设回访", "编辑", "已逾期 2 天").forEach { assertFalse(it in texts()) }
        clickText(root, "更多")
        val sheet = shownTexts(dialog().window!!.decorView)
        assertTrue("复制号码" in sheet && "标记无效禁呼" !in sheet && "释放到公海" !in sheet)
    }

    @Test
    fun releaseReturnsToCustomersAndPutsTheLeadInThePool() {
        openCard("松禾示例文创")
        more(R.id.release)
        assertEquals("已释放到公海", ShadowToast.getTextOfLatestToast())
        assertTrue(texts().containsAll(listOf("我的客户 ▾", "共 11 人 · 未拨优先")))
        assertTrue(view<View>(R.id.navigation).isShown)

        view<View>(R.id.toolbarScope).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(2))
        settle()
        assertTrue("松禾示例文创" in shownTexts(list()))
    }

    @Test
    fun failedLoadShowsErrorAndRetry() {
        activity.detail("nope")
        settle()
        assertTrue(texts().containsAll(listOf("操作暂时无法完成，请重试", "重试")))
        assertFalse(view<View>(R.id.body).isShown)
        assertFalse(view<View>(R.id.prevCustomer).isEnabled || view<View>(R.id.nextCustomer).isEnabled)
        clickText(root, "重试")
        assertTrue("操作暂时无法完成，请重试" in texts())
    }
}
