/*
 * Gson request body mapping seven nullable fields to JSON keys of the same names.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * No field has a default, so callers must pass all seven arguments, null included; as a public
 * data class, its values stay readable and copyable.
 */
data class ConfirmTrxRequest(
    @SerializedName("user_id")
    val user_id: Int?,

    @SerializedName("trx_id")
    val trx_id: Int?,

    @SerializedName("tgl_transfer")
    val tgl_transfer: String?,

    @SerializedName("nama_bank")
    val nama_bank: String?,

    @SerializedName("no_rekening")
    val no_rekening: String?,

    @SerializedName("nama_rekening")
    val nama_rekening: String?,

    @SerializedName("bukti")
    val bukti: String?
)
