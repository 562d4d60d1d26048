package com.allanix.FreeCellZero

import java.util.Random

// アプリ全体で共有する値.
object CGlobal {
    // 乱数(シャッフル、花吹雪).
    val rand = Random()
    // 一時停止中か.
    var onPause = false
    // 前フレームの時刻とフレーム時間(ミリ秒).
    var baseTime: Long = 0
    var frameTime: Long = 0
    // 縦画面か.
    var screenOrientationPortrait = true
    var mainActivity: MainActivity? = null
    // 端末の言語が日本語か.
    var languageJapan = false
}
