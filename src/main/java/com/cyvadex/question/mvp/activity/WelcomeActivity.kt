/*
 * Routes each launch once and then finishes in every case, so it never stays on the back stack.
 */
package com.cyvadex.question.mvp.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.cyvadex.question.mvp.web.WebSchemeRedirect

/** 启动页：深链交给 WebSchemeRedirect，未处理时进入主界面 */
class WelcomeActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri = intent.data
        if (uri == null || !WebSchemeRedirect.handleWebClick(this, uri, null, false, false)) {
            val main = Intent(this, MainActivity::class.java)
            // dataUri is taken from the dataUri extra, or else from the uri extra; the intent's
            // data itself is not copied.
            main.putExtra("dataUri", intent.getStringExtra("dataUri") ?: intent.getStringExtra("uri"))
            startActivity(main)
        }
        finish()
    }
}
