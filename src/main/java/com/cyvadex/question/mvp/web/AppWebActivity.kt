/*
 * Shows one WebView whose content and look come from intent extras. show() writes url, themeRes,
 * title and isRichText, and onCreate reads the same keys back, so the two sides must keep the keys
 * in step. themeRes is a color resource id that is resolved with getColor, not a color value.
 */
package com.cyvadex.question.mvp.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import com.cyvadex.question.R

/** 应用内网页 */
class AppWebActivity : Activity() {

    companion object {
        fun show(context: Context, url: String, themeRes: Int = R.color.white, title: String = "", isRichText: Boolean = false) {
            val intent = Intent(context, AppWebActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("themeRes", themeRes)
            intent.putExtra("title", title)
            intent.putExtra("isRichText", isRichText)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(intent.getStringExtra("title"))
        val webView = WebView(this)
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.webViewClient = WebViewClient()
        webView.setBackgroundColor(getColor(intent.getIntExtra("themeRes", R.color.white)))
        val url = intent.getStringExtra("url")!!
        // In rich-text mode the url string is the HTML itself, loaded with no base URL.
        if (intent.getBooleanExtra("isRichText", false)) {
            webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null)
        } else {
            webView.loadUrl(url)
        }
        setContentView(webView)
    }
}
