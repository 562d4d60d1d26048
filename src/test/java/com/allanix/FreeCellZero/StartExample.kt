/*
 * Builds a portrait 1080x2160 driver and prints its screen status, the CGraphic game-area size,
 * and whether and where the banner shows; nothing is asserted, so it fails only if start-up
 * throws.
 */
package com.allanix.FreeCellZero

import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The README's example: Robolectric hosts MainActivity, CAppDriver plays the GL thread's part.
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        val app = CAppDriver(1080, 2160)
        val banner = CAppDriver.field(app.activity, "mBanner") as View
        println("screen state ${app.status} (201 is the title), game area ${CGraphic.screenGLWidth} x ${CGraphic.screenGLHeight}")
        println("banner ${if (banner.visibility == View.VISIBLE) "shown" else "hidden"} at ${banner.x}, ${banner.y}")
    }
}
