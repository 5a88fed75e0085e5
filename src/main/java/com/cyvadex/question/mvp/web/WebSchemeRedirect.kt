/*
 * Routes links tapped in web content to app screens. A UriMatcher built from the UriDefine entries
 * turns a URI's authority and path into an enum value, and each handleWebClick overload then
 * starts WelcomeActivity or MainActivity with the URI attached as an extra. The String overloads
 * first screen out empty input and .apk links; the .apk path either installs a cached copy through
 * a FileProvider content URI or downloads into a per-URL cache file. The matcher is filled once in
 * the companion's init block, and the enum constructors read AUTHORITY there, so AUTHORITY must be
 * initialized before that block runs.
 */
package com.cyvadex.question.mvp.web

import ae.LogUtils
import ae.ToastUtils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.UriMatcher
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import androidx.core.content.FileProvider

import com.cyvadex.commonsdk.bean.NoProguard
import com.cyvadex.commonsdk.bean.UserInfoModel
import com.cyvadex.commonsdk.network.fileload.HttpRequest
import com.cyvadex.question.App
import com.cyvadex.question.R
import com.cyvadex.question.mvp.activity.MainActivity
import com.cyvadex.question.mvp.activity.WelcomeActivity
import com.cyvadex.question.mvp.bean.Constant

import java.io.File
import java.net.MalformedURLException
import java.net.URL
import java.security.NoSuchAlgorithmException
import java.util.regex.Pattern

import nd.ApkUtils
import nd.HashUtils

/**
 * No instances are made; all behavior lives in the companion object.
 */
class WebSchemeRedirect private constructor() : NoProguard {

