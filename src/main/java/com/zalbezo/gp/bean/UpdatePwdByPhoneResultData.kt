package com.zalbezo.gp.bean

/**
 * The password-change reply (status, code, info); CheckEmailResultData has exactly that shape.
 */
typealias UpdatePwdByPhoneResultData = CheckEmailResultData
