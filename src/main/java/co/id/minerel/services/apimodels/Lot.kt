/*
 * Describes one lot as Gson reads it from JSON, with each property bound to the key in its
 * annotation, so renaming a property leaves the wire format unchanged.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * Only sold_date, remark, extended_time and npl_list are nullable with null defaults; the other
 * keys are declared non-null, and harga_open_bid is read as a Double.
 */
data class Lot(@SerializedName("id") val id: Int,
               @SerializedName("lelang_id") val lelang_id: Int,
               @SerializedName("item_id") val item_id: Int,
               @SerializedName("no_lot") val no_lot: Int,
               @SerializedName("harga_open_bid") val harga_open_bid: Double,
               @SerializedName("status") val status: Int,
               @SerializedName("sold_to") val sold_to: Int,
               @SerializedName("sold_date") val sold_date: String? = null,
               @SerializedName("remark") val remark: String? = null,
               @SerializedName("description") val description: String,
               @SerializedName("image") val image: String,
               @SerializedName("extended_time") val extended_time: String? = null,
               @SerializedName("npl_list") val npl_list: String? = null)
