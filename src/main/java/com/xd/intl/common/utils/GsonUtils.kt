package com.xd.intl.common.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.google.gson.JsonSerializer
import com.google.gson.ToNumberPolicy
import org.json.JSONArray
import org.json.JSONObject

object GsonUtils {
    /**
     * org.json values are written as the JSON they hold, not as their fields; whole numbers read
     * into untyped values stay whole.
     */
    private val gson: Gson = GsonBuilder()
        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
        .registerTypeHierarchyAdapter(JSONObject::class.java, JsonSerializer<JSONObject> { src, _, _ ->
            JsonParser.parseString(src.toString())
        })
        .registerTypeHierarchyAdapter(JSONArray::class.java, JsonSerializer<JSONArray> { src, _, _ ->
            JsonParser.parseString(src.toString())
        })
        .create()

    @JvmStatic
    fun obj2Json(o: Any?): String = gson.toJson(o)

    @JvmStatic
    fun <T> json2Obj(json: String?, clazz: Class<T>): T? = runCatching { gson.fromJson(json, clazz) }.getOrNull()
}
