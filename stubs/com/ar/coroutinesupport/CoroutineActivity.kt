// Stand-in for the coroutinesupport library's CoroutineActivity (an AppCompatActivity that runs UiTaskListener jobs by tag).
package com.ar.coroutinesupport

import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.UiTaskListener

abstract class CoroutineActivity : AppCompatActivity(), DebugLoggable {
    override val tagName: String = javaClass.simpleName
    private val tagCurrentJob = "current"
    /**
     * Launching again with a tag already in use overwrites the entry without cancelling the
     * earlier job.
     */
    private val mapJobs: MutableMap<String, Job> = mutableMapOf()
    /**
     * A failing job does not cancel the others; onDestroy cancels them all.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    fun cancelJob(tag: String) {
        logDebug("cancelJob $tag")
        mapJobs.remove(tag)?.cancel()
    }

    fun isJobActive() = isJobActive(tagCurrentJob)

    fun isJobActive(tag: String): Boolean = mapJobs[tag]?.isActive ?: false

    fun isJobActiveAndNotCanceled(tag: String): Boolean =
        mapJobs[tag]?.run { isActive && !isCancelled } ?: false

    /**
     * onPreExecuteOnUI and onPostExecuteOnUI run on the main thread, onDoingJob on the IO
     * dispatcher. A job cancelled while onDoingJob runs never delivers its result.
     */
    fun <T> launchJob(tag: String, listener: UiTaskListener<T>) {
        logDebug("launchJob(${listener.javaClass.simpleName})")
        mapJobs[tag] = scope.launch {
            listener.onPreExecuteOnUI()
            val result = withContext(Dispatchers.IO) {
                listener.onDoingJob()
            }
            if (isJobActiveAndNotCanceled(tag)) {
                listener.onPostExecuteOnUI(result)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        logDebug("onDestroy()")
        scope.cancel()
    }
}
