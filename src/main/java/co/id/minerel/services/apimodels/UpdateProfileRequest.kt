/*
 * Request body for a profile update; Gson writes each property under the snake_case key named in
 * its annotation.
 */
package co.id.minerel.services.apimodels

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so a caller sets only the fields it changes; unless the Gson
 * instance is set to serialize nulls, unset fields are left out of the JSON.
 */
data class UpdateProfileRequest(
    @SerializedName("user_id")
    val user_id: Int? = null,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("email")
    val email: String? = null,

    @SerializedName("telp")
    val telp: String? = null,

    @SerializedName("nik")
    val nik: String? = null,

    @SerializedName("npwp")
    val npwp: String? = null,

    @SerializedName("kk")
    val kk: String? = null,

    @SerializedName("gender")
    val gender: String? = null,

    @SerializedName("birth_date")
    val birth_date: String? = null,

    @SerializedName("address")
    val address: String? = null,

    @SerializedName("rek_retur")
    val rek_retur: String? = null,

    @SerializedName("nama_pemilik_rekening")
    val nama_pemilik_rekening: String? = null,

    @SerializedName("bank")
    val bank: String? = null,

    @SerializedName("nomor")
    val nomor: String? = null,

    @SerializedName("kantor_cabang")
    val kantor_cabang: String? = null

)
