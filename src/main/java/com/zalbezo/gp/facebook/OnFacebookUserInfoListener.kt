/*
 * Receives the user data as a raw JSONObject; no failure callback is declared.
 */
package com.zalbezo.gp.facebook

import org.json.JSONObject

interface OnFacebookUserInfoListener {
    fun onSuccess(user: JSONObject)
}
