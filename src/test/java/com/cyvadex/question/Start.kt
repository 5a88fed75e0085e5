/*
 * Follows a chain of screen launches from WelcomeActivity. Each captured start intent is built
 * into a real activity and printed, and the intent that activity starts becomes the next step.
 */
package com.cyvadex.question

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.cyvadex.question.mvp.activity.WelcomeActivity

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start under Robolectric, not a test: mvn -B -ntp test -Dtest=Start [-Dlink=<link>].
 * Opens WelcomeActivity as the launcher (or a VIEW of the link) would and prints each screen that opens.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        // With no link property the run imitates a launcher tap, otherwise a VIEW of the parsed
        // link.
        val link = System.getProperty("link")
        val app = RuntimeEnvironment.getApplication()
        var next: Intent? = if (link.isNullOrEmpty()) Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                            else Intent(Intent.ACTION_VIEW, Uri.parse(link))
        next!!.setClass(app, WelcomeActivity::class.java)
        while (next?.component != null) {
            @Suppress("UNCHECKED_CAST")
            val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            println("screen: ${screen.javaClass.simpleName} data=${next.data} dataUri=${next.getStringExtra("dataUri")} uri=${next.getStringExtra("uri")}")
            // Takes the next queued start; null, or an intent without a component, ends the loop.
            next = shadowOf(app).nextStartedActivity
        }
    }
}