    companion object {
        val TAG = "WebSchemeRedirect"

        /**
         * Captures the digits that follow a slash, e.g. path /buy/42 gives 42.
         */
        private val ID_PATTERN = Pattern.compile("/(\\d+)")
        /**
         * Replaced in the init block below, which fills a fresh matcher; match codes are UriDefine
         * ordinals, and unknown URIs give NO_MATCH (-1).
         */
        private var URI_MATCHER = UriMatcher(UriMatcher.NO_MATCH)

        val Scheme = "statisticiancj://"
        val AUTHORITY = "com.cyvadex.statisticiancj"

        /**
         * Prefix for links this class recognises, e.g. OPENURL + "/my" matches MY (code 2);
         * UriMatcher compares only authority and path, so the scheme itself is never checked.
         */
        val OPENURL = Scheme + AUTHORITY

        @JvmOverloads
        fun handleWebClick(context: Activity, uri: Uri, title: String = "", params: Bundle? = null, handleAll: Boolean, adsBoolean: Boolean = false): Boolean {
            Log.i(TAG, "bundle = $params" + "-uri=" + uri)
            val bundle = params ?: Bundle()

            val intentRedirect = Intent()
            intentRedirect.data = uri
            val code = URI_MATCHER.match(uri)
            Log.d(WebSchemeRedirect.TAG, "code=$code")

            // Codes are ordinals, so the range check maps 3 to BUY and turns -1 into null, which
            // falls to the else branch.
            val urlDefine: UriDefine?
            if (code >= 0 && code < UriDefine.values().size) {
                urlDefine = UriDefine.values()[code]
            } else {
                urlDefine = null
            }
            Log.i(TAG, "hhh---,uri=" + uri + "--handleWebClick = " + urlDefine)

            // Every branch launches WelcomeActivity and they differ only in extras: BUY and the
            // fallback pass the full URI under "uri", while MAIN passes none.
            when (urlDefine) {
                WebSchemeRedirect.UriDefine.BUY -> {
                    val intent = Intent()
                    intent.setClass(context, WelcomeActivity::class.java)
                    intent.putExtra("uri", uri.toString())
                    context.startActivity(intent)
                }
                WebSchemeRedirect.UriDefine.MAIN -> {
                    val intent = Intent()
                    intent.setClass(context, WelcomeActivity::class.java)
                    context.startActivity(intent)
                }
                else -> {
                    LogUtils.d("====>WebSchemeRedirect 22222")
                    // Null when the link has no param query, e.g. a link ending in ?param=7 gives
                    // "7".
                    var param: String? = uri.getQueryParameter("param")
                    intentRedirect.putExtra("param", param)
                    intentRedirect.data = uri

                    intentRedirect.putExtra("uri", uri.toString())
                    intentRedirect.setClass(context, WelcomeActivity::class.java)
                    context.startActivity(intentRedirect)
                }
            }


            // Always reports the link as handled, including unmatched URIs.
            return true
        }

        /**
         *
         * @param context [Activity]
         * @param uri       打开的URL
         * @param params    传的参数
         * @param handleAll 是否传输入的URL
         */
        @JvmOverloads
        fun handleWebClick(context: Activity, uri: Uri, params: Bundle?,
                           handleAll: Boolean, isFromMC: Boolean, isPush: Boolean = false, themeRes: Int = R.color.white): Boolean {
            // Unlike the overload above, extras use the key "dataUri", and unmatched URIs start
            // nothing; the return value then reports whether the link counts as consumed.
            LogUtils.i("bundle = $params")
            val bundle = params ?: Bundle()

            val intentRedirect = Intent()
            intentRedirect.data = uri
            val code = URI_MATCHER.match(uri)
            val urlDefine: WebSchemeRedirect.UriDefine?
            if (code >= 0 && code < UriDefine.values().size) {
                urlDefine = UriDefine.values()[code]
            } else {
                urlDefine = null
            }

            LogUtils.i("hhh---,uri = " + uri)
            LogUtils.i("hhh---,handleWebClick = " + urlDefine)
            when (urlDefine) {

                WebSchemeRedirect.UriDefine.BUY -> {
                    val intent = Intent()
                    intent.setClass(context, WelcomeActivity::class.java)
                    intent.putExtra("dataUri", uri.toString())
                    context.startActivity(intent)

                }
                WebSchemeRedirect.UriDefine.MAIN -> {
                    // A missing device id always routes through WelcomeActivity; with an id,
                    // MainActivity is used only when the app already has a current activity,
                    // otherwise the launch also goes via WelcomeActivity.
                    if (TextUtils.isEmpty(UserInfoModel.getDeviceId())) {
                        LogUtils.d("====>WebSchemeRedirect 3333")
                        val intent = Intent()
                        intent.setClass(context, WelcomeActivity::class.java)
                        intent.putExtra("dataUri", uri.toString())
                        context.startActivity(intent)

                    } else {
                        if (App.instance().currentActivity() == null) {
                            val intent = Intent()
                            intent.setClass(context, WelcomeActivity::class.java)
                            intent.putExtra("dataUri", uri.toString())
                            context.startActivity(intent)
                        } else {
                            val intent = Intent()
                            intent.putExtra("dataUri", uri.toString())
                            intent.setClass(context, MainActivity::class.java)
                            context.startActivity(intent)
                        }

                    }
                }
                // WAERLF, MY and SUGGEST go straight to MainActivity, carrying the URI as dataUri.
                WebSchemeRedirect.UriDefine.WAERLF -> {
                    val intent = Intent()
                    intent.putExtra("dataUri", uri.toString())
                    intent.setClass(context, MainActivity::class.java)
                    context.startActivity(intent)
                }
                WebSchemeRedirect.UriDefine.MY -> {
                    val intent = Intent()
                    intent.putExtra("dataUri", uri.toString())
                    intent.setClass(context, MainActivity::class.java)
                    context.startActivity(intent)
                }
                WebSchemeRedirect.UriDefine.SUGGEST -> {
                    val intent = Intent()
                    intent.putExtra("dataUri", uri.toString())
                    intent.setClass(context, MainActivity::class.java)
                    context.startActivity(intent)
                }
                else -> {
                    if (handleAll) {
                        val url = uri.toString()
                        if (url.startsWith(Constant.APP_TYPE + "://app/")) {
                            return true
                        }
                    }
                    return handleAll
                }
            }
            // Matched URIs are always reported as handled.
            return true
        }

        /**
         * Checks run in order: empty input gives false, an .apk suffix wins over isRichText, and
         * rich text is shown from the raw string without URI parsing; anything else is parsed and
         * routed by the dataUri overload with isFromMC false.
         */
        fun handleWebClick(context: Activity, schemeStr: String?, handleAll: Boolean, themeRes: Int = R.color.white, title: String = "", isRichText: Boolean = false): Boolean {
            if (TextUtils.isEmpty(schemeStr)) {
                return false
            } else if (schemeStr!!.endsWith(".apk")) {
                downloadApk(schemeStr)
                return true
            } else if (isRichText) {
                AppWebActivity.show(context, schemeStr, themeRes, title, isRichText)
                return true
            } else {
                val uri = Uri.parse(schemeStr)
                return handleWebClick(context, uri, null, handleAll, false, themeRes = themeRes)

            }
        }

        /**
         * Calls with no Boolean third argument resolve here; an .apk link returns true without
         * downloading, and other strings go to the Uri overload that uses the "uri" extra.
         */
        fun handleWebClick(context: Activity, schemeStr: String?, title: String = "", bundle: Bundle? = null, handleAll: Boolean = false, adsBoolean: Boolean = false): Boolean {
            if (TextUtils.isEmpty(schemeStr)) {
                return false
            } else if (schemeStr!!.endsWith(".apk")) {
                return true
            } else {
                val uri = Uri.parse(schemeStr)
                return handleWebClick(context, uri, title, bundle, handleAll, adsBoolean)
            }
        }

        /**
         * 下载APK
         */
        private fun downloadApk(url: String) {
            var filesDir = ""
            try {
                // getExternalFilesDir can return null when external storage is unavailable; the !!
                // then throws, and the catch falls back to internal storage.
                filesDir = App.instance().getExternalFilesDir(null)!!.absolutePath + Constant.OTHER_APK_CACHE_PATH
            } catch (e: Exception) {
                e.printStackTrace()
                filesDir = App.instance().filesDir.absolutePath + Constant.OTHER_APK_CACHE_PATH
            }

            var name = ""
            try {
                // Naming the file by a hash of the URL makes repeated taps on one link reuse the
                // same file.
                name = HashUtils.md5(url) + ".apk"
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
            LogUtils.i("hhh---,path: " + filesDir + name)

            var outputFile = File(filesDir + name)

            // An existing file that fails ApkUtils.isValid is downloaded again to the same path.
            if (outputFile.exists()) {
                // 已下载且校验通过的安装包直接打开
                val verifyApk = ApkUtils.isValid(App.instance(), outputFile.path)
                if (verifyApk) {
                    openFile(outputFile)
                    return
                }
            }

            // Starts the download into outputFile; DownloadApkCallback is given the same file.
            HttpRequest.download(url, outputFile, DownloadApkCallback(outputFile))

        }

        fun gotoWeb(context: Activity, uri: Uri, isFromMC: Boolean, isPush: Boolean = false, themeRes: Int = R.color.white) {
            val url = uri.toString()
            // App-internal links are not shown as web pages; a toast asks the user to update
            // instead.
            if (url.startsWith(Constant.APP_TYPE + "://app/")) {
                ToastUtils.show("请安装新版后重试")
                return
            } else if (!isFromMC) {
                // Unless the request came from MC, the current activity's task is brought forward
                // first; the !! throws if the app has no current activity.
                moveTaskToFront(context, App.instance().currentActivity()!!)
            }
            try {
                // 校验地址格式，非法时抛出 MalformedURLException
                URL(url)
                AppWebActivity.show(context, url, themeRes = themeRes)

            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }
        }

        /**
         * Moves the activity's task, found by task id, to the front; flags 0 requests no extra
         * options.
         */
        private fun moveTaskToFront(context: Context, activity: Activity) {
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).moveTaskToFront(activity.taskId, 0)
        }

        /**
         * 打开相应的文件
         * @param file 要打开的文件
         */
        fun openFile(file: File?) {
            // Passes the application context, so openFileHigh needs FLAG_ACTIVITY_NEW_TASK to
            // start an activity from outside an Activity; a null file throws.
            openFileHigh(App.instance(), file!!)
        }

        /**
         * 使用{@link FileProvider}打开文件
         * @param file 打开的文件
         */
        private fun openFileHigh(context: Context, file: File?) {
            // The authority must equal the manifest provider's, package name plus .fileprovider,
            // or getUriForFile throws; a content URI is used because file URIs passed to other
            // apps throw on Android 7 and later.
            val uri = FileProvider.getUriForFile(context, App.instance().packageName + ".fileprovider", file!!)
            var intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = Intent.ACTION_VIEW
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            // Besides the read flag on the intent, every activity that can handle the APK MIME
            // type also gets an explicit read and write grant.
            val resInfoList = context.packageManager
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            for (resolveInfo in resInfoList) {
                val packageName = resolveInfo.activityInfo.packageName
                context.grantUriPermission(packageName, uri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(intent)
        }

        private fun addURICompatible(authority: String, myPath: String?, id: Int) {
            Log.d(TAG, "authority=" + authority + "-myPath=" + myPath + "-id=" + id)
            var p = myPath
            // Strips one leading slash because UriMatcher splits paths on slashes: /search becomes
            // search, and SUGGEST's suggest stays as is, so both spellings register alike.
            if (p != null && p[0] == '/') {
                p = p.substring(1)
            }
            URI_MATCHER.addURI(authority, p, id)
        }

        private fun getIdFromPath(uri: Uri): String? {
            // Finds the first slash followed by digits anywhere in the path, e.g. /a/12b gives 12;
            // a path with no such run gives null.
            val m = ID_PATTERN.matcher(uri.path)
            return if (m.find()) {
                m.group(1)
            } else null

        }

        /**
         * Runs after AUTHORITY is set, and loading UriDefine here makes the enum constructors read
         * it. Each entry registers with its ordinal, so adding an entry adds a route with no other
         * change.
         */
        init {
            URI_MATCHER = UriMatcher(UriMatcher.NO_MATCH)
            for (define in UriDefine.values()) {
                addURICompatible(define.authority, define.path, define.ordinal)
            }
        }
    }

    /** 定义URI与相应的处理ID  */
    enum class UriDefine {
        /**
         * Entry order fixes the match codes, MAIN 0 through SUGGEST 4; reordering changes the
         * codes, but lookup stays consistent because registration and lookup both use ordinal.
         */
        MAIN("/search"),
        WAERLF("/wearlf"),
        MY("/my"),
        BUY("/buy"),
        SUGGEST("suggest");

        internal val path: String
        internal val authority: String

        constructor(path: String) {
            this.path = path
            this.authority = AUTHORITY
        }

        /**
         * Allows an entry under another authority; every current entry uses AUTHORITY.
         */
        constructor(path: String, authority: String) {
            this.path = path
            this.authority = authority
        }
    }
}
