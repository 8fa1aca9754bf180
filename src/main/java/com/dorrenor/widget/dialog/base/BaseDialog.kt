/*
 * Dialog base whose onCreate sets the subclass's layout and then calls initView, so the views
 * already exist when initView looks them up.
 */
package com.dorrenor.widget.dialog.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle

abstract class BaseDialog(context: Context) : Dialog(context) {

    abstract fun getContentViewResId(): Int

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentViewResId())
        initView()
    }
}
