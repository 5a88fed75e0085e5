/*
 * Drives WebSchemeRedirect through WelcomeActivity and a resumed MainActivity under Robolectric,
 * and reads each launched screen from the shadow application's queue of started intents. Every
 * assertOpened consumes one queued start, so the assertions must follow the order in which screens
 * are launched.
 */
package com.cyvadex.question.mvp.web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.ViewGroup
import android.webkit.WebView

import com.cyvadex.question.mvp.activity.MainActivity
import com.cyvadex.question.mvp.activity.WelcomeActivity
import com.cyvadex.question.mvp.bean.Constant
import com.sun.net.httpserver.HttpServer

import java.io.File
import java.math.BigInteger
import java.net.InetSocketAddress
import java.security.MessageDigest

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebSchemeRedirectTest {
    private val app = RuntimeEnvironment.getApplication()
    private val link = "statisticiancj://com.cyvadex.statisticiancj/"

    private fun open(intent: Intent) = Robolectric.buildActivity(WelcomeActivity::class.java, intent).setup()

    /**
     * Takes a MainActivity through create, start and resume, so a screen is in front.
     */
    private fun front() = Robolectric.buildActivity(MainActivity::class.java).setup()

    /**
     * Pops the next started intent, checks its target class and one string extra, and returns the
     * intent so it can be replayed with open.
     */
    private fun assertOpened(screen: Class<*>, extra: String, value: String?): Intent {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(screen.name, intent.component?.className)
        assertEquals(value, intent.getStringExtra(extra))
        return intent
    }

    private fun webView(intent: Intent): WebView {
        val activity = Robolectric.buildActivity(AppWebActivity::class.java, intent).setup().get()
        // The content frame's first child is the WebView that AppWebActivity passes to
        // setContentView.
        return activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
    }

    @Test
    fun deepLinksOpenTheirScreens() {
        // Without a device id, a buy link is expected to relaunch WelcomeActivity with the link as
        // dataUri.
        open(Intent(Intent.ACTION_VIEW, Uri.parse(link + "buy")))
        assertOpened(WelcomeActivity::class.java, "dataUri", link + "buy")
        // Once ANDROID_ID is set, a my link goes straight to MainActivity.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "id")
        open(Intent(Intent.ACTION_VIEW, Uri.parse(link + "my")))
        assertOpened(MainActivity::class.java, "dataUri", link + "my")
        // An ordinary https link is not claimed and starts no screen.
        assertFalse(WebSchemeRedirect.handleWebClick(front().get(), "https://example.com/a", false))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun searchOpensMainOnlyWithDeviceIdAndAScreenInFront() {
        open(Intent(Intent.ACTION_VIEW, Uri.parse(link + "search")))
        // Replaying the relaunched WelcomeActivity intent reaches MainActivity with the same
        // dataUri.
        open(assertOpened(WelcomeActivity::class.java, "dataUri", link + "search"))
        assertOpened(MainActivity::class.java, "dataUri", link + "search")
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "id")
        val screen = front()
        // With a device id and a resumed screen, search opens MainActivity directly.
        WebSchemeRedirect.handleWebClick(screen.get(), Uri.parse(link + "search"), null, false, false)
        assertOpened(MainActivity::class.java, "dataUri", link + "search")
        // After pause() no screen is in front, so the same link goes through WelcomeActivity.
        WebSchemeRedirect.handleWebClick(screen.pause().get(), Uri.parse(link + "search"), null, false, false)
        assertOpened(WelcomeActivity::class.java, "dataUri", link + "search")
    }

    @Test
    fun titledLinksGoThroughWelcome() {
        val activity = front().get()
        // A titled link is claimed and relaunches WelcomeActivity with the link in the uri extra,
        // which then arrives at MainActivity as dataUri.
        assertTrue(WebSchemeRedirect.handleWebClick(activity, link + "buy", "title"))
        open(assertOpened(WelcomeActivity::class.java, "uri", link + "buy"))
        assertOpened(MainActivity::class.java, "dataUri", link + "buy")
        WebSchemeRedirect.handleWebClick(activity, link + "other?param=x", "title")
        // Query parameters are expected as extras, here param=x, while the full link stays as the
        // intent data.
        val other = assertOpened(WelcomeActivity::class.java, "param", "x")
        assertEquals(link + "other?param=x", other.dataString)
        open(other)
        assertOpened(MainActivity::class.java, "dataUri", link + "other?param=x")
        assertFalse(WebSchemeRedirect.handleWebClick(activity, "", "title"))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    /** Runs the main looper until the download's answer has come */
    private fun awaitMain(done: () -> Boolean) {
        // Polls up to 500 times with 10 ms sleeps, about five seconds, and idles the main looper
        // each time so callbacks posted by the download thread run. On timeout it returns quietly
        // and the later assertions fail.
        for (i in 1..500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun apkLinkDownloadsOnceAndOpensTheInstaller() {
        // The APK bytes come from target/r.apk, which must exist before the test runs.
        val apk = File("target/r.apk").readBytes()
        // Port 0 lets the system pick a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/app.apk") { it.sendResponseHeaders(200, apk.size.toLong()); it.responseBody.use { body -> body.write(apk) } }
        server.start()
        val url = "http://127.0.0.1:${server.address.port}/app.apk"
        // The expected cache name is the hex MD5 of the URL. BigInteger drops leading zeros, so a
        // digest starting with byte 0x0a would print only 31 digits; padStart restores 32,
        // matching HashUtils' per-byte format.
        val md5 = BigInteger(1, MessageDigest.getInstance("MD5").digest(url.toByteArray())).toString(16).padStart(32, '0')
        val cache = File(app.getExternalFilesDir(null)!!.absolutePath + Constant.OTHER_APK_CACHE_PATH)
        val activity = front().get()
        try {
            assertTrue(WebSchemeRedirect.handleWebClick(activity, url, false))
            // Waits until the installer start is queued, which shows the download finished.
            awaitMain { shadowOf(app).peekNextStartedActivity() != null }
            // Only /app.apk has a handler, so this download fails and the test waits for the
            // failure toast.
            WebSchemeRedirect.handleWebClick(activity, url.replace("app.apk", "missing.apk"), false)
            awaitMain { ShadowToast.getTextOfLatestToast() != null }
        } finally {
            server.stop(0)
        }
        // The APK is expected as ACTION_VIEW with the package-archive type on a content URI of the
        // app's file provider.
        val installer = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals("application/vnd.android.package-archive", installer.type)
        assertTrue(installer.dataString!!.startsWith("content://com.cyvadex.question.fileprovider/"))
        assertArrayEquals(apk, File(cache, "$md5.apk").readBytes())
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast())
        // Only the good file remains, because a failed download deletes its own file.
        assertEquals(listOf("$md5.apk"), cache.list()!!.toList())
        // With the server stopped, a repeat click still opens the same URI at once, so the cached
        // file is reused.
        WebSchemeRedirect.handleWebClick(activity, url, false)
        assertEquals(installer.dataString, shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun gotoWebOpensWellFormedWebPagesOnly() {
        val activity = front().get()
        // A well-formed https URL opens AppWebActivity, and its WebView loads that URL unchanged.
        WebSchemeRedirect.gotoWeb(activity, Uri.parse("https://example.com/a"), false)
        assertEquals("https://example.com/a", shadowOf(webView(shadowOf(app).nextStartedActivity)).lastLoadedUrl)
        // A link in the app's own scheme only shows a toast asking the user to install a newer
        // version.
        WebSchemeRedirect.gotoWeb(activity, Uri.parse(Constant.APP_TYPE + "://app/x"), false)
        assertEquals("请安装新版后重试", ShadowToast.getTextOfLatestToast())
        WebSchemeRedirect.gotoWeb(activity, Uri.parse("no url"), true)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun richTextShowsAsHtmlWithItsTitle() {
        // Rich text passes the HTML itself as the url, and AppWebActivity loads it as data under
        // the given title.
        WebSchemeRedirect.handleWebClick(front().get(), "<p>hi</p>", false, title = "Rich", isRichText = true)
        val webView = webView(shadowOf(app).nextStartedActivity)
        assertEquals("<p>hi</p>", shadowOf(webView).lastLoadDataWithBaseURL.data)
        assertEquals("Rich", (webView.context as Activity).title)
    }
}
