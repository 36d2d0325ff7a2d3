package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * Reply of item_detail. data is untyped, so Gson fills it with maps and Double numbers; callers
 * turn it into an ItemDetail with a toJson/fromJson round trip.
 */
data class ItemDetailResponse(
    @SerializedName("rc")
    val rc: String? = null,
    @SerializedName("msg")
    val msg: String? = null,
    @SerializedName("data")
    val data: Any? = null
)
