package com.xd.intl.payment.api

import java.io.Serializable

/** The game's purchase request. */
class PayDetailsParams(
    var gameOrderId: String? = null,
    var productId: String? = null,
    var roleId: String? = null,
    var serverId: String? = null,
    var ext: String? = null
) : Serializable
