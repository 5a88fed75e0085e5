/*
 * Passes a finished APK download to WebSchemeRedirect.openFile, or on failure logs the stack trace
 * and toasts "download failed".
 */
package com.cyvadex.question.mvp.web

import ae.ToastUtils

import com.cyvadex.commonsdk.network.fileload.HttpRequest

import java.io.File

/** APK 下载完成后打开安装 */
class DownloadApkCallback(private val file: File) : HttpRequest.Callback {

    override fun onSuccess() {
        WebSchemeRedirect.openFile(file)
    }

    override fun onFailure(e: Exception) {
        e.printStackTrace()
        ToastUtils.show("下载失败")
    }
}
