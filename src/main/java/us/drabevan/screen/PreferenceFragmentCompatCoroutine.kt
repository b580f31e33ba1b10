/*
 * Runs background work for a preference screen as coroutines tied to the fragment's lifecycle,
 * keyed by string tag so callers can check or cancel each one. A launch calls the listener's
 * pre-execute hook on the main thread, runs its work on the IO dispatcher and returns to the main
 * thread for the post-execute hook. Every job is a child of one scope job that onDestroy cancels
 * and onCreate replaces.
 */
package us.drabevan.screen

import android.os.Bundle
import android.util.Log
import androidx.preference.PreferenceFragmentCompat
import com.ar.coroutinesupport.DebugLoggable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.UiTaskListener

abstract class PreferenceFragmentCompatCoroutine : PreferenceFragmentCompat(), CoroutineScope, DebugLoggable {
    override val tagName: String = javaClass.simpleName
    private val tagCurrentJob = "current"
    /**
     * Tag to job; launching again with an existing tag overwrites the entry, and cancelJob removes
     * it.
     */
    private val mapJobs: MutableMap<String, Job> = mutableMapOf()

    /**
     * Parent of every launched job; it is a var so onCreate can swap in a fresh one after
     * cancellation.
     */
    private var scopeJob: Job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + scopeJob

    private suspend fun <T> startJob(listener: UiTaskListener<T>): T {
        return withContext(Dispatchers.IO) {
            listener.onDoingJob()
        }
    }

    fun cancelCoroutine() {
        logDebug("cancelCoroutine")
        // Cancelling the context's job cancels scopeJob and with it every child launched from this
        // scope.
        coroutineContext.cancel()
    }

    fun cancelJob() = cancelJob(tagCurrentJob)

    fun cancelJob(tag: String) {
        logDebug("cancelJob $tag")
        val currentJob = mapJobs[tag]
        currentJob?.run {
            if (!currentJob.isCancelled)
                currentJob.cancel()
            mapJobs.remove(tag)
        }
    }

    fun isJobActive() = isJobActive(tagCurrentJob)

    fun isJobActive(tag: String): Boolean {
        Log.d("TAG", "isJobActive $tag ${mapJobs[tag]?.isActive}")
        return mapJobs[tag]?.isActive ?: false
    }

    fun isJobActiveAndNotCanceled() = isJobActiveAndNotCanceled(tagCurrentJob)

    fun isJobActiveAndNotCanceled(tag: String): Boolean {
        logDebug("isJobActiveAndNotCanceled $tag ${mapJobs[tag]?.isActive}")
        // An unknown or removed tag gives false, which blocks the post-execute callback in
        // launchJob.
        return mapJobs[tag]?.run { isActive && !isCancelled } ?: false
    }

    fun isScopeActive(): Boolean {
        val job = coroutineContext[Job]
        return job?.isActive ?: true
    }

    fun <T> launchJob(listener: UiTaskListener<T>) {
        launchJob(tagCurrentJob, listener)
    }

    fun <T> launchJob(tag: String, listener: UiTaskListener<T>) {
        logDebug("launchJob(${listener.javaClass.simpleName})")
        // When called on the main thread, the body is dispatched later, so this entry is stored
        // before the check below reads it.
        mapJobs[tag] = launch {
            listener.onPreExecuteOnUI()
            val result = startJob(listener)
            // Skips the UI callback if cancelJob removed or cancelled the job while the IO work
            // was running.
            if (mapJobs[tag] != null && isJobActiveAndNotCanceled(tag)) {
                listener.onPostExecuteOnUI(result)
            }
        }
    }

    /**
     * onDestroy cancels the scope, and the activity adds the same fragment again on a later
     * visit, so that visit gets a new one.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A cancelled parent would make every new launch cancelled at once, so a fresh Job is
        // needed before any launch.
        if (scopeJob.isCancelled) {
            scopeJob = Job()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        logDebug("onDestroy()")
        cancelCoroutine()
        cancelJob()
    }
}
