/*
 * Generic response envelope whose data payload has no fixed shape.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * Because data is Any?, Gson fills it with maps, lists, strings or Doubles, so callers must check
 * and cast it themselves.
 */
data class NplResponse(
    @SerializedName("rc")
    val rc: String? = null,
    @SerializedName("msg")
    val msg: String? = null,
    @SerializedName("data")
    val data: Any? = null
)
