/*
 * Gson envelope for the auction list response.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * The data array is parsed into Auction objects. If the key is absent, data stays null.
 */
data class AuctionListResponse(
    @SerializedName("rc") val rc: String? = null,
    @SerializedName("msg") val msg: String? = null,
    @SerializedName("data") val data: List<Auction>? = null
)
