/*
 * Gets the Google advertising id by reflection, so the code runs without Play services. The
 * Observable stores the result in googleAdsId, which is empty on any failure.
 */
package com.xd.intl.common.utils

import android.content.Context
import io.reactivex.Observable

/**
 * The Google advertising id, through Play services when the app ships them; "" otherwise.
 */
object GoogleAdsIdUtils {
    @JvmStatic
    var googleAdsId: String = ""
        private set

    @JvmStatic
    fun fetchGoogleAdsIdAsync(context: Context): Observable<String> = Observable.fromCallable {
        // The lookup runs only when the Observable is subscribed, on the caller's scheduler.
        googleAdsId = runCatching {
            val client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
            val info = client.getMethod("getAdvertisingIdInfo", Context::class.java).invoke(null, context)
            info.javaClass.getMethod("getId").invoke(info) as String?
        }.getOrNull().orEmpty()
        googleAdsId
    }
}
