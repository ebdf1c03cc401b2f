/*
 * Runs the sales app as a single activity with one fragment container, a bottom navigation bar and
 * a toolbar. The toolbar's scope, search, add, agent-filter and previous/next controls change with
 * the page shown. The session and all list choices live in the SalesState ViewModel, so they
 * survive rotation; render and renderShell turn that state into the visible page and its chrome.
 * Login, register and demo entry all go through startSession, which resets the per-session filters
 * and opens the workspace, while switchAccount clears everything back to the login page. Coroutine
 * work runs on tasks, which is cancelled in onDestroy, and isCurrent lets finished work skip a
 * session that was replaced while it ran.
 */
package cn.renrato.sales

import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import android.widget.PopupMenu
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.work.WorkManager
import cn.renrato.sales.databinding.ActivityMainBinding
import com.google.android.material.chip.Chip
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : AppCompatActivity() {
    private lateinit var prefs: Prefs
    private lateinit var ui: ActivityMainBinding
    internal lateinit var state: SalesState
    /**
     * SupervisorJob keeps one failed launch from cancelling the other jobs in this scope, and
     * Main.immediate runs launches already on the main thread without a dispatch hop.
     */
    internal val tasks = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * DialFlow is tied to this activity's lifecycle, because onPause calls pause and onResume
     * calls offerReturnedCall.
     */
    internal val dialing = DialFlow(this)
    /** A page asked for after the state was saved; onStart shows it. */
    private var pendingPage: Fragment? = null
    /**
     * Throws IllegalStateException when no session exists, so callers such as showFollowup check
     * state.data before reading it.
     */
    internal val sales: SalesData get() = checkNotNull(state.data)
    /**
     * Compares by identity, so the new OnlineSales that onInspectSummary builds counts as a
     * different session, even with the same token.
     */
    internal fun isCurrent(data: SalesData) = state.data === data
    /**
     * These pass-through properties let fragments read and change list state that lives in the
     * ViewModel, so the values outlive a configuration change.
     */
    internal var customerSearch: String
        get() = state.customerSearch
        set(value) { state.customerSearch = value }
    internal var customerDistricts: List<String>
        get() = state.customerDistricts
        set(value) { state.customerDistricts = value }
    internal var listScope: String
        get() = state.listScope
        set(value) { state.listScope = value }
    /**
     * Setting false always gives "mine", so leaving the pool from "team" does not go back to
     * "team".
     */
    internal var publicPool: Boolean
        get() = state.listScope == "pool"
        set(value) { state.listScope = if (value) "pool" else "mine" }
    internal var listSort: String
        get() = state.listSort
        set(value) { state.listSort = value }
    internal var searchOpen: Boolean
        get() = state.searchOpen
        set(value) { state.searchOpen = value }
    internal var leadCriteria: LeadCriteria
        get() = state.leadCriteria
        set(value) { state.leadCriteria = value }
    /**
     * Demo sessions and the logged-out state are never admin; only an online connection that
     * reports isAdmin is.
     */
    internal fun isAdmin(): Boolean = (state.data as? OnlineSales)?.connection?.isAdmin == true
    // 管理员看数据下钻所选坐席（空串 = 全部）；客户管理里「团队客户」也带上所选坐席
    internal fun ownerParam(): String? = if (isAdmin()) state.selectedOwner else null
    /**
     * Passes the owner only in the team scope, so even an admin gets null for "mine" and "pool".
     */
    internal fun customerOwnerParam(): String? =
        if (isAdmin() && state.listScope == "team") state.selectedOwner else null
    /**
     * Stays true while a follow-up sheet is open, so showFollowup refuses to open a second one.
     */
    internal var sheetOpen = false
    /**
     * Any scope that is neither "pool" nor "team" gets the "mine" label.
     */
    internal fun scopeTitle() = when (state.listScope) {
        "pool" -> "公海客户 ▾"
        "team" -> "团队客户 ▾"
        else -> "我的客户 ▾"
    }
    /**
     * Set by bindCustomerChrome and cleared by unbindCustomerChrome; toolbar clicks do nothing
     * while they are null.
     */
    private var customerAddListener: (() -> Unit)? = null
    private var customerScopeListener: ((String) -> Unit)? = null
    private var customerSearchListener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = Prefs(this)
        state = ViewModelProvider(this)[SalesState::class.java]
        // Holds only when the ViewModel is new. After rotation the live session and tab are kept.
        // After process death, the saved demo flag restores a demo session, or else a stored token
        // rebuilds the online one, or else the login page shows.
        if (state.data == null) {
            val connection = prefs.connection()
            state.data = when {
                savedInstanceState?.getBoolean("demo") == true -> DemoSales(applicationContext)
                connection.token.isNotBlank() ->
                    OnlineSales(applicationContext, connection)
                else -> null
            }
            // The saved tab is read only here and defaults to the workspace.
            state.tab = savedInstanceState?.getInt("tab", R.id.nav_work) ?: R.id.nav_work
        }
        ui = ActivityMainBinding.inflate(layoutInflater)
        setContentView(ui.root)

        ui.navigation.setOnItemSelectedListener { openTab(it.itemId); true }
        // Reselecting the current tab refreshes its page instead of replacing it.
        ui.navigation.setOnItemReselectedListener { refreshPage() }
        // 详情页 Toolbar 返回键：退回到原来的页签（客户管理 / 回访）
        ui.toolbar.setNavigationOnClickListener { selectTab(state.tab) }
        ui.exitDemo.setOnClickListener { switchAccount() }
        ui.toolbarScope.setOnClickListener { showScopeMenu() }
        ui.toolbarSearch.setOnClickListener { customerSearchListener?.invoke() }
        ui.toolbarAdd.setOnClickListener { customerAddListener?.invoke() }
        ui.prevCustomer.setOnClickListener { shiftDetail(-1) }
        ui.nextCustomer.setOnClickListener { shiftDetail(1) }

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                when {
                    currentPage() is CustomerDetailFragment -> selectTab(state.tab)   // 回到原页签
                    state.data == null || state.tab == R.id.nav_work -> {
                        // Turning this callback off before dispatching again lets the system's
                        // default back action close the activity instead of coming back here. It is
                        // turned on again, since the system may keep the activity for a later return.
                        isEnabled = false
                        onBackPressedDispatcher.onBackPressed()   // 退出应用
                        isEnabled = true
                    }
                    else -> selectTab(R.id.nav_work)              // 子页签退回工作台优先
                }
            }
        })

        // After recreation the fragment manager has already restored the page, so it is kept with
        // its state and only the chrome is redrawn.
        val restored = currentPage()
        if (state.data == null) {
            render(LoginFragment())
        } else if (restored != null && restored !is LoginFragment) {
            // 旋转后保留当前页，同步底部导航选中态
            ui.navigation.menu.findItem(state.tab)?.isChecked = true
            renderShell(restored)
        } else {
            // On first launch, or when a login page is left over although a session exists, the
            // stored tab is opened fresh.
            selectTab(state.tab)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only a demo flag is saved, because an online session is rebuilt from the token stored in
        // prefs.
        outState.putBoolean("demo", state.data?.demo == true)
        outState.putInt("tab", state.tab)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        // Committed at once, so no page of an ended session resumes and reads it.
        pendingPage?.let { pendingPage = null; render(it); supportFragmentManager.executePendingTransactions() }
    }

    override fun onResume() {
        super.onResume()
        // Demo and logged-out sessions neither sync nor offer a returned call.
        val online = state.data as? OnlineSales ?: return
        startSyncIfNeeded()
        dialing.offerReturnedCall(online)
    }

    override fun onPause() {
        dialing.pause()
        super.onPause()
    }

    override fun onDestroy() {
        tasks.cancel(); super.onDestroy()
    }

    internal fun defaultServer(): String = prefs.connection().server.ifBlank { "https://crm.example" }

    internal suspend fun login(server: String, phone: String, password: String) {
        // The blank-token connection is used only to send the login request, which runs on the IO
        // dispatcher.
        val candidate = Connection(server, "", "")
        val result = withContext(Dispatchers.IO) { candidate.fetchLogin(phone, password, applicationContext) }
        // getString throws when sessionToken or agentId is missing, so nothing is stored;
        // optString gives an empty role or name when they are absent.
        val connection = Connection(
            server, result.getString("sessionToken"), result.getString("agentId"),
            result.optString("role"), result.optString("name"),
        )
        // The connection is saved before the session starts, so a restart after process death
        // finds the token.
        prefs.setConnection(connection)
        startSession(OnlineSales(applicationContext, connection))
        startSyncIfNeeded()
    }

    internal suspend fun register(server: String, phone: String, name: String, password: String) {
        val candidate = Connection(server, "", "")
        val result = withContext(Dispatchers.IO) { candidate.fetchRegister(phone, name, password, applicationContext) }
        val connection = Connection(
            server, result.getString("sessionToken"), result.getString("agentId"),
            result.optString("role"), result.optString("name"),
        )
        prefs.setConnection(connection)
        startSession(OnlineSales(applicationContext, connection))
        startSyncIfNeeded()
    }

    private var observingSync = false
    private fun observeSync() {
        // startSyncIfNeeded runs on every resume; the flag keeps a second observer from being
        // added for the same activity.
        if (observingSync) return
        observingSync = true
        // LiveData delivers its current value on observe. With -1 the first callback only records
        // the count, so a first emission of 2 finished sets 2 without refreshing, and a later 3
        // refreshes the page.
        val finishedCount = Ref.IntRef().apply { element = -1 } // 用于忽略首次推送的初始状态
        WorkManager.getInstance(this)
            .getWorkInfosForUniqueWorkLiveData("sales-sync")
            .observe(this, LifecycleObserverAdapter(ObserveSyncCallback(this, finishedCount)))
    }

    internal fun enterDemo() {
        // Demo mode is allowed only while no token is stored; otherwise check throws
        // IllegalStateException.
        check(prefs.connection().token.isBlank())
        startSession(DemoSales(applicationContext))
    }

    private fun startSession(data: SalesData) {
        currentFocus?.let {
            getSystemService(InputMethodManager::class.java)
                ?.hideSoftInputFromWindow(it.windowToken, 0)
        }
        state.data = data
        // The owner filter and the agent list are cleared so one admin's choice does not carry
        // into the next session.
        state.selectedOwner = ""
        state.inspectAgents = emptyList()
        selectTab(R.id.nav_work)
    }

    /** 已登录联网账号时启动同步并监听。 */
    private fun startSyncIfNeeded() {
        val online = state.data as? OnlineSales ?: return
        observeSync()
        // Schedules the periodic upload and also starts a sync right away.
        UploadWorker.periodic(this)
        online.sync()
    }

    internal fun switchAccount() {
        val wasOnline = state.data as? OnlineSales
        // Keeps the server but drops the token and agent, so the next launch shows the login page
        // and defaultServer still offers the last server.
        if (wasOnline != null) prefs.setConnection(Connection(wasOnline.server, "", ""))
        state.data = null
        state.tab = R.id.nav_work
        state.customerSearch = ""
        state.customerDistricts = emptyList()
        state.listScope = "mine"
        state.listSort = "uncalled_first"
        state.searchOpen = false
        state.leadCriteria = LeadCriteria()
        state.selectedOwner = ""
        state.inspectAgents = emptyList()
        state.detailIds = emptyList()
        render(LoginFragment())
    }

    internal suspend fun logout() {
        // The session is captured before the call suspends, so a later session change can be
        // noticed.
        val current = sales
        try {
            current.logout()
        } catch (error: HttpFailure) {
            // A 401 means the server no longer accepts the session, so the local logout still goes
            // ahead; any other failure goes up to the caller.
            if (error.status != 401) throw error
        }
        // Skips the reset if another session took over while the logout call was running.
        if (isCurrent(current)) switchAccount()
    }

    internal fun selectTab(id: Int) {
        if (state.data == null) return
        // The item is marked checked here, and the page is then opened by a direct call.
        ui.navigation.menu.findItem(id)?.isChecked = true
        openTab(id)
    }

    private fun openTab(id: Int) {
        if (state.data == null) return
        state.tab = id
        // nav_work and any unknown id both open the workspace.
        render(when (id) {
            R.id.nav_customers -> CustomersFragment()
            R.id.nav_followups -> RemindersFragment()
            R.id.nav_profile -> ProfileFragment()
            else -> WorkspaceFragment()
        })
    }

    internal fun detail(id: String, ids: List<String> = emptyList()) {
        // The ordered id list for previous/next is stored before rendering, so syncDetailSwitcher
        // reads the new sequence.
        state.detailIds = ids
        val page = currentPage() as? CustomerDetailFragment
        // An open detail page is reused without a new transaction; renderShell then updates the
        // toolbar and switcher.
        if (page != null) {
            page.showCustomer(id, ids)
            renderShell(page)
        } else {
            render(CustomerDetailFragment.forCustomer(id, ids))
        }
    }

    private fun shiftDetail(delta: Int) {
        val ids = state.detailIds
        val detailPage = currentPage() as? CustomerDetailFragment ?: return
        // With ids [a, b, c] and b shown, index 1 plus -1 opens a. At a, -1 gives -1, which is
        // outside the indices, so nothing happens; a current id not in the list gives index -1 and
        // is also ignored.
        val index = ids.indexOf(detailPage.currentId())
        val next = index + delta
        if (index >= 0 && next in ids.indices) detail(ids[next], ids)
    }

    internal fun syncDetailSwitcher(currentId: String) {
        val ids = state.detailIds
        val index = ids.indexOf(currentId)
        // A list of one id, or a current id not in the list, disables both buttons.
        val hasSequence = currentPage() is CustomerDetailFragment && ids.size > 1 && index >= 0
        ui.detailSwitcher.show(currentPage() is CustomerDetailFragment)
        ui.prevCustomer.isEnabled = hasSequence && index > 0
        ui.nextCustomer.isEnabled = hasSequence && index < ids.lastIndex
        ui.prevCustomer.alpha = if (ui.prevCustomer.isEnabled) 1f else 0.35f
        ui.nextCustomer.alpha = if (ui.nextCustomer.isEnabled) 1f else 0.35f
    }

    private fun render(fragment: Fragment) {
        // A commit after the state is saved would throw, so the page is kept until onStart shows
        // it.
        if (supportFragmentManager.isStateSaved) { pendingPage = fragment; return }
        // The chrome is updated before the asynchronous commit, so the toolbar matches the new
        // page at once.
        renderShell(fragment)
        supportFragmentManager.beginTransaction().setReorderingAllowed(true)
            .replace(R.id.content, fragment).commit()
    }

    private fun renderShell(fragment: Fragment) {
        val isDetail = fragment is CustomerDetailFragment
        val loggedIn = state.data != null
        ui.toolbar.show(loggedIn)
        ui.demoBanner.show(state.data?.demo == true)
        // The detail page hides the bottom bar and is left through the toolbar arrow or back.
        ui.navigation.show(loggedIn && !isDetail)
        val customers = fragment is CustomersFragment
        ui.customerChrome.show(customers)
        ui.toolbarScope.text = scopeTitle()
        // Customers cannot be added while the public pool is shown.
        ui.toolbarAdd.show(customers && state.listScope != "pool")
        // 管理员登录后显示坐席栏；登录页、个人资料页不显示，客户页仅「团队客户」显示
        val showInspect = isAdmin() && loggedIn && fragment !is LoginFragment && fragment !is ProfileFragment &&
            (fragment !is CustomersFragment ||
                state.listScope == "team")
        ui.inspectBar.show(showInspect)
        // The chip row is rebuilt on every render where the bar shows.
        if (showInspect) bindInspectAgents()
        ui.toolbar.title = when {
            customers -> ""
            fragment is RemindersFragment -> "回访"
            fragment is ProfileFragment -> "我的"
            fragment is CustomerDetailFragment -> "客户详情"
            else -> "工作台"
        }
        ui.toolbar.subtitle = if (customers) "" else getString(R.string.app_name)
        if (isDetail) {
            ui.toolbar.setNavigationIcon(R.drawable.ic_back)
            ui.toolbar.navigationContentDescription = "返回"
            syncDetailSwitcher((fragment as CustomerDetailFragment).currentId())
        } else {
            ui.toolbar.navigationIcon = null
            ui.detailSwitcher.show(false)
        }
    }

    // 客户页的 Toolbar 控件由它托管（Fragment 挂载/销毁时绑定与解绑）
    internal fun bindCustomerChrome(onScope: (String) -> Unit, onAdd: () -> Unit, onSearch: () -> Unit) {
        customerScopeListener = onScope
        customerAddListener = onAdd
        customerSearchListener = onSearch
        ui.toolbarScope.text = scopeTitle()
        showCustomerAdd(state.listScope != "pool")
    }

    internal fun unbindCustomerChrome() {
        customerScopeListener = null
        customerAddListener = null
        customerSearchListener = null
    }

    internal fun showCustomerAdd(visible: Boolean) {
        // Shows only with a session and the customers page, whatever the argument says.
        ui.toolbarAdd.show(state.data != null && currentPage() is CustomersFragment && visible)
    }

    private fun showScopeMenu() {
        val menu = PopupMenu(this, ui.toolbarScope)
        menu.menu.add(0, 1, 0, "我的客户")
        menu.menu.add(0, 2, 1, "公海客户")
        if (isAdmin()) menu.menu.add(0, 3, 2, "团队客户")
        menu.setOnMenuItemClickListener { item ->
            val scope = when (item.itemId) { 2 -> "pool"; 3 -> "team"; else -> "mine" }
            // Picking the scope already shown does nothing, and the fragment's listener, not this
            // menu, changes the state.
            if (scope != state.listScope) customerScopeListener?.invoke(scope)
            ui.toolbarScope.text = scopeTitle()
            true
        }
        menu.show()
    }

    // 收到坐席总览：同步坐席元数据、角色自修复，并只按需刷新坐席栏
    internal fun onInspectSummary(summary: Summary) {
        if (!isAdmin()) return
        val online = state.data as? OnlineSales ?: return
        // When the server reports a different role, it is saved and a new OnlineSales is built.
        // isAdmin then follows the new role, and isCurrent becomes false for work holding the old
        // session.
        if (summary.role.isNotBlank() && summary.role != online.connection.role) {
            val updated = online.connection.copy(role = summary.role)
            prefs.setConnection(updated)
            state.data = OnlineSales(applicationContext, updated)
        }
        // Chips are rebuilt only when the agent list changed and the bar is on screen.
        if (state.inspectAgents != summary.agents) {
            state.inspectAgents = summary.agents
            if (ui.inspectBar.isShown) bindInspectAgents()
        }
    }

    // 管理员查看：按坐席筛选的 Chip 栏
    private fun bindInspectAgents() {
        val group = ui.inspectAgents
        val selected = state.selectedOwner
        // The listener is removed during the rebuild, so checking the new chips does not fire a
        // refresh.
        group.setOnCheckedStateChangeListener(null)
        group.removeAllViews()
        // The empty tag means all agents, which matches an empty selectedOwner.
        filterChip("全部坐席").apply { tag = ""; isChecked = selected.isEmpty() }.also(group::addView)
        state.inspectAgents.forEach {
            // An agent with a blank name is shown by its id.
            filterChip(it.name.ifBlank { it.id }).apply {
                tag = it.id; isChecked = it.id == selected
            }.also(group::addView)
        }
        group.setOnCheckedStateChangeListener { _, _ ->
            val chip = group.findViewById<Chip>(group.checkedChipId) ?: return@setOnCheckedStateChangeListener
            val next = chip.tag as? String ?: ""
            // Re-selecting the current owner does not refresh the page.
            if (next == state.selectedOwner) return@setOnCheckedStateChangeListener
            state.selectedOwner = next
            refreshPage()
        }
    }

    // 切回「我的客户」：重置范围并刷新（可选顺手启动拨号队列）
    internal fun openMyCustomers(startDial: Boolean = false) {
        state.listScope = "mine"
        // The scope label and add button are updated directly, because the customers page may
        // already be showing.
        ui.toolbarScope.text = scopeTitle()
        showCustomerAdd(true)
        refreshPage()
        if (startDial) startQueue()
    }

    private fun currentPage(): Fragment? = supportFragmentManager.findFragmentById(R.id.content)

    internal fun refreshPage() {
        (currentPage() as? SalesFragment)?.refresh()
    }

    internal fun startQueue() {
        dialing.beginQueue()
    }

    internal fun dial(customer: Customer) {
        dialing.dial(customer, false)
    }

    internal fun showFollowup(customer: Customer, draft: Draft? = null): Boolean {
        // Returns false when a sheet is already open, no session exists, or the state is saved, so
        // the caller knows nothing opened.
        if (sheetOpen || state.data == null || supportFragmentManager.isStateSaved) return false
        val current = sales
        sheetOpen = true
        var advanceAfterDismiss = false
        tasks.launch {
            try {
                // The sheet's result says whether the dial queue should move on after it closes.
                advanceAfterDismiss = FollowupSheet.show(this@MainActivity, current, customer, draft)
            } catch (error: Exception) {
                showError(error)
            } finally {
                // The flag is cleared even when the sheet fails, so later sheets can still open.
                sheetOpen = false
            }
            // The queue continues with the next lead only if the same session is still active.
            if (advanceAfterDismiss && isCurrent(current)) dialing.nextInQueue(customer.id)
        }
        return true
    }

    internal fun saveResult(customer: Customer, draftId: String = "", edit: ResultEdit): Boolean {
        try {
            val current = sales
            // Any exception from saving is shown as a toast, and false tells the caller the save
            // failed.
            current.save(customer, draftId, edit)
            toast(
                if (current.demo) "演示结果已保存"
                else "已保存到本机，联网后同步"
            )
            refreshPage()
            return true
        } catch (error: Exception) {
            showError(error)
            return false
        }
    }

    internal fun showError(error: Throwable) {
        // Cancellation is rethrown so coroutine cancellation keeps going instead of showing a
        // toast.
        if (error is CancellationException) throw error
        toast(uiError(error))
        // A 401 on an online session means the token was rejected, so the user is sent back to
        // login.
        if (error is HttpFailure && error.status == 401 && state.data is OnlineSales) {
            switchAccount()
        }
    }

    internal fun toast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
