package com.zalbezo.gp.utils

/**
 * Base of a companion object that keeps one instance, made by [creator] from the first
 * argument passed to [getInstance].
 */
open class SingletonHolder<out T, in A>(creator: (A) -> T) {
    private val creator: (A) -> T = creator

    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        val i = instance
        if (i != null) return i
        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator(arg)
                instance = created
                created
            }
        }
    }
}
