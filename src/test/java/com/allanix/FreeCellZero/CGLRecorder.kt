package com.allanix.FreeCellZero

import android.opengl.GLES20
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowGLES20
import java.nio.Buffer
import java.nio.FloatBuffer

// Records each quad that CSprite draws: its texture, its corners in clip space, its texture rect and its colour.
@Implements(GLES20::class)
class CGLRecorder : ShadowGLES20() {
    class Quad(val texture: Int, val clip: FloatArray, val uv: FloatArray, val color: FloatArray)

    companion object {
        val mQuads = mutableListOf<Quad>()
        private var mTexture = 0
        private var mScreen = FloatArray(4)
        private var mColor = FloatArray(4)
        private var mVertex: FloatBuffer? = null

        @JvmStatic @Implementation
        fun glGetUniformLocation(program: Int, name: String) = if (name == "uScreen") 1 else 2

        @JvmStatic @Implementation
        fun glUniform4f(location: Int, x: Float, y: Float, z: Float, w: Float) {
            if (location == 1) mScreen = floatArrayOf(x, y, z, w) else mColor = floatArrayOf(x, y, z, w)
        }

        @JvmStatic @Implementation
        fun glBindTexture(target: Int, texture: Int) {
            mTexture = texture
        }

        @JvmStatic @Implementation
        fun glVertexAttribPointer(indx: Int, size: Int, type: Int, normalized: Boolean, stride: Int, ptr: Buffer) {
            mVertex = ptr as FloatBuffer
        }

        // The vertex shader's sum: (position - screen's left bottom) / screen's size * 2 - 1.
        @JvmStatic @Implementation
        fun glDrawArrays(mode: Int, first: Int, count: Int) {
            val v = FloatArray(16) { mVertex!!.get(it) }
            val clip = FloatArray(8) { (v[it / 2 * 4 + it % 2] - mScreen[it % 2]) / mScreen[2 + it % 2] * 2 - 1 }
            mQuads.add(Quad(mTexture, clip, floatArrayOf(v[2], v[3], v[14], v[15]), mColor))
        }
    }
}
