/*
 * Gson request body that filters the auction list by status.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * status is a non-null Int, so it always has a value when sent.
 */
class AuctionListRequest(
    @SerializedName("status") private val status: Int
)
