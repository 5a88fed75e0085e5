/*
 * Shared strings: the app's own URI scheme and the APK cache subdirectory.
 */
package com.cyvadex.question.mvp.bean

object Constant {
    /** 应用自己的 scheme */
    const val APP_TYPE = "statisticiancj"

    /** 下载的 APK 所在目录 */
    const val OTHER_APK_CACHE_PATH = "/apk/"
}
