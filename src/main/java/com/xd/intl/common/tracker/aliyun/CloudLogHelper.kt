package com.xd.intl.common.tracker.aliyun

import android.content.Context
import android.os.Build
import com.xd.intl.common.utils.DeviceUtils
import com.xd.intl.common.utils.GUIDHelper
import com.xd.intl.common.utils.GsonUtils
import com.xd.intl.common.utils.TDSLogger

/**
 * The SDK's event log: each event goes out as one log line with the session's device properties.
 */
object CloudLogHelper {
    private var packageName = ""
    private val deviceProperties = mutableMapOf<String, String>()

    @JvmStatic
    fun init(context: Context) {
        packageName = context.packageName
    }

    /** Properties that stay the same for the whole session; read once the agreement is accepted. */
    @JvmStatic
    fun initImmutableDeviceProperties() {
        deviceProperties["package"] = packageName
        deviceProperties["device_id"] = GUIDHelper.guid
        deviceProperties["os"] = DeviceUtils.getOSVersion()
        deviceProperties["brand"] = DeviceUtils.getDeviceName()
        deviceProperties["model"] = Build.MODEL ?: ""
    }

    @JvmStatic
    fun log(event: String, properties: Map<String, Any?>) {
        TDSLogger.i("cloud log $event ${GsonUtils.obj2Json(deviceProperties + properties)}")
    }
}
