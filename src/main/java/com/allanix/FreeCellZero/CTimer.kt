package com.allanix.FreeCellZero

// 経過時間(ミリ秒)タイマー.
class CTimer {
    private var mStartTime = System.currentTimeMillis()

    // 今から計測.
    fun initTimer() {
        mStartTime = System.currentTimeMillis()
    }

    // ms経過済みとして計測.
    fun initTimer(ms: Long) {
        mStartTime = System.currentTimeMillis() - ms
    }

    val elapsedTime: Long
        get() = System.currentTimeMillis() - mStartTime

    // 保存用の経過時間(initTimer(ms)で戻す).
    val saveTime: Long
        get() = elapsedTime
}
