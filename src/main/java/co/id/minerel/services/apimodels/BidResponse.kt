/*
 * Gson response model where data is a single Int rather than an object or list; all fields default
 * to null.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

data class BidResponse(
    @SerializedName("rc")
    val rc: String? = null,
    @SerializedName("msg")
    val msg: String? = null,
    @SerializedName("data")
    val data: Int? = null
)
