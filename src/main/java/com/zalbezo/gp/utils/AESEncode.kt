package com.zalbezo.gp.utils

import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts request payloads and the saved password with the SDK's own key.
 * Algorithm [TRANSFORMATION] ("AES/ECB/PKCS5Padding"), key = UTF-8 bytes of [KEY] (16 bytes,
 * AES-128), text in UTF-8, cipher text as standard Base64 (java.util.Base64, no line breaks).
 * A server decrypts with the same key: Base64-decode, AES/ECB/PKCS5Padding decrypt, UTF-8.
 */
class AESEncode {
    companion object {
        const val KEY = "ZalbezoEyouSdk16"
        const val TRANSFORMATION = "AES/ECB/PKCS5Padding"
    }

    private fun cipher(mode: Int): Cipher = Cipher.getInstance(TRANSFORMATION).apply {
        init(mode, SecretKeySpec(KEY.toByteArray(Charsets.UTF_8), "AES"))
    }

    fun encrypt(content: String): String = try {
        Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(content.toByteArray(Charsets.UTF_8)))
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }

    /** Gives "" for text that is not one of ours (e.g. no saved password yet). */
    fun decrypt(content: String): String = try {
        String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(content)), Charsets.UTF_8)
    } catch (e: Exception) {
        ""
    }
}
