/*
 * Runs the app under Robolectric through CAppDriver, one test per job, and checks the screen
 * status, renderer and activity members read with field, values stored through CUserAppData, and
 * sound playback on the SoundPool shadow. Most tests first build a driver and throw it away, then
 * seed a game with saveGame, then build a second driver that starts from the seeded data. Stored
 * data and the CGraphic statics outlive a driver, so each write must come before the driver meant
 * to read it. Taps are GL-space points, given as the x, y pairs held in the fields.
 */
package com.allanix.FreeCellZero

import android.app.Activity
import android.content.Intent
import android.graphics.Insets
import android.graphics.Rect
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.view.WindowMetrics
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
import java.lang.reflect.Proxy
import javax.microedition.khronos.opengles.GL10

// One test for each thing the app does, driven from the app's start (portrait 1080x2160 unless named).
@RunWith(RobolectricTestRunner::class)
class JobsTest {
    // Title buttons and game buttons in portrait, and the yes/no panel.
    private val mContinue = floatArrayOf(0f, 0.4f)
    private val mNewGame = floatArrayOf(0f, 0.1f)
    private val mOptions = floatArrayOf(0f, -0.2f)
    private val mResults = floatArrayOf(0f, -0.5f)
    private val mHelp = floatArrayOf(0f, -0.8f)
    /**
     * mPolicy shares its y of -1.4 with the four game buttons below: it is tapped on the title
     * screen, they on the game screen.
     */
    private val mPolicy = floatArrayOf(0f, -1.4f)
    private val mTryAgain = floatArrayOf(-0.75f, -1.4f)
    private val mGiveUp = floatArrayOf(-0.25f, -1.4f)
    private val mHint = floatArrayOf(0.25f, -1.4f)
    private val mUndo = floatArrayOf(0.75f, -1.4f)
    /**
     * Yes and No sit at the middle height of the panel, left and right of centre.
     */
    private val mYes = floatArrayOf(-0.25f, 0f)
    private val mNo = floatArrayOf(0.25f, 0f)

    /**
     * Unpacks a two-element pair into tap(x, y).
     */
    private fun CAppDriver.tap(p: FloatArray) = tap(p[0], p[1])
    /**
     * Drops at the centre of positionRect's rectangle, passing the mean of entries 2 and 3 first
     * and of entries 0 and 1 second.
     */
    private fun CAppDriver.dropOn(no: Int, position: Int) {
        val r = positionRect(position)
        dragCard(no, (r[2] + r[3]) / 2, (r[0] + r[1]) / 2)
    }
    private fun banner(app: CAppDriver) = field(app.activity, "mBanner") as View
    /**
     * Reads a card's current position from the driver's live cards, not from saved data.
     */
    private fun position(app: CAppDriver, no: Int) = app.cards.mCCard[no].mPosition
    /**
     * Absent keys read as an empty string, which the history checks rely on.
     */
    private fun saved(key: String) = CUserAppData.readString(key, "")

    // All free cells full and no empty column, so one card moves at a time. Column 4 ends ♥9 ♠8,
    // column 5 ♣10, column 6 ♦9; aces are buried.
    private fun playGame(): CAppDriver {
        // Built and dropped before saveGame writes, matching the other seeded tests; only the
        // driver made after the save is returned.
        CAppDriver()
        saveGame("1200", free = listOf(card(S, 13), card(D, 13), card(H, 13), card(C, 13)),
            tops = listOf(listOf(card(H, 9), card(S, 8)), listOf(card(C, 10)), listOf(card(D, 9))))
        // The second driver starts after the write, so Continue loads the seeded game.
        return CAppDriver().apply { tap(mContinue) }
    }

