/*
 * Shared Android view helpers for the sales screens: pixel and colour lookups, user-facing error
 * text, and a tag styling pipeline. tagKind sorts a label into a TagKind, unless a hint is given,
 * and tagSolid and tagSoft turn that kind into colour resources. badge, choice, filterChip and
 * addMiniTag build views from those colours. The other helpers open a date picker seeded from
 * salesDay, build section headers, and copy a customer number to the clipboard with a toast. The
 * functions keep no state and create or change views, so they belong on the main thread.
 */
package cn.renrato.sales

import android.app.DatePickerDialog
import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.PersistableBundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.android.material.chip.Chip
import java.io.IOException
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters

fun Context.color(resource: Int): Int = ContextCompat.getColor(this, resource)

/**
 * Adding 0.5 before truncating rounds to the nearest pixel: 8dp at density 2.75 is 22.0+0.5,
 * giving 22, and 3dp is 8.25+0.5, giving 8.
 */
fun Context.dp(value: Int): Int = (value * resources.displayMetrics.density + .5f).toInt()

/**
 * GONE rather than INVISIBLE, so a hidden view takes no layout space.
 */
fun View.show(yes: Boolean) { visibility = if (yes) View.VISIBLE else View.GONE }

/**
 * An HttpFailure shows its own message, or a generic request-failed text when that message is
 * null. Other IOExceptions get a check-your-network hint, and anything else gets a generic retry
 * text.
 */
fun uiError(error: Throwable): String = when (error) { is HttpFailure -> error.message ?: "请求失败"; is IOException -> "暂时无法连接服务，请检查网络后重试"; else -> "操作暂时无法完成，请重试" }

/**
 * A non-null hint skips classification entirely. Otherwise the branches are tried top to bottom
 * and the first match wins, so a label that is both blocked and a grade comes out DANGER. DISTRICT
 * is never returned here; it only arrives through a hint.
 */
fun tagKind(label: String, hint: TagKind? = null): TagKind {
    if (hint != null) return hint
    val status = normalizeCallStatus(label, label)
    return when {
        label == "无效禁呼" || label == "禁呼" || label == "无效" ||
            status in blockedCallStatuses || label in listOf("空号无效", "已逾期") -> TagKind.DANGER
        label in listOf("已加微信", "已加微") -> TagKind.WECHAT_OK
        label == "微信待通过" -> TagKind.WECHAT_WAIT
        // Any label ending in 级 counts as a grade even when it is not listed in grades.
        label in grades || label.endsWith("级") -> TagKind.GRADE
        label in manageStatuses -> TagKind.MANAGE
        status == "已接通有效" || label == "已接通" -> TagKind.CALL_OK
        label in callStatuses || label in callStatusAliases -> TagKind.CALL_OTHER
        label in stages -> TagKind.STAGE
        else -> TagKind.BIZ
    }
}

/**
 * One fill colour per kind, used for badge backgrounds and for checked chips.
 */
fun tagSolid(kind: TagKind): Int = when (kind) {
    TagKind.MANAGE, TagKind.STAGE -> R.color.tag_manage
    TagKind.DANGER -> R.color.tag_danger
    TagKind.WECHAT_WAIT -> R.color.tag_wechat_wait
    TagKind.WECHAT_OK, TagKind.CALL_OK -> R.color.tag_call_ok
    TagKind.GRADE -> R.color.tag_grade
    TagKind.DISTRICT -> R.color.tag_district
    TagKind.CALL_OTHER -> R.color.tag_call_other
    TagKind.BIZ -> R.color.tag_biz
}

/**
 * The first resource is the background and the second is the text colour. Both are used for
 * unchecked chips.
 */
fun tagSoft(kind: TagKind): Pair<Int, Int> = when (kind) {
    TagKind.MANAGE, TagKind.STAGE -> R.color.blue_soft to R.color.navy
    TagKind.DANGER, TagKind.WECHAT_WAIT -> R.color.red_soft to R.color.tag_danger
    TagKind.WECHAT_OK, TagKind.CALL_OK -> R.color.green_soft to R.color.green
    TagKind.GRADE -> R.color.gold_soft to R.color.navy
    TagKind.DISTRICT -> R.color.blue_soft to R.color.tag_district
    TagKind.CALL_OTHER -> R.color.surface to R.color.tag_call_other
    TagKind.BIZ -> R.color.blue_soft to R.color.navy
}

/**
 * Badges always put white text on the kind's solid colour.
 */
fun Context.badgeColors(text: String, hint: TagKind? = null): Pair<Int, Int> =
    tagSolid(tagKind(text, hint)) to R.color.white

/**
 * Returns null instead of throwing when Color.parseColor rejects the string.
 */
fun parseTagColor(value: String): Int? = runCatching { Color.parseColor(value) }.getOrNull()

fun TextView.badge(label: String, hint: TagKind? = null) {
    // Fake bold thickens the glyphs through the paint, with no bold typeface needed.
    text = label; textSize = 12f; paint.isFakeBoldText = true
    includeFontPadding = false
    gravity = Gravity.CENTER
    val pair = context.badgeColors(label, hint)
    setTextColor(context.color(pair.second))
    background = GradientDrawable().apply { cornerRadius = context.dp(8).toFloat(); setColor(context.color(pair.first)) }
}

