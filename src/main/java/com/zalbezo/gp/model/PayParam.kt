package com.zalbezo.gp.model

import com.zalbezo.gp.utils.StringUtils

/**
 * A payment request of the game: made with `new PayParam()` and filled field by field from Java.
 */
class PayParam {
    @JvmField
    var serverId: String = ""

    @JvmField
    var roleid: String = ""

    @JvmField
    var sdkuid: String = ""

    @JvmField
    var product: String = ""

    @JvmField
    var amount: String = ""

    @JvmField
    var googleSku: String = ""

    @JvmField
    var cpOrderId: String = ""

    @JvmField
    var ctext: String? = null

    @JvmField
    var cpNotifyUrl: String? = null

    /**
     * True when the fields every payment needs are filled: server, role, user, product and
     * amount (the SKU is checked by the payment itself).
     */
    fun checkParam(): Boolean =
        !StringUtils.isNullOrEmpty(serverId) && !StringUtils.isNullOrEmpty(roleid) &&
                !StringUtils.isNullOrEmpty(sdkuid) && !StringUtils.isNullOrEmpty(product) &&
                !StringUtils.isNullOrEmpty(amount)
}
