/*
 * Runs a FreeCell-style solitaire game on an OpenGL ES 2.0 surface, driven by the GLSurfaceView
 * renderer callbacks, the lifecycle calls onResume and onPause, and touch input through touched().
 * Each frame, appDrawMain first hands any pending touch to touchMain, then advances mStatus, an
 * integer state machine in which even codes run one-frame setup and odd codes draw a screen, and
 * finally draws that screen. All layout works in a fixed GL unit space centred on the origin:
 * onSurfaceChanged maps surface pixels into it, and changeScreenLayout and setCardRect turn the
 * pile contents held by CCards into rectangles that serve both drawing and hit tests. Settings,
 * best time, win count and the last ten wins persist through CUserAppData keys.
 */
package com.allanix.FreeCellZero

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.os.Build
import android.view.MotionEvent
import android.view.WindowInsets
import java.util.Calendar
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class MyGLRenderer : GLSurfaceView.Renderer {
    /**
     * Full surface size in pixels, stored by onSurfaceChanged; touched() divides pixel positions
     * by these to scale them into GL units.
     */
    private var mAllDispWidth = 0
    private var mAllDispHeight = 0

    /**
     * Frame-rate readout state: mFpsNowCount counts frames in the current one-second window, and
     * mFpsOldCount holds the last full window's count, which is the number drawn; nothing is drawn
     * unless mFpsDrawFlg is true.
     */
    private val mFpsCTimer: CTimer = CTimer()
    private var mFpsDrawFlg = false
    private var mFpsNowCount: Long = 0
    private var mFpsOldCount: Long = 0
    private var mFontTexture = CSprite()

    /**
     * Screen state code read by appDrawMain and touchMain. It starts at 102, which leads through
     * 200 to the title screen 201 over the first frames. Codes from 300 upward cover play, its
     * prompts, the win screens and the exit code 900, and onPause uses that range to decide
     * whether to save the play clock.
     */
    private var mStatus = 102
    /**
     * Pending touch, written by touched() and consumed by onDrawFrame under the same lock;
     * touched() overwrites these fields whether or not the previous touch has been consumed.
     */
    private var mTouched: Boolean = false
    private var mTouchAction = 0
    private var mTouchCount = 0
    private var mTouchPointX0 = 0f
    private var mTouchPointY0 = 0f
    private var mTouchPointX1 = 0f
    private var mTouchPointY1 = 0f

    /**
     * Where the background is drawn and which part of the image is used, recomputed by
     * setBackgroundTextureRatio on every surface change. X and Y are the screen centre in GL
     * units; U, V, UW and VH select a centred crop in texture coordinates.
     */
    private var mBackgroundTextureX = 0f
    private var mBackgroundTextureY = 0f
    private var mBackgroundTextureU = 0f
    private var mBackgroundTextureV = 0f
    private var mBackgroundTextureUW = 0f
    private var mBackgroundTextureVH = 0f

    /**
     * True from the ACTION_DOWN that lifts cards into POSITION_MOVE until the ACTION_UP that drops
     * them. While it is set, the frame's auto-move search is skipped and the lifted cards are
     * drawn at mCardMoveX/Y, the finger position in GL units.
     */
    private var mCardMove: Boolean = false //カードを動かしているか？
    private var mCardMoveX = 0f
    private var mCardMoveY = 0f
    /**
     * Title-screen hit boxes as [top, bottom, left, right] in GL units, tested by
     * getTouchRectIndex. The row index is the choice number in touchMain: 0 resumes the saved
     * game, 1 starts a new game, 2 opens options, 3 shows results, and 4 and 5 open web pages.
     * Rows 0-4 are stacked bands 0.3125 tall here and 0.375 tall in the landscape table.
     */
    private val mTitleTouchRectPort = arrayOf(
        floatArrayOf(0.5625f, 0.25f, -0.625f, 0.625f),
        floatArrayOf(0.25f, -0.0625f, -0.625f, 0.625f),
        floatArrayOf(-0.0625f, -0.375f, -0.625f, 0.625f),
        floatArrayOf(-0.375f, -0.6875f, -0.625f, 0.625f),
        floatArrayOf(-0.6875f, -1.000f, -0.625f, 0.625f),
        floatArrayOf(-1.25f, -1.5f, -1f, 1f)
    )
    /**
     * Landscape counterpart of mTitleTouchRectPort; touchMain picks between the two tables with
     * CGlobal.screenOrientationPortrait.
     */
    private val mTitleTouchRectLand = arrayOf(
        floatArrayOf(0.875f, 0.5f, -0.625f, 0.625f),
        floatArrayOf(0.5f, 0.125f, -0.625f, 0.625f),
        floatArrayOf(0.125f, -0.25f, -0.625f, 0.625f),
        floatArrayOf(-0.25f, -0.625f, -0.625f, 0.625f),
        floatArrayOf(-0.625f, -1.000f, -0.625f, 0.625f),
        floatArrayOf(-1.125f, -1.5f, -1.5f, 1.5f)
    )
    /**
     * Four in-game buttons in the same [top, bottom, left, right] form. They stay zero until
     * changeScreenLayout fills them for the current orientation. Index 0 opens the try-again
     * prompt, 1 the give-up prompt, 2 the hint overlay, and 3 undoes one move.
     */
    private val mGameTouchRect = arrayOf<FloatArray>(
        floatArrayOf(0f, 0f, 0f, 0f),
        floatArrayOf(0f, 0f, 0f, 0f),
        floatArrayOf(0f, 0f, 0f, 0f),
        floatArrayOf(0f, 0f, 0f, 0f)
    )

    /**
     * Left and right halves of a prompt dialog, both in the band from y = -0.25 to 0.125. Index 0
     * carries out the prompt's action and index 1 returns to play.
     */
    private val mYesNoTouchRect = arrayOf(
        floatArrayOf(0.125f, -0.25f, -0.5f, 0f),
        floatArrayOf(0.125f, -0.25f, 0f, 0.5f)
    )

    /**
     * Options-screen hit boxes. touchMain maps index 0/1 to volume down/up, 2-3 to card face 0-1,
     * 4-6 to card back 0-2, 7-10 to background 0-3, 11 to the time-display toggle and 12 to
     * leaving the screen. Choice cells are 0.25 GL units square, and rows are 0.5 apart to match
     * the rows drawn by statusMenuOptionsMain.
     */
    private val mOptionsTouchRect = arrayOf(
        floatArrayOf(1.375f, 1.125f, -0.0625f, 0.1875f),
        floatArrayOf(1.375f, 1.125f, 0.4375f, 0.6875f),
        floatArrayOf(0.875f, 0.625f, -0.0625f, 0.1875f),
        floatArrayOf(0.875f, 0.625f, 0.1875f, 0.4375f),
        floatArrayOf(0.375f, 0.125f, -0.0625f, 0.1875f),
        floatArrayOf(0.375f, 0.125f, 0.1875f, 0.4375f),
        floatArrayOf(0.375f, 0.125f, 0.4375f, 0.6875f),
        floatArrayOf(-0.125f, -0.375f, -0.0625f, 0.1875f),
        floatArrayOf(-0.125f, -0.375f, 0.1875f, 0.4375f),
        floatArrayOf(-0.125f, -0.375f, 0.4375f, 0.6875f),
        floatArrayOf(-0.125f, -0.375f, 0.6875f, 0.9375f),
        floatArrayOf(-0.625f, -0.875f, -0.0625f, 0.1875f),
        floatArrayOf(-1.000f, -1.5f, -1f, 1f)
    )

    /**
     * Persisted appearance choices. The card face (0-1) decides which card textures
     * loadCardTexture loads. The card back (0-2) is saved and marked on the options screen. The
     * background (0-3) decides which image loadBackTexture loads.
     */
    private var mCardFace = 0
    private var mCardBack = 0
    private var mBackTextureNo = 0
    /**
     * mCard0Texture and mCard1Texture hold the card faces that loadCardTexture swaps in,
     * mCom0Texture holds the panels, labels and icons, and mLinePointTexture is the image used to
     * draw hint lines and points.
     */
    private val mCard0Texture = CSprite()
    private val mCard1Texture = CSprite()
    private val mBackTexture = CSprite()
    private val mCom0Texture = CSprite()
    private val mLinePointTexture = CSprite()

    /**
     * Card model that holds each card's position, the pile links through mBackNo, the deal and the
     * undo history; this class lays the cards out, draws them and forwards input to it.
     */
    private val mCCards: CCards
    /**
     * Play clock. initTimer() resets it, and when a saved game is resumed it is seeded with the
     * value that onPause stored.
     */
    private val mPlayTime: CTimer
    /**
     * Seconds taken by the last won game. mBestWinTime uses 999999999 to mean "no record yet", and
     * statusGameResultMain draws the best time only when it is below 900000000.
     */
    private var mWinTime = 0
    private var mBestWinTime = 0
    private var mWinCnt = 0
    /**
     * Ten win-effect slots holding [width, x, y] each, with mWinCardIndex holding each slot's card
     * image index.
     */
    private val mWinWidthXY: Array<FloatArray>
    private val mWinCardIndex: IntArray

    //Hint座標[no]x0,y0,x1,y1
    private val mHintXY: Array<FloatArray>

    private val mSaveStats: Array<LongArray>//0:ゲームエンドの日時ミリ秒、1:ゲームの時間秒
    private val mSaveYMD: Array<IntArray>//0:ゲームエンドの年、1:月、2:日、3:時、4:分、5:秒

    /**
     * Sound player; slot 0 holds the card sound loaded in onResume, which plays on pickup, on drop
     * and on a volume change.
     */
    private val mCSound: CSound
    private var mVolumeFloat = 0f
    /**
     * Chooses between a fresh shuffle and rebuilding the saved game when status 300 sets up a
     * game; the title-screen choice sets it.
     */
    private var mNewGame: Boolean = true

    /**
     * Layout metrics in GL units, set by changeScreenLayout for the current orientation. The start
     * X/Y values are card centres for the first free cell, tableau pile and foundation, and
     * mCardHeightAddOpen is the vertical step between overlapping tableau cards.
     */
    private var mCardSpace = 0f
    private var mCardWidth = 0f
    private var mCardHeight = 0f
    private var mCardWidthHalf = 0f
    private var mCardHeightHalf = 0f
    private var mCardHeightAddOpen = 0f
    private var mFreeStartX = 0f
    private var mFreeStartY = 0f
    private var mBaStartX = 0f
    private var mBaStartY = 0f
    private var mKumiStartX = 0f
    private var mKumiStartY = 0f
    /**
     * Drop rectangle [top, bottom, left, right] for each position index below POSITION_MOVE, where
     * 999 marks a position with no area. setCardRect lowers the bottom of each non-empty tableau
     * pile to its last card, so drops onto long piles still hit.
     */
    private val mPositionRect: Array<FloatArray>
    /**
     * Title tint: the hue advances 0.5 degrees per frame, and changeHSVToRGB writes the matching
     * RGB values into the three colour fields.
     */
    private var mTitleColorHue = 0f
    private var mTitleColorR = 0f
    private var mTitleColorG = 0f
    private var mTitleColorB = 0f
    /**
     * Largest stack size that the last refused drop allowed; the move-error dialog displays it.
     */
    private var mMaxMoveCnt = 0
    /**
     * Alpha of the blinking resume label. It rises 0.01 per frame and wraps to 0, so one fade
     * cycle lasts 100 frames.
     */
    private var mContinueAlpha = 0f
    private val mAutoMoveKumiXY: DoubleArray//0:X時位置,1:Y時位置,2:X先位置,3:Y先位置
    /**
     * Target foundation of the card being auto-moved, used to commit the move once the animation
     * ends.
     */
    private var mAutoMovePositionNo = 0
    /**
     * Hint line thickness unit, one twelfth of the card width.
     */
    private var mHintLineSize = 0f
    /**
     * A nonzero value shows the running play time during a game; it is persisted as fcz_timedraw.
     */
    private var mTimeDraw = 0
    /**
     * Cached undo depth from CCards. It gates the undo button and the title's resume option.
     */
    private var mUndoCnt = 0

    /**
     * The dragged card and its previous position. The auto-move path reuses mCardMoveOldCardNo for
     * the card it animates; drag input is ignored while an auto-move runs, so the two uses do not
     * overlap.
     */
    private var mCardMoveOldCardNo = 0
    private var mCardMoveOldPosition = 0

    /**
     * Sizes the fixed tables: ten win-effect slots, thirty hint arrows, ten history entries and
     * one rectangle per position below POSITION_MOVE, so the drag holding area has no drop
     * rectangle of its own.
     */
    init {
        mCCards = CCards()
        mWinWidthXY = Array(10) { FloatArray(3) }
        mWinCardIndex = IntArray(10)
        mHintXY = Array(30) { FloatArray(4) }
        mSaveStats = Array(10) { LongArray(2) }
        mSaveYMD = Array(10) { IntArray(6) }
        mPlayTime = CTimer()
        mCSound = CSound()
        mNewGame = true
        mPositionRect =
            Array(mCCards.POSITION_MOVE) { FloatArray(4) }
        mAutoMoveKumiXY = DoubleArray(4)
    }

    /**
     * Runs on the GL thread whenever a new EGL context is created. Textures are loaded here
     * because GL objects from an earlier context do not carry over, and settings are read first
     * inside loadTextures.
     */
    override fun onSurfaceCreated(unused: GL10, config: EGLConfig) {
        CGraphic.initGlTexture2D()
        CGraphic.shaderEnableTexture2D()

        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        //テクスチャをロード
        loadTextures()

        //アプリケーション初期化
        appInit()
    }

    /**
     * Per-frame entry point: records the frame time, clears the screen, draws the cropped
     * background, runs one step of the state machine with at most one touch, then draws the
     * frame-rate counter. CGlobal.frameTime is the number of milliseconds since the previous
     * frame; it is 0 while paused and also 0 when the clock moves backwards.
     */
    override fun onDrawFrame(unused: GL10) {
        //フレーム時間の取得とフレーム処理
        if (!CGlobal.onPause) {
            var nowTime = System.currentTimeMillis()
            //タイマーが戻った場合
            if (nowTime < CGlobal.baseTime) nowTime = CGlobal.baseTime
            //フレーム時間を計算
            CGlobal.frameTime = (nowTime - CGlobal.baseTime)
            //時刻を記録
            CGlobal.baseTime = nowTime
        } else CGlobal.frameTime = 0


        //バッファをクリア
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)

        //アルファブレンド
        GLES20.glEnable(GLES20.GL_BLEND)
        // Blending is enabled again here because the end of the previous frame turned it off.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        //背景テクスチャを表示
        mBackTexture.drawTexture(
            mBackgroundTextureX,
            mBackgroundTextureY,
            CGraphic.screenGLWidth,
            CGraphic.screenGLHeight,
            mBackgroundTextureU,
            mBackgroundTextureV,
            mBackgroundTextureUW,
            mBackgroundTextureVH
        )

        //アプリケーション画面表示
        // Held against touched(), so a touch is neither lost nor mixed with a newer one.
        synchronized(this) {
            // The flag is cleared while the lock is held, so a touch arriving during appDrawMain
            // blocks in touched() and is then kept for the next frame.
            if (mTouched) {
                mTouched = false
                appDrawMain(
                    true,
                    mTouchAction,
                    mTouchCount,
                    mTouchPointX0,
                    mTouchPointY0,
                    mTouchPointX1,
                    mTouchPointY1
                )
            } else appDrawMain(false, 0, 0, 0f, 0f, 0f, 0f)
        }

        //FPS表示
        fpsDraw()

        GLES20.glDisable(GLES20.GL_BLEND)
    }

    /**
     * Rebuilds the GL coordinate system whenever the surface size changes. It picks the
     * orientation, collects system-bar insets and the portrait banner strip as padding, fits the
     * fixed design area into what is left, places the banner, and then lays out the background and
     * cards again. Height greater than width counts as portrait, so a square surface is treated as
     * landscape.
     */
    override fun onSurfaceChanged(unused: GL10, inWidth: Int, inHeight: Int) {
        val padding = Rect(0, 0, 0, 0)

        if (inHeight > inWidth) {
            CGlobal.screenOrientationPortrait = true
            CGlobal.mainActivity!!.runOnUiThread {
                CGlobal.mainActivity!!.hideBanner = false
            }
        } else {
            CGlobal.screenOrientationPortrait = false
            CGlobal.mainActivity!!.runOnUiThread {
                CGlobal.mainActivity!!.hideBanner = true
            }
        }

        //Android R以上
        var top = 0
        // The raw pixel size is kept for touch conversion, which spans the whole surface including
        // the padding.
        mAllDispWidth = inWidth
        mAllDispHeight = inHeight
        // Below Android R the insets are not read, so the padding stays zero apart from the
        // portrait banner strip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
// SDK がAndroid R以上の場合
            val wm = CGlobal.mainActivity!!.windowManager
            val metrics = wm.currentWindowMetrics
// ステータスバーとナビゲーションバーのInsetを取得
            val insets = metrics.windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.statusBars()
                        or WindowInsets.Type.navigationBars()
            )
