package com.zalbezo.gp.country.callback

/**
 * Result of the country picker (CountrySelectDialog): the picked dialling code and country name,
 * or onCancel when it is closed without a pick.
 */
interface CountryPickCallback {
    fun onCountryPicked(code: String, country: String)

    fun onCancel()
}
