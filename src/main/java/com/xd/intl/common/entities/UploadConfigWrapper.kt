package com.xd.intl.common.entities

import com.xd.intl.common.XDConfig

/**
 * Body of the config upload: the configuration the game runs with, and where it runs.
 */
class UploadConfigWrapper(val config: XDConfig) {
    val platform = "Android"
}
