/*
 * Holds one bid record parsed by Gson, with each property tied to its JSON key by @SerializedName.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * Only npl has no default and is non-nullable, so Kotlin callers must always pass it; every other
 * field defaults to null.
 */
data class Bid(
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("lelang_detail_id")
    val lelangDetailID: Int? = null,
    @SerializedName("npl")
    val npl: String,
    @SerializedName("increment")
    val increment: Double? = null,
    @SerializedName("harga_terbentuk")
    val hargaTerbentuk: Double? = null,
    @SerializedName("source")
    val source: String? = null,
    @SerializedName("created_by")
    val createdBy: Int? = null,
    @SerializedName("created_date")
    val createdDate: String? = null
)
