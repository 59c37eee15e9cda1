package com.zalbezo.gp.lang

import android.content.Context
import com.zalbezo.gp.utils.SpUtils
import java.util.Locale

/**
 * The language in force: the one stored under SP "lang" (en-US / es-MX) once chosen, else the
 * device's.
 */
object LanContextWrapper {

    /**
     * Full tag, e.g. "es-MX".
     */
    fun getLanguage(context: Context): String {
        val lang = SpUtils.getSpValue(context, "lang", "def")
        return if (lang.isEmpty() || lang == "def") Locale.getDefault().toLanguageTag() else lang
    }

    /**
     * Language part of getLanguage, e.g. "es".
     */
    fun getCountry(context: Context): String = Locale.forLanguageTag(getLanguage(context)).language
}
