package com.xd.intl.common.base

import android.app.Activity
import android.os.Bundle

abstract class BaseActivity : Activity() {

    abstract fun getLayoutResId(): Int

    /** Called once the layout is set; subclasses look up their views here. */
    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        initView()
    }
}
