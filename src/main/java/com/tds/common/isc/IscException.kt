package com.tds.common.isc

/**
 * Raised by the service registry for an unknown service or method, or a class that cannot serve.
 */
class IscException(message: String, cause: Throwable? = null) : Exception(message, cause)
