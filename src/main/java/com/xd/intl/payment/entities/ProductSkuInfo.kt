package com.xd.intl.payment.entities

import java.io.Serializable

/** The SKU shown and charged; [salePrice] is a decimal string such as "6.00". */
class ProductSkuInfo(
    var productSkuName: String? = null,
    var salePrice: String? = null,
    var currency: String? = null
) : Serializable