// Insetから上下左右のスクリーンサイズを取得
            padding.top = insets.top
            padding.bottom = insets.bottom
            padding.left = insets.left
            padding.right = insets.right
            top = insets.top
        }

        val allWidth = inWidth - padding.left - padding.right
        var allHeight = inHeight - padding.top - padding.bottom

        //Banner表示位置
        val bannerTop: Int
        val bannerWidth: Int

        //アスペクト比 横／縦
        val aspect: Float
        // Half-width of the design area in GL units. The design height is 3.125 (±1.5625) in both
        // branches, so portrait fits an area 2.125 wide and landscape an area 5.75 wide.
        if (CGlobal.screenOrientationPortrait) aspect = 1.0625f
        else aspect = 2.875f

        val density: Float = CGlobal.mainActivity!!.resources.displayMetrics.scaledDensity
        // Banner size in pixels: 50 density-independent units high and 320 wide, plus one pixel
        // each. With a scaledDensity of 2.75 this gives 138 high and 881 wide.
        bannerTop = (50 * density).toInt() + 1
        bannerWidth = (320 * density).toInt() + 1
        // In portrait the banner strip is added to the top padding, so the game area starts below
        // it.
        if (CGlobal.screenOrientationPortrait) {
            //バナーの高さ分を上に空ける
            padding.top = padding.top + bannerTop + 1
            allHeight -= padding.top
        }
        val allWidth_f = allWidth.toFloat()
        val allHeight_f = allHeight.toFloat()
        val inWidth_f = inWidth.toFloat()
        val inHeight_f = inHeight.toFloat()
        // Fits a design area of 2 * aspect by 3.125 GL units. If the usable area is relatively
        // taller than that, the width binds, so the usable width spans 2 * aspect units. Otherwise
        // the height binds, so the usable height spans 3.125 units. For example, a 1080x2160
        // portrait surface with no padding has a ratio of 2.0, which is at least 1.5625 / 1.0625
        // = 1.47. The half-width is then 1.0625 and the half-height is 2160 * 1.0625 / 1080 = 2.125.
        if (allHeight_f / allWidth_f >= (1.5625f) / aspect) {
            CGraphic.screenGLWidthHalf = aspect * inWidth_f / allWidth_f
            CGraphic.screenGLHeightHalf = inHeight_f * CGraphic.screenGLWidthHalf / inWidth_f
            // Simplifies to screenGLWidthHalf * (1 + (padding.right - padding.left) / inWidth),
            // the GL x of the surface's right edge when the usable area is centred on x = 0. With
            // no padding it equals the half-width. screenGLHeight0 is likewise the GL y of the top
            // edge, and both touched() and setBackgroundTextureRatio depend on these edges.
            CGraphic.screenGLWidth0 = CGraphic.screenGLWidthHalf * padding.right * 2 / inWidth_f + (CGraphic.screenGLWidthHalf * 2.0f - aspect * 2.0f - CGraphic.screenGLWidthHalf * 2.0f * padding.right / inWidth_f - CGraphic.screenGLWidthHalf * 2.0f * padding.left / inWidth_f) / 2.0f + aspect
            CGraphic.screenGLHeight0 =
                CGraphic.screenGLHeightHalf * padding.top * 2 / inHeight_f + (CGraphic.screenGLHeightHalf * 2.0f - 3.125f - CGraphic.screenGLHeightHalf * 2.0f * padding.top / inHeight_f - CGraphic.screenGLHeightHalf * 2.0f * padding.bottom / inHeight_f) / 2.0f + 1.5625f
        } else {
            // Height-bound case. For a 2400x1080 landscape surface with no padding, 1080 / 2400 =
            // 0.45 is below 1.5625 / 2.875 = 0.54. The half-height is therefore 1.5625 and the
            // half-width is 2400 * 1.5625 / 1080 = 3.47, leaving margins beyond the ±2.875 design
            // width.
            CGraphic.screenGLHeightHalf = inHeight_f * 1.5625f / allHeight_f
            CGraphic.screenGLWidthHalf = inWidth_f * CGraphic.screenGLHeightHalf / inHeight_f
            CGraphic.screenGLWidth0 = CGraphic.screenGLWidthHalf * padding.right * 2 / inWidth_f + (CGraphic.screenGLWidthHalf * 2.0f - aspect * 2.0f - CGraphic.screenGLWidthHalf * 2.0f * padding.right / inWidth_f - CGraphic.screenGLWidthHalf * 2.0f * padding.left / inWidth_f) / 2.0f + aspect
            CGraphic.screenGLHeight0 =
                CGraphic.screenGLHeightHalf * padding.top * 2 / inHeight_f + (CGraphic.screenGLHeightHalf * 2.0f - 3.125f - CGraphic.screenGLHeightHalf * 2.0f * padding.top / inHeight_f - CGraphic.screenGLHeightHalf * 2.0f * padding.bottom / inHeight_f) / 2.0f + 1.5625f
        }
        CGraphic.screenGLHeight = CGraphic.screenGLHeightHalf * 2.0f
        CGraphic.screenGLWidth = CGraphic.screenGLWidthHalf * 2.0f

        //Banner表示位置セット
        //Android R以上
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) top = 0
        // The banner is centred horizontally and placed at the status-bar inset. The call goes
        // through runOnUiThread because Android views may only be changed on the UI thread.
        CGlobal.mainActivity!!.runOnUiThread{
            CGlobal.mainActivity!!.setBannerXY((inWidth - bannerWidth) / 2, top)

        }

        //ビューポートを設定
        GLES20.glViewport(0, 0, inWidth, inHeight)

        //背景画像の描画割合を計算
        setBackgroundTextureRatio()

        // Card layout depends on orientation, so it is rebuilt after every surface change and not
        // only when a game starts.
        changeScreenLayout()
    }

    /**
     * Resets the frame clock so the first frame after resuming does not count the whole pause as
     * frame time. It also reloads the card sound and reapplies the saved volume, which defaults to
     * 1.0.
     */
    fun onResume() {
        CGlobal.onPause = false
        CGlobal.baseTime = System.currentTimeMillis()
        mCSound.onResume()
        mCSound.load(0, R.raw.sz_card)
        mVolumeFloat = CUserAppData.readFloat("fcz_volumefloat", 1.0f)
        mCSound.volume(mVolumeFloat)
    }

    /**
     * Freezes frame time and sound. While the status is 300 or above, the play clock's saveTime is
     * stored, so the 300 setup can seed the clock when the game is resumed from the title.
     */
    fun onPause() {
        CGlobal.onPause = true
        mCSound.onPause()
        if (mStatus >= 300) {
            CUserAppData.writeLong("fcz_playtime", mPlayTime.saveTime)
        }
    }

    /**
     * Converts a pixel touch into GL units using the edges set by onSurfaceChanged. For the
     * 1080x2160 portrait case with no padding (half sizes 1.0625 and 2.125, equal to the edges),
     * x0 = 0 maps to 0 - (2.125 - 1.0625) = -1.0625 and x0 = 1080 maps to 1.0625; y0 = 0 maps to
     * 2.125 and y0 = 2160 maps to -2.125. Only one pointer is recorded, so the second-point fields
     * are zeroed.
     */
    fun touched(action: Int, x0: Float, y0: Float) {
        synchronized(this) {
            mTouchPointX0 =
                x0 * CGraphic.screenGLWidth / mAllDispWidth - (CGraphic.screenGLWidth - CGraphic.screenGLWidth0)
            mTouchPointY0 =
                CGraphic.screenGLHeight0 - (y0 * CGraphic.screenGLHeight / mAllDispHeight)
            mTouched = true
            mTouchAction = action
            mTouchCount = 1
            mTouchPointX1 = 0f
            mTouchPointY1 = 0f
        }
    }

    /**
     * Counts frames. Each time the timer passes 1000 ms, it saves the count as the displayed rate,
     * zeroes the counter and restarts the timer, so the number drawn is always the previous full
     * second's count.
     */
    private fun fpsDraw() {
        if (mFpsDrawFlg) {
            mFpsNowCount++
            //1秒タイマー
            if (mFpsCTimer.elapsedTime >= 1000) { //1秒経過したか？
                mFpsCTimer.initTimer()
                mFpsOldCount = mFpsNowCount
                mFpsNowCount = 0
            }
            mFontTexture.drawLong(
                -0.85f, 1.4f, 0.1f, 0.2f, mFpsOldCount
            )
        }
    }

    /**
     * Crops the background to the screen's shape. A wide screen uses the image's full width and a
     * centred band of its height; otherwise it uses the full height and a centred band of the
     * width, which keeps a square image undistorted. For 2400x1080 (6.94 by 3.125 GL units), VH =
     * 0.45 and V = 0.275. The draw position is the screen centre, which is the origin when there
     * is no padding.
     */
    private fun setBackgroundTextureRatio() {
        //背景画像の描画割合を計算
        if (CGraphic.screenGLWidth > CGraphic.screenGLHeight) {
            mBackgroundTextureUW = 1.0f
            mBackgroundTextureU = 0.0f
            mBackgroundTextureVH = CGraphic.screenGLHeight / CGraphic.screenGLWidth
            mBackgroundTextureV = (1.0f - mBackgroundTextureVH) / 2.0f
        } else {
            mBackgroundTextureV = 0.0f
            mBackgroundTextureVH = 1.0f
            mBackgroundTextureUW = CGraphic.screenGLWidth / CGraphic.screenGLHeight
            mBackgroundTextureU = (1.0f - mBackgroundTextureUW) / 2.0f
        }
        //背景画像の座標を計算
        mBackgroundTextureX =
            CGraphic.screenGLWidth0 - CGraphic.screenGLWidthHalf
        mBackgroundTextureY =
            CGraphic.screenGLHeight0 - CGraphic.screenGLHeightHalf
    }

    /**
     * Restores persisted settings and statistics before loading textures, because the card-face
     * and background choices decide which images load. A stored best time of 0 or less becomes
     * 999999999, meaning no win has been recorded yet.
     */
    private fun loadTextures() {
        //カード表裏、背景
        mCardFace = CUserAppData.readInt("fcz_cardface", 0)
        mCardBack = CUserAppData.readInt("fcz_cardback", 0)
        mBackTextureNo = CUserAppData.readInt("fcz_backtextureno", 0)

        mBestWinTime = CUserAppData.readInt("fcz_bestwintime", 0)
        if (mBestWinTime <= 0) mBestWinTime = 999999999
        mWinCnt = CUserAppData.readInt("fcz_wincnt", 0)

        mTimeDraw = CUserAppData.readInt("fcz_timedraw", 0)

        readStatsData()

        //フォントテクスチャ
        mFontTexture.loadTexture(R.drawable.font_num)

        mCom0Texture.loadTexture(R.drawable.trump_com_fcz)
        mLinePointTexture.loadTexture(R.drawable.white8)

        loadCardTexture(mCardFace)
        loadBackTexture(mBackTextureNo)
    }

    private fun appInit() {
    }

    /**
     * Runs one frame of the state machine. A pending touch is handled first, so a status it sets
     * can be set up and drawn in the same frame. The first when runs one-shot setup for the even
     * transitional codes and moves each to an odd code; the second when draws the odd code's
     * screen, with game dialogs drawn over the board.
     */
    private fun appDrawMain(
        touch: Boolean,
        action: Int,
        touchCount: Int,
        x0: Float,
        y0: Float,
        x1: Float,
        y1: Float
    ) {
        if (touch) touchMain(action, x0, y0, x1, y1)

        when (mStatus) {
            102 -> {
                mStatus = 200
            }
            // Start-up steps through 102 and then 200 on separate frames. Step 200 refreshes the
            // undo count so the title knows whether a saved game can be resumed.
            200 -> {
                mUndoCnt = mCCards.undoCnt
                mStatus = 201
            }
            202 -> mStatus = 203
            204 -> {
                readStatsData()
                mStatus = 205
            }
            // Starts or resumes a game. A new game shuffles a fresh deal from a random seed below
            // 9000000, stores it with writeCards and clears the undo history. Resuming restores
            // the saved play time and rebuilds the board by replaying the undo history over the
            // stored deal. Either way, the auto-move slot is set idle with the 999.0 marker.
            300 -> {
                changeScreenLayout()
                //呼び出し
                mCCards.initCard()
                if (mNewGame) {
                    mPlayTime.initTimer()
                    mCCards.shuffle(CGlobal.rand.nextInt(9000000))
                    mCCards.writeCards()
                    mCCards.undoDelete()
                    mUndoCnt = 0
                } else {
                    mPlayTime.initTimer(CUserAppData.readLong("fcz_playtime", 0))
                    cardsRestart()
                    mUndoCnt = mCCards.undoCnt
                }
                setCardRect()
                initAutoMoveKumiXY(999.0, 999.0, 1.0, 1.0)
                mStatus = 301
            }
            320 -> mStatus = 321
            322 -> mStatus = 323
            // Hint arrows are computed once when the overlay opens rather than every frame,
            // because computing them moves cards in and out of POSITION_MOVE.
            324 -> {
                setHintXY()
                mStatus = 325
            }
            326 -> mStatus = 327
            // Game won: updates the best time and win count, pushes this win into the ten-entry
            // history, seeds the win effect and clears the undo history, so the title no longer
            // offers a resume.
            330 -> {
                readStatsData()
                // Whole seconds played; for example, 125400 ms gives 125. A new best is written
                // only when it is strictly lower than the previous best.
                mWinTime = (mPlayTime.elapsedTime / 1000).toInt()
                if (mWinTime < mBestWinTime) {
                    mBestWinTime = mWinTime
                    CUserAppData.writeInt("fcz_bestwintime", mBestWinTime)
                }
                CUserAppData.writeInt("fcz_wincnt", ++mWinCnt)

                //ゲームスタッツデータ更新
                for (i in 9 downTo 1) {
                    // Shifts the history down one slot, dropping the oldest entry at index 9. The
                    // current epoch milliseconds and this game's seconds then go into index 0, and
                    // all ten pairs are written back.
                    mSaveStats[i][0] = mSaveStats[i - 1][0]
                    mSaveStats[i][1] = mSaveStats[i - 1][1]
                }
                mSaveStats[0][0] = System.currentTimeMillis()
                mSaveStats[0][1] = mWinTime.toLong()
                for (i in 0..9) {
                    var key = String.format("fcz_savestats_ymd%d", i)
                    CUserAppData.writeLong(key, mSaveStats[i][0])
                    key = String.format("fcz_savestats_time%d", i)
                    CUserAppData.writeLong(key, mSaveStats[i][1])
                }

                //花吹雪初期化 mWinWidthXY[i][0]=width
                for (i in 0..9) {
                    // Each effect slot starts with a random card image, a width of 0, 0.05 or 0.1,
                    // and a random centre on the screen.
                    mWinCardIndex[i] = getRandomCardIndex()
                    mWinWidthXY[i][0] = getRandomCardWidth()
                    mWinWidthXY[i][1] = getRandomCardX()
                    mWinWidthXY[i][2] = getRandomCardY()
                }
                mCCards.undoDelete()
                mUndoCnt = 0
                mStatus = 331
            }
            332 -> {
                readStatsData()
                mStatus = 333
            }
            // Leaving a finished or abandoned game: asks the activity, on the UI thread, to show
            // its web-view close button, then returns to start-up code 102, which leads back to
            // the title.
            900 -> {
                CGlobal.mainActivity!!.runOnUiThread{
                    CGlobal.mainActivity!!.showWebViewCloseButton()
                }

                mStatus = 102
            }
        }
        when (mStatus) {
            201 -> statusMenuTitleMain()
            203 -> statusMenuOptionsMain()
            205 -> statusGameResultMain()
            331 -> statusGameWinMain()
            333 -> statusGameResultMain()
            // Play state: first finishes or starts an automatic foundation move, then draws the
            // board with the current play clock.
            301 -> {
                //自動移動中の場合
                if (mAutoMoveKumiXY[0] != 999.0 && !updateAutoMoveKumiXY()) {
                    //位置を直さないとゲーム終了で位置が狂う
                    mCCards.changePosition(mCardMoveOldCardNo, mAutoMovePositionNo)
                    setCardRect()
                    //ゲーム終了
                    if (mCCards.isKumiComplete()) {
                        mStatus = 330
                        return
                    }
                }
                //自動移動中ではない場合
                if (mAutoMoveKumiXY[0] == 999.0 && !mCardMove) {
                    // Only foundations whose card count equals minKumiCnt are offered a card,
                    // scanned upward from POSITION_KUMI_S, and the first one whose
                    // getKumiPutCardNo is not -1 receives it. The card leaves its pile for
                    // POSITION_MOVE at once, so it is drawn only at the animated point. The move
                    // is not pushed to the undo history; undoRunAutoMove repeats the same choice
                    // when the history is replayed.
                    val minCardCnt = mCCards.minKumiCnt
                    var moveCardNo = -1
                    var pos = -1
                    var positionNo = mCCards.POSITION_KUMI_S
                    while (positionNo <= mCCards.POSITION_KUMI_E) {
                        if (minCardCnt == mCCards.getPositionCnt(positionNo)) {
                            moveCardNo = mCCards.getKumiPutCardNo(positionNo)
                            if (moveCardNo != -1) {
                                pos = positionNo
                                break
                            }
                        }
                        positionNo++
                    }
                    if (moveCardNo != -1) {
                        //Double自動移動の位置座標
                        mAutoMoveKumiXY[0] = (mCCards.mCCard[moveCardNo].left + mCardWidthHalf).toDouble()
                        mAutoMoveKumiXY[1] = (mCCards.mCCard[moveCardNo].top - mCardHeightHalf).toDouble()
                        mAutoMoveKumiXY[2] = (mPositionRect[pos][2] + mCardWidthHalf).toDouble()
                        mAutoMoveKumiXY[3] = (mPositionRect[pos][0] - mCardHeightHalf).toDouble()
                        //自動移動のカード
                        mCardMoveOldCardNo = moveCardNo
                        mAutoMovePositionNo = pos
                        mCardMoveOldPosition = mCCards.changePosition(moveCardNo, mCCards.POSITION_MOVE)
                        setCardRect()
                    }
                }
                statusGamePlayMain(mPlayTime.elapsedTime)
            }
            325 -> {
                statusGamePlayMain(mPlayTime.elapsedTime)
                drawHint()
            }
            323 -> {
                statusGamePlayMain(mPlayTime.elapsedTime)
                statusGamePlayTryAgainMain()
            }
            321 -> {
                statusGamePlayMain(mPlayTime.elapsedTime)
                statusGamePlayGiveupMain()
            }
            327 -> {
                statusGamePlayMain(mPlayTime.elapsedTime)
                statusGamePlayMoveErrMain()
            }
        }
    }

    private fun touchMain(
        action: Int,
        x0: Float,
        y0: Float,
        x1: Float,
        y1: Float
    ) {
        when (mStatus) {
            // Title screen: the hit index is computed for every action, but only ACTION_UP acts on
            // it. Resuming needs a non-empty undo history, and options and results go through the
            // setup codes 202 and 204.
            201 -> {
                var touchRectNo = -1
                if (CGlobal.screenOrientationPortrait) touchRectNo =
                    getTouchRectIndex(mTitleTouchRectPort, x0, y0) else touchRectNo =
                    getTouchRectIndex(mTitleTouchRectLand, x0, y0)
                if (action != MotionEvent.ACTION_UP) return
                if (touchRectNo == 0 && mUndoCnt > 0) {
                    mNewGame = false
                    mStatus = 300
                } else if (touchRectNo == 1) {
                    mNewGame = true
                    mStatus = 300
                } else if (touchRectNo == 2) {
                    mStatus = 202
                } else if (touchRectNo == 3) {
                    mStatus = 204
                } else if (touchRectNo == 4) {
                    // Opens a web page in another activity through ACTION_VIEW, choosing the page
                    // by CGlobal.languageJapan. The status stays 201, so the title is still
                    // showing on return.
                    if (CGlobal.languageJapan) {
                        val uri =
                            Uri.parse("https://help.example/apphelp/ja")
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        CGlobal.mainActivity!!.startActivity(intent)
                    } else {
                        val uri =
                            Uri.parse("https://help.example/apphelp/en")
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        CGlobal.mainActivity!!.startActivity(intent)
                    }
                } else if (touchRectNo == 5) {
                    val uri =
                        Uri.parse("https://help.example/android/policy.html")
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    CGlobal.mainActivity!!.startActivity(intent)
                    mStatus = 102
                }
            }
            203 -> {
                val touchRectNo = getTouchRectIndex(mOptionsTouchRect, x0, y0)
                if (action != MotionEvent.ACTION_UP) return
                // Volume moves in steps of 0.2, clamped to 0..1; it is saved, applied, and the
                // card sound plays as feedback. One step down from 1.0 gives 0.8. A miss returns
                // 99999, which matches none of the branches.
                if (touchRectNo in 0..1) {
                    if (touchRectNo == 0) mVolumeFloat += -0.2f else mVolumeFloat += 0.2f
                    if (mVolumeFloat < 0) mVolumeFloat = 0.0f
                    if (mVolumeFloat >= 1.0f) mVolumeFloat = 1.0f
                    CUserAppData.writeFloat("fcz_volumefloat", mVolumeFloat)
                    mCSound.volume(mVolumeFloat)
                    mCSound.play(0)
                } else if (touchRectNo <= 3) {
                    // Index 2 or 3 gives face 0 or 1. The face textures reload at once, so the
                    // next frame already shows them.
                    mCardFace = touchRectNo - 2
                    CUserAppData.writeInt("fcz_cardface", mCardFace)
                    //リソース読み込み
                    loadCardTexture(mCardFace)
                } else if (touchRectNo <= 6) {
                    mCardBack = touchRectNo - 4
                    CUserAppData.writeInt("fcz_cardback", mCardBack)
                } else if (touchRectNo <= 10) {
                    // Index 7-10 gives background 0-3, and the image is reloaded at once.
                    mBackTextureNo = touchRectNo - 7
                    CUserAppData.writeInt("fcz_backtextureno", mBackTextureNo)
                    loadBackTexture(mBackTextureNo)
                } else if (touchRectNo == 11) {
                    // Toggles the flag between 0 and 1 and saves it.
                    if (mTimeDraw == 0) mTimeDraw = 1 else mTimeDraw = 0
                    CUserAppData.writeInt("fcz_timedraw", mTimeDraw)
                } else if (touchRectNo == 12) {
                    mStatus = 102
                }
            }
            // Results opened from the menu: any release returns through 200, which refreshes the
            // undo count before the title is drawn.
            205 -> {
                if (action != MotionEvent.ACTION_UP) return
                mStatus = 200
            }
            // A release on the win effect moves to the post-win results (332 loads the history,
            // then shows 333); a release there leaves through 900.
            331 -> {
                if (action != MotionEvent.ACTION_UP) return
                mStatus = 332
            }
            333 -> {
                if (action != MotionEvent.ACTION_UP) return
                mStatus = 900
            }
            // Play: all input is ignored while a card is auto-moving. The buttons act on
            // ACTION_UP, and undo pops one history entry and then rebuilds the whole board from
            // the deal through cardsRestart.
            301 -> {
                if (mAutoMoveKumiXY[0] != 999.0) return
                val touchRectNo = getTouchRectIndex(mGameTouchRect, x0, y0)
                if (touchRectNo in 0..3) {
                    if (action != MotionEvent.ACTION_UP) return
                    if (touchRectNo == 0) mStatus = 322 else if (touchRectNo == 1) mStatus =
                        320 else if (touchRectNo == 2) mStatus = 324 else {
                        if (mUndoCnt >= 1) {
                            mCCards.pop()
                            cardsRestart()
                            mUndoCnt = mCCards.undoCnt
                        }
                    }
                } else {
                    // A drag starts only on ACTION_DOWN over a card: a free-cell card is always
                    // accepted, and a tableau card only if isBaCardMoveCard accepts it.
                    // changePosition moves it into POSITION_MOVE and returns its old position,
                    // which is kept for the drop or the rollback. setCardRect then recomputes all
                    // rectangles without the lifted cards, which are drawn by following mBackNo
                    // from the first card in POSITION_MOVE.
                    if (!mCardMove) {
                        val moveCardNo = mCCards.touchCardNo(x0, y0)
                        // A touch that misses every card, or any action other than ACTION_DOWN
                        // before a drag has started, ends here.
                        if (moveCardNo < 0) return
                        if (action != MotionEvent.ACTION_DOWN) return
                        if (mCCards.mCCard[moveCardNo].mPosition >= mCCards.POSITION_FREE_S && mCCards.mCCard[moveCardNo].mPosition <= mCCards.POSITION_FREE_E) {
                            mCardMoveX = x0
                            mCardMoveY = y0
                            mCardMoveOldCardNo = moveCardNo
                            mCardMoveOldPosition = mCCards.changePosition(
                                mCardMoveOldCardNo,
                                mCCards.POSITION_MOVE
                            )
                            setCardRect()
                            mCSound.play(0)
                            mCardMove = true
                        } else if (mCCards.mCCard[moveCardNo].mPosition >= mCCards.POSITION_BA_S && mCCards.mCCard[moveCardNo].mPosition <= mCCards.POSITION_BA_E) {
                            if (!mCCards.isBaCardMoveCard(moveCardNo)) return
                            mCardMoveX = x0
                            mCardMoveY = y0
                            mCardMoveOldCardNo = moveCardNo
                            mCardMoveOldPosition = mCCards.changePosition(
                                mCardMoveOldCardNo,
                                mCCards.POSITION_MOVE
                            )
                            setCardRect()
                            mCSound.play(0)
                            mCardMove = true
                        }
                        return
                    }
                    //カードを動かしている場合
                    if (mCardMove && action == MotionEvent.ACTION_UP) {
                        // Drop: a legal move places the cards and pushes the move onto the
                        // history, which returns the new undo depth. Otherwise the cards go back
                        // to where they were. The too-many-cards dialog (326) appears only when
                        // the target is a different tableau pile and the lifted count exceeds
                        // getMoveCardMaxCnt. The count and the limit are read before the rollback,
                        // while POSITION_MOVE still holds the cards.
                        val movePositionNo = getCollisionPositionNo(x0, y0)
                        if (mCCards.isMoveCardToPosition(movePositionNo, mCardMoveOldPosition)) {
                            mCCards.changePosition(mCardMoveOldCardNo, movePositionNo)
                            mUndoCnt = mCCards.push(mCardMoveOldCardNo, movePositionNo)
                        } else {
                            val cntMoveCard = mCCards.getPositionCnt(mCCards.POSITION_MOVE)
                            mMaxMoveCnt = mCCards.getMoveCardMaxCnt(movePositionNo, mCardMoveOldPosition)
                            mCCards.changePosition(mCardMoveOldCardNo, mCardMoveOldPosition)
                            if (movePositionNo >= mCCards.POSITION_BA_S && movePositionNo <= mCCards.POSITION_BA_E && cntMoveCard > mMaxMoveCnt && mCardMoveOldPosition != movePositionNo) {
                                mStatus = 326
                            }
                        }
                        setCardRect()
                        mCSound.play(0)
                        mCardMove = false
                    } else if (mCardMove && action == MotionEvent.ACTION_MOVE) {
                        mCardMoveX = x0
                        mCardMoveY = y0
                    }
                    //ゲーム終了
                    if (mCCards.isKumiComplete()) mStatus = 330
                }
            }
            // Give-up prompt: confirming clears the undo history, so the game can no longer be
            // resumed, and ends through 900; the other half returns to play.
            321 -> {
                val touchRectNo = getTouchRectIndex(mYesNoTouchRect, x0, y0)
                if (action != MotionEvent.ACTION_UP) return
                if (touchRectNo == 0) {
                    mCCards.undoDelete()
                    mUndoCnt = 0
                    mStatus = 900
                } else if (touchRectNo == 1) mStatus = 301
            }
            // Try-again prompt: confirming starts the same stored deal again from its first
            // position with a reset clock.
            323 -> {
                val touchRectNo = getTouchRectIndex(mYesNoTouchRect, x0, y0)
                if (action != MotionEvent.ACTION_UP) return
                if (touchRectNo == 0) {
                    tryAgain()
                    mUndoCnt = 0
                    mPlayTime.initTimer()
                    mStatus = 301
                } else if (touchRectNo == 1) mStatus = 301
            }
            325 -> {
                if (action != MotionEvent.ACTION_UP) return
                mStatus = 301
            }
            327 -> {
                if (action != MotionEvent.ACTION_UP) return
                mStatus = 301
            }
        }
    }

    /**
     * Returns the index of the first [top, bottom, left, right] box that contains the point, or
     * 99999 for a miss. Top and left edges count as inside, bottom and right do not. For example,
     * y = 0.25 on the portrait title falls in row 1 (0.25 down to -0.0625) and not in row 0, whose
     * bottom edge is 0.25.
     */
    private fun getTouchRectIndex(inRect: Array<FloatArray>, x: Float, y: Float): Int {
        var ret = 99999
        for (i in inRect.indices) {
            if (inRect[i][0] >= y && inRect[i][1] < y && inRect[i][2] <= x && inRect[i][3] > x) {
                ret = i
                break
            }
        }
        return ret
    }

    /**
     * Sets card size, pile origins and button boxes for the orientation, then rebuilds every drop
     * rectangle and card rectangle. Portrait cards are 0.25 by 0.375, with free cells and
     * foundations in one top row and the tableau 1.5 card heights below. Landscape cards are 0.44
     * by 0.66, with free cells in a left column, foundations in a right column at x = 2.0, and the
     * tableau between them.
     */
    private fun changeScreenLayout() {
        if (CGlobal.screenOrientationPortrait) {
            mCardWidth = 0.25f
            mCardHeight = 0.25f * 1.5f
            mCardWidthHalf = 0.25f / 2.0f
            mCardHeightHalf = mCardHeight / 2.0f
            mCardSpace = 0f
            // Portrait values: the first free cell's centre is (-0.875, 1.3125), foundations start
            // four card widths to the right at x = 0.125, and the tableau's centre row is y =
            // 1.3125 - 0.5625 = 0.75.
            mFreeStartX = -1f + mCardWidthHalf
            mFreeStartY = 1.5f - mCardHeightHalf
            mBaStartX = mFreeStartX
            mBaStartY = mFreeStartY - mCardHeight * 1.5f
            mKumiStartX = mFreeStartX + mCardWidth * 4
            mKumiStartY = mFreeStartY

            // Four buttons, each 0.5 wide, side by side from x = -1 to 1 in the strip y = -1.5 to
            // -1.3125 at the bottom.
            for (i in 0..3) {
                mGameTouchRect[i][0] = -1.3125f
                mGameTouchRect[i][1] = -1.5f
                mGameTouchRect[i][2] = -1f + 0.5f * i
                mGameTouchRect[i][3] = mGameTouchRect[i][2] + 0.5f
            }
        } else {
            mCardWidth = 0.44f
            mCardHeight = 0.44f * 1.5f
            mCardWidthHalf = 0.44f / 2.0f
            mCardHeightHalf = mCardHeight / 2.0f
            mCardSpace = 0.03f
            // Landscape values: the first free cell's centre is x = -2.5925, the tableau starts
            // 1.5 card widths to the right at -1.9325 with 0.47 between pile centres, and the
            // tableau's top-card centre is y = 1.5 - 0.33 - 0.125 = 1.045.
            mFreeStartX = -2.8125f + mCardWidthHalf
            mFreeStartY = 1.5f - mCardHeightHalf
            mBaStartX = mFreeStartX + mCardWidth * 1.5f
            mBaStartY = mFreeStartY - 0.125f
            mKumiStartX = 2.0f
            mKumiStartY = mFreeStartY
            // Buttons stacked in a column from x = 2.3125 to 2.8125, each 0.25 tall with tops
            // 0.375 apart: -0.0625, -0.4375, -0.8125 and -1.1875.
            var y = -0.0625f
            for (i in 0..3) {
                mGameTouchRect[i][0] = y
                mGameTouchRect[i][1] = mGameTouchRect[i][0] - 0.25f
                mGameTouchRect[i][2] = 2.3125f
                mGameTouchRect[i][3] = mGameTouchRect[i][2] + 0.5f
                y -= 0.375f
            }
        }
        // Tableau cards overlap so each covered card shows a quarter of its height: 0.09375 in
        // portrait and 0.165 in landscape.
        mCardHeightAddOpen = mCardHeight / 4.0f
        mHintLineSize = mCardWidth / 12

        // Every rectangle starts at 999, so a position not set below cannot match a drop.
        for (i in 0 until mCCards.POSITION_MOVE) {
            mPositionRect[i][0] = 999.0f //位置なし
            mPositionRect[i][1] = 999.0f
            mPositionRect[i][2] = 999.0f
            mPositionRect[i][3] = 999.0f
        }

        //バトルカードの位置座標セット
        for (i in mCCards.POSITION_BA_S..mCCards.POSITION_BA_E) {
            // Tableau rectangles start one card tall; setCardRect later extends each bottom down
            // to the pile's last card.
            mPositionRect[i][0] = mBaStartY + mCardHeightHalf
            mPositionRect[i][1] = mPositionRect[i][0] - mCardHeight
            mPositionRect[i][2] =
                mBaStartX - mCardWidthHalf + (mCardSpace + mCardWidth) * (i - mCCards.POSITION_BA_S)
            mPositionRect[i][3] = mPositionRect[i][2] + mCardWidth
        }

        if (CGlobal.screenOrientationPortrait) {
            //セルカードの位置座標セット
            for (i in mCCards.POSITION_FREE_S..mCCards.POSITION_FREE_E) {
                mPositionRect[i][0] = mFreeStartY + mCardHeightHalf
                mPositionRect[i][1] = mPositionRect[i][0] - mCardHeight
                mPositionRect[i][2] =
                    mFreeStartX - mCardWidthHalf + (i - mCCards.POSITION_FREE_S) * mCardWidth
                mPositionRect[i][3] = mPositionRect[i][2] + mCardWidth
            }
            //組カードの位置座標セット
            for (i in mCCards.POSITION_KUMI_S..mCCards.POSITION_KUMI_E) {
                mPositionRect[i][0] = mKumiStartY + mCardHeightHalf
                mPositionRect[i][1] = mPositionRect[i][0] - mCardHeight
                mPositionRect[i][2] =
                    mKumiStartX - mCardWidthHalf + (i - mCCards.POSITION_KUMI_S) * mCardWidth
                mPositionRect[i][3] = mPositionRect[i][2] + mCardWidth
            }
        } else {
            //セルカードの位置座標セット
            for (i in mCCards.POSITION_FREE_S..mCCards.POSITION_FREE_E) {
                mPositionRect[i][0] = mFreeStartY + mCardHeightHalf - (i - mCCards.POSITION_FREE_S) * mCardHeight
                mPositionRect[i][1] = mPositionRect[i][0] - mCardHeight
                mPositionRect[i][2] = mFreeStartX - mCardWidthHalf
                mPositionRect[i][3] = mPositionRect[i][2] + mCardWidth
            }
            //組カードの位置座標セット
            for (i in mCCards.POSITION_KUMI_S..mCCards.POSITION_KUMI_E) {
                mPositionRect[i][0] = mKumiStartY + mCardHeightHalf - (i - mCCards.POSITION_KUMI_S) * mCardHeight
                mPositionRect[i][1] = mPositionRect[i][0] - mCardHeight
                mPositionRect[i][2] = mKumiStartX - mCardWidthHalf
                mPositionRect[i][3] = mPositionRect[i][2] + mCardWidth
            }
        }

        //カードの位置座標セット
        setCardRect()
    }

    /**
     * Title screen: cycles the logo tint around the hue wheel and fades the resume label in a
     * 100-frame loop. The label appears only when there is undo history, matching the touch rule
     * that resuming needs mUndoCnt > 0.
     */
    private fun statusMenuTitleMain() {
        mTitleColorHue += 0.5f
        if (mTitleColorHue >= 360) mTitleColorHue = 0f
        changeHSVToRGB(mTitleColorHue)
        mCom0Texture.drawTexture(
            0f,
            1.25f,
            2.0f,
            0.5f,
            0.0f,
            0.0f,
            0.5f,
            0.125f,
            mTitleColorR,
            mTitleColorG,
            mTitleColorB,
            1.0f
        )
        mContinueAlpha += 0.01f
        if (mContinueAlpha >= 1.0f) mContinueAlpha = 0.0f

        if (CGlobal.screenOrientationPortrait) {
            //Title
            if (mUndoCnt != 0) mCom0Texture.drawTexture(
                0.0f,
                0.4375f,
                1.25f,
                0.3125f,
                0.0f,
                0.125f,
                0.25f,
                0.0625f,
                mContinueAlpha
            )
            mCom0Texture.drawTexture(0.0f, -0.375f, 1.25f, 1.25f, 0.0f, 0.1875f, 0.25f, 0.25f)
            mCom0Texture.drawTexture(0.0f, -1.375f, 1.0f, 0.25f, 0.5f, 0.0f, 0.25f, 0.0625f)
        } else {
            //Title
            if (mUndoCnt != 0) mCom0Texture.drawTexture(
                0.0f,
                0.6875f,
                1.5f,
                0.375f,
                0.0f,
                0.125f,
                0.25f,
                0.0625f,
                mContinueAlpha
            )
            mCom0Texture.drawTexture(0.0f, -0.25f, 1.5f, 1.5f, 0.0f, 0.1875f, 0.25f, 0.25f)
            mCom0Texture.drawTexture(0.0f, -1.3125f, 1.5f, 0.375f, 0.5f, 0.0f, 0.25f, 0.0625f)
        }
    }

    /**
     * Draws the board from CCards state and the rectangles set by setCardRect. Free cells and
     * foundations show only their last card or an empty placeholder. Tableau piles are drawn from
     * first to last card, so later cards overlap earlier ones, and lifted or auto-moving cards are
     * drawn last so they sit on top. time is in play milliseconds and is shown as whole seconds
     * when enabled.
     */
    private fun statusGamePlayMain(time: Long) {
        if (CGlobal.screenOrientationPortrait) {
            //Undo、Give up \n Hint、Try again
            if (mTimeDraw != 0) mFontTexture.drawLongC(0.0f, 1.0625f, 0.0625f, 0.125f, time / 1000)

            drawTex(0.0f, -1.40625f, 2.0f, 0.1875f, 0.0f, 0.953125f, 0.5f, 0.046875f)
        } else {
            //Undo、Give up \n Hint、Try again
            if (mTimeDraw != 0)
                mFontTexture.drawLongC(2.5625f, 0.25f, 0.09375f, 0.1875f, time / 1000)

            drawTex(2.5625f, -0.1875f, 0.5f, 0.1875f, 0.0f, 0.953125f, 0.125f, 0.046875f)
            drawTex(2.5625f, -0.5625f, 0.5f, 0.1875f, 0.125f, 0.953125f, 0.125f, 0.046875f)
            drawTex(2.5625f, -0.9375f, 0.5f, 0.1875f, 0.25f, 0.953125f, 0.125f, 0.046875f)
            drawTex(2.5625f, -1.3125f, 0.5f, 0.1875f, 0.375f, 0.953125f, 0.125f, 0.046875f)
        }

        //セルカード
        for (pos in mCCards.POSITION_FREE_S..mCCards.POSITION_FREE_E) {
            val no = mCCards.getLastCardNo(pos)
            if (no != -1) {
                drawCard(
                    mCCards.mCCard[no].mCardIndex,
                    mCCards.mCCard[no].left + mCardWidthHalf,
                    mCCards.mCCard[no].top - mCardHeightHalf
                )
            } else {
                // Empty free-cell placeholder drawn at 0.8 alpha; empty tableau piles use 0.7.
                mCard1Texture.drawTexture(
                    mPositionRect[pos][2] + mCardWidthHalf,
                    mPositionRect[pos][0] - mCardHeightHalf,
                    mCardWidth,
                    mCardHeight,
                    0.125f, 0.75f, 0.125f, 0.1875f, 0.8f
                )

            }
        }

        //バトルカード
        for (pos in mCCards.POSITION_BA_S..mCCards.POSITION_BA_E) {
            val no1 = mCCards.getFirstCardNo(pos)
            if (no1 != -1) {
                var no = no1
                while (true) {
                    drawCard(
                        mCCards.mCCard[no].mCardIndex,
                        mCCards.mCCard[no].left + mCardWidthHalf,
                        mCCards.mCCard[no].top - mCardHeightHalf
                    )
                    if (mCCards.mCCard[no].mBackNo != -1) {
                        no = mCCards.mCCard[no].mBackNo
                    } else {
                        break
                    }
                }
            } else {
                mCard1Texture.drawTexture(
                    mBaStartX + (mCardSpace + mCardWidth) * (pos - mCCards.POSITION_BA_S),
                    mBaStartY,
                    mCardWidth,
                    mCardHeight,
                    0.125f,
                    0.75f,
                    0.125f,
                    0.1875f,
                    0.7f
                )
            }
        }

        //組カード
        for (pos in mCCards.POSITION_KUMI_S..mCCards.POSITION_KUMI_E) {
            val no = mCCards.getLastCardNo(pos)
            if (no != -1) {
                drawCard(
                    mCCards.mCCard[no].mCardIndex,
                    mCCards.mCCard[no].left + mCardWidthHalf,
                    mCCards.mCCard[no].top - mCardHeightHalf
                )
            } else {
                mCard1Texture.drawTexture(
                    mPositionRect[pos][2] + mCardWidthHalf,
                    mPositionRect[pos][0] - mCardHeightHalf,
                    mCardWidth,
                    mCardHeight,
                    0.125f,
                    0.75f,
                    0.125f,
                    0.1875f,
                    0.8f
                )
                // Empty foundations also get an icon whose U column shifts 0.0625 further for each
                // later foundation.
                mCom0Texture.drawTexture(
                    mPositionRect[pos][2] + mCardWidthHalf,
                    mPositionRect[pos][0] - mCardHeightHalf,
                    mCardWidth,
                    mCardWidth,
                    0.75f + (pos - mCCards.POSITION_KUMI_S) * 0.0625f,
                    0.421875f,
                    0.0625f,
                    0.0625f
                )
            }
        }

        //動かしているカード
        if (mCardMove) {
            // The lifted stack follows the finger, each next card one overlap step lower, the same
            // spacing the tableau uses.
            var no = mCCards.getFirstCardNo(mCCards.POSITION_MOVE)
            var y = mCardMoveY
            while (no >= 0) {
                drawCard(
                    mCCards.mCCard[no].mCardIndex, mCardMoveX, y
                )
                y -= mCardHeightAddOpen
                if (mCCards.mCCard[no].mBackNo == -1) break
                no = mCCards.mCCard[no].mBackNo
            }
        }

        //自動移動の移動カード
        if (mAutoMoveKumiXY[0] != 999.0) {
            val moveCardNo = mCCards.getFirstCardNo(mCCards.POSITION_MOVE)
            if (moveCardNo != -1) drawCard(
                mCCards.mCCard[moveCardNo].mCardIndex,
                mAutoMoveKumiXY[0].toFloat(),
                mAutoMoveKumiXY[1].toFloat()
            )
        }
    }

    /**
     * Try-again prompt drawn over the board: a panel and two text lines, drawn larger in
     * landscape; the hit halves come from mYesNoTouchRect.
     */
    private fun statusGamePlayTryAgainMain() {
        //カラー背景
        if (CGlobal.screenOrientationPortrait) {
            mCom0Texture.drawTexture(
                0f,
                0.0f,
                1.5f,
                0.375f,
                0.75f,
                0.484375f,
                0.25f,
                0.0625f
            )
            drawTex(0.0f, 0.0625f, 2.0f, 0.125f, 0.0f, 0.828125f, 0.5f, 0.03125f)
            drawTex(0.0f, -0.0625f, 2.0f, 0.125f, 0.0f, 0.890625f, 0.5f, 0.03125f)
        } else {
            mCom0Texture.drawTexture(
                0f,
                0.0f,
                2.25f,
                0.5625f,
                0.75f,
                0.484375f,
                0.25f,
                0.0625f
            )
            drawTex(0.0f, 0.125f, 3f, 0.1875f, 0.0f, 0.828125f, 0.5f, 0.03125f)
            drawTex(0.0f, -0.125f, 3f, 0.1875f, 0.0f, 0.890625f, 0.5f, 0.03125f)
        }
    }

    /**
     * Give-up prompt: the same panel as the try-again prompt with a different first text line.
     */
    private fun statusGamePlayGiveupMain() {
        //カラー背景
        if (CGlobal.screenOrientationPortrait) {
            mCom0Texture.drawTexture(
                0.0f, 0.0f, 1.5f, 0.375f, 0.75f, 0.484375f, 0.25f, 0.0625f
            )
            drawTex(0.0f, 0.0625f, 2.0f, 0.125f, 0.0f, 0.859375f, 0.5f, 0.03125f)
            drawTex(0.0f, -0.0625f, 2.0f, 0.125f, 0.0f, 0.890625f, 0.5f, 0.03125f)
        } else {
            mCom0Texture.drawTexture(
                0.0f, 0.0f, 2.25f, 0.5625f, 0.75f, 0.484375f, 0.25f, 0.0625f
            )
            drawTex(0.0f, 0.125f, 3f, 0.1875f, 0.0f, 0.859375f, 0.5f, 0.03125f)
            drawTex(0.0f, -0.125f, 3f, 0.1875f, 0.0f, 0.890625f, 0.5f, 0.03125f)
        }
    }

    /**
     * Move-error dialog: the shared panel with a text line, the allowed card count mMaxMoveCnt
     * drawn beside it, and one more icon below.
     */
    private fun statusGamePlayMoveErrMain() {
        //カラー背景
        if (CGlobal.screenOrientationPortrait) {
            mCom0Texture.drawTexture(
                0.0f, 0.0f, 1.5f, 0.375f, 0.75f, 0.484375f, 0.25f, 0.0625f
            )
            drawTex(0.0f, 0.0625f, 2.0f, 0.125f, 0.0f, 0.796875f, 0.5f, 0.03125f)
            mFontTexture.drawLongC(0.375f, 0.0625f, 0.0625f, 0.125f, mMaxMoveCnt.toLong())
            mCom0Texture.drawTexture(
                0.0f, -0.0625f, 0.25f, 0.125f, 0.9375f, 0.171875f, 0.0625f, 0.03125f
            )
        } else {
            mCom0Texture.drawTexture(
                0.0f, 0.0f, 2.25f, 0.5625f, 0.75f, 0.484375f, 0.25f, 0.0625f
            )
            drawTex(0.0f, 0.125f, 3f, 0.1875f, 0.0f, 0.796875f, 0.5f, 0.03125f)
            mFontTexture.drawLongC(0.625f, 0.125f, 0.09375f, 0.1875f, mMaxMoveCnt.toLong())
            mCom0Texture.drawTexture(
                0f, -0.125f, 0.375f, 0.1875f, 0.9375f, 0.171875f, 0.0625f, 0.03125f
            )
        }
    }

    /**
     * Win effect: ten cards at fixed centres each grow 0.006 GL units wider per frame and respawn
     * once they reach 0.5, so a slot starting at width 0 lasts about 84 frames.
     */
    private fun statusGameWinMain() {
        for (i in 0..9) {
            val width = mWinWidthXY[i][0]
            val x = mWinWidthXY[i][1]
            val y = mWinWidthXY[i][2]
            drawCard(mWinCardIndex[i], x, y, width, width * 1.5f, 1f, 1f)
            mWinWidthXY[i][0] += 0.006f
            if (mWinWidthXY[i][0] >= 0.500f) {
                mWinCardIndex[i] = getRandomCardIndex()
                mWinWidthXY[i][0] = getRandomCardWidth()
                mWinWidthXY[i][1] = getRandomCardX()
                mWinWidthXY[i][2] = getRandomCardY()
            }
        }
    }

    /**
     * Results screen, used from the menu (205) and after a win (333); only 333 adds the
     * just-finished time in a yellow tint. The best time is hidden while it still holds the
     * no-record marker. Below it, ten history rows 0.125 apart start at y = -0.25, each with a
     * date, a time and the game's seconds.
     */
    private fun statusGameResultMain() {
        var x = -0.5f
        if (mStatus == 333) {
            drawTex(
                x,
                0.5f,
                0.75f,
                0.125f,
                0.3125f,
                0.640625f,
                0.1875f,
                0.03125f,
                1f,
                0.9f,
                0.1f,
                1f
            )
            mFontTexture.drawLongC(0.625f, 0.5f, 0.0625f, 0.125f, mWinTime.toLong(), 1f, 0.9f, 0.1f, 1f)
        }
        drawTex(x, 0.375f, 0.75f, 0.125f, 0.3125f, 0.546875f, 0.1875f, 0.03125f)
        if (mBestWinTime < 900000000) mFontTexture.drawLongC(
            0.625f,
            0.375f,
            0.0625f,
            0.125f,
            mBestWinTime.toLong()
        )
        drawTex(x, 0.25f, 0.75f, 0.125f, 0.3125f, 0.671875f, 0.1875f, 0.03125f)
        mFontTexture.drawLongC(0.625f, 0.25f, 0.0625f, 0.125f, mWinCnt.toLong())
        x = -0.875f
        for (i in 0..9) {
            val y = -0.25f - 0.125f * i
            drawYMD(x, y, i)
            mFontTexture.drawLongC(0.625f, y, 0.0625f, 0.125f, mSaveStats[i][1])
        }
    }

    /**
     * Options screen: five rows 0.5 tall from y = 1.25 down to -0.75, plus a back button at -1.25,
     * matching mOptionsTouchRect. Each choice row draws its images and a marker that moves 0.25
     * right for each step of the selected value.
     */
    private fun statusMenuOptionsMain() {
        mCom0Texture.drawTexture(
            0.0f, 1.25f, 2.0f, 0.5f, 0.75f, 0.484375f, 0.25f, 0.0625f, 0.6f
        )
        drawTex(-0.5f, 1.25f, 0.75f, 0.125f, 0.125f, 0.578125f, 0.1875f, 0.03125f)
        drawSoundSelect(0.0625f, 1.25f, mVolumeFloat)

        mCom0Texture.drawTexture(
            0.0f, 0.75f, 2.0f, 0.5f, 0.75f, 0.484375f, 0.25f, 0.0625f, 0.6f
        )
        drawTex(-0.5f, 0.75f, 0.75f, 0.125f, 0.125f, 0.609375f, 0.1875f, 0.03125f)
        mCom0Texture.drawTexture(
            0.1875f, 0.75f, 0.5f, 0.25f, 0.25f, 0.296875f, 0.25f, 0.125f
        )
        mCom0Texture.drawTexture(
            0.0625f + 0.25f * mCardFace, 0.75f, 0.25f, 0.25f, 0.875f, 0.296875f, 0.125f, 0.125f
        )

        mCom0Texture.drawTexture(
            0.0f, 0.25f, 2.0f, 0.5f, 0.75f, 0.484375f, 0.25f, 0.0625f, 0.6f
        )
        drawTex(-0.5f, 0.25f, 0.75f, 0.125f, 0.125f, 0.640625f, 0.1875f, 0.03125f)
        mCom0Texture.drawTexture(
            0.3125f, 0.25f, 0.75f, 0.25f, 0.5f, 0.296875f, 0.375f, 0.125f
        )
        mCom0Texture.drawTexture(
            0.0625f + 0.25f * mCardBack, 0.25f, 0.25f, 0.25f, 0.875f, 0.296875f, 0.125f, 0.125f
        )

        mCom0Texture.drawTexture(
            0.0f, -0.25f, 2.0f, 0.5f, 0.75f, 0.484375f, 0.25f, 0.0625f, 0.6f
        )
        drawTex(-0.5f, -0.25f, 0.75f, 0.125f, 0.125f, 0.671875f, 0.1875f, 0.03125f)
        mCom0Texture.drawTexture(
            0.4375f, -0.25f, 1f, 0.25f, 0.25f, 0.421875f, 0.5f, 0.125f
        )
        mCom0Texture.drawTexture(
            0.0625f + 0.25f * mBackTextureNo, -0.25f, 0.25f, 0.25f, 0.875f, 0.296875f, 0.125f, 0.125f
        )

        mCom0Texture.drawTexture(
            0.0f, -0.75f, 2.0f, 0.5f, 0.75f, 0.484375f, 0.25f, 0.0625f, 0.6f
        )
        drawTex(-0.5f, -0.75f, 0.75f, 0.125f, 0.3125f, 0.640625f, 0.1875f, 0.03125f)
        // Time draw while play
        if (mTimeDraw > 0) mCom0Texture.drawTexture(
            0.0625f,
            -0.75f,
            0.25f,
            0.25f,
            0.875f,
            0.09375f,
            0.0625f,
            0.0625f
        ) else mCom0Texture.drawTexture(
            0.0625f,
            -0.75f,
            0.25f,
            0.25f,
            0.9375f,
            0.09375f,
            0.0625f,
            0.0625f
        )

        mCom0Texture.drawTexture(
            0.0f, -1.25f, 2.0f, 0.5f, 0.75f, 0.484375f, 0.25f, 0.0625f, 0.6f
        )
        mCom0Texture.drawTexture(
            0.0f, -1.25f, 0.25f, 0.25f, 0.8125f, 0.09375f, 0.0625f, 0.0625f
        )
    }

    //ヒントの移動元・移動先座標をセット
    private fun setHintXY() {
        // Builds up to 30 hint arrows in four passes: foundation moves from free cells and the
        // tableau, free cell to tableau, tableau to another tableau pile, and empty free cells and
        // piles as single points. Unused slots keep x0 = 99, which drawHint skips.
        for (i in 0..29) mHintXY[i][0] = 99.0f
        var cnt = 0

        //セル・バトルカードから組カードへ
        for (pos in mCCards.POSITION_FREE_S..mCCards.POSITION_BA_E) {
            val no = mCCards.getLastCardNo(pos)
            if (no >= 0) {
                // The start point is read before the card is lifted, because setCardRect leaves
                // cards in POSITION_MOVE at 999. Each test lifts the card into POSITION_MOVE the
                // same way a drag does, asks isMoveCardToPosition, then puts the card back and
                // lays the board out again.
                val x0 = mCCards.mCCard[no].left + mCardWidthHalf
                val y0 = mCCards.mCCard[no].top - mCardHeight / 8.0f
                val oldPosition = mCCards.changePosition(no, mCCards.POSITION_MOVE)
                setCardRect()
                // Only the foundation matching the card's mType is tried.
                val kumiPos = mCCards.POSITION_KUMI_S + mCCards.mCCard[no].mType
                if (mCCards.isMoveCardToPosition(kumiPos, oldPosition)) {
                    mHintXY[cnt][0] = x0
                    mHintXY[cnt][1] = y0
                    mHintXY[cnt][2] = (mPositionRect[kumiPos][2] + mPositionRect[kumiPos][3]) / 2.0f
                    mHintXY[cnt][3] = mPositionRect[kumiPos][0] - mCardHeight / 8.0f
                    cnt++
                }
                mCCards.changePosition(no, oldPosition)
                setCardRect()
                if (cnt >= 30) return
            }
        }

        //セルカードからバトルカードへ
        for (pos in mCCards.POSITION_FREE_S..mCCards.POSITION_FREE_E) {
            val no = mCCards.getLastCardNo(pos)
            if (no >= 0) {
                val x0 = mCCards.mCCard[no].left + mCardWidthHalf
                val y0 = mCCards.mCCard[no].top - mCardHeight / 8.0f
                val oldPosition = mCCards.changePosition(no, mCCards.POSITION_MOVE)
                setCardRect()
                for (baPos in mCCards.POSITION_BA_S..mCCards.POSITION_BA_E) {
                    if (mCCards.isMoveCardToPosition(baPos, oldPosition)) {
                        val baNo = mCCards.getLastCardNo(baPos)
                        if (baNo != -1) {
                            mHintXY[cnt][0] = x0
                            mHintXY[cnt][1] = y0
                            mHintXY[cnt][2] = (mCCards.mCCard[baNo].left + mCCards.mCCard[baNo].right) / 2.0f
                            mHintXY[cnt][3] = mCCards.mCCard[baNo].top - mCardHeight / 8.0f
                            if (++cnt >= 30) break
                        }
                    }
                }
                mCCards.changePosition(no, oldPosition)
                setCardRect()
                if (cnt >= 30) return
            }
        }

        //バトルカードから別のバトルカードへ
        for (pos in mCCards.POSITION_BA_S..mCCards.POSITION_BA_E) {
            // Each card from getLastCardNo(pos, n) that isBaCardMoveCard accepts is tried against
            // every other pile. Only non-empty target piles give arrows, which end at the middle
            // of the target's last card, 1/8 card height below its top.
            val posCnt = mCCards.getPositionCnt(pos)
            for (n in 1..posCnt) {
                val no = mCCards.getLastCardNo(pos, n)
                if (mCCards.isBaCardMoveCard(no)) {
                    for (baPos in mCCards.POSITION_BA_S..mCCards.POSITION_BA_E) {
                        if (pos != baPos) {
                            val x0 = mCCards.mCCard[no].left + mCardWidthHalf
                            val y0 = mCCards.mCCard[no].top - mCardHeight / 8.0f
                            val oldPosition = mCCards.changePosition(no, mCCards.POSITION_MOVE)
                            setCardRect()
                            if (mCCards.isMoveCardToPosition(baPos, oldPosition)) {
                                val baNo = mCCards.getLastCardNo(baPos)
                                if (baNo != -1) {
                                    mHintXY[cnt][0] = x0
                                    mHintXY[cnt][1] = y0
                                    mHintXY[cnt][2] = (mCCards.mCCard[baNo].left + mCCards.mCCard[baNo].right) / 2.0f
                                    mHintXY[cnt][3] = mCCards.mCCard[baNo].top - mCardHeight / 8.0f
                                    cnt++
                                }
                            }
                            mCCards.changePosition(no, oldPosition)
                            setCardRect()
                            if (cnt >= 30) return
                        }
                    }
                }
            }
        }

        //空いている位置
        for (pos in mCCards.POSITION_FREE_S..mCCards.POSITION_BA_E) {
            // Empty free cells and tableau piles are marked with a zero-length arrow at the slot's
            // centre, near its top.
            if (mCCards.getPositionCnt(pos) == 0) {
                mHintXY[cnt][0] = (mPositionRect[pos][2] + mPositionRect[pos][3]) / 2.0f
                mHintXY[cnt][1] = mPositionRect[pos][0] - mCardHeight / 8.0f
                mHintXY[cnt][2] = mHintXY[cnt][0]
                mHintXY[cnt][3] = mHintXY[cnt][1]
                cnt++
            }
            if (cnt >= 30) return
        }
    }

    /**
     * Draws each used hint as a red line with a two-tone dot at each end, sized from
     * mHintLineSize. If the first slot is unused there are no hints at all, so a message panel is
     * drawn instead.
     */
    private fun drawHint() {
        for (i in 0..29) {
            if (mHintXY[i][0] <= 10.0f) {
                mLinePointTexture.drawLine(
                    mHintXY[i][0], mHintXY[i][1], mHintXY[i][2], mHintXY[i][3],
                    mHintLineSize * 2.0f, 1.0f, 0.1f, 0.1f, 1.0f
                )
                mLinePointTexture.drawPoint(mHintXY[i][0], mHintXY[i][1], mHintLineSize * 3.0f, 0.3f, 0.18f, 1.0f, 1.0f)
                mLinePointTexture.drawPoint(mHintXY[i][0], mHintXY[i][1], mHintLineSize, 1.0f, 0.8f, 0.0f, 1.0f)
                mLinePointTexture.drawPoint(mHintXY[i][2], mHintXY[i][3], mHintLineSize * 3.0f, 0.3f, 0.18f, 1.0f, 1.0f)
                mLinePointTexture.drawPoint(mHintXY[i][2], mHintXY[i][3], mHintLineSize, 1.0f, 0.8f, 0.0f, 1.0f)
            }
        }
        //ヒントが無い場合
        if (mHintXY[0][0] >= 99.0f) {
            mCom0Texture.drawTexture(0.0f, 0.0f, 2.0f, 0.5f, 0.75f, 0.484375f, 0.25f, 0.0625f, 0.7f)
            drawTex(0.0f, 0.0f, 0.75f, 0.125f, 0.3125f, 0.578125f, 0.1875f, 0.03125f)
        }
    }

    /**
     * Draws a text piece from mCom0Texture in full colour.
     */
    private fun drawTex(x: Float, y: Float, w: Float, h: Float, u: Float, v: Float, uw: Float, vh: Float) {
        drawTex(x, y, w, h, u, v, uw, vh, 1.0f, 1.0f, 1.0f, 1.0f)
    }

    private fun drawTex(
        x: Float,
        y: Float,
        w: Float,
        h: Float,
        u: Float,
        v: Float,
        uw: Float,
        vh: Float,
        r: Float,
        g: Float,
        b: Float,
        a: Float
    ) {
        //日本語の場合はテクスチャの右半分を使う
        val offsetU = if (CGlobal.languageJapan) 0.5f else 0.0f
        mCom0Texture.drawTexture(x, y, w, h, u + offsetU, v, uw, vh, r, g, b, a)
    }

    /**
     * Draws a card at full brightness and opacity at the standard card size; x and y give the
     * card's centre.
     */
    private fun drawCard(cardIndex: Int, x: Float, y: Float) {
        drawCard(cardIndex, x, y, mCardWidth, mCardHeight, 1.0f, 1.0f)
    }

    /**
     * b scales red, green and blue equally, and a is the alpha.
     */
    fun drawCard(cardIndex: Int, x: Float, y: Float, b: Float, a: Float) {
        drawCard(cardIndex, x, y, mCardWidth, mCardHeight, b, a)
    }

    /**
     * Maps a card image index 0-55 to its cell on mCard0Texture or mCard1Texture. Cells cover
     * either 0.125 by 0.1875 or 0.1875 by 0.28125 of the texture, and an index outside 0-55 draws
     * nothing.
     */
    private fun drawCard(
        cardIndex: Int,
        x: Float,
        y: Float,
        width: Float,
        height: Float,
        b: Float,
        a: Float
    ) {
        when (cardIndex) {
            0 -> mCard1Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.8125f,
                0.65625f,
                0.1875f,
                0.28125f,
                b, b, b, a
            )
            1 -> mCard0Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.875f,
                0f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            2 -> mCard0Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.875f,
                0.1875f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            3 -> mCard0Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.875f,
                0.375f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            4 -> mCard0Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.875f,
                0.5625f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            5 -> mCard0Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.875f,
                0.75f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            6 -> mCard1Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.0f,
                0.0f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            7 -> mCard1Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.125f,
                0.0f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            8 -> mCard1Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.25f,
                0.0f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            9 -> mCard1Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.375f,
                0.0f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            10 -> mCard1Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.5f,
                0.0f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            11 -> mCard0Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.0f,
                0.0f,
                0.1875f,
                0.28125f,
                b, b, b, a
            )
            12 -> mCard0Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.1875f,
                0.0f,
                0.1875f,
                0.28125f,
                b, b, b, a
            )
            13 -> mCard0Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.375f,
                0.0f,
                0.1875f,
                0.28125f,
                b, b, b, a
            )
            14 -> mCard1Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.25f,
                0.65625f,
                0.1875f,
                0.28125f,
                b, b, b, a
            )
            15 -> mCard1Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.625f,
                0.0f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            16 -> mCard1Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.75f,
                0.0f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            17 -> mCard1Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.875f,
                0.0f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            18 -> mCard1Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.0f,
                0.1875f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            19 -> mCard1Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.125f,
                0.1875f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            20 -> mCard1Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.25f,
                0.1875f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            21 -> mCard1Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.375f,
                0.1875f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            22 -> mCard1Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.5f,
                0.1875f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            23 -> mCard1Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.625f,
                0.1875f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            24 -> mCard1Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.75f,
                0.1875f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            25 -> mCard0Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.5625f,
                0.0f,
                0.1875f,
                0.28125f,
                b, b, b, a
            )
            26 -> mCard0Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.0f,
                0.28125f,
                0.1875f,
                0.28125f,
                b, b, b, a
            )
            27 -> mCard0Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.1875f,
                0.28125f,
                0.1875f,
                0.28125f,
                b, b, b, a
            )
            28 -> mCard1Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.4375f,
                0.65625f,
                0.1875f,
                0.28125f,
                b, b, b, a
            )
            29 -> mCard1Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.875f,
                0.1875f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            30 -> mCard1Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.0f,
                0.375f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            31 -> mCard1Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.125f,
                0.375f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            32 -> mCard0Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.75f,
                0.0f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            33 -> mCard0Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.75f,
                0.1875f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            34 -> mCard0Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.75f,
                0.375f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            35 -> mCard0Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.75f,
                0.5625f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            36 -> mCard0Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.75f,
                0.75f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            37 -> mCard0Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.625f,
                0.75f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            38 -> mCard0Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.0f,
                0.5625f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            39 -> mCard0Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.375f,
                0.28125f,
                0.1875f,
                0.28125f,
                b, b, b, a
            )
            40 -> mCard0Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.5625f,
                0.28125f,
                0.1875f,
                0.28125f,
                b, b, b, a
            )
            41 -> mCard1Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.25f,
                0.375f,
                0.1875f,
                0.28125f,
                b, b, b, a
            )
            42 -> mCard1Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.625f,
                0.65625f,
                0.1875f,
                0.28125f,
                b, b, b, a
            )
            43 -> mCard0Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.125f,
                0.5625f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            44 -> mCard0Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.25f,
                0.5625f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            45 -> mCard0Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.375f,
                0.5625f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            46 -> mCard0Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.5f,
                0.5625f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            47 -> mCard0Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.625f,
                0.5625f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            48 -> mCard0Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.0f,
                0.75f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            49 -> mCard0Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.125f,
                0.75f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            50 -> mCard0Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.25f,
                0.75f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            51 -> mCard0Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.375f,
                0.75f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            52 -> mCard0Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.5f,
                0.75f,
                0.125f,
                0.1875f,
                b, b, b, a
            )
            53 -> mCard1Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.4375f,
                0.375f,
                0.1875f,
                0.28125f,
                b, b, b, a
            )
            54 -> mCard1Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.625f,
                0.375f,
                0.1875f,
                0.28125f,
                b, b, b, a
            )
            55 -> mCard1Texture.drawTexture(
                x,
                y,
                width,
                height,
                0.8125f,
                0.375f,
                0.1875f,
                0.28125f,
                b, b, b, a
            )
        }
    }

    /**
     * Only face choices 0 and 1 load images; any other value leaves the current card textures in
     * place.
     */
    private fun loadCardTexture(no: Int) {
        if (no == 0) {
            mCard0Texture.loadTexture(R.drawable.trump_simple0)
            mCard1Texture.loadTexture(R.drawable.trump_simple1)
        } else if (no == 1) {
            mCard0Texture.loadTexture(R.drawable.trump_simple_2020_0)
            mCard1Texture.loadTexture(R.drawable.trump_simple_2020_1)
        }
    }

    /**
     * Background choices 0-3 load an image; any other value leaves the current background.
     */
    private fun loadBackTexture(no: Int) {
        when (no) {
            0 -> mBackTexture.loadTexture(R.drawable.spz_back_blue)
            1 -> mBackTexture.loadTexture(R.drawable.spz_back_green)
            2 -> mBackTexture.loadTexture(R.drawable.spz_back_red)
            3 -> mBackTexture.loadTexture(R.drawable.spz_back_wood2)
        }
    }

    /**
     * Splits each history timestamp into local year, month, day, hour, minute and second for
     * drawYMD. Calendar months count from 0, hence the + 1. An empty entry with time 0 gives the
     * epoch date in the local time zone.
     */
    private fun setSaveYMD() {
        val calendar: Calendar = Calendar.getInstance() //カレンダーインスタンスを取得
        for (i in 0..9) {
            calendar.setTimeInMillis(mSaveStats[i][0]) //カレンダークラスに時刻をセット
            mSaveYMD[i][0] = calendar.get(Calendar.YEAR)
            mSaveYMD[i][1] = calendar.get(Calendar.MONTH) + 1
            mSaveYMD[i][2] = calendar.get(Calendar.DATE)
            mSaveYMD[i][3] = calendar.get(Calendar.HOUR_OF_DAY)
            mSaveYMD[i][4] = calendar.get(Calendar.MINUTE)
            mSaveYMD[i][5] = calendar.get(Calendar.SECOND)
        }
    }

    //HSVからRGBに変換
    private fun changeHSVToRGB(hue: Float) {
        // Converts a hue to RGB at full saturation and value: the hue is wrapped into 0..360,
        // split into six 60-degree sectors, and one channel ramps within each sector. For hue 90,
        // sector is 1 and v = (255 * 0.5).toInt() = 127, giving r = 128, g = 255, b = 0. A hue of
        // exactly 360 reaches the else branch and gives black; statusMenuTitleMain keeps the hue
        // below 360.
        var htmp = hue
        while (htmp > 360 || htmp < 0) {
            if (htmp >= 360) {
                htmp -= 360f
                continue
            }
            if (htmp < 0) htmp += 360f
        }
        var r = 255
        var g = 0
        var b = 0
        val sector = (htmp / 60.0f).toInt()
        val v = (255 * (htmp / 60.0f - sector)).toInt()
        /**
         * vは0-255段階
         * 255-vは255-0段階
         */
        when (sector) {
            0 -> {
                g = v
                r = 255
                b = 0
            }
            1 -> {
                g = 255
                r = 255 - v
                b = 0
            }
            2 -> {
                g = 255
                r = 0
                b = v
            }
            3 -> {
                g = 255 - v
                r = 0
                b = 255
            }
            4 -> {
                g = 0
                r = v
                b = 255
            }
            5 -> {
                g = 0
                r = 255
                b = 255 - v
            }
            else -> {
                r = 0
            }
        }
        mTitleColorR = r / 255.0f
        mTitleColorG = g / 255.0f
        mTitleColorB = b / 255.0f
    }

    /**
     * Loads the ten history pairs, using 0 when a key is missing, then refreshes their date
     * fields.
     */
    private fun readStatsData() {
        for (i in 0..9) {
            //データキーとデフォルト取得
            var key = String.format("fcz_savestats_ymd%d", i)
            mSaveStats[i][0] = CUserAppData.readLong(key, 0)
            //現在のキーデータ取得
            key = String.format("fcz_savestats_time%d", i)
            mSaveStats[i][1] = CUserAppData.readLong(key, 0)
        }
        setSaveYMD()
    }

    /**
     * Draws one history row as fixed-width glyphs 0.0625 wide: the year in columns 0-3, then
     * month, day, hour, minute and second as two digits each, with separators at columns 4, 7, 10,
     * 13 and 16.
     */
    private fun drawYMD(x: Float, y: Float, index: Int) {
        mFontTexture.drawLongDigit(x, y, 0.0625f, 0.0625f * 2, mSaveYMD[index][0].toLong(), 4)
        mFontTexture.drawFont(x + 0.0625f * 4, y, 0.0625f, 0.0625f * 2, '[')
        mFontTexture.drawLongDigit(x + 0.0625f * 5, y, 0.0625f, 0.0625f * 2, mSaveYMD[index][1].toLong(), 2)
        mFontTexture.drawFont(x + 0.0625f * 7, y, 0.0625f, 0.0625f * 2, '[')
        mFontTexture.drawLongDigit(x + 0.0625f * 8, y, 0.0625f, 0.0625f * 2, mSaveYMD[index][2].toLong(), 2)
        mFontTexture.drawFont(x + 0.0625f * 10, y, 0.0625f, 0.0625f * 2, '-')
        mFontTexture.drawLongDigit(x + 0.0625f * 11, y, 0.0625f, 0.0625f * 2, mSaveYMD[index][3].toLong(), 2)
        mFontTexture.drawFont(x + 0.0625f * 13, y, 0.0625f, 0.0625f * 2, ':')
        mFontTexture.drawLongDigit(x + 0.0625f * 14, y, 0.0625f, 0.0625f * 2, mSaveYMD[index][4].toLong(), 2)
        mFontTexture.drawFont(x + 0.0625f * 16, y, 0.0625f, 0.0625f * 2, ':')
        mFontTexture.drawLongDigit(x + 0.0625f * 17, y, 0.0625f, 0.0625f * 2, mSaveYMD[index][5].toLong(), 2)
    }

    /**
     * Gives every card its rectangle for drawing and hit tests from the current pile contents. All
     * cards first get 999, so cards beneath the top card of a free cell or foundation, and cards
     * in POSITION_MOVE, keep that marker. Tableau cards follow the mBackNo chain from the first
     * card: each covered card's rectangle is only its visible strip, the last card gets its full
     * height, and the pile's drop rectangle bottom follows that last card.
     */
    private fun setCardRect() {
        var currentCardNo: Int
        var posNo: Int
        for (i in 0 until mCCards.CARDS_MAX) {
            mCCards.mCCard[i].top = 999.0f
            mCCards.mCCard[i].bottom = 999.0f
            mCCards.mCCard[i].left = 999.0f
            mCCards.mCCard[i].right = 999.0f
        }

        //セルカード呼び出し
        posNo = mCCards.POSITION_FREE_S
        while (posNo <= mCCards.POSITION_FREE_E) {
            currentCardNo = mCCards.getLastCardNo(posNo)
            if (currentCardNo != -1) {
                if (CGlobal.screenOrientationPortrait) {
                    mCCards.mCCard[currentCardNo].top = mFreeStartY + mCardHeightHalf
                    mCCards.mCCard[currentCardNo].bottom = mCCards.mCCard[currentCardNo].top - mCardHeight
                    mCCards.mCCard[currentCardNo].left =
                        mFreeStartX - mCardWidthHalf + (posNo - mCCards.POSITION_FREE_S) * (mCardWidth + mCardSpace)
                    mCCards.mCCard[currentCardNo].right = mCCards.mCCard[currentCardNo].left + mCardWidth
                } else {
                    mCCards.mCCard[currentCardNo].top =
                        mFreeStartY + mCardHeightHalf - (posNo - mCCards.POSITION_FREE_S) * mCardHeight
                    mCCards.mCCard[currentCardNo].bottom = mCCards.mCCard[currentCardNo].top - mCardHeight
                    mCCards.mCCard[currentCardNo].left = mFreeStartX - mCardWidthHalf
                    mCCards.mCCard[currentCardNo].right = mCCards.mCCard[currentCardNo].left + mCardWidth
                }
            }
            posNo++
        }

        //組カード呼び出し
        posNo = mCCards.POSITION_KUMI_S
        while (posNo <= mCCards.POSITION_KUMI_E) {
            currentCardNo = mCCards.getLastCardNo(posNo)
            if (currentCardNo != -1) {
                if (CGlobal.screenOrientationPortrait) {
                    mCCards.mCCard[currentCardNo].top = mKumiStartY + mCardHeightHalf
                    mCCards.mCCard[currentCardNo].bottom = mCCards.mCCard[currentCardNo].top - mCardHeight
                    mCCards.mCCard[currentCardNo].left =
                        mKumiStartX - mCardWidthHalf + (posNo - mCCards.POSITION_KUMI_S) * (mCardWidth + mCardSpace)
                    mCCards.mCCard[currentCardNo].right = mCCards.mCCard[currentCardNo].left + mCardWidth
                } else {
                    mCCards.mCCard[currentCardNo].top =
                        mKumiStartY + mCardHeightHalf - (posNo - mCCards.POSITION_KUMI_S) * mCardHeight
                    mCCards.mCCard[currentCardNo].bottom = mCCards.mCCard[currentCardNo].top - mCardHeight
                    mCCards.mCCard[currentCardNo].left = mKumiStartX - mCardWidthHalf
                    mCCards.mCCard[currentCardNo].right = mCCards.mCCard[currentCardNo].left + mCardWidth
                }
            }
            posNo++
        }

        //バトルカード呼び出し
        var x: Float
        var y: Float
        posNo = mCCards.POSITION_BA_S
        while (posNo <= mCCards.POSITION_BA_E) {
            currentCardNo = mCCards.getFirstCardNo(posNo)
            val posCnt = mCCards.getPositionCnt(posNo)
            if (currentCardNo != -1) {
                // Portrait example: a first-card centre of y = 0.75 gives top 0.9375 and bottom
                // 0.84375. The next card's top is then 0.84375, and if it is the last card its
                // bottom is 0.46875.
                y = mBaStartY
                while (true) {
                    x = mBaStartX + (mCardSpace + mCardWidth) * (posNo - mCCards.POSITION_BA_S)
                    mCCards.mCCard[currentCardNo].top = y + mCardHeightHalf
                    mCCards.mCCard[currentCardNo].left = x - mCardWidthHalf
                    mCCards.mCCard[currentCardNo].right = mCCards.mCCard[currentCardNo].left + mCardWidth
                    mCCards.mCCard[currentCardNo].bottom =
                        mCCards.mCCard[currentCardNo].top - mCardHeightAddOpen
                    y -= mCardHeightAddOpen
                    if (mCCards.mCCard[currentCardNo].mBackNo == -1) {
                        mCCards.mCCard[currentCardNo].bottom = mCCards.mCCard[currentCardNo].top - mCardHeight
                        break
                    }
                    currentCardNo = mCCards.mCCard[currentCardNo].mBackNo
                }
            }
            posNo++
        }

        //ベースの位置座標再セット
        posNo = mCCards.POSITION_BA_S
        while (posNo <= mCCards.POSITION_BA_E) {
            currentCardNo = mCCards.getLastCardNo(posNo)
            if (currentCardNo != -1)
                mPositionRect[posNo][1] = mCCards.mCCard[currentCardNo].bottom
            posNo++
        }
    }

    /**
     * Restarts the current deal: after initCard, readCards restores the stored deal, and the
     * history is cleared, so play begins from the deal's first position.
     */
    private fun tryAgain() {
        changeScreenLayout()

        //呼び出し
        mCCards.initCard()

        mPlayTime.initTimer()
        mCCards.undoDelete()
        mCCards.readCards()
        setCardRect()

        mUndoCnt = 0
    }

    /**
     * Rebuilds the board from the stored deal and replays the undo history. It is used when
     * resuming from the title and after an undo, where pop has already removed the last entry.
     */
    private fun cardsRestart() {
        //呼び出し
        mCCards.initCard()
        mCCards.readCards()

        undoRun()
        setCardRect()
        mUndoCnt = mCCards.undoCnt
    }

    /**
     * Replays moves from undoString, four characters per move: a two-digit card number followed by
     * a two-digit position, so "0512" moves card 5 to position 12. Entries whose card is already
     * at that position are skipped. After each applied move the automatic foundation moves are
     * redone, because live auto-moves are not pushed onto the history. Characters beyond the last
     * full group of four are ignored.
     */
    private fun undoRun() {
        var i: Int
        val undoStrings: String
        var cardNo: Int
        var position: Int
        undoStrings = mCCards.undoString
        //4文字で1手(カードNo2桁、位置2桁)
        val count = undoStrings.length / 4
        i = 0
        while (i < count) {
            cardNo = undoStrings.substring(i * 4, i * 4 + 2).toInt()
            position = undoStrings.substring(i * 4 + 2, i * 4 + 4).toInt()
            if (mCCards.mCCard[cardNo].mPosition != position) {
                mCCards.changePosition(cardNo, position)

                //組へ置けるカードを可能な限り自動で移動させる
                undoRunAutoMove()
            }
            i++
        }
    }

    //組へ置けるカードを可能な限り自動で移動させる
    private fun undoRunAutoMove() {
        // Repeats the live auto-move choice instantly until one scan of the foundations places
        // nothing, so a single move can set off a chain of placements.
        var ret = true
        while (ret) {
            ret = false
            var card = 99999
            val minCnt = mCCards.minKumiCnt
            var i = mCCards.POSITION_KUMI_S
            while (i <= mCCards.POSITION_KUMI_E) {
                if (minCnt == mCCards.getPositionCnt(i)) {
                    card = mCCards.getKumiPutCardNo(i)
                    if (card != -1) {
                        //自動移動の移動カード
                        mCCards.changePosition(card, i)
                        ret = true
                        break
                    }
                }
                i++
            }
        }
    }

    /**
     * Finds the drop position under the lifted card's centre, scanning positions below
     * POSITION_MOVE in index order. If nothing matches, the test repeats one card height higher,
     * so a centre up to a card height below a slot still counts. Returns -1 when there is no
     * target.
     */
    private fun getCollisionPositionNo(x: Float, inY: Float): Int {
        var y = inY
        var ret = -1
        for (i in 0 until mCCards.POSITION_MOVE) {
            if (mPositionRect[i][0] >= y && mPositionRect[i][1] < y && mPositionRect[i][2] <= x && mPositionRect[i][3] > x) {
                ret = i
                break
            }
        }
        if (ret != -1) return ret
        y += mCardHeight
        for (i in 0 until mCCards.POSITION_MOVE) {
            if (mPositionRect[i][0] >= y && mPositionRect[i][1] < y && mPositionRect[i][2] <= x && mPositionRect[i][3] > x) {
                ret = i
                break
            }
        }
        return ret
    }

    /**
     * Volume row: two fixed icons 0.5 apart, with a middle icon whose U column moves 0.0625 left
     * for each 0.2 of volume, e.g. 0.9375 - 5 * 1.0 * 0.0625 = 0.625 at full volume. At 0.1 or
     * below the middle icon is not drawn.
     */
    private fun drawSoundSelect(x: Float, y: Float, vol: Float) {
        mCom0Texture.drawTexture(x, y, 0.25f, 0.25f, 0.5f, 0.234375f, 0.0625f, 0.0625f)
        mCom0Texture.drawTexture(x + 0.5f, y, 0.25f, 0.25f, 0.5625f, 0.234375f, 0.0625f, 0.0625f)
        if (vol > 0.1f) {
            mCom0Texture.drawTexture(
                x + 0.25f,
                y,
                0.25f,
                0.25f,
                0.9375f - 5 * vol * 0.0625f,
                0.234375f,
                0.0625f,
                0.0625f
            )
        }
    }

    ////////////////////////
    //自動移動関係の計算処理
    private fun initAutoMoveKumiXY(x0: Double, y0: Double, x1: Double, y1: Double) {
        // Sets the start and target of the automatic move; a start x of 999.0 marks that no move
        // is in progress.
        mAutoMoveKumiXY[0] = x0
        mAutoMoveKumiXY[1] = y0
        mAutoMoveKumiXY[2] = x1
        mAutoMoveKumiXY[3] = y1
    }

    /**
     * Advances the animated card 0.3 GL units per frame straight toward the target; the step is
     * fixed per frame and not scaled by frame time. Once within 0.3 it stops, sets the idle marker
     * and returns false, so the caller commits the move. From (0, 0) to (0.6, 0.8), a distance of
     * 1.0, steps of (0.18, 0.24) reach (0.54, 0.72) after three frames, and the fourth call ends
     * the move. atan2 is given dx first, so sin yields the x step and cos the y step.
     */
    private fun updateAutoMoveKumiXY(): Boolean {
        var ret = false
        val moveSpeed = 0.300
        val diff: Double = sqrt(
            ((mAutoMoveKumiXY[2] - mAutoMoveKumiXY[0]) * (mAutoMoveKumiXY[2] - mAutoMoveKumiXY[0])
                    + (mAutoMoveKumiXY[3] - mAutoMoveKumiXY[1]) * (mAutoMoveKumiXY[3] - mAutoMoveKumiXY[1]))
        )
        if (diff <= moveSpeed) {
            mAutoMoveKumiXY[0] = 999.0
        } else {
            val dx: Double = mAutoMoveKumiXY[2] - mAutoMoveKumiXY[0]
            val dy: Double = mAutoMoveKumiXY[3] - mAutoMoveKumiXY[1]
            val rad: Double = atan2(dx, dy)
            val angle: Double = Math.toDegrees(rad)
            val dxMove: Double = sin(Math.toRadians(angle)) * moveSpeed
            val dyMove: Double = cos(Math.toRadians(angle)) * moveSpeed
            mAutoMoveKumiXY[0] += dxMove
            mAutoMoveKumiXY[1] += dyMove
            ret = true
        }
        return ret
    }

    //0,14,28,42以外のカード番号をランダムに取得
    private fun getRandomCardIndex(): Int {
        // Draws from 0-55 and rejects the four listed indexes, retrying until a different index
        // comes up.
        var index: Int
        do {
            index = CGlobal.rand.nextInt(56)
        } while (index == 0 || index == 14 || index == 28 || index == 42)
        return index
    }

    /**
     * Returns 0, 0.05 or 0.1 GL units.
     */
    private fun getRandomCardWidth(): Float {
        return CGlobal.rand.nextInt(3) * 0.05f
    }

    /**
     * Random x on a 0.1 grid, running from the left edge across the screen width. With a width of
     * 2.125, nextInt(21) gives values from -1.0625 to 0.9375.
     */
    private fun getRandomCardX(): Float {
        return -CGraphic.screenGLWidthHalf +
                CGlobal.rand.nextInt((CGraphic.screenGLWidth * 10.0f).toInt()) / 10.0f
    }

    /**
     * Random y on a 0.1 grid, running downward from the top edge across the screen height.
     */
    private fun getRandomCardY(): Float {
        return CGraphic.screenGLHeightHalf -
                CGlobal.rand.nextInt((CGraphic.screenGLHeight * 10.0f).toInt()) / 10.0f
    }

}
