package com.zalbezo.gp.utils

object Base64 {
    /** Standard Base64 of the bytes, no line breaks. */
    fun encode(bytes: ByteArray): String = java.util.Base64.getEncoder().encodeToString(bytes)
}
