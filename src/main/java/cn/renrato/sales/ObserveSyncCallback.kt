/*
 * Counts finished background sync jobs on each update and refreshes the online page when that
 * count rises.
 */
package cn.renrato.sales

import androidx.work.WorkInfo

import kotlin.jvm.internal.Ref

// 后台同步作业已完成的数目比上次记下的多时，若当前是在线页就刷新一遍；
// 上次的数目为负（尚未记过）时只记下这次完成了几个。
internal class ObserveSyncCallback(
    private val activity: MainActivity,
    private val finishedCount: Ref.IntRef,
) : (List<WorkInfo>) -> Unit {

    override fun invoke(jobs: List<WorkInfo>) {
        val finished = jobs.count { it.state.isFinished }
        // For example, stored 2 and now 3 finished triggers a refresh. Stored 3 and now 1 finished
        // does not, and the baseline becomes 1.
        val newFinished = finishedCount.element >= 0 && finished > finishedCount.element
        finishedCount.element = finished
        if (newFinished) {
            if (activity.state.data is OnlineSales) {
                activity.refreshPage()
            }
        }
    }
}
