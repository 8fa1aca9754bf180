/*
 * The loader passes from start to onCreate through a static field, which lives until the activity
 * finishes.
 */
package com.dorrenor.widget.image.preview.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity

/**
 * 全屏预览一张图片，点击关闭；图片由 start 传入的 loader 加载
 */
class PreviewViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val imageView = ImageView(this).apply {
            setBackgroundColor(Color.BLACK)
            scaleType = ImageView.ScaleType.FIT_CENTER
            setOnClickListener { finish() }
        }
        setContentView(imageView)
        // With no loader stored the screen stays black.
        loader?.invoke(imageView)
    }

    override fun onDestroy() {
        // Kept across a recreate such as rotation, so the image loads again; cleared only when
        // finishing.
        if (isFinishing) loader = null
        super.onDestroy()
    }

    companion object {
        private var loader: ((ImageView) -> Unit)? = null

        fun start(context: Context, loader: (ImageView) -> Unit) {
            // Holds one loader at a time; a later start replaces it.
            this.loader = loader
            context.startActivity(Intent(context, PreviewViewActivity::class.java))
        }
    }
}
