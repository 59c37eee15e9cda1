package com.zalbezo.gp.utils

import android.content.Context

/**
 * The SDK's preferences, all in one SharedPreferences file ([FILE_NAME]).
 * Values are String, Boolean, Long, Int or Float; the type of the default picks the getter.
 */
object SpUtils {
    const val FILE_NAME = "eyou_sdk_sp"

    private const val KEY_FLOAT_X = "float_x"
    private const val KEY_FLOAT_Y = "float_y"

    /** Side of the float ball; FloatLayout also reads this key directly with getSpValue(.., false). */
    private const val KEY_IS_RIGHT = "is_right"

    private fun sp(context: Context) = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    @Suppress("UNCHECKED_CAST")
    fun <T> getSpValue(context: Context, key: String, default: T): T {
        val sp = sp(context)
        return when (default) {
            is String -> sp.getString(key, default)
            is Boolean -> sp.getBoolean(key, default)
            is Long -> sp.getLong(key, default)
            is Int -> sp.getInt(key, default)
            is Float -> sp.getFloat(key, default)
            else -> sp.all[key] ?: default
        } as T
    }

    fun <T> putSpValue(context: Context, key: String, value: T) {
        val editor = sp(context).edit()
        when (value) {
            is String -> editor.putString(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Long -> editor.putLong(key, value)
            is Int -> editor.putInt(key, value)
            is Float -> editor.putFloat(key, value)
            // a null value removes the key
            else -> editor.putString(key, value?.toString())
        }
        editor.apply()
    }

    fun getFloatX(context: Context): Float = getSpValue(context, KEY_FLOAT_X, 0f)

    fun getFloatY(context: Context): Float = getSpValue(context, KEY_FLOAT_Y, 0f)

    fun setFloatX(context: Context, x: Float) = putSpValue(context, KEY_FLOAT_X, x)

    fun setFloatY(context: Context, y: Float) = putSpValue(context, KEY_FLOAT_Y, y)

    fun isDisplayRight(context: Context): Boolean = getSpValue(context, KEY_IS_RIGHT, false)

    fun setDisplayRight(context: Context, isRight: Boolean) = putSpValue(context, KEY_IS_RIGHT, isRight)
}
