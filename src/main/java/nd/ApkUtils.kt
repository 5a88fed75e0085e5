/*
 * Returns true when the package manager can parse the archive at path.
 */
package nd

import android.content.Context

/** APK 工具 */
object ApkUtils {
    /** 是否为可解析的安装包 */
    fun isValid(context: Context, path: String): Boolean {
        return context.packageManager.getPackageArchiveInfo(path, 0) != null
    }
}
