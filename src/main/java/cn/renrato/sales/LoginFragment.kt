/*
 * Shows a screen that either signs in or registers an account, with an optional server address
 * field. renderMode sets the labels and whether the name field is shown, based on registerMode.
 * When the main button is tapped, the entered values are checked first. Then host.register or
 * host.login runs in a coroutine on tasks, with both buttons disabled until it finishes. The demo
 * button below them opens the offline demo through host.enterDemo.
 */
package cn.renrato.sales

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import cn.renrato.sales.databinding.FragmentLoginBinding
import com.google.android.material.button.MaterialButton
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

class LoginFragment : SalesFragment(R.layout.fragment_login) {
    /**
     * Only controls whether the server field is visible; its text is read either way.
     */
    private var serverOpen = false
    /**
     * Read by both renderMode and the click handler, so the request sent always matches the labels
     * shown.
     */
    private var registerMode = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ui = FragmentLoginBinding.bind(view)
        val default = host.defaultServer()
        if (ui.server.text.isNullOrBlank()) ui.server.setText(default)
        renderMode(ui)
        ui.enterpriseToggle.setOnClickListener {
            serverOpen = !serverOpen
            ui.serverLayout.show(serverOpen)
            ui.enterpriseToggle.text = if (serverOpen) "收起企业私有部署设置" else "企业私有部署设置"
        }
        ui.register.setOnClickListener {
            registerMode = !registerMode
            renderMode(ui)
        }
        // 演示入口：不登录，直接用离线演示数据体验
        val demo = MaterialButton(requireContext(), null, com.google.android.material.R.attr.borderlessButtonStyle).apply {
            text = "进入演示体验"
            setOnClickListener { host.enterDemo() }
        }
        (ui.register.parent as ViewGroup).let { it.addView(demo, it.indexOfChild(ui.register) + 1) }
        ui.login.setOnClickListener {
            // Trailing slashes are dropped and a blank field falls back to the default, so
            // "host//" becomes "host".
            val server = ui.server.text.toString().trim().trimEnd('/').ifBlank { default }
            val phone = ui.phone.text.toString().trim()
            val password = ui.password.text.toString()
            val name = ui.name.text.toString().trim()
            if (!CallListRepo.validServer(server) || phone.isBlank() || password.isBlank() || (registerMode && name.isEmpty())) {
                ui.error.text = if (registerMode) "请填写有效手机号、姓名和密码（至少8位且含字母数字）" else "请填写有效的员工手机号和密码"
                ui.error.show(true)
                return@setOnClickListener
            }
            ui.error.show(false)
            ui.login.isEnabled = false
            ui.register.isEnabled = false
            tasks.launch {
                try {
                    if (registerMode) host.register(server, phone, name, password) else host.login(server, phone, password)
                } catch (exception: Exception) {
                    // Cancellation is rethrown rather than shown as an error, so the coroutine
                    // still ends as cancelled.
                    if (exception is CancellationException) {
                        throw exception
                    }
                    ui.error.text = uiError(exception)
                    ui.error.show(true)
                } finally {
                    // Runs after success, failure or cancellation, so the buttons never stay
                    // disabled.
                    ui.login.isEnabled = true
                    ui.register.isEnabled = true
                }
            }
        }
    }

    private fun renderMode(ui: FragmentLoginBinding) {
        ui.nameLayout.show(registerMode)
        ui.title.text = if (registerMode) "免费注册个人账号" else "登录工作账号"
        ui.login.text = if (registerMode) "注册并进入" else "登录"
        ui.register.text = if (registerMode) "已有账号？去登录" else "免费注册个人账号"
    }
}
