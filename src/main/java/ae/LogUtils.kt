/*
 * Sends debug and info messages to logcat under one fixed tag.
 */
package ae

import android.util.Log

/** 日志工具 */
object LogUtils {
    private const val TAG = "LogUtils"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun i(msg: String) {
        Log.i(TAG, msg)
    }
}
