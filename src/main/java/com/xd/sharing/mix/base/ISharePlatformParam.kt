package com.xd.sharing.mix.base

import android.os.Parcelable

/**
 * 分享参数的标记接口
 */
interface ISharePlatformParam : Parcelable