// Default bg/fg fall back to the soft colours of the tag kind; checked state uses the solid colour.
fun Context.choice(label: String, bg: Int = R.color.surface, fg: Int = R.color.navy, hint: TagKind? = null): Chip {
    val kind = tagKind(label, hint)
    val soft = tagSoft(kind)
    val solid = tagSolid(kind)
    return Chip(this).apply {
        id = View.generateViewId()
        text = label
        isCheckable = true
        isCheckedIconVisible = false
        textSize = 12f
        paint.isFakeBoldText = true
        // ColorStateList picks the first state set that matches, and the empty set matches every
        // state, so the checked entry must come first. A bg left at the surface default is swapped
        // for the soft background.
        chipBackgroundColor = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
            intArrayOf(color(solid), color(if (bg == R.color.surface) soft.first else bg))
        )
        setTextColor(ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
            intArrayOf(color(R.color.white), color(if (fg == R.color.navy) soft.second else fg))
        ))
    }
}

/**
 * Passing white as bg skips the soft background, so unchecked filter chips are white with the
 * kind's soft text colour.
 */
fun Context.filterChip(label: String): Chip =
    choice(label, R.color.white).apply {
        // Turning off the extra touch padding lets the chip really shrink to 28dp.
        setEnsureMinTouchTargetSize(false)
        chipMinHeight = dp(28).toFloat()
        textSize = 12f
        chipStartPadding = dp(8).toFloat()
        chipEndPadding = dp(8).toFloat()
        minHeight = dp(28)
    }

/**
 * save runs only when a date is picked; cancel runs only when the dialog is dismissed without one.
 */
fun Context.chooseDate(initial: LocalDate = salesDay(), save: (LocalDate) -> Unit, cancel: () -> Unit = {}) {
    // DatePicker months are zero-based
    DatePickerDialog(this, { _, year, month, day ->
        save(LocalDate.of(year, month + 1, day))
    }, initial.year, initial.monthValue - 1, initial.dayOfMonth).apply {
        setOnCancelListener { cancel() }
        show()
    }
}

/**
 * 下周 uses next(MONDAY), which is strictly after today, so on a Monday it lands seven days later.
 */
fun shortcutDates(): List<Pair<String, LocalDate>> {
    val today = salesDay()
    return listOf(
        "明天" to today.plusDays(1),
        "3天后" to today.plusDays(3),
        "下周" to today.with(TemporalAdjusters.next(DayOfWeek.MONDAY))
    )
}

/**
 * A 3x16dp accent bar followed by the title, centred vertically in a horizontal row.
 */
fun Context.sectionTitle(text: String): LinearLayout {
    val layout = LinearLayout(this)
    layout.orientation = LinearLayout.HORIZONTAL
    layout.gravity = Gravity.CENTER_VERTICAL
    layout.setPadding(0, dp(8), 0, dp(4))
    val bar = View(this)
    bar.background = getDrawable(R.drawable.bg_section_bar)
    val barLp = LinearLayout.LayoutParams(dp(3), dp(16))
    barLp.marginEnd = dp(6)
    bar.layoutParams = barLp
    layout.addView(bar)
    val tv = TextView(this)
    tv.text = text
    tv.setTextAppearance(R.style.Text_Yunke_Section)
    tv.layoutParams = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    )
    layout.addView(tv)
    return layout
}

/**
 * A blank number is ignored, with no clipboard change and no toast.
 */
fun Context.copyCustomerNumber(number: String, forWechat: Boolean = false) {
    if (number.isBlank()) return
    val clip = ClipData.newPlainText("客户号码", number).apply {
        // Mark the clip as sensitive so the system hides its preview
        description.extras = PersistableBundle().apply {
            putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true)
        }
    }
    // This replaces whatever primary clip was there before.
    getSystemService(ClipboardManager::class.java)?.setPrimaryClip(clip)
    val message = if (forWechat) "号码已复制，可在微信中粘贴" else "号码已复制"
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/**
 * The first value is the background and the second the text colour, in the shape addMiniTag's
 * colors parameter expects.
 */
fun countdownColors(kind: CountdownKind): Pair<Int, Int> = when (kind) {
    CountdownKind.OVERDUE -> R.color.overdue_soft to R.color.overdue
    CountdownKind.TODAY -> R.color.gold_soft to R.color.due_today
    CountdownKind.REMAINING -> R.color.surface to R.color.muted
}

fun LinearLayout.addMiniTag(label: String, colors: Pair<Int, Int>? = null, hint: TagKind? = null) {
    val view = TextView(context)
    // Explicit colors win; otherwise the badge's solid-on-white pair is used. badge() still sets
    // the text, size, bold and gravity, and the lines below replace its colour, corner radius and
    // padding.
    val (bg, fg) = colors ?: context.badgeColors(label, hint)
    view.badge(label, hint)
    // Override the badge colours and shape with the mini-tag ones
    view.setTextColor(context.color(fg))
    view.background = GradientDrawable().apply { cornerRadius = context.dp(9).toFloat(); setColor(context.color(bg)) }
    view.setPadding(context.dp(8), 0, context.dp(8), 0)
    val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, context.dp(22))
    params.marginEnd = context.dp(4)
    addView(view, params)
}
