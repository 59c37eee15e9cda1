/*
 * Parses JSON replies into beans with MoshiHelper.fromJson. The login reply carries both "Status"
 * and "status", and status comes from the capitalised key, so keys match case-sensitively. The
 * pay-back reply nests its items under data, read as list.data, with ey_order_id read as orderId.
 */
package com.zalbezo.gp.network

import com.zalbezo.gp.bean.EyouLoginResultData
import com.zalbezo.gp.bean.PayBackListResultData
import org.junit.Assert.assertEquals
import org.junit.Test

class MoshiHelperTest {

    @Test
    fun readsServerBeansByTheirCaseSensitiveKeys() {
        val login = MoshiHelper.fromJson<EyouLoginResultData>(
            """{"Status":"1","Code":"100","Sdkuid":"77","Uid":"5","status":"0"}"""
        )!!
        assertEquals("1", login.status)
        assertEquals("100", login.code)
        assertEquals("77", login.sdkuid)

        val payBack = MoshiHelper.fromJson<PayBackListResultData>(
            """{"status":"1","code":"100","data":{"list":[{"ey_order_id":"E1","sku":"gem_1",""" +
                """"repay_status":"0"}],"limit_time":"7"}}"""
        )!!
        assertEquals("7", payBack.list.limitTime)
        assertEquals("E1", payBack.list.data[0].orderId)
        assertEquals("gem_1", payBack.list.data[0].sku)
    }
}
