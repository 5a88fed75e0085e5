package ae

import android.util.Log

/** 日志工具 */
object q0_2 {
    private const val TAG = "LogUtils"

    fun c(msg: String) {
        Log.d(TAG, msg)
    }

    fun g(msg: String) {
        Log.i(TAG, msg)
    }
}
