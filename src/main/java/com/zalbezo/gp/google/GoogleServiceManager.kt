/*
 * Sets up Google and Firebase services for the game and runs Google sign-in. init starts Firebase,
 * reads the advertising ID on a background thread and the FCM token by callback, and stores each
 * one through SpUtils under its own key. It then builds the sign-in client and starts a Remote
 * Config fetch. The sign-in client and the listener are lateinit fields, so init must run before
 * getGoogleLoginInfo or signOut. getGoogleLoginInfo must run before onActivityResult so that the
 * listener is set, and the host activity has to forward its results to onActivityResult.
 */
package com.zalbezo.gp.google

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.zalbezo.common.R
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

object GoogleServiceManager {
    /**
     * Request code that tags the sign-in intent; onActivityResult ignores results with any other
     * code, so the host must not reuse this value for its own requests.
     */
    const val RC_SIGN_IN = 9001

    private lateinit var mGoogleSignInClient: GoogleSignInClient
    private lateinit var mOnGoogleLoginListener: OnGoogleLoginListener


    /**
     * Firebase is initialized first because the FCM token lookup below goes through FirebaseApp;
     * the token and advertising ID may still be missing when init returns.
     */
    fun init(context: Context, gameId: String) {
        //init Firebase
        FirebaseApp.initializeApp(context)
        LogUtil.d("Firebase Fcm init")
        //init GP advert Id
        getAdvertId(context)
        initFcmToken(context)
        //init Google Login
        mGoogleSignInClient = GoogleSignIn.getClient(
            context,
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestId()
                .requestEmail()
                .build()
        )
        // Runs after the sign-in client is assigned; the cast means init only works when given an
        // Activity, which also scopes the Remote Config listener to that activity.
        initRemoteConfig(context as Activity, gameId)
    }


    /**
     * getAdvertisingIdInfo blocks and may not be called on the main thread, so it runs on a new
     * thread. Nothing is stored when Play services are missing or the call throws.
     */
    private fun getAdvertId(context: Context) {
        Thread {
            var adInfo: AdvertisingIdClient.Info? = null
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.applicationContext)
            } catch (e: GooglePlayServicesNotAvailableException) {
                e.printStackTrace()
            } catch (e: GooglePlayServicesRepairableException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // adInfo is still null if any catch above ran, and then no write happens.
            if (adInfo != null) {
                try {
                    val advertId = adInfo.getId()
                    SpUtils.putSpValue(context, "advertId", advertId)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }.start()
    }


    /**
     * The token arrives later through the success listener and is stored under "fcm_token"; a
     * failure is only logged, so that key may stay unset.
     */
    private fun initFcmToken(context: Context) {
        try {
            val task = FirebaseMessaging.getInstance().token
            task.addOnSuccessListener { token: String ->
                LogUtil.d("init GoogleServiceManager saveFcmToken:$token")
                SpUtils.putSpValue(context, "fcm_token", token)
            }
            task.addOnFailureListener { e: Exception ->
                LogUtil.d("initFcmToken failure:" + e.message)
            }
        } catch (e: Exception) {
            LogUtil.d("initFcmToken exception:" + e.message)
            e.printStackTrace()
        }
    }


    /**
     * Stores the listener before it launches the sign-in screen, and a later call replaces it, so
     * only the latest caller hears the result. The result comes back through the activity's
     * onActivityResult, which must pass it on to this object.
     */
    fun getGoogleLoginInfo(
        activity: Activity,
        onGoogleLoginListener: OnGoogleLoginListener
    ) {
        mOnGoogleLoginListener = onGoogleLoginListener
        val signInIntent = mGoogleSignInClient.signInIntent
        activity.startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    /**
     * Requires init to have run; completion is only logged and nothing is reported back to the
     * caller.
     */
    fun signOut() {
        mGoogleSignInClient.signOut().addOnCompleteListener {
            LogUtil.d("GoogleLogin signOut")
        }

    }

    // Google Login Result
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            try {
                // A null intent gives no result, and then the listener is not called at all.
                val result = if (data != null) Auth.GoogleSignInApi.getSignInResultFromIntent(data) else null
              if (result != null){
                  // On success the account ID and email go to the listener. Any failure, including
                  // the user backing out, is reported through onError with a fixed message, and
                  // onCancel is not used.
                  if (result.isSuccess){
                      val account = result.signInAccount
                      val accId = account?.id.toString()
                      val email = account?.email.toString()
                      mOnGoogleLoginListener.onSuccess(accId, email)
                  }else{
                      mOnGoogleLoginListener.onError("Google Login Error")
                  }
              }
            } catch (e: Exception) {
                // Exceptions, including any thrown by the listener's onSuccess, are only printed.
                e.printStackTrace()
            }

        }
    }

    /**
     * The settings and defaults are applied asynchronously and are not awaited before
     * fetchAndActivate. Because of the 3600-second minimum interval, a fetch within an hour of the
     * last one is served from cached values. The listener is tied to the activity, so it is
     * dropped if the activity stops first, and it only logs whether the fetch succeeded.
     */
    private fun initRemoteConfig(context: Activity, gameId: String) {
        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600L)
            .build()
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        mFirebaseRemoteConfig.fetchAndActivate()
            .addOnCompleteListener(
                context,
                object : OnCompleteListener<Boolean> {
                    override fun onComplete(task: Task<Boolean>) {
                        LogUtil.d("initRemoteConfig fetchAndActivate:" + task.isSuccessful)
                    }
                }
            )
    }
}
