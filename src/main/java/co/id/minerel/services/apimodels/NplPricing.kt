/*
 * One pricing entry, with a type, a jenis_lelang and a nilai amount.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * nilai is a non-null Int with no default, so Gson leaves it at 0 when the key is missing.
 */
data class NplPricing(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("tipe")
    val tipe: String?,
    @SerializedName("jenis_lelang")
    val jenis_lelang: String?,
    @SerializedName("nilai")
    val nilai: Int
)
