package com.allanix.FreeCellZero

import android.media.SoundPool
import android.opengl.GLSurfaceView
import android.os.Looper
import android.view.MotionEvent
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.lang.reflect.Proxy
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

// Launches MainActivity and plays the GL thread's part: surface created, changed, frames, touches.
class CAppDriver(val width: Int = 1080, val height: Int = 2160) {
    val controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity: MainActivity get() = controller.get()
    val renderer = field(activity, "mRenderer") as MyGLRenderer
    val glView = field(activity, "mGLView") as GLSurfaceView
    private val mGl = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GL10::class.java)) { _, _, _ -> null } as GL10

    init {
        renderer.onSurfaceCreated(mGl, object : EGLConfig() {})
        renderer.onSurfaceChanged(mGl, width, height)
        shadowOf(Looper.getMainLooper()).idle()
        frame(2)
    }

    val status: Int get() = field(renderer, "mStatus") as Int
    val cards: CCards get() = field(renderer, "mCCards") as CCards

    fun frame(n: Int = 1) = repeat(n) { renderer.onDrawFrame(mGl) }

    // Touches the game point (x, y), then draws the frame that handles it.
    fun touch(action: Int, x: Float, y: Float) {
        val w = CGraphic.screenGLWidth
        val h = CGraphic.screenGLHeight
        val px = (x + w - CGraphic.screenGLWidth0) * width / w
        val py = (CGraphic.screenGLHeight0 - y) * height / h
        glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, px, py, 0))
        frame()
    }

    fun tap(x: Float, y: Float) {
        touch(MotionEvent.ACTION_DOWN, x, y)
        touch(MotionEvent.ACTION_UP, x, y)
    }

    fun drag(x0: Float, y0: Float, x1: Float, y1: Float) {
        touch(MotionEvent.ACTION_DOWN, x0, y0)
        touch(MotionEvent.ACTION_MOVE, x1, y1)
        touch(MotionEvent.ACTION_UP, x1, y1)
    }

    fun cardPoint(no: Int): FloatArray {
        val c = cards.mCCard[no]
        return floatArrayOf((c.left + c.right) / 2, c.top - 0.02f)
    }

    // Drags the card (and the cards on it) to the game point (x, y).
    fun dragCard(no: Int, x: Float, y: Float) {
        val p = cardPoint(no)
        drag(p[0], p[1], x, y)
    }

    // The [top, bottom, left, right] rect of a position on the board.
    @Suppress("UNCHECKED_CAST")
    fun positionRect(position: Int) = (field(renderer, "mPositionRect") as Array<FloatArray>)[position]

    val soundPool: SoundPool get() = field(field(renderer, "mCSound")!!, "mSoundPool") as SoundPool

    // Closes the app and opens it again.
    fun relaunch(): CAppDriver {
        controller.pause().stop().destroy()
        return CAppDriver(width, height)
    }

    companion object {
        const val S = 0
        const val D = 1
        const val H = 2
        const val C = 3
        fun card(type: Int, no: Int) = type * 13 + no - 1

        // Puts the cards at a position, linked from first to last.
        fun place(cards: CCards, position: Int, list: List<Int>) {
            list.forEachIndexed { i, no ->
                cards.mCCard[no].mPosition = position
                cards.mCCard[no].mFrontNo = if (i == 0) -1 else list[i - 1]
                cards.mCCard[no].mBackNo = if (i == list.size - 1) -1 else list[i + 1]
            }
        }

        // Writes a saved game through CCards: free holds free-cell cards, kumi whole foundations, tops[i]
        // the last cards of column i. The other cards fill the columns, aces at the bottom.
        fun saveGame(history: String, free: List<Int> = listOf(), tops: List<List<Int>> = listOf(), kumi: List<List<Int>> = listOf()) {
            val cards = CCards()
            val columns = List(8) { mutableListOf<Int>() }
            val used = free + tops.flatten() + kumi.flatten()
            (0 until 52).filter { it !in used }.sortedBy { it % 13 != 0 }.forEachIndexed { i, no -> columns[i % 8].add(no) }
            tops.forEachIndexed { i, list -> columns[i].addAll(list) }
            val positions = free.map { listOf(it) } + columns + kumi
            val starts = List(free.size) { it } + List(8) { 4 + it } + List(kumi.size) { 12 + it }
            positions.forEachIndexed { p, list -> place(cards, starts[p], list) }
            cards.writeCards()
            CUserAppData.writeString(CCards.PRE_UNDO_DATA, history)
        }

        fun field(obj: Any, name: String): Any? {
            val f = obj.javaClass.getDeclaredField(name)
            f.isAccessible = true
            return f.get(obj)
        }
    }
}
