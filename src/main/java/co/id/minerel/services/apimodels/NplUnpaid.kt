/*
 * Holds one record that Gson reads from JSON, mapping each property to its SerializedName key;
 * equality and copy cover all thirteen properties.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so keys missing from the JSON leave their properties null.
 */
data class NplUnpaid(
    @SerializedName("user_id")
    val user_id: Int? = null,
    @SerializedName("lelang_id")
    val lelang_id: Int? = null,
    @SerializedName("trx_no")
    val trx_no: String? = null,
    @SerializedName("trx_date")
    val trx_date: String? = null,
    @SerializedName("amount")
    val amount: Int? = null,
    @SerializedName("status")
    val status: Int? = null,
    @SerializedName("va_number")
    val va_number: String? = null,
    @SerializedName("jadwal_lelang")
    val jadwal_lelang: String? = null,
    @SerializedName("nama_tempat")
    val nama_tempat: String? = null,
    @SerializedName("kota")
    val kota: String? = null,
    @SerializedName("alamat")
    val alamat: String? = null,
    @SerializedName("tipe")
    val tipe: String? = null,
    @SerializedName("qty")
    val qty: Int? = null
)
