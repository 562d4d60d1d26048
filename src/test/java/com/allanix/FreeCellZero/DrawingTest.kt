package com.allanix.FreeCellZero

import com.allanix.FreeCellZero.CAppDriver.Companion.field
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Calendar

// The screens draw through CSprite and CGraphic from the drawables' atlases.
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CGLRecorder::class])
class DrawingTest {
    private fun texture(app: CAppDriver, sprite: String) = field(field(app.renderer, sprite)!!, "mTextureId")

    @Test
    fun resultsDrawBackgroundAndDatesFromAtlases() {
        CAppDriver()
        val date = Calendar.getInstance()
        date.set(2026, Calendar.MARCH, 4, 5, 6, 7)
        CUserAppData.writeLong("fcz_savestats_ymd0", date.timeInMillis)
        CUserAppData.writeLong("fcz_savestats_time0", 42)
        val app = CAppDriver()
        app.tap(0f, -0.5f)
        CGLRecorder.mQuads.clear()
        app.frame()

        // The background fills the surface with the middle of its image.
        val back = CGLRecorder.mQuads[0]
        assertEquals(texture(app, "mBackTexture"), back.texture)
        assertArrayEquals(floatArrayOf(-1f, 1f, -1f, -1f, 1f, 1f, 1f, -1f), back.clip, 0.001f)
        assertArrayEquals(floatArrayOf(0.25f, 0f, 0.75f, 1f), back.uv, 0.001f)

        // The first row: the date from x -0.875 in 0.0625 steps, then the time centred at 0.625.
        val y = (-0.25f - (CGraphic.screenGLHeight0 - CGraphic.screenGLHeight)) / CGraphic.screenGLHeight * 2 - 1
        val row = CGLRecorder.mQuads.filter {
            it.texture == texture(app, "mFontTexture") && Math.abs((it.clip[1] + it.clip[3]) / 2 - y) < 0.001f
        }
        val text = row.joinToString("") { "0123456789[-:"[Math.round(it.uv[0] * 16)].toString() }
        assertEquals("2026[03[04-05:06:0742", text)
        val xs = row.map { (it.clip[0] + it.clip[4]) / 2 * CGraphic.screenGLWidthHalf }
        assertEquals(-0.875f, xs[0], 0.001f)
        assertEquals(-0.875f + 0.0625f * 18, xs[18], 0.001f)
        assertEquals(0.625f - 0.03125f, xs[19], 0.001f)
    }

    @Test
    fun hintDrawsBandsBetweenPointsFromWhite8() {
        val app = CAppDriver()
        // A fixed deal with a column-to-column move.
        CGlobal.rand.setSeed(1)
        app.tap(0f, 0.1f)
        app.frame(40)
        app.tap(0.25f, -1.4f)
        CGLRecorder.mQuads.clear()
        app.frame()
        @Suppress("UNCHECKED_CAST")
        val hint = (field(app.renderer, "mHintXY") as Array<FloatArray>).first { it[0] != it[2] || it[1] != it[3] }
        val line = CGLRecorder.mQuads.first { it.color.contentEquals(floatArrayOf(1f, 0.1f, 0.1f, 1f)) }
        assertEquals(texture(app, "mLinePointTexture"), line.texture)
        // Back in game units, the band's ends are centred on the hint's points and as wide as two hint sizes.
        val g = FloatArray(8) { (line.clip[it] + 1) / 2 * (if (it % 2 == 0) CGraphic.screenGLWidth else CGraphic.screenGLHeight) +
            (if (it % 2 == 0) CGraphic.screenGLWidth0 - CGraphic.screenGLWidth else CGraphic.screenGLHeight0 - CGraphic.screenGLHeight) }
        assertArrayEquals(floatArrayOf(hint[0], hint[1], hint[2], hint[3]),
            floatArrayOf((g[0] + g[2]) / 2, (g[1] + g[3]) / 2, (g[4] + g[6]) / 2, (g[5] + g[7]) / 2), 0.001f)
        assertEquals(field(app.renderer, "mHintLineSize") as Float * 2, Math.hypot((g[0] - g[2]).toDouble(), (g[1] - g[3]).toDouble()).toFloat(), 0.001f)
    }
}
