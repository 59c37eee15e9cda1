package com.zalbezo.gp.utils

object BigDecimalUtils {
    /** Drops trailing zeros of the decimals and a trailing dot: "4.990" -> "4.99", "5.00" -> "5". */
    fun subZeroAndDot(s: String?): String? {
        if (s == null || !s.contains(".")) return s
        return s.replace(Regex("0+$"), "").replace(Regex("\\.$"), "")
    }
}
