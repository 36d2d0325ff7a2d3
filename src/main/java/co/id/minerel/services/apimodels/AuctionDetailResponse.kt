/*
 * Gson envelope holding rc, msg and a data payload.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * Because data is typed Any?, Gson fills it with generic maps, lists or primitives. Callers must
 * cast or re-parse it.
 */
data class AuctionDetailResponse(
    @SerializedName("rc") val rc: String? = null,
    @SerializedName("msg") val msg: String? = null,
    @SerializedName("data") val data: Any? = null
)