    @Test
    fun startShowsTitleAndPlacesBanner() {
        val app = CAppDriver()
        // 201 is the title screen.
        assertEquals(201, app.status)
        assertEquals(0, field(app.renderer, "mUndoCnt"))
        assertEquals(View.VISIBLE, banner(app).visibility)
        assertEquals(379f, banner(app).x)
        assertEquals(0f, banner(app).y)
        // A 2160x1080 landscape driver hides the banner.
        assertEquals(View.GONE, banner(CAppDriver(2160, 1080)).visibility)
        // A 200 px navigation bar on the right: the board spans the usable width, 1600 px.
        val side = CAppDriver(1800, 1080)
        val wm = side.activity.windowManager
        val metrics = WindowMetrics(Rect(0, 0, 1800, 1080), WindowInsets.Builder()
            .setInsetsIgnoringVisibility(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 200, 0)).build())
        // Replaces the activity's window manager with a Proxy that answers getCurrentWindowMetrics
        // with the fake metrics and forwards every other call to the real manager; a ?: arrayOf()
        // is needed because a Proxy passes null for a method with no arguments.
        Activity::class.java.getDeclaredField("mWindowManager").apply { isAccessible = true }.set(side.activity,
            Proxy.newProxyInstance(wm.javaClass.classLoader, arrayOf(WindowManager::class.java)) { _, m, a ->
                if (m.name == "getCurrentWindowMetrics") metrics else m.invoke(wm, *(a ?: arrayOf()))
            })
        // Layout is recomputed with the proxied metrics.
        side.renderer.onSurfaceChanged(field(side, "mGl") as GL10, 1800, 1080)
        // With w = screenGLWidth, the two checks give w*8/9 = 5.75, so w = 6.46875 and
        // screenGLWidth0 = 3.59375; the 8/9 is the usable 1600 of 1800 px.
        assertEquals(-2.875f, CGraphic.screenGLWidth0 - CGraphic.screenGLWidth, 1e-4f)
        assertEquals(2.875f, CGraphic.screenGLWidth0 - CGraphic.screenGLWidth * 200 / 1800, 1e-4f)
    }

    @Test
    fun newGameDealsSavesAndStartsTimer() {
        val app = CAppDriver()
        // Seeds a history so the next lines can show New Game clears it.
        CUserAppData.writeString(CCards.PRE_UNDO_DATA, "1200")
        app.tap(mNewGame)
        assertEquals(301, app.status)
        // A fresh CCards reads the stored deal, so the count checks the saved deal rather than the
        // driver's memory.
        val deal = CCards().apply { readCards() }
        // Positions 4 to 11 are the eight columns: 4 x 7 + 4 x 6 = 52 cards.
        assertEquals(listOf(7, 7, 7, 7, 6, 6, 6, 6), (4..11).map { deal.getPositionCnt(it) })
        assertEquals("", saved(CCards.PRE_UNDO_DATA))
        assertEquals(0, field(app.renderer, "mUndoCnt"))
        assertTrue((field(app.renderer, "mPlayTime") as CTimer).elapsedTime < 1000)
    }

    @Test
    fun moveCardsDropsLegallyOrSendsBack() {
        val app = playGame()
        assertEquals(301, app.status)
        val eight = card(S, 8)
        // ♠8 on ♣10 is not one rank lower, so the card returns to column 4 and the history stays
        // unchanged, yet the card sound still plays.
        app.dropOn(eight, 5)
        assertEquals(4, position(app, eight))
        assertEquals("1200", saved(CCards.PRE_UNDO_DATA))
        assertTrue(shadowOf(app.soundPool).wasResourcePlayed(R.raw.sz_card))
        // ♠8 on ♦9 is black on red, one rank lower, so it stays and the history gains four
        // characters after the seeded value.
        app.dropOn(eight, 6)
        assertEquals(6, position(app, eight))
        assertEquals(card(D, 9), app.cards.mCCard[eight].mFrontNo)
        assertEquals("12000706", saved(CCards.PRE_UNDO_DATA))
    }

    @Test
    fun moveErrorShowsAllowedCountUntilTapped() {
        val app = playGame()
        // ♥9 carries ♠8, a two-card run; with no free cell or empty column only one card may move,
        // so status 327 shows a move count of 1.
        app.dropOn(card(H, 9), 5)
        assertEquals(327, app.status)
        assertEquals(1, field(app.renderer, "mMaxMoveCnt"))
        assertEquals(4, position(app, card(H, 9)))
        // Any tap clears the message.
        app.tap(0f, 0f)
        assertEquals(301, app.status)
    }

    @Test
    fun autoMoveAnimatesAceToFoundation() {
        CAppDriver()
        val ace = card(D, 1)
        // A lone ace on a column starts moving as soon as play resumes.
        saveGame("1304", tops = listOf(listOf(ace)))
        val app = CAppDriver()
        app.tap(mContinue)
        assertEquals(app.cards.POSITION_MOVE, position(app, ace))
        // Thirty frames let the animation finish, leaving the ace at POSITION_KUMI_S offset by its
        // suit.
        app.frame(30)
        assertEquals(app.cards.POSITION_KUMI_S + D, position(app, ace))
    }

    @Test
    fun undoTakesBackLastMoveAndIgnoresEmptyHistory() {
        val app = playGame()
        val eight = card(S, 8)
        app.dropOn(eight, 6)
        app.tap(mUndo)
        assertEquals(4, position(app, eight))
        assertEquals("1200", saved(CCards.PRE_UNDO_DATA))
        // Further undos leave the card in place, end with an empty history and keep the screen in
        // play.
        app.tap(mUndo)
        app.tap(mUndo)
        assertEquals(4, position(app, eight))
        assertEquals("", saved(CCards.PRE_UNDO_DATA))
        assertEquals(301, app.status)
    }

    @Test
    fun hintShowsArrowsOrNoHintPanel() {
        val app = playGame()
        app.tap(mHint)
        assertEquals(325, app.status)
        @Suppress("UNCHECKED_CAST") var hints = field(app.renderer, "mHintXY") as Array<FloatArray>
        val eight = app.cardPoint(card(S, 8))
        // One arrow row starts at ♠8's x and has a third value under 10.
        assertTrue(hints.any { it[0] == eight[0] && it[2] < 10f })
        app.tap(0f, 0f)
        assertEquals(301, app.status)

        // Black tops two to nine, kings in the free cells: nothing can move.
        saveGame("1200", free = listOf(card(S, 13), card(D, 13), card(H, 13), card(C, 13)),
            tops = (2..9).map { listOf(card(S, it)) })
        val none = CAppDriver()
        none.tap(mContinue)
        none.tap(mHint)
        @Suppress("UNCHECKED_CAST")
        hints = field(none.renderer, "mHintXY") as Array<FloatArray>
        // The no-hint case shows as 99 in the first entry of the first row.
        assertEquals(99f, hints[0][0])
        none.tap(0f, 0f)
        assertEquals(301, none.status)
    }

    @Test
    fun tryAgainReplaysDealOrGoesBack() {
        val app = playGame()
        val eight = card(S, 8)
        app.dropOn(eight, 6)
        app.tap(mTryAgain)
        app.tap(mNo)
        assertEquals(301, app.status)
        assertEquals(6, position(app, eight))
        // After this sleep, an elapsed time under 300 ms below proves Yes restarted the timer
        // rather than keeping it.
        Thread.sleep(300)
        app.tap(mTryAgain)
        app.tap(mYes)
        assertEquals(301, app.status)
        assertEquals(4, position(app, eight))
        assertEquals("", saved(CCards.PRE_UNDO_DATA))
        assertTrue((field(app.renderer, "mPlayTime") as CTimer).elapsedTime < 300)
    }

    @Test
    fun giveUpReturnsToTitleOrGoesBack() {
        val app = playGame()
        app.tap(mGiveUp)
        app.tap(mNo)
        assertEquals(301, app.status)
        app.tap(mGiveUp)
        app.tap(mYes)
        // Two frames let the screen change reach the title.
        app.frame(2)
        assertEquals(201, app.status)
        assertEquals("", saved(CCards.PRE_UNDO_DATA))
        assertEquals(View.VISIBLE, (field(app.activity, "mWebViewCloseButton") as View).visibility)
    }

    @Test
    fun winSavesStatsAndShowsResults() {
        CAppDriver()
        // A seeded play time of 5000 ms becomes the 5 s stored as the win time and best time.
        CUserAppData.writeLong("fcz_playtime", 5000)
        val kumi = listOf(S, D, H).map { t -> (1..13).map { card(t, it) } } + listOf((1..11).map { card(C, it) })
        // Every foundation is complete except ♣Q and ♣K, which sit on one column with the king on
        // top.
        saveGame("5104", tops = listOf(listOf(card(C, 12), card(C, 13))), kumi = kumi)
        val app = CAppDriver()
        app.tap(mContinue)
        app.dropOn(card(C, 13), 0)
        // Sixty frames let the remaining clubs move and the win be recorded, giving status 331.
        app.frame(60)
        assertEquals(331, app.status)
        assertEquals(1, CUserAppData.readInt("fcz_wincnt", 0))
        assertEquals(5, CUserAppData.readInt("fcz_bestwintime", 0))
        assertEquals(5L, CUserAppData.readLong("fcz_savestats_time0", 0))
        // The stats date is a millisecond timestamp taken at the win.
        assertTrue(System.currentTimeMillis() - CUserAppData.readLong("fcz_savestats_ymd0", 0) < 5000)
        app.tap(0f, 0f)
        // The first tap moves on to 333, which shows the 5 s win time; the second returns to the
        // title.
        assertEquals(333, app.status)
        assertEquals(5, field(app.renderer, "mWinTime"))
        app.tap(0f, 0f)
        app.frame(2)
        assertEquals(201, app.status)
    }

    @Test
    fun continueReplaysSavedGameAfterRelaunch() {
        val first = playGame()
        val eight = card(S, 8)
        first.dropOn(eight, 6)
        // The sleep gives the relaunch at least 50 ms of play time to save.
        Thread.sleep(50)
        val app = first.relaunch()
        assertTrue(CUserAppData.readLong("fcz_playtime", 0) >= 50)
        assertEquals(2, field(app.renderer, "mUndoCnt"))
        app.tap(mContinue)
        assertEquals(301, app.status)
        assertEquals(6, position(app, eight))
        // The restored timer resumes from the saved time instead of zero.
        assertTrue((field(app.renderer, "mPlayTime") as CTimer).elapsedTime >= 50)
    }

    @Test
    fun optionsAreSavedAndReadAtNextStart() {
        val first = CAppDriver()
        first.tap(mOptions)
        assertEquals(203, first.status)
        val faceTexture = field(field(first.renderer, "mCard0Texture")!!, "mTextureId")
        first.tap(0.55f, 1.25f)
        first.tap(0f, 1.25f)
        // Each of the two taps before this plays the card sound, first at volume 1.0 and then at
        // 0.8.
        val volumes = shadowOf(first.soundPool).getResourcePlaybacks(R.raw.sz_card).map { it.leftVolume }
        assertEquals(listOf(1.0f, 0.8f), volumes)
        first.tap(0.3f, 0.75f)
        // The tap at 0.3, 0.75 reloads the card face texture under a new id.
        assertNotEquals(faceTexture, field(field(first.renderer, "mCard0Texture")!!, "mTextureId"))
        first.tap(0.5f, 0.25f)
        first.tap(0.8f, -0.25f)
        first.tap(0f, -0.75f)
        first.tap(0f, -1.25f)
        first.frame(2)
        assertEquals(201, first.status)
        // Each chosen option must come back from storage in the relaunched renderer.
        val app = first.relaunch()
        assertEquals(0.8f, field(app.renderer, "mVolumeFloat"))
        assertEquals(1, field(app.renderer, "mCardFace"))
        assertEquals(2, field(app.renderer, "mCardBack"))
        assertEquals(3, field(app.renderer, "mBackTextureNo"))
        assertEquals(1, field(app.renderer, "mTimeDraw"))
    }

    @Test
    fun resultsShowSavedStatsAndReturn() {
        CAppDriver()
        // Stats are seeded before the driver that reads them is built.
        CUserAppData.writeInt("fcz_bestwintime", 42)
        CUserAppData.writeInt("fcz_wincnt", 3)
        CUserAppData.writeLong("fcz_savestats_time0", 42)
        val app = CAppDriver()
        app.tap(mResults)
        assertEquals(205, app.status)
        assertEquals(42, field(app.renderer, "mBestWinTime"))
        assertEquals(3, field(app.renderer, "mWinCnt"))
        @Suppress("UNCHECKED_CAST")
        assertEquals(42L, (field(app.renderer, "mSaveStats") as Array<LongArray>)[0][1])
        app.tap(0f, 0f)
        app.frame()
        assertEquals(201, app.status)
    }

    @Test
    fun helpOpensPageByLanguage() {
        val app = CAppDriver()
        app.tap(mHelp)
        assertEquals("https://help.example/apphelp/en", shadowOf(app.activity).nextStartedActivity.dataString)
        // The qualifier is set before the next driver so its activity starts in Japanese and opens
        // the Japanese help page.
        RuntimeEnvironment.setQualifiers("ja")
        val ja = CAppDriver()
        ja.tap(mHelp)
        val intent = shadowOf(ja.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://help.example/apphelp/ja", intent.dataString)
    }

    @Test
    fun policyOpensPageAndTitleComesBack() {
        val app = CAppDriver()
        app.tap(mPolicy)
        assertEquals("https://help.example/android/policy.html", shadowOf(app.activity).nextStartedActivity.dataString)
        // Two frames after the page opens, the title is back.
        app.frame(2)
        assertEquals(201, app.status)
    }

    @Test
    fun pauseSavesPlayTimeAndResumeReloads() {
        val app = playGame()
        Thread.sleep(30)
        // Pausing saves at least the 30 ms slept, sets CGlobal.onPause and drops the sound pool.
        app.controller.pause()
        assertTrue(CGlobal.onPause)
        assertTrue(CUserAppData.readLong("fcz_playtime", 0) >= 30)
        assertEquals(null, field(field(app.renderer, "mCSound")!!, "mSoundPool"))
        // Written while paused so that resume must re-read the volume.
        CUserAppData.writeFloat("fcz_volumefloat", 0.4f)
        app.controller.resume()
        assertFalse(CGlobal.onPause)
        assertTrue(System.currentTimeMillis() - CGlobal.baseTime < 1000)
        assertEquals(0.4f, field(app.renderer, "mVolumeFloat"))
        app.dropOn(card(S, 8), 6)
        // The next card sound plays at the re-read volume.
        assertEquals(0.4f, shadowOf(app.soundPool).getResourcePlaybacks(R.raw.sz_card)[0].leftVolume)
    }
}
