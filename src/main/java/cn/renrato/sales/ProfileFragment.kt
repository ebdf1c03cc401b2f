/*
 * Builds the profile screen and keeps it current: onViewCreated binds the view and wires
 * permission, sync, account-switch and logout buttons, and refresh() redraws every label from the
 * current sales data. refresh runs after view creation, on every resume, after a permission
 * result, after a manual sync, and whenever the unique "sales-sync" work changes. The binding and
 * the update controls exist only between onViewCreated and onDestroyView, and refresh returns
 * early once the binding is cleared. Online sessions get update controls, while offline sessions
 * show a fixed version label and hide the update button.
 */
package cn.renrato.sales

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.work.WorkManager
import cn.renrato.sales.databinding.FragmentProfileBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProfileFragment : SalesFragment(R.layout.fragment_profile) {
    private var binding: FragmentProfileBinding? = null
    private var updateControls: UpdateControls? = null
    /**
     * Registered as a field so the launcher exists before the fragment starts, as the Activity
     * Result API requires. Whatever result comes back, it only asks the current update controls,
     * if any, to resume installation.
     */
    private val installationSettings = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        updateControls?.resumeInstallation()
    }
    /**
     * The granted flag is ignored because refresh rereads the permission state, so a denial simply
     * redraws the same "not granted" text.
     */
    private val requestPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { refresh() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ui = FragmentProfileBinding.bind(view)
        binding = ui
        val data = sales
        if (data is OnlineSales) {
            // The lambda routes settings intents through this fragment's launcher, so returning
            // from them reaches the installationSettings callback.
            updateControls = UpdateControls(
                requireActivity(),
                ui,
                tasks,
                AppUpdates(requireContext(), data.connection)
            ) { intent -> installationSettings.launch(intent) }
        } else {
            ui.updateStatus.text = "当前版本 ${BuildConfig.VERSION_NAME} · 离线演示"
            ui.checkUpdate.show(false)
        }
        ui.callPermission.setOnClickListener { requestPermission.launch(Manifest.permission.READ_CALL_LOG) }
        ui.audioPermission.setOnClickListener { recordings() }
        ui.sync.setOnClickListener {
            data.sync()
            host.toast(if (data.demo) "演示数据已在本机更新" else "已提交同步")
            refresh()
        }
        ui.switchAccount.setOnClickListener { host.switchAccount() }
        ui.logout.setOnClickListener {
            // Logout runs as a coroutine on tasks, and any exception is shown through
            // host.showError rather than escaping the click.
            tasks.launch {
                try {
                    host.logout()
                } catch (e: Exception) {
                    host.showError(e)
                }
            }
        }
        // Demo sessions skip observation. Tying it to viewLifecycleOwner stops it at
        // onDestroyView, and the isCurrent check skips redraws for a session that is no longer
        // current.
        if (!data.demo) {
            WorkManager.getInstance(requireContext()).getWorkInfosForUniqueWorkLiveData("sales-sync")
                .observe(viewLifecycleOwner) { if (host.isCurrent(data)) refresh() }
        }
        refresh()
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    override fun onDestroyView() {
        updateControls = null
        binding = null
        super.onDestroyView()
    }

    override fun refresh() {
        val ui = binding ?: return
        val data = sales
        val ctx = requireContext()
        val admin = host.isAdmin()
        // For demo data both flags are false whatever the device has actually granted.
        val calls = !data.demo && UploadTask.canReadCalls(ctx)
        val audio = !data.demo && UploadTask.canReadRecordings(ctx)
        ui.inspectMode.show(admin)
        ui.permissions.text = if (data.demo) {
            "通话日志 · 演示模拟\n系统录音 · 使用本地示例音频"
        } else {
            "通话日志 · ${if (calls) "已授权" else "未授权"}\n" +
                "系统录音 · ${if (audio) "已授权" else "未授权"}\n" +
                "仅同步本 App 拨出的业务通话与对应录音，不读取私人来电或私人去电。"
        }
        // The call button disappears once access is granted. The audio button stays visible,
        // because tapping it after access is granted opens the recording diagnostics.
        ui.callPermission.show(!data.demo && !calls)
        ui.audioPermission.show(!data.demo)
        ui.sync.show(true)
        ui.switchAccount.show(!data.demo)
        ui.logout.text = if (data.demo) "退出演示模式" else "退出账号"
        ui.account.text = when {
            data.demo -> "本地演示 · 未连接服务器"
            // Demo is tested first, then the admin branches before the plain ones, so an admin on
            // the fixed local address gets the admin test-account label.
            admin && data.server == CallListRepo.LOCAL_TEST_URL -> "管理视角 · 本机测试账号"
            admin -> "管理视角 · 已连接服务"
            data.server == CallListRepo.LOCAL_TEST_URL -> "本机测试账号 · USB 连接"
            else -> "工作账号 · 已连接服务"
        }
        val status = data.syncInfo()
        // Audio errors are counted together with follow-up failures. For example, 2 failed
        // follow-ups and 3 audio errors display as "失败 5".
        val failures = status.failures.size + status.audioErrors
        ui.syncText.text = if (data.demo) {
            "待同步 0 · 失败 0\n数据仅保存在本次演示"
        } else {
            "待同步 ${status.queued} · 失败 $failures"
        }
        // Rows are rebuilt from scratch on each refresh, so repeated refreshes never stack
        // duplicate rows.
        ui.failures.removeAllViews()
        status.failures.forEach { (id, reason) ->
            ui.failures.addView(
                TextView(ctx).apply {
                    text = "跟进同步失败 · $reason"
                    setTextColor(ctx.color(R.color.red))
                    setPadding(0, ctx.dp(6), 0, ctx.dp(6))
                    setOnClickListener {
                        MaterialAlertDialogBuilder(ctx)
                            .setTitle("移除这条失败操作？")
                            .setMessage(reason)
                            .setNegativeButton("保留", null)
                            .setPositiveButton("移除") { _, _ ->
                                try {
                                    // If dismissFailure throws, refresh is skipped, the row stays,
                                    // and the error is shown.
                                    data.dismissFailure(id)
                                    refresh()
                                } catch (e: Exception) {
                                    host.showError(e)
                                }
                            }
                            .show()
                    }
                }
            )
        }
        // Audio errors get a single summary row with no click handler, so they cannot be dismissed
        // from this screen.
        if (status.audioErrors > 0) {
            ui.failures.addView(
                TextView(ctx).apply {
                    text = "${status.audioErrors} 条录音同步失败，请检查录音格式或匹配情况。"
                    setTextColor(ctx.color(R.color.red))
                }
            )
        }
    }

    private fun recordings() {
        val ctx = requireContext()
        if (UploadTask.canReadRecordings(ctx)) {
            tasks.launch {
                // The scan runs on the IO dispatcher, and the dialog is built after withContext
                // returns.
                val detail = withContext(Dispatchers.IO) { RecordingScanner.diagnostics(ctx) }
                MaterialAlertDialogBuilder(ctx)
                    .setTitle("系统录音目录诊断")
                    .setMessage(detail)
                    .setPositiveButton("关闭", null)
                    .show()
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Before Android R this runtime permission applies, and its result reaches the
            // requestPermission callback, which refreshes.
            requestPermission.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
        } else {
            // From R onward this opens the all-files-access page with no result callback, so the
            // onResume refresh picks up the change. If no activity handles the intent, a toast is
            // shown instead.
            try {
                startActivity(
                    Intent(
                        Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:${ctx.packageName}")
                    )
                )
            } catch (e: ActivityNotFoundException) {
                host.toast("请在系统设置中检查慧客云客的文件权限")
            }
        }
    }
}
