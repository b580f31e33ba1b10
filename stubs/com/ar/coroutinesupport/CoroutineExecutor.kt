// Stand-in for the coroutinesupport library's CoroutineExecutor (runs a UiTaskListener in a given scope).
package com.ar.coroutinesupport

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.UiTaskListener

class CoroutineExecutor(private val scope: CoroutineScope) {

    /**
     * onPreExecuteOnUI and onPostExecuteOnUI run on the scope's dispatcher, onDoingJob on the IO
     * dispatcher. Cancelling the scope's job drops the result.
     */
    fun <T> execute(listener: UiTaskListener<T>) {
        scope.launch {
            listener.onPreExecuteOnUI()
            val result = withContext(Dispatchers.IO) {
                listener.onDoingJob()
            }
            listener.onPostExecuteOnUI(result)
        }
    }
}
