/*
 * Fills UpdatePwdDialog with a picked country: sets the "+" label, shows and fills both country
 * views, and stores code and name in the fields its get-code and confirm checks read.
 */
package com.zalbezo.gp.bind.dialog

import com.zalbezo.gp.country.callback.CountryPickCallback
import com.zalbezo.gp.ext.visible

class CountryPickListener(val updateDialog: UpdatePwdDialog) : CountryPickCallback {
    override fun onCountryPicked( code: String,  country: String) {
        updateDialog.plusTv.text = "+"
        visible(updateDialog.countryCodeTv)
        visible(updateDialog.countryNameTv)
        updateDialog.countryCodeTv.text = code
        updateDialog.countryNameTv.text = country
        updateDialog.countryCode = code
        updateDialog.countryName = country
    }

    /**
     * On cancel the dialog is only shown again, and any earlier country stays as it was.
     */
    override fun onCancel() {
        updateDialog.dialog.show()
    }
}
