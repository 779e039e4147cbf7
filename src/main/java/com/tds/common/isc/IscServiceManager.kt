package com.tds.common.isc

import java.lang.reflect.InvocationTargetException
import java.util.concurrent.ConcurrentHashMap

/**
 * Cross-module service registry. A module's service class declares its name with
 * [IscServiceName]; callers reach its methods by name without depending on the module.
 */
object IscServiceManager {
    private val services = ConcurrentHashMap<String, IscService>()

    @JvmStatic
    fun register(clazz: Class<*>) {
        val name = clazz.getAnnotation(IscServiceName::class.java)?.value
            ?: throw IscException("${clazz.name} declares no service name")
        val instance = try {
            // A Kotlin object serves through its single instance; any other class is created.
            runCatching { clazz.getField("INSTANCE").get(null) }.getOrNull()
                ?: clazz.getDeclaredConstructor().newInstance()
        } catch (e: ReflectiveOperationException) {
            throw IscException("can't create service $name: ${e.message}", e)
        }
        services[name] = IscService(name, instance!!)
    }

    @JvmStatic
    fun service(name: String): IscService =
        services[name] ?: throw IscException("service $name is not registered")
}

class IscService internal constructor(private val name: String, private val instance: Any) {

    fun method(methodName: String): IscMethod = IscMethod(name, instance, methodName)
}

class IscMethod internal constructor(
    private val serviceName: String,
    private val instance: Any,
    private val methodName: String
) {

    /**
     * Invokes the method with [args], followed by [callback] when one is given, and returns its
     * result. An exception thrown by the method itself reaches the caller unchanged.
     */
    fun call(vararg args: Any?, callback: ((Any?) -> Unit)? = null): Any? {
        val allArgs = if (callback != null) arrayOf(*args, callback) else arrayOf(*args)
        val method = instance.javaClass.methods.firstOrNull {
            it.name == methodName && it.parameterTypes.size == allArgs.size
        } ?: throw IscException("service $serviceName has no method $methodName with ${allArgs.size} arguments")
        return try {
            method.invoke(instance, *allArgs)
        } catch (e: InvocationTargetException) {
            throw e.targetException
        } catch (e: IllegalArgumentException) {
            throw IscException("bad arguments for $serviceName.$methodName: ${e.message}", e)
        }
    }
}
