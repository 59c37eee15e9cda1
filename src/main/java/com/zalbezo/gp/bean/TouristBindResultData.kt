package com.zalbezo.gp.bean

/**
 * The tourist-bind reply (status, code, info); BindEmailCodeResultData has exactly that shape.
 */
typealias TouristBindResultData = BindEmailCodeResultData
