/*
 * Holds one transaction record that Gson reads from JSON, binding each property to the key named
 * in its SerializedName annotation.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * Absent keys leave properties null.
 */
data class NplTrx(
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("trx_no")
    val trx_no: String? = null,
    @SerializedName("trx_date")
    val trx_date: String? = null,
    @SerializedName("amount")
    val amount: Int? = null,
    @SerializedName("status")
    val status: Int? = null,
    @SerializedName("note")
    val note: String? = null,
    @SerializedName("jadwal_lelang")
    val jadwal_lelang: String? = null
)
