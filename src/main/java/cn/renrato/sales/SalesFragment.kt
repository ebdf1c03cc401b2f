/*
 * Gives sales fragments a main-thread coroutine scope tied to the view lifecycle, plus access to
 * MainActivity and its sales data. The scope exists from onViewCreated until onDestroyView cancels
 * it, so tasks throws outside that window.
 */
package cn.renrato.sales

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

abstract class SalesFragment(layout: Int) : Fragment(layout) {
    private var activeScope: CoroutineScope? = null
    protected val tasks: CoroutineScope
        get() = checkNotNull(activeScope)
    // Fragment.getHost() is final, so the getter needs its own JVM name
    @get:JvmName("getMainHost")
    protected val host get() = requireActivity() as MainActivity
    protected val sales get() = host.sales

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // SupervisorJob keeps one failed task from cancelling the others.
        activeScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    }

    override fun onDestroyView() {
        // Cancels running tasks before the view is torn down by super.
        activeScope?.cancel()
        activeScope = null
        super.onDestroyView()
    }

    open fun refresh() = Unit
}
