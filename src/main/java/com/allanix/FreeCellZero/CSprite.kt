package com.allanix.FreeCellZero

import android.graphics.BitmapFactory
import android.opengl.GLES20
import android.opengl.GLUtils
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.sqrt

// テクスチャ一枚の描画(カード、パネル、数字、ヒント).
class CSprite {
    companion object {
        // font_numの並び: 横16等分の1行に、この順の文字.
        private const val FONT_CHARS = "0123456789[-:"
        private const val FONT_CELLS = 16
    }

    private var mTextureId = 0
    private var mTextureContextNo = 0
    // 頂点4つ(x, y, u, v).
    private val mVertex = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()

    // テクスチャを読み込む(前のテクスチャと入れ替え).
    fun loadTexture(resId: Int) {
        val options = BitmapFactory.Options()
        options.inScaled = false
        val bitmap = BitmapFactory.decodeResource(CGlobal.mainActivity!!.resources, resId, options)
        // 前のコンテキストのテクスチャは消えているので、同じコンテキストの時だけ削除.
        if (mTextureId != 0 && mTextureContextNo == CGraphic.mContextNo) {
            GLES20.glDeleteTextures(1, intArrayOf(mTextureId), 0)
        }
        val ids = IntArray(1)
        GLES20.glGenTextures(1, ids, 0)
        mTextureId = ids[0]
        mTextureContextNo = CGraphic.mContextNo
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        bitmap.recycle()
    }

    fun drawTexture(x: Float, y: Float, w: Float, h: Float, u: Float, v: Float, uw: Float, vh: Float) {
        drawTexture(x, y, w, h, u, v, uw, vh, 1.0f, 1.0f, 1.0f, 1.0f)
    }

    fun drawTexture(x: Float, y: Float, w: Float, h: Float, u: Float, v: Float, uw: Float, vh: Float, a: Float) {
        drawTexture(x, y, w, h, u, v, uw, vh, 1.0f, 1.0f, 1.0f, a)
    }

    // (x, y)を中心にw×hで、テクスチャの(u, v, uw, vh)を描く. vは画像の上から、r, g, b, aはテクセルに掛ける.
    fun drawTexture(
        x: Float, y: Float, w: Float, h: Float, u: Float, v: Float, uw: Float, vh: Float,
        r: Float, g: Float, b: Float, a: Float
    ) {
        val l = x - w / 2.0f
        val t = y + h / 2.0f
        drawQuad(l, t, l, t - h, l + w, t, l + w, t - h, u, v, u + uw, v + vh, r, g, b, a)
    }

    // 文字一つ(数字、'['、'-'、':').
    fun drawFont(x: Float, y: Float, w: Float, h: Float, c: Char) {
        drawString(x, y, w, h, c.toString(), 1.0f, 1.0f, 1.0f, 1.0f)
    }

    // n桁に0埋めして、xから右へ.
    fun drawLongDigit(x: Float, y: Float, w: Float, h: Float, value: Long, n: Int) {
        drawString(x, y, w, h, value.toString().padStart(n, '0'), 1.0f, 1.0f, 1.0f, 1.0f)
    }

    // xから右へ.
    fun drawLong(x: Float, y: Float, w: Float, h: Float, value: Long) {
        drawString(x, y, w, h, value.toString(), 1.0f, 1.0f, 1.0f, 1.0f)
    }

    // xを中心に.
    fun drawLongC(x: Float, y: Float, w: Float, h: Float, value: Long) {
        drawLongC(x, y, w, h, value, 1.0f, 1.0f, 1.0f, 1.0f)
    }

    fun drawLongC(x: Float, y: Float, w: Float, h: Float, value: Long, r: Float, g: Float, b: Float, a: Float) {
        val s = value.toString()
        drawString(x - w * (s.length - 1) / 2.0f, y, w, h, s, r, g, b, a)
    }

    // (x0, y0)から(x1, y1)まで幅widthの帯.
    fun drawLine(x0: Float, y0: Float, x1: Float, y1: Float, width: Float, r: Float, g: Float, b: Float, a: Float) {
        val len = sqrt((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0))
        if (len == 0.0f) return
        // 線に垂直な半幅のずれ.
        val nx = -(y1 - y0) / len * width / 2.0f
        val ny = (x1 - x0) / len * width / 2.0f
        drawQuad(x0 + nx, y0 + ny, x0 - nx, y0 - ny, x1 + nx, y1 + ny, x1 - nx, y1 - ny, 0f, 0f, 1f, 1f, r, g, b, a)
    }

    // (x, y)を中心に一辺sizeの点.
    fun drawPoint(x: Float, y: Float, size: Float, r: Float, g: Float, b: Float, a: Float) {
        drawTexture(x, y, size, size, 0f, 0f, 1f, 1f, r, g, b, a)
    }

    // 一文字ずつwずつ右へ. 文字の中心が点になる.
    private fun drawString(x: Float, y: Float, w: Float, h: Float, s: String, r: Float, g: Float, b: Float, a: Float) {
        for (i in s.indices) {
            val cell = FONT_CHARS.indexOf(s[i])
            if (cell < 0) continue
            drawTexture(x + w * i, y, w, h, cell / FONT_CELLS.toFloat(), 0f, 1f / FONT_CELLS, 1f, r, g, b, a)
        }
    }

    // 四角形を描く. 頂点の順は左上、左下、右上、右下(TRIANGLE_STRIP).
    private fun drawQuad(
        x0: Float, y0: Float, x1: Float, y1: Float, x2: Float, y2: Float, x3: Float, y3: Float,
        u0: Float, v0: Float, u1: Float, v1: Float, r: Float, g: Float, b: Float, a: Float
    ) {
        mVertex.clear()
        mVertex.put(floatArrayOf(x0, y0, u0, v0, x1, y1, u0, v1, x2, y2, u1, v0, x3, y3, u1, v1))
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId)
        GLES20.glUniform4f(
            CGraphic.mScreenHandle,
            CGraphic.screenGLWidth0 - CGraphic.screenGLWidth,
            CGraphic.screenGLHeight0 - CGraphic.screenGLHeight,
            CGraphic.screenGLWidth,
            CGraphic.screenGLHeight
        )
        GLES20.glUniform4f(CGraphic.mColorHandle, r, g, b, a)
        mVertex.position(0)
        GLES20.glVertexAttribPointer(CGraphic.mPositionHandle, 2, GLES20.GL_FLOAT, false, 16, mVertex)
        mVertex.position(2)
        GLES20.glVertexAttribPointer(CGraphic.mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 16, mVertex)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    }
}
