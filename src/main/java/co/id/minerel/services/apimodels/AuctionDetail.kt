/*
 * Gson model for one entry in an auction's detail, with each field bound to a JSON key by
 * SerializedName.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * Most fields default to null, but locked defaults to 0. If the JSON has no locked key, the field
 * stays 0. If the JSON sets locked to null explicitly, the field becomes null.
 */
data class AuctionDetail(
    @SerializedName("id") var id: Int? = null,
    @SerializedName("lelang_id") var lelang_id: Int? = null,
    @SerializedName("item_id") var item_id: Int? = null,
    @SerializedName("no_lot") var no_lot: Int? = null,
    @SerializedName("harga_open_bid") var harga_open_bid: Double? = null,
    @SerializedName("status") var status: Int? = null,
    @SerializedName("sold_to") var sold_to: Int? = null,
    @SerializedName("sold_date") var sold_date: String? = null,
    @SerializedName("remark") var remark: String? = null,
    @SerializedName("locked") var locked: Int? = 0,
    @SerializedName("extended_time") var extended_time: String? = null
)
