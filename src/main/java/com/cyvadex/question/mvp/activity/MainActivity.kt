package com.cyvadex.question.mvp.activity

import android.app.Activity

/** 主界面，以 "dataUri" 打开 */
class MainActivity : Activity()
