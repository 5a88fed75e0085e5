package com.cyvadex.commonsdk.bean

/** 标记不混淆的类 */
interface NoProguard
