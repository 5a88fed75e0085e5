/*
 * Downloads a URL into a file on a new thread and reports the result on the main thread.
 */
package com.cyvadex.commonsdk.network.fileload

import android.os.Handler
import android.os.Looper

import java.io.File
import java.net.URL

object HttpRequest {

    /** 下载结果，在主线程回调 */
    interface Callback {
        fun onSuccess()
        fun onFailure(e: Exception)
    }

    /** 在后台线程把 url 下载到 file，失败时不留下文件 */
    fun download(url: String, file: File, callback: Callback) {
        // The handler is bound to the main looper, so callbacks land on the UI thread whatever
        // thread called download.
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                file.parentFile?.mkdirs()
                // Both streams are closed by use even when copying throws, and an existing file is
                // truncated and overwritten.
                URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                main.post { callback.onSuccess() }
            } catch (e: Exception) {
                file.delete()
                main.post { callback.onFailure(e) }
            }
        }.start()
    }
}
