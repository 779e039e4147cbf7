package com.xd.intl.common.bean

/**
 * Where the player is: from the backend's IP lookup, or from the device locale when offline.
 */
class XDGRegionInfo(
    var countryCode: String? = null,
    var city: String? = null,
    var timeZone: String? = null,
    /** "ip" when the backend answered, "local" when derived on the device. */
    var locationInfoType: String? = null
)
