package com.zalbezo.gp.utils

import java.net.URLEncoder

object StringUtils {
    private val EMAIL = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")

    fun isNullOrEmpty(s: String?): Boolean = s == null || s.isEmpty()

    fun isEmail(email: String): Boolean = EMAIL.matches(email.trim())

    /**
     * Joins the request fields into one "k1=v1&k2=v2" string, keys in ascending order, each key
     * and value URL-encoded as UTF-8 (java.net.URLEncoder), so a server splits on '&' and the
     * first '=' and URL-decodes both parts.
     */
    fun spliceParam(params: Map<String, String>): String =
        params.toSortedMap().entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
        }

    /**
     * Region of an ISO 4217 currency code: its first two letters are the ISO 3166 country
     * code of national currencies ("TWD" -> "TW", "USD" -> "US").
     */
    fun getCurrencyCode(currency: String): String = currency.take(2).uppercase()
}
