package com.allanix.FreeCellZero

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import com.allanix.FreeCellZero.CAppDriver.Companion.C
import com.allanix.FreeCellZero.CAppDriver.Companion.D
import com.allanix.FreeCellZero.CAppDriver.Companion.H
import com.allanix.FreeCellZero.CAppDriver.Companion.S
import com.allanix.FreeCellZero.CAppDriver.Companion.card
import com.allanix.FreeCellZero.CAppDriver.Companion.field
import com.allanix.FreeCellZero.CAppDriver.Companion.saveGame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// One test a job of ../shared/JOBS.md, driven from the app's start (portrait 1080x2160 unless named).
@RunWith(RobolectricTestRunner::class)
class JobsTest {
    // Title buttons and game buttons in portrait, and the yes/no panel.
    private val mContinue = floatArrayOf(0f, 0.4f)
    private val mNewGame = floatArrayOf(0f, 0.1f)
    private val mOptions = floatArrayOf(0f, -0.2f)
    private val mResults = floatArrayOf(0f, -0.5f)
    private val mHelp = floatArrayOf(0f, -0.8f)
    private val mPolicy = floatArrayOf(0f, -1.4f)
    private val mTryAgain = floatArrayOf(-0.75f, -1.4f)
    private val mGiveUp = floatArrayOf(-0.25f, -1.4f)
    private val mHint = floatArrayOf(0.25f, -1.4f)
    private val mUndo = floatArrayOf(0.75f, -1.4f)
    private val mYes = floatArrayOf(-0.25f, 0f)
    private val mNo = floatArrayOf(0.25f, 0f)

    private fun CAppDriver.tap(p: FloatArray) = tap(p[0], p[1])
    private fun CAppDriver.dropOn(no: Int, position: Int) {
        val r = positionRect(position)
        dragCard(no, (r[2] + r[3]) / 2, (r[0] + r[1]) / 2)
    }
    private fun banner(app: CAppDriver) = field(app.activity, "mBanner") as View
    private fun position(app: CAppDriver, no: Int) = app.cards.mCCard[no].mPosition
    private fun saved(key: String) = CUserAppData.readString(key, "")

    // All free cells full and no empty column, so one card moves at a time. Column 4 ends ♥9 ♠8,
    // column 5 ♣10, column 6 ♦9; aces are buried.
    private fun playGame(): CAppDriver {
        CAppDriver()
        saveGame("1200", free = listOf(card(S, 13), card(D, 13), card(H, 13), card(C, 13)),
            tops = listOf(listOf(card(H, 9), card(S, 8)), listOf(card(C, 10)), listOf(card(D, 9))))
        return CAppDriver().apply { tap(mContinue) }
    }

    @Test
    fun startShowsTitleAndPlacesBanner() {
        val app = CAppDriver()
        assertEquals(201, app.status)
        assertEquals(0, field(app.renderer, "mUndoCnt"))
        assertEquals(View.VISIBLE, banner(app).visibility)
        assertEquals(379f, banner(app).x)
        assertEquals(0f, banner(app).y)
        assertEquals(View.GONE, banner(CAppDriver(2160, 1080)).visibility)
    }

    @Test
    fun newGameDealsSavesAndStartsTimer() {
        val app = CAppDriver()
        app.tap(mNewGame)
        assertEquals(301, app.status)
        val deal = CCards().apply { readCards() }
        assertEquals(listOf(7, 7, 7, 7, 6, 6, 6, 6), (4..11).map { deal.getPositionCnt(it) })
        assertEquals("", saved(CCards.PRE_UNDO_DATA))
        assertEquals(0, field(app.renderer, "mUndoCnt"))
        assertTrue((field(app.renderer, "mPlayTime") as CTimer).elapsedTime < 1000)
    }
}
