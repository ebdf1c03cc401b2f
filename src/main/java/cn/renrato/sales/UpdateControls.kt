/*
 * Drives the profile screen's update button through checking, downloading and installing a
 * release. A tap either starts a check or, while a downloaded package is held in ready, goes
 * straight to install confirmation. The check offers a download through a dialog. The download
 * stores the release and its file in ready and relabels the button. confirmInstallation then
 * either sends the user to the unknown-sources setting through openSettings or starts the
 * installer intent from updates. After the user returns from settings, the caller invokes
 * resumeInstallation to continue with the held package, and every failure becomes status text
 * through updateMessage.
 */
package cn.renrato.sales

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import cn.renrato.sales.databinding.FragmentProfileBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Views are written directly inside tasks.launch, so tasks must dispatch on the main thread; only
 * the progress callback switches threads itself.
 */
internal class UpdateControls(
    private val activity: Activity,
    private val ui: FragmentProfileBinding,
    private val tasks: CoroutineScope,
    private val updates: AppUpdates,
    private val openSettings: (Intent) -> Unit,
) {
    // Verified release and its package, kept until the installer can be started.
    private var ready: Pair<UpdateRelease, File>? = null

    init {
        ui.updateStatus.text = "当前版本 ${BuildConfig.VERSION_NAME}"
        ui.checkUpdate.setOnClickListener {
            // confirmInstallation returns Unit, so the elvis reaches check only when ready is
            // null.
            ready?.let { (release, file) -> confirmInstallation(release, file) } ?: check()
        }
    }

    private fun check() {
        // The button stays disabled for the whole coroutine so repeated taps cannot launch
        // parallel checks, and the finally block re-enables it on every exit.
        ui.checkUpdate.isEnabled = false
        ui.updateStatus.text = "正在检查更新…"
        tasks.launch {
            try {
                val release = updates.latest()
                when {
                    release == null -> ui.updateStatus.text = "当前版本 ${BuildConfig.VERSION_NAME} · 暂无发布"
                    // A release up to the installed version code counts as current; only a higher
                    // code opens the download dialog.
                    release.code <= BuildConfig.VERSION_CODE -> ui.updateStatus.text = "当前版本 ${BuildConfig.VERSION_NAME} · 已是最新版"
                    else -> {
                        ui.updateStatus.text = "发现版本 ${release.name}"
                        MaterialAlertDialogBuilder(activity)
                            .setTitle("发现新版本 ${release.name}")
                            .setMessage(release.notes.ifBlank { "下载安装包后，由系统确认更新。" })
                            .setNegativeButton("稍后", null)
                            .setPositiveButton("下载更新") { _, _ -> download(release) }
                            .show()
                    }
                }
            } catch (error: CancellationException) {
                // Cancellation is rethrown so it reaches the coroutine machinery instead of being
                // shown as an update error by the generic catch.
                throw error
            } catch (error: Exception) {
                ui.updateStatus.text = error.updateMessage()
            } finally {
                ui.checkUpdate.isEnabled = true
            }
        }
    }

    private fun download(release: UpdateRelease) {
        ui.checkUpdate.isEnabled = false
        ui.updateStatus.text = "正在下载更新…"
        tasks.launch {
            try {
                // The progress callback wraps its view write in Dispatchers.Main, so the write
                // runs on the main thread whichever thread download reports from.
                val apk = updates.download(release) { percent ->
                    withContext(Dispatchers.Main) { ui.updateStatus.text = "正在下载更新 · $percent%" }
                }
                // The pair is stored before the install prompt, so a later tap or
                // resumeInstallation can reuse the same file without downloading again.
                ready = release to apk
                ui.updateStatus.text = "版本 ${release.name} 已校验"
                ui.checkUpdate.text = "安装更新"
                confirmInstallation(release, apk)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                ui.updateStatus.text = error.updateMessage()
            } finally {
                ui.checkUpdate.isEnabled = true
            }
        }
    }

    private fun confirmInstallation(release: UpdateRelease, apk: File) {
        // Without install permission the install is deferred; the dialog only opens settings, and
        // resumeInstallation picks up ready afterwards.
        if (!activity.packageManager.canRequestPackageInstalls()) {
            MaterialAlertDialogBuilder(activity)
                .setTitle("允许星辰销售安装更新")
                .setMessage("请在系统设置中允许星辰销售发起安装。返回后即可继续。")
                .setNegativeButton("稍后", null)
                .setPositiveButton("打开设置") { _, _ ->
                    try {
                        openSettings(
                            Intent(
                                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                Uri.fromParts("package", activity.packageName, null),
                            ),
                        )
                    } catch (_: ActivityNotFoundException) {
                        // This text is shown when no activity handles the settings intent.
                        ui.updateStatus.text = "请在手机设置中允许星辰销售安装应用"
                    }
                }
                .show()
            return
        }
        try {
            activity.startActivity(updates.installer(apk, release))
        } catch (error: Exception) {
            // Clearing ready and restoring the label makes the next tap start a fresh check
            // instead of retrying this file.
            ready = null
            ui.checkUpdate.text = "检查更新"
            ui.updateStatus.text = error.updateMessage()
        }
    }

    fun resumeInstallation() {
        // Nothing happens when no package is held or permission is still missing, so repeated
        // calls are harmless.
        val (release, apk) = ready ?: return
        if (activity.packageManager.canRequestPackageInstalls()) confirmInstallation(release, apk)
    }
}

/**
 * UpdateFailure keeps its own message, HTTP 404 means no update is offered, a missing installer
 * gets fixed text, and all other failures fall back to uiError.
 */
private fun Exception.updateMessage() =
    when (this) {
        is UpdateFailure -> message ?: "更新包验证失败"
        is HttpFailure -> if (status == 404) "服务器暂未提供应用更新" else uiError(this)
        is ActivityNotFoundException -> "手机未找到系统安装程序"
        else -> uiError(this)
    }
