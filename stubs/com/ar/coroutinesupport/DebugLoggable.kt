// Stand-in for the coroutinesupport library's DebugLoggable (debug logging under a tag).
package com.ar.coroutinesupport

import android.util.Log

interface DebugLoggable {
    val tagName: String

    fun logDebug(msg: String) {
        Log.d(tagName, msg)
    }
}
