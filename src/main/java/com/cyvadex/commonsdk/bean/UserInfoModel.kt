/*
 * Reads the device's ANDROID_ID through the application's content resolver, so App.onCreate must
 * run first.
 */
package com.cyvadex.commonsdk.bean

import android.provider.Settings

import com.cyvadex.question.App

object UserInfoModel {
    /** 本机的 ANDROID_ID，没有时为空 */
    fun getDeviceId(): String? {
        return Settings.Secure.getString(App.instance().contentResolver, Settings.Secure.ANDROID_ID)
    }
}
