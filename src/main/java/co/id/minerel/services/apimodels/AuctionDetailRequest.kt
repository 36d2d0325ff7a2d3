/*
 * Gson request body for asking about auction details.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * The private field is still written out, under the key lelang_id.
 */
class AuctionDetailRequest(
    @SerializedName("lelang_id") private val lelang_id: Int?
)
