package com.allanix.FreeCellZero

import android.content.Context
import android.content.SharedPreferences

// アプリ設定の保存(SharedPreferences).
object CUserAppData {
    private const val PREF_NAME = "fcz_user_app_data"

    private val mPref: SharedPreferences
        get() = CGlobal.mainActivity!!.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    fun readString(key: String, def: String): String = mPref.getString(key, def) ?: def
    fun writeString(key: String, value: String) = mPref.edit().putString(key, value).apply()
    fun delete(key: String) = mPref.edit().remove(key).apply()
    fun readInt(key: String, def: Int): Int = mPref.getInt(key, def)
    fun writeInt(key: String, value: Int) = mPref.edit().putInt(key, value).apply()
    fun readLong(key: String, def: Long): Long = mPref.getLong(key, def)
    fun writeLong(key: String, value: Long) = mPref.edit().putLong(key, value).apply()
    fun readFloat(key: String, def: Float): Float = mPref.getFloat(key, def)
    fun writeFloat(key: String, value: Float) = mPref.edit().putFloat(key, value).apply()
}
