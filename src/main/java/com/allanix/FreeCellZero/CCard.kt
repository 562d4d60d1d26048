package com.allanix.FreeCellZero

// カード一枚.
class CCard {
    // マーク(0♠, 1♦, 2♥, 3♣)と数字(1-13).
    var mType = 0
    var mNo = 0
    // drawCardのテクスチャ番号.
    var mCardIndex = 0
    // 前後のカード(-1はなし).
    var mFrontNo = -1
    var mBackNo = -1
    var mSide = 0
    var mPosition = 0
    // タッチ範囲.
    var top = 0f
    var bottom = 0f
    var left = 0f
    var right = 0f

    fun initCard(type: Int, no: Int) {
        mType = type
        mNo = no
        mCardIndex = type * 14 + no
        mFrontNo = -1
        mBackNo = -1
    }
}
