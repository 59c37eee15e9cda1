/*
 * Shows a full-screen dialog that the user cannot cancel. It lists countries read from a bundled
 * JSON asset and reports the result to a CountryPickCallback. The constructor calls initWindow,
 * initAdapter and bindCloseButton in that order. The first inflates the layout, finds the views
 * and shows the dialog; the second hooks the back key and fills the list; the third wires the
 * close icon. Every exit path (a picked row, the adapter's cancel, the back key or the close icon)
 * dismisses the dialog before calling the outer callback.
 */
package com.zalbezo.gp.countrydialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.CountrySelectResultData
import com.zalbezo.gp.country.callback.CountryPickCallback
import com.zalbezo.gp.countryselect.adapter.CountryListAdapter
import com.zalbezo.gp.network.MoshiHelper
import com.zalbezo.gp.utils.AssetsUtils
import com.google.gson.reflect.TypeToken

class CountrySelectDialog(
    private var activity: Activity,
    private var onCountrySelectListener: CountryPickCallback
) {
    /**
     * Created when the object is built, so initWindow can configure it right away.
     */
    private var dialog: Dialog = Dialog(activity, R.style.CommonDialogStyle)
    private lateinit var adapter: CountryListAdapter
    private lateinit var countryListView: RecyclerView
    private lateinit var closeImage: ImageView

    /**
     * This order is required: initAdapter and bindCloseButton use countryListView and closeImage,
     * which only initWindow assigns, and calling them earlier would throw for an uninitialized
     * lateinit.
     */
    init {
        initWindow()
        initAdapter()
        bindCloseButton()
    }

    fun initWindow() {
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Must come before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_country_select)
        dialog.setCancelable(false)
        dialog.window!!.apply {
            val params = attributes
            params.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
            attributes = params
            // full screen
            val flag: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            } else {
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LOW_PROFILE
            }
            decorView.systemUiVisibility = flag
        }

        closeImage = dialog.findViewById(R.id.iv_close)
        countryListView = dialog.findViewById(R.id.rv_country_select)
        // The dialog shows before the list has data; rows appear once initAdapter sets them.
        dialog.show()
    }

    fun initAdapter() {
        // setCancelable(false) turns off the default back-key cancel, so the back key is handled
        // here and reported as onCancel.
        dialog.setOnKeyListener { di: DialogInterface?, keyCode: Int, event: KeyEvent? ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Checking for a repeat count of 0 keeps a held-down key from firing more cancels
                // as it repeats.
                if (event?.repeatCount == 0) {
                    dialog.dismiss()
                    onCountrySelectListener.onCancel()
                }
            }
            // Returning false leaves the key event unconsumed.
            return@setOnKeyListener false
        }
        // The adapter gets its own callback, so the dialog is dismissed before the caller's
        // callback runs.
        adapter = CountryListAdapter(object : CountryPickCallback {
            override fun onCountryPicked(code: String, country: String) {
                dialog.dismiss()
                onCountrySelectListener.onCountryPicked(code, country)
            }

            override fun onCancel() {
                dialog.dismiss()
                onCountrySelectListener.onCancel()
            }

        })
        countryListView.layoutManager = LinearLayoutManager(activity)
        countryListView.adapter = adapter

        // the country list is read from a bundled asset
        val json = AssetsUtils.getFromAssets(activity, "country.json")
        // Gson's TypeToken is used only to build a reflect Type, which is then passed to Moshi to
        // look up the adapter.
        val type = object : TypeToken<CountrySelectResultData>() {}.type
        val registeredAdapter = MoshiHelper.moshi.adapter<CountrySelectResultData>(type)
        val result = registeredAdapter.fromJson(json)

        // The result is null if the JSON parses to null; in that case null is passed on to the
        // adapter as it is.
        val countryData = result?.list
        adapter.setNewInstance(countryData)
    }

    fun bindCloseButton() {
        // The close icon acts like the back key: it dismisses the dialog and then reports
        // onCancel.
        closeImage.setOnClickListener {
            dialog.dismiss()
            onCountrySelectListener.onCancel()
        }
    }
}
