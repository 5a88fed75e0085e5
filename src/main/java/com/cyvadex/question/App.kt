/*
 * Keeps a process-wide handle to the Application and tracks which activity is in front through its
 * own lifecycle callbacks. The handle is set in onCreate, so helpers such as ToastUtils can reach
 * a context. Calling instance() before that throws, because app is a lateinit property.
 */
package com.cyvadex.question

import android.app.Activity
import android.app.Application
import android.os.Bundle

class App : Application(), Application.ActivityLifecycleCallbacks {

    companion object {
        private lateinit var app: App

        fun instance(): App = app
    }

    private var front: Activity? = null

    override fun onCreate() {
        super.onCreate()
        app = this
        registerActivityLifecycleCallbacks(this)
    }

    /** 当前在前台的 Activity，没有时为 null */
    fun currentActivity(): Activity? = front

    override fun onActivityResumed(activity: Activity) {
        front = activity
    }

    /**
     * Any pause clears the field, so between one screen pausing and the next resuming,
     * currentActivity() returns null.
     */
    override fun onActivityPaused(activity: Activity) {
        front = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
