package com.zalbezo.gp.bean

/**
 * The plain status/code/message reply of the tracking calls; BindResultData has exactly that shape.
 */
typealias CodeData = BindResultData
