/*
 * Helpers shared by the tests: start MainActivity as its host does (androidx.startup's provider
 * first, so WorkManager exists), settle the main looper, and find views by their text.
 */
package cn.renrato.sales

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

fun launchApp(): ActivityController<MainActivity> {
    Robolectric.setupContentProvider(InitializationProvider::class.java, "cn.renrato.sales.androidx-startup")
    return Robolectric.buildActivity(MainActivity::class.java).setup().also { settle() }
}

fun settle() = shadowOf(Looper.getMainLooper()).idle()

/** Every shown view below root, depth first. */
fun shownViews(root: View): List<View> = when {
    !root.isShown -> emptyList()
    root is ViewGroup -> listOf(root) + (0 until root.childCount).flatMap { shownViews(root.getChildAt(it)) }
    else -> listOf(root)
}

fun shownTexts(root: View): List<String> =
    shownViews(root).filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotBlank() }

/** The shown TextView (buttons and chips included) whose text is exactly [text]. */
fun viewWithText(root: View, text: String): TextView =
    shownViews(root).filterIsInstance<TextView>().firstOrNull { it.text.toString() == text }
        ?: error("no shown view with text \"$text\" in ${shownTexts(root)}")

fun clickText(root: View, text: String) {
    viewWithText(root, text).performClick()
    settle()
}
