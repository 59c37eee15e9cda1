/*
 * Keeps one Moshi instance, with the Kotlin reflection adapter added last, and uses TypeToken to
 * keep full generic types for fromJson and getType.
 */
package com.zalbezo.gp.network

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object MoshiHelper {

    val moshi: Moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()

    inline fun <reified T> fromJson(json: String): T? {
        val type = object : TypeToken<T>() {}.type
        val jsonAdapter = moshi.adapter<T>(type)
        return jsonAdapter.fromJson(json)
    }

    inline fun <reified T : Any> toJson(t: T): String {
        // The adapter is looked up by the runtime class alone, so generic arguments of T are not
        // used.
        val adapter = moshi.adapter(T::class.java)
        return adapter.toJson(t)
    }

    inline fun <reified T> getType(): Type {
        return object : TypeToken<T>() {}.type
    }


    @Suppress("UNCHECKED_CAST")
    abstract class TypeToken<T> {
        var type: Type

        /**
         * For object : TypeToken<List<String>>() {}, the superclass argument read here is
         * List<String>.
         */
        init {
            val superclass = javaClass.genericSuperclass
            type = (superclass as ParameterizedType).actualTypeArguments[0]
        }
    }

}
