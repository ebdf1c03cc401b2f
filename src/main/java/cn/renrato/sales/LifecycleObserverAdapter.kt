/*
 * Lets a Kotlin function act as an Observer of sync job lists by passing each change straight to
 * it.
 */
package cn.renrato.sales

import androidx.lifecycle.Observer
import androidx.work.WorkInfo

import kotlin.jvm.internal.FunctionAdapter

internal class LifecycleObserverAdapter(private val function: Function1<List<WorkInfo>, Unit>) :
    Observer<List<WorkInfo>>, FunctionAdapter {

    override fun onChanged(value: List<WorkInfo>) {
        function.invoke(value)
    }

    /**
     * Equality and hashing both use the wrapped function, so two adapters around the same function
     * count as one observer.
     */
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> &&
            other is FunctionAdapter &&
            functionDelegate == other.functionDelegate
    }

    override fun hashCode(): Int = functionDelegate.hashCode()

    override fun getFunctionDelegate(): kotlin.Function<*> = function
}
