package com.zalbezo.gp.facebook

/**
 * Graph API /me fields uploaded after a Facebook login.
 */
data class FBUserInfo(
    val id: String? = null,
    val name: String? = null,
    val first_name: String? = null,
    val last_name: String? = null,
    val email: String? = null
)
