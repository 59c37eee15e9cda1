/*
 * Requests deletion of userId's account and reports loading and the result through callback.
 */
package com.zalbezo.gp.f.request

import android.app.Activity
import com.zalbezo.gp.deleteaccount.listener.DeleteAccountCallback

interface DeleteAccountService {
    fun deleteAccount(activity: Activity, userId: String, callback: DeleteAccountCallback)
}
