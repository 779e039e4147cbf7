package com.tds.common.isc

/**
 * The name a module's service class is registered under, e.g. "XDAccount".
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class IscServiceName(val value: String)
