package com.allanix.FreeCellZero

import android.media.AudioAttributes
import android.media.SoundPool

// 効果音(SoundPool).
class CSound {
    private var mSoundPool: SoundPool? = null
    // 番号ごとのサウンドID.
    private val mSoundId = HashMap<Int, Int>()
    private var mVolume = 1.0f

    fun onResume() {
        val attributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        mSoundPool = SoundPool.Builder().setMaxStreams(4).setAudioAttributes(attributes).build()
    }

    fun onPause() {
        mSoundPool?.release()
        mSoundPool = null
        mSoundId.clear()
    }

    fun load(index: Int, resId: Int) {
        mSoundId[index] = mSoundPool!!.load(CGlobal.mainActivity, resId, 1)
    }

    // 音量(0-1).
    fun volume(v: Float) {
        mVolume = v
    }

    fun play(index: Int) {
        val id = mSoundId[index] ?: return
        mSoundPool?.play(id, mVolume, mVolume, 1, 0, 1.0f)
    }
}
