/*
 * Gson models for one auction, read from JSON keys named by each SerializedName.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a key missing from the JSON leaves its field
 * null. Because all parameters have defaults, Kotlin also generates a no-argument constructor.
 */
data class Auction(
    @SerializedName("id") var id: Int? = null,
    @SerializedName("tempat_lelang") var tempat_lelang: String? = null,
    @SerializedName("tempat_lelang_id") var tempat_lelang_id: Int? = null,
    @SerializedName("jadwal_lelang") var jadwal_lelang: String? = null,
    @SerializedName("jadwal_lelang_end") var jadwal_lelang_end: String? = null,
    @SerializedName("note") var note: String? = null,
    @SerializedName("status") var status: Int? = null,
    @SerializedName("increment_bid") var increment_bid: Double? = null,
    @SerializedName("port") var port: Int? = null,
    @SerializedName("cimb_auction") var cimb_auction: Int? = null
)
