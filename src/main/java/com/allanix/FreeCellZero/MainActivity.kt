package com.allanix.FreeCellZero

import android.app.Activity
import android.graphics.Color
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout

// ゲーム画面(GLSurfaceView)とバナー、Webパネルを持つActivity.
class MainActivity : Activity() {
    private lateinit var mGLView: GLSurfaceView
    private lateinit var mRenderer: MyGLRenderer
    // Stand-in for the ad banner: ad services are not rebuilt, so a solid 320x50 dp view.
    private lateinit var mBanner: View
    // Stand-in for the web panel: its content would come from an ad service, so it loads no address.
    private lateinit var mWebView: View
    private lateinit var mWebViewCloseButton: Button

    // trueでバナーを隠す.
    var hideBanner: Boolean
        get() = mBanner.visibility != View.VISIBLE
        set(value) {
            mBanner.visibility = if (value) View.GONE else View.VISIBLE
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CGlobal.mainActivity = this
        @Suppress("DEPRECATION")
        CGlobal.languageJapan = resources.configuration.locale.language == "ja"

        mRenderer = MyGLRenderer()
        mGLView = GLSurfaceView(this)
        mGLView.setEGLContextClientVersion(2)
        mGLView.setRenderer(mRenderer)
        mGLView.setOnTouchListener { _, event ->
            mRenderer.touched(event.action, event.x, event.y)
            true
        }

        val density = resources.displayMetrics.density
        mBanner = View(this)
        mBanner.setBackgroundColor(Color.rgb(96, 96, 96))
        mWebView = View(this)
        mWebView.setBackgroundColor(Color.rgb(40, 40, 40))
        mWebView.visibility = View.GONE
        mWebViewCloseButton = Button(this)
        mWebViewCloseButton.setText(R.string.close)
        mWebViewCloseButton.visibility = View.GONE
        mWebViewCloseButton.setOnClickListener {
            mWebView.visibility = View.GONE
            mWebViewCloseButton.visibility = View.GONE
        }

        val layout = FrameLayout(this)
        layout.addView(mGLView)
        layout.addView(mBanner, FrameLayout.LayoutParams((320 * density).toInt(), (50 * density).toInt()))
        layout.addView(mWebView)
        layout.addView(
            mWebViewCloseButton,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END)
        )
        setContentView(layout)
    }

    override fun onResume() {
        super.onResume()
        mGLView.onResume()
        mRenderer.onResume()
    }

    override fun onPause() {
        super.onPause()
        mGLView.onPause()
        mRenderer.onPause()
    }

    // バナーの左上をサーフェスの(x, y)ピクセルに置く.
    fun setBannerXY(x: Int, y: Int) {
        mBanner.x = x.toFloat()
        mBanner.y = y.toFloat()
    }

    // Webパネルと閉じるボタンを表示.
    fun showWebViewCloseButton() {
        mWebView.visibility = View.VISIBLE
        mWebViewCloseButton.visibility = View.VISIBLE
    }
}
